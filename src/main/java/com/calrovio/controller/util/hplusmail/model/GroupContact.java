/*
 * Represents a group mail contact identified by an hplususer string and a display name, plus flags
 * for selection as a To, Cc or Bcc address in the UI. The static getGroupContact methods
 * lower-case the hplususer and use it as the key into a static HashMap, creating and caching a
 * contact on first request. The lookup is therefore case-insensitive, while a contact shares one
 * instance across callers. The constructor and setName reject a null or empty name.
 */
package com.calrovio.controller.util.hplusmail.model;

import com.calrovio.controller.util.hplusmail.ui.DisplayableAddress;

import java.util.HashMap;
import java.util.Map;

/**
 * GroupContact data object
 */
public class GroupContact implements Cloneable, DisplayableAddress {
	private String hplususer;
	private String name;
    
    private boolean selectedInUIForTo;
	private boolean selectedInUIForCc;
	private boolean selectedInUIForBcc;
	
	/**
	 * Keys are always lower-cased hplususer strings, since both factory methods convert before
	 * touching the map.
	 */
	private static final Map<String, GroupContact> GROUP_CONTACTS_MAP =
		new HashMap<String, GroupContact>();
	
	private GroupContact(String hplususer, String name, Branch branch) {
		// Both checks run before any field is set, so a rejected call leaves no partly built
		// object and nothing is cached.
		if (hplususer == null || hplususer.length() == 0)
			throw new IllegalArgumentException("Group hPLUSUser cannot be null or empty.");
		if (name == null || name.length() == 0)
			throw new IllegalArgumentException("Name cannot be null or empty.");
		this.hplususer = hplususer;
		this.name = name;
	}
	
	/**
     * Get or create a GroupContact for the specified 
     * hplususer and name. The hplususer is stored in lower case.
     * @return The GroupContact.
     */
	public static GroupContact getGroupContact(String hplususer, String name, Branch branch) {
		// Lower-casing first makes "Ann" and "ANN" share one entry; a null hplususer throws
		// NullPointerException here before the constructor's own check.
		hplususer = hplususer.toLowerCase();
        GroupContact groupContact = GROUP_CONTACTS_MAP.get(hplususer);
        if (groupContact == null) {
        	// The name is used only when the contact is new; a later call with another name
        	// returns the cached contact unchanged.
        	groupContact = new GroupContact(hplususer, name, branch);
        	GROUP_CONTACTS_MAP.put(hplususer, groupContact);
        }
        return groupContact;
	}
	
	/**
     * Get the GroupContact for the specified hplususer.
     * @return The GroupContact or null if the group does not exist.
     */
	public static GroupContact getGroupContact(String hplususer) {
		// keys are stored in lower case
		return GROUP_CONTACTS_MAP.get(hplususer == null ? null : hplususer.toLowerCase());
	}
	
	public String getHplususer() {
		return this.hplususer;
	}

	public String getName() {
		return this.name;
	}

	/**
	 * No validation and no cache update: the contact stays filed under its original lower-case
	 * key.
	 */
	public void setHplususer(String hplususer) {
		this.hplususer = hplususer;
	}

	public void setName(String name) {
		if (name == null || name.length() == 0)
			throw new IllegalArgumentException("Name cannot be null or empty.");
		this.name = name;
	}
	
    @Override
    public String getPrimaryTitle() {
        return getName();
    }

    @Override
    public String getSecondaryTitle() {
        return getName();
    }
    
	@Override
	public boolean isSelectedInUIForBcc() {
		return selectedInUIForBcc;
	}
	
	@Override
	public boolean isSelectedInUIForCc() {
		return selectedInUIForCc;
	}
	
	@Override
	public boolean isSelectedInUIForTo() {
		return selectedInUIForTo;
	}
	
	@Override
	public void setSelectedInUIForBcc(boolean selectedInUI) {
		this.selectedInUIForBcc = selectedInUI;
	}
	
	@Override
	public void setSelectedInUIForCc(boolean selectedInUI) {
		this.selectedInUIForCc = selectedInUI;
	}
	
	@Override
	public void setSelectedInUIForTo(boolean selectedInUI) {
		this.selectedInUIForTo = selectedInUI;
	}
	
    /* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(getPrimaryTitle()).append("(").append("GroupContact").append(")");
		return sb.toString();
	}	
	
	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		// Compares hplususer and name with case-sensitive String.equals; contacts made by the
		// factory already share lower-case hplususer values.
		if (this == obj) { return true; }
		if ((obj == null) || (getClass() != obj.getClass()))
			return false;
		if (obj instanceof GroupContact == false)
			return false;
		GroupContact gc = (GroupContact) obj;
		if (this.hplususer != null ? !this.hplususer.equals(gc.hplususer) :
			gc.hplususer != null)
			return false;
		if (this.name != null ? !this.name.equals(gc.name) :
			gc.name != null)
			return false;
		return true;
	}
	
    /* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	@Override
	public GroupContact clone() {
		try {
			GroupContact clone = (GroupContact)super.clone();
			// The setters reassign values super.clone already copied; setName re-checks the name,
			// which passes for any contact built by the constructor.
			clone.setHplususer(this.hplususer);
			clone.setName(this.name);
			return clone;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace(System.out);
			assert false;
			return null;
		}
	}
	
    /**
     * @see java.lang.Object#hashCode()
     */
	@Override
	public int hashCode() {
		int result;
		// Assumes both strings are non-null, which the constructor and setName ensure for name;
		// e.g. "a" (97) and "b" (98) give (29 + 97 + 98) * 29 = 6496, and large sums wrap around
		// as int overflow.
		result = 29 + this.hplususer.hashCode() + this.name.hashCode();
		result *= 29;
		return result;
	}
}
