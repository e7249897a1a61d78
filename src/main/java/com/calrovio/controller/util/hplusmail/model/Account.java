/*
 * Holds one user's mail account: the contact, a required inbox and sent box, optional trash and
 * drafts, a list of mailboxes, two access flags and two country-keyed string tables. The
 * constructor checks the required parts and builds the mailbox list, which addMailBox and
 * removeMailBox then change in place.
 */
package com.calrovio.controller.util.hplusmail.model;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class Account {
	private final Contact contact;
	
	private boolean countryLevelMailAccess;
	private boolean zoneLevelMailAccess;
	
	private final MailBox inbox;
	private final MailBox trash;
	private final MailBox sent;
	private final MailBox drafts;

	private final List<MailBox> mboxs;
	
	private Hashtable<Integer, String> mailCountryPrefixTable;
	private Hashtable<Integer, String> mailCountrySuffixTable;

	/**
	 * Throws IllegalArgumentException when contact is null, or when inbox or sent is null or has
	 * the wrong type; trash and drafts are not checked and may be null.
	 */
	public Account(Contact contact,	MailBox inbox, MailBox trash,
			MailBox sent, MailBox drafts, List<MailBox> otherMailBoxs) {
		if(contact==null){
			throw new IllegalArgumentException("Account contact cannot be null.");
		}else if(inbox==null || inbox.getType()!=MailBox.TYPE_INBOX){
			throw new IllegalArgumentException("Inbox must be non-null and of type INBOX");			
		}else if(sent==null || sent.getType()!=MailBox.TYPE_SENT){
			throw new IllegalArgumentException("Sent must be non-null and of type SENT");			
		}

		this.contact = contact;
		this.inbox = inbox;
		this.trash = trash;
		this.sent = sent;
		this.drafts = drafts;
		
		// The list starts with inbox, then sent, then otherMailBoxs in their order; trash and
		// drafts are in it only if otherMailBoxs holds them.
		final List<MailBox> mboxs=new ArrayList<MailBox>(); 
		mboxs.add(inbox);
		mboxs.add(sent);
		if(otherMailBoxs!=null){
			mboxs.addAll(otherMailBoxs);
		}
		this.mboxs=mboxs;
	}

	/**
	 * Returns the list itself, so any change by a caller, addMailBox or removeMailBox is seen by
	 * every holder.
	 */
	public List<MailBox> getMailBoxs() {
		return mboxs;
	}
	
	public Contact getContact() {
		return contact;
	}

	public MailBox getInbox() {
		return inbox;
	}
	
	public MailBox getTrash() {
		return trash;
	}

	public MailBox getSent() {
		return sent;
	}

	public MailBox getDrafts() {
		return drafts;
	}

	public String toString() {
		return contact.getName();
	}

	public boolean isCountryLevelMailAccess() {
		return countryLevelMailAccess;
	}

	/**
	 * Country-level access implies zone-level access: with countryLevelMailAccess true this
	 * returns true whatever zoneLevelMailAccess holds.
	 */
	public boolean isZoneLevelMailAccess() {
		if(countryLevelMailAccess){
			return true;
		}else{
			return zoneLevelMailAccess;
		}
	}

	public void setCountryLevelMailAccess(boolean countryLevelMailAccess) {
		this.countryLevelMailAccess = countryLevelMailAccess;
	}

	public void setZoneLevelMailAccess(boolean zoneLevelMailAccess) {
		this.zoneLevelMailAccess = zoneLevelMailAccess;
	}

	public void addMailBox(final MailBox mb){
		mboxs.add(mb);
	}
	
	public void removeMailBox(final MailBox mb){
		mboxs.remove(mb);
	}

	public void setMailCountryPrefixTable(Hashtable<Integer, String> mailCountryPrefixTable) {
		this.mailCountryPrefixTable = mailCountryPrefixTable;
	}

	public Hashtable<Integer, String> getMailCountryPrefixTable() {
		return mailCountryPrefixTable;
	}

	public void setMailCountrySuffixTable(Hashtable<Integer, String> mailCountrySuffixTable) {
		this.mailCountrySuffixTable = mailCountrySuffixTable;
	}

	public Hashtable<Integer, String> getMailCountrySuffixTable() {
		return mailCountrySuffixTable;
	}	
}
