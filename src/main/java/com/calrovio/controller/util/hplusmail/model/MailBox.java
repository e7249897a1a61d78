/*
 * Holds one mail folder or search result in memory, with a single instance per box id kept in a
 * static registry. Message numbers are kept newest first in mailNoVector and mapped to their
 * Message objects in msgHashtable. Pages are loaded from the MailDAO on demand, and the paging
 * window and counters are kept in step as mail arrives, is deleted or is moved. Star and read
 * changes are queued in vectors and written out later by dumpMarkings. A search box forwards
 * deletes and moves to its targetBox, whose cached page is then refilled from the database.
 */
package com.calrovio.controller.util.hplusmail.model;

import com.calrovio.controller.util.hplusmail.MailApplication;
import com.calrovio.controller.util.hplusmail.MailPreferences;
import com.calrovio.controller.util.hplusmail.dao.MailDAO;

import comet.Application;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class MailBox implements ActionListener{
	
	public static final int TYPE_INBOX = 100;
	public static final int TYPE_SENT = 101;
	public static final int TYPE_DRAFTS = 102;
	public static final int TYPE_TRASH = 103;
	public static final int TYPE_FOLDER = 104;
	public static final int TYPE_SEARCH = 105;
	
	public  static final int SEARCH_ID = -1;
	public static final int INBOX_ID = 1;
	public static final int SENT_ID = 2;
	public static final int DRAFTS_ID = 3;
	public static final int TRASH_ID = 4;
	
	public static final int CONTENT_TYPE_VARIABLE =  0 ; // this is only for search and may contain mails sent or received 
	public static final int CONTENT_TYPE_RECEIVED =  1 ;
	public static final int CONTENT_TYPE_SENT =  2 ;
	public static final int CONTENT_TYPE_DRAFTED =  3 ;
	public static final int CONTENT_TYPE_TRASHED =  4 ;

	/**
	 * Chunk size for getCommaString, which puts this many numbers plus the first one into each
	 * string, so up to 51 per DAO call.
	 */
	private static final int DUMP_MAX_COUNT = 50;	 	//This is used in forming comma seperated string during dump
	private String boxName;
	private int boxType;
	private int boxId;
	private int parentBoxId;
	/**
	 * Holds one of the CONTENT_TYPE_ constants; -1 until set.
	 */
	private int contentType = -1;
	/**
	 * Only used when boxId is SEARCH_ID: the real folder that deletes, moves and marking dumps are
	 * applied to.
	 */
	private MailBox targetBox;
	/**
	 * Last mail number in mailNoVector, passed to the DAO as the point to continue loading from;
	 * -1 means nothing has been loaded yet.
	 */
	private int lastMailLoaded = -1;
	/**
	 * One-based window of messages shown: startNum is the first row, endNum the last, and endNum
	 * never exceeds totalCount after removals.
	 */
	private int startNum = 1;
	private int endNum = 0;
	private int unreadCount = 0;
	private int totalCount = 0;
	/**
	 * Net number of messages added (positive) or removed (negative) since the cache was loaded;
	 * getReady uses it to shift the paging check, and a negative value means rows must be
	 * refetched.
	 */
	private int updateCount = 0;
	private boolean firstTripDone = false;
	private boolean visible = true;
	
	/**
	 * Registry of every live box keyed by boxId; getParentBox and moveMessages look boxes up here.
	 */
	private static final Map <Integer, MailBox> MAILBOX_MAP = new HashMap<Integer, MailBox>();
	private final Hashtable<Integer, Message> msgHashtable = new Hashtable<Integer, Message>();
	private final Vector<Integer>mailNoVector = new Vector<Integer>();//maintains the chronology of mails.
	private final Vector<Integer> viewedMailsVector = new Vector<Integer>();
	private final Vector<Integer> unViewedMailsVector = new Vector<Integer>();
	private final Vector<Integer> starredMailsVector = new Vector<Integer>();
	private final Vector<Integer> unStarredMailsVector = new Vector<Integer>();
	
	/**
	 * Resolved once when the class loads and used only by checkForNewMails; the other methods look
	 * the DAO up on each call.
	 */
	private static final MailDAO inboxRefreshDao = (MailDAO)Application.getLogic(MailPreferences.getMailDaoName());
	/**
	 * Set while dumpMarkings runs so a second call returns at once instead of draining the same
	 * queues.
	 */
	private boolean lock = false;
	private boolean shortSearch;
	
	/**
	 * When a box with this id is already registered it is returned as is, and the type, name,
	 * parent and content type arguments are ignored.
	 */
	public static MailBox getMailBox (int type, int boxId, String folderName, int parentBoxId, int contentType ){
		MailBox mb = MAILBOX_MAP.get(boxId);
		if(mb == null) {
			mb = new MailBox (type, boxId, folderName, parentBoxId,contentType );
			MAILBOX_MAP.put(boxId, mb);
		}
		return mb;
	}
	
	/**
	 * Reads the total and unread counts from the DAO straight away, so a new box shows correct
	 * numbers before any message is loaded.
	 */
	private MailBox (int boxType, int boxId, String boxName, int parentBoxId, int contentType ){ //call getMailBox to create
		if(boxName == null || boxName.length() == 0)
			throw new IllegalArgumentException("Name cannot be null or empty.");
		this.boxName = boxName;
		this.boxType = boxType;
		this.boxId = boxId;
		this.parentBoxId = parentBoxId;
		this.contentType = contentType;
		MailDAO mailDao = (MailDAO)Application.getLogic(MailPreferences.getMailDaoName());
		totalCount = mailDao.getTotalMessageCount(boxId);
		unreadCount = mailDao.getUnreadMessageCount(boxId);
	}	
	
	/**
	 * Loads another page only when the requested start row lies past the cached messages. Example:
	 * 25 cached, startNum 26, updateCount 0 gives 26 > 25, so the next page is fetched. An empty
	 * cache resets updateCount so that old adjustments do not distort this test.
	 */
	public void getReady(){
		if (mailNoVector.isEmpty()) updateCount = 0;
		if( startNum + updateCount > mailNoVector.size() ) loadMessages();	//case of first time opening this folder, or paging or deleting in the middle
	}
	
	//This method loads the next set of messages in the current mail box
	private void loadMessages(){
		MailDAO mailDao = (MailDAO)Application.getLogic(MailPreferences.getMailDaoName());
		// Appends one page of older messages after lastMailLoaded, then moves lastMailLoaded to
		// the new last entry so the next call continues from there.
		Vector<Message>msgVector = mailDao.loadMessageListFromDB(this,MailPreferences.getDefaultPerPage(),lastMailLoaded);
		for( Message m : msgVector ){
			mailNoVector.add( m.getMailNo() );
			msgHashtable.put( m.getMailNo() , m);
		}
		firstTripDone=true;
		if( mailNoVector.size() > 0 )lastMailLoaded = mailNoVector.get( mailNoVector.size()-1);
	}
	
	public int getUnreadCount(){
		return unreadCount;
	}
	
	public void setUnreadCount( int unread ){
		this.unreadCount = unread;
	}
	
	public int getTotalCount(){
		return totalCount;
	}
	
	public void setTotalCount( int num ){
		this.totalCount = num;
	}
	
	/**
	 * Resets the cache and paging window but keeps lastMailLoaded, firstTripDone and the queued
	 * markings; renew resets those too.
	 */
	public void clearAllMessages(){
		if(msgHashtable.size() > 0){
			msgHashtable.clear();
			mailNoVector.clear();
		}
		setUnreadCount(0);
		totalCount = 0;
		updateCount = 0;
		endNum = 0;
		startNum = 1;
	}
	
	/**
	 * Inserts the message at the top and updates the counters. The visible window grows only while
	 * the current page is still filling: with 25 per page, endNum 10 and totalCount now 11, endNum
	 * becomes 11; with endNum 25 and totalCount 26 the page is full and endNum stays put; with
	 * endNum 0 it becomes 1. The main frame is then asked to redraw the box.
	 */
	public void addMessage(	Message message ){
		if(message == null) {
			throw new IllegalArgumentException("Message cannot be null.");
		}

		Integer mailNo = new Integer(message.getMailNo());
		msgHashtable.put(mailNo,message);
		mailNoVector.add(0,mailNo);		// newest on top
		totalCount++;
		updateCount++;

		if( !message.isRead() ) {
			unreadCount++;
		}
		// Parsed as (endNum+1 == totalCount && endNum not on a page boundary) || endNum == 0.
		if( endNum+1 == totalCount && endNum%MailPreferences.getDefaultPerPage()!=0 || endNum==0 ){
			endNum++;
		}
		MailApplication.getMainFrame().updateMailBox(this);
	}
	
	/**
	 * Bulk form of addMessage: each message goes to the top in turn, so the last one in the vector
	 * ends up newest. It grows endNum without the page-boundary test and does not redraw the
	 * frame.
	 */
	public void addMessages(Vector<Message>msgVector){
		if(msgVector == null || msgVector.isEmpty() ){
			return;
		}
		Integer mailNo = null;
		for( Message message : msgVector ){
			mailNo = new Integer(message.getMailNo());
			msgHashtable.put(mailNo,message);
			mailNoVector.add(0,mailNo);		// newest on top
			totalCount++;
			updateCount++;

			if(!message.isRead()){		
				unreadCount++;		
			}
			if( endNum+1 == totalCount ) {
				endNum++;
			}
		}
	}	
	
	/**
	 * Removes one message from the cache and marks it deleted in the database. For a search box
	 * (targetBox must be set) the mail is also taken out of the target folder's counts and cache,
	 * and each hole that leaves in the target's loaded page is filled from the database.
	 * Otherwise, if updateCount went negative, that many older messages are fetched so the current
	 * page stays full.
	 */
	public void removeMessage(Message message){

		if(message == null) {
			throw new IllegalArgumentException("Message cannot be null.");
		}
		int boxID = boxId;
		boolean deletingFromSearch = false;
		int deficiencyInTargetBox = 0;
		
		if(boxID==SEARCH_ID){
			// Database markings must name the real folder, not the search pseudo-box.
			boxID=targetBox.boxId;
			deletingFromSearch = true;
		}

		Integer mailNo = new Integer(message.getMailNo());
		msgHashtable.remove(mailNo);
		mailNoVector.remove(mailNo);
		
		MailApplication.getMailDAO().dumpDeletedMarkings(mailNo + "", boxID);

		totalCount--;
		updateCount--;
		
		if( !message.isRead() ){
			unreadCount--;
		}
		
		if( deletingFromSearch ){
			if( targetBox.mailNoVector.remove(mailNo) ) {			// returns true only if elementToBeRemoved is present in targetBox(symbolized by targetBox.mailNoVector as long as removing from SearchForm
				targetBox.msgHashtable.remove(mailNo);
				targetBox.updateCount--;							// there is an element in the display that need to be fetched from DB
				deficiencyInTargetBox++;
			}
			targetBox.totalCount--;
			if( !message.isRead() ){
				targetBox.unreadCount--;
			}

		
		}
		
		
		// Keeps the window inside the new total; if the page is now empty it steps back one page.
		// Example with 25 per page: startNum 26, endNum drops to 25, so startNum becomes 1.
		if( endNum > totalCount ) {
			endNum = totalCount;
		}
		
		if( startNum > endNum ){
			setStartNum(startNum-MailPreferences.getDefaultPerPage());
		}
		
		if( deletingFromSearch ){
			if( targetBox.endNum > targetBox.totalCount ) {
				targetBox.endNum = targetBox.totalCount;
			}
			MailApplication.getMainFrame().updateMailBox(this);
			if( deficiencyInTargetBox > 0 ){
				MailDAO mailDAO = MailApplication.getMailDAO();
				Vector<Message> msgVector = mailDAO.loadMessageListFromDB( targetBox, deficiencyInTargetBox, targetBox.lastMailLoaded);
				if( msgVector != null && msgVector.size() > 0 ){
					for( Message msg: msgVector ){
						mailNo = new Integer(msg.getMailNo());
						targetBox.msgHashtable.put( mailNo, msg);
						targetBox.mailNoVector.add( mailNo);
						targetBox.updateCount++;
					}
				}
				if(targetBox.mailNoVector.size() > 0){
					targetBox.lastMailLoaded = targetBox.mailNoVector.get(targetBox.mailNoVector.size()-1);
				}
			}	
			// For a search box, only the target box is refilled here; the search list's own
			// updateCount is not used to refetch.
			return;
		}
		
		
		if( updateCount < 0 ) {		// there is an element in the display that need to be fetched from DB
			MailDAO mailDAO = MailApplication.getMailDAO();
			// Example: a full page with updateCount 0 loses 2 messages, so updateCount is -2 and 2
			// messages are fetched after lastMailLoaded, bringing it back to 0.
			Vector<Message> msgVector = mailDAO.loadMessageListFromDB( this, Math.abs(updateCount), lastMailLoaded);
			if( msgVector != null && msgVector.size() > 0 ){
				for( Message msg: msgVector ){
					mailNo = new Integer(msg.getMailNo());
					msgHashtable.put( mailNo, msg);
					mailNoVector.add( mailNo);
					updateCount++;
				}
			}
			if(mailNoVector.size() > 0){
				lastMailLoaded = mailNoVector.get(mailNoVector.size()-1);
			}
		}
				
		MailApplication.getMainFrame().updateMailBox(this);
	}
	
	/**
	 * Same bookkeeping as removeMessage for a batch, but the database delete is one deleteMails
	 * call made after all cached entries have been dropped.
	 */
	public void removeMessages(Vector<Message>toBeDeletedVector){
		
		MailDAO deleteDao = (MailDAO)Application.getLogic(MailPreferences.getMailDaoName());
		
		int boxID = boxId;
		boolean deletingFromSearch = false;
		int deficiencyInTargetBox = 0;
		
		if(boxID == SEARCH_ID ){
			boxID = targetBox.boxId;
			deletingFromSearch = true;
		}
		
		Integer mailNo = null;
		
		for( Message msg: toBeDeletedVector ){		// removes the messages from the folder
				mailNo = new Integer(msg.getMailNo());
				msgHashtable.remove(mailNo);
				mailNoVector.remove(mailNo);
			
				totalCount--;
				updateCount--;
					
				if( !msg.isRead() ){
					unreadCount--;
				}

				if( deletingFromSearch ){
					if( targetBox.mailNoVector.remove(mailNo) ){				// returns true only if mailNo was present
						targetBox.msgHashtable.remove(mailNo);
						targetBox.updateCount--;
						deficiencyInTargetBox++;			// If mailNo was present in targetBox.mailNoVector in the beginning we'll fetch a message from DB to replace mailNo 
					}
										
					targetBox.totalCount--;
					if( !msg.isRead() ){
						targetBox.unreadCount--;
					}
				}
		}
			deleteDao.deleteMails( toBeDeletedVector, boxID);
			if( endNum > totalCount ) {
				endNum = totalCount;
			}
			
			if( startNum > endNum ){
				setStartNum(startNum-MailPreferences.getDefaultPerPage());
			}
			
			if( deletingFromSearch ){
				if( targetBox.endNum > targetBox.totalCount ) {
					targetBox.endNum = targetBox.totalCount;
				}
				MailApplication.getMainFrame().updateMailBox(this);
				if( deficiencyInTargetBox > 0 ){
					MailDAO mailDAO = MailApplication.getMailDAO();
					Vector<Message> msgVector = mailDAO.loadMessageListFromDB( targetBox, deficiencyInTargetBox, targetBox.lastMailLoaded);
					if( msgVector != null && msgVector.size() > 0 ){
						for( Message msg: msgVector ){
							mailNo = new Integer(msg.getMailNo());
							targetBox.msgHashtable.put( mailNo, msg);
							targetBox.mailNoVector.add( mailNo);
							targetBox.updateCount++;
						}
					}
					if(targetBox.mailNoVector.size() > 0){
						targetBox.lastMailLoaded = targetBox.mailNoVector.get(targetBox.mailNoVector.size()-1);
					}
				}	
				return;
			}
			
			
			if( updateCount < 0 ) {		// there is an element in the display that need to be fetched from DB
				MailDAO mailDAO = MailApplication.getMailDAO();
				Vector<Message> msgVector = mailDAO.loadMessageListFromDB( this, Math.abs(updateCount), lastMailLoaded);
				if( msgVector != null && msgVector.size() > 0 ){
					for( Message msg: msgVector ){				
						mailNo = new Integer(msg.getMailNo());
						msgHashtable.put( mailNo, msg);
						mailNoVector.add( mailNo);
						updateCount++;
					}
				}
				if(mailNoVector.size() > 0){
					lastMailLoaded = mailNoVector.get(mailNoVector.size()-1);
				}
			}
					
			MailApplication.getMainFrame().updateMailBox(this);			
		}
						
	
	public void setParentBoxId(int parent){
		parentBoxId =parent;
	}
	
	public void setBoxName(String boxName){
		this.boxName=boxName;
	}
	
	public String getBoxName(){
		return boxName;
	}
	
	public int getType(){
		return boxType;
	}
	
	/**
	 * Looked up in the registry, so the result is null when the parent id was never registered.
	 */
	public MailBox getParentBox(){
		return MAILBOX_MAP.get(parentBoxId);
	}
	
	public Message getMessage(int mailNo ){
		return msgHashtable.get(mailNo);
	}
	
	/**
	 * Shows the unread count in brackets when it is above zero, for example "Inbox(3)"; with none
	 * unread it is just the name.
	 */
	public String toString(){
		StringBuilder sb = new StringBuilder(boxName);
		if(unreadCount>0)
			sb.append("(").append(unreadCount).append(")");
		return sb.toString();
	}
	
	public int getLastMailLoaded(){
		return lastMailLoaded;
	}
	
	public int getStartNum(){
		return startNum;
	}
	
	public int getEndNum(){
		return endNum;
	}
	
	public int getBoxId(){
		return boxId;
	}
	
	public int getBoxID(){
		return boxId;
	}
	
	public void setLastMailLoaded(int lastMailLoaded){
		this.lastMailLoaded=lastMailLoaded;
	}
	
	/**
	 * Clamps to 1, so stepping back a page from the first page stays on row 1.
	 */
	public void setStartNum(int s){
		if( s < 1){
			startNum = 1;
		}
		else startNum = s;
	}
	
	/**
	 * Clamps to totalCount; set totalCount first when both change.
	 */
	public void setEndNum(int endNum){
		if( endNum > totalCount ){
			this.endNum = totalCount;
		}
		else this.endNum = endNum;
	}
	
	/**
	 * Returns the live internal vector, so changing it changes this box's order and paging state.
	 */
	public Vector<Integer> getMailNoVector(){
		return mailNoVector;
	}
	
	/**
	 * Adjusts the unread count and queues the number for dumpMarkings; duplicate calls are queued
	 * again each time.
	 */
	public void setViewed(int mailNo){
		unreadCount--;
		viewedMailsVector.add(mailNo);
	}

	public void setUnViewed(int mailNo){
		unreadCount++;
		unViewedMailsVector.add(mailNo);
	}
	
	//Toggles the star flag of the message in the UI and records the change
	//in starredMailsVector / unStarredMailsVector so it can be dumped later
	public void starUpdated(Integer mailNo){
		Message m = getMessage(mailNo);
		if(m.isStarredInUI()){
			m.setStarredInUI(false);
			if( !starredMailsVector.remove(mailNo) ){
				unStarredMailsVector.add(mailNo);
			}
		}
		else {
			m.setStarredInUI(true);
			if( !unStarredMailsVector.remove(mailNo) ) {
				starredMailsVector.add(mailNo);
			}
		}	
	}
	
	/**
	 * Toggles the UI selection only; nothing is queued, so selection is never written to the
	 * database.
	 */
	public void selectUpdated(Integer mailNo){
		Message m = getMessage( mailNo );
		if( m.isSelectedInUI() ){
			m.setSelectedInUI(false);
		}
		else{
			m.setSelectedInUI(true);
		}
	}
	
	//Checks for new mails and notifies the main frame when some arrived
	public void actionPerformed( ActionEvent e ){
		if( checkForNewMails() ){
			MailApplication.getMainFrame().highlightAlreadyDisplayedMail();
			MailApplication.getMainFrame().updateStatusLabel("You have a new mail." , Color.BLUE);
		}	
	}
	
	/**
	 * Does nothing until the first page has been loaded. It passes the newest cached number, or 0
	 * for an empty box, so the DAO returns only newer mail. Each arrival goes through addMessage
	 * and lands on top, and the new unread total is then reported to the callback logic.
	 */
	public boolean checkForNewMails(){
		if( !firstTripDone ) return false;
		Vector<Message> newMailsVector = inboxRefreshDao.loadNewMessages( MailPreferences.getDefaultPerPage(), boxId , mailNoVector.size()>0 ? mailNoVector.firstElement():0 );
		if( newMailsVector != null && newMailsVector.size() > 0 ){
			for( Message msg: newMailsVector ){
				addMessage(msg);
			}
			MailApplication.getMailCallBackLogic().updateUnreadCount(unreadCount);
			return true;
		}
		return false;
	}
	
	public static void dump(MailDAO markingDAO, List<MailBox> mboxes){
		for(MailBox mbox : mboxes ){
			mbox.dumpMarkings(markingDAO);
		}
	}
	
	/**
	 * Writes each queue in chunks until it is empty, so the four queues are flushed in order:
	 * starred, unstarred, viewed, unviewed. If a DAO call throws, the exception is printed, the
	 * rest of the entries stay queued for the next dump and the lock is released.
	 */
	public void dumpMarkings(MailDAO markingDAO){
		if(lock) return;			//prevents a second dump from running while one is in progress
		lock = true;
		try{
			int boxID = boxId;
			if(boxID == SEARCH_ID) {
				// A search box with no target has no folder to write to, so its queues stay
				// intact.
				if( targetBox == null) {
					lock = false;
					return;
				}
				boxID = targetBox.boxId;
			}
			
			while(starredMailsVector.size() > 0){
				String starredStr = getCommaString(starredMailsVector);
				markingDAO.dumpStarredMarkings(boxID, starredStr );
			}
			
			while(unStarredMailsVector.size() > 0){
				String unStarredStr = getCommaString(unStarredMailsVector);
				markingDAO.dumpUnStarredMarkings(boxID, unStarredStr);
			}
			
			
			while(viewedMailsVector.size() > 0){
				String viewedStr = getCommaString(viewedMailsVector);
				markingDAO.dumpViewedMarkings(viewedStr,boxID);
			}
			
			while(unViewedMailsVector.size() > 0){
				String unViewedStr = getCommaString(unViewedMailsVector);
				markingDAO.dumpUnViewedMarkings(unViewedStr,boxID);
			}
			lock = false;
		}catch(Exception e){
			e.printStackTrace(System.out);
			lock = false;
		}
	}
	
	/**
	 * Removes entries from the front of the vector while building the string. Example with 120
	 * queued: the first is taken, then 50 more (bounded by DUMP_MAX_COUNT) give 51; the next calls
	 * take 51 and then the last 18.
	 */
	private String getCommaString(Vector<Integer>dataVector){
		StringBuilder sb = new StringBuilder( dataVector.remove(0)+"" );
		int size = dataVector.size();
		for(int i = 0; i < size && i < DUMP_MAX_COUNT && dataVector.size() > 0 ; i++) {
			sb.append(", ").append(dataVector.remove(0));
		}
		return sb.toString();
	}
	
	public void setFirstTripDone(boolean flag){
		firstTripDone = flag;
	}
	
	public boolean getFirstTripDone(){
		return firstTripDone;
	}
	
	public int  getUpdateCount(){
		return updateCount;
	}
	
	public void setUpdateCount(int updateCount){
		this.updateCount = updateCount;
	}
	
	public void setVisible( boolean visible ){
		this.visible = visible;
	}
	
	public boolean isVisible(){
		return visible;
	}
	
	public MailBox getTargetBox(){
		return targetBox;
	}
	
	public void setTaregtBox(MailBox targetBox){
		this.targetBox = targetBox;
	}
	
	public boolean isShortSearch(){
		return shortSearch;
	}
	
	public void setShortSearch( boolean flag ) {
		this.shortSearch = flag;
	}
	
	/**
	 * Moves mail out of srcBox the same way removeMessages deletes it, but the database step is
	 * moveMails into dstBoxId. The destination must already be registered because it is read from
	 * the registry and renewed. Both paths return true.
	 */
	public static boolean moveMessages( Vector<Message> toBeMovedVector, MailBox srcBox, int dstBoxId){
		MailDAO moveDao = (MailDAO)Application.getLogic(MailPreferences.getMailDaoName());
		
		int srcBoxId = srcBox.boxId;
		MailBox dstBox = MAILBOX_MAP.get(dstBoxId);
				
		boolean movingFromSearch = false;
		int deficiencyInTargetBox = 0;
		
		// Moves from a search box take their source folder from the search box's target.
		if( srcBoxId == SEARCH_ID ){
			srcBoxId = srcBox.getTargetBox().boxId;
			movingFromSearch = true;
		}
		
		Integer mailNo = null;
		
		for( Message msg: toBeMovedVector ){		// removes the messages from the folder
				mailNo = new Integer(msg.getMailNo());
				srcBox.msgHashtable.remove(mailNo);
				srcBox.mailNoVector.remove(mailNo);
			
				srcBox.totalCount--;
				srcBox.updateCount--;
					
				if( !msg.isRead() ){
					srcBox.unreadCount--;
				}

				if( movingFromSearch ){
					if( srcBox.targetBox.mailNoVector.remove(mailNo) ){				// returns true only if mailNo was present
						srcBox.targetBox.msgHashtable.remove(mailNo);
						srcBox.targetBox.updateCount--;
						deficiencyInTargetBox++;			// If mailNo was present in targetBox.mailNoVector in the beginning we'll fetch a message from DB to replace mailNo 
					}
										
					srcBox.targetBox.totalCount--;
					if( !msg.isRead() ){
						srcBox.targetBox.unreadCount--;
					}
				}
		}
		
		moveDao.moveMails( toBeMovedVector, dstBoxId, srcBoxId);
		
		
		if( srcBox.endNum > srcBox.totalCount ) {
			srcBox.endNum = srcBox.totalCount;
		}
		
		if( srcBox.startNum > srcBox.endNum ){
			srcBox.setStartNum(srcBox.startNum-MailPreferences.getDefaultPerPage());
		}
		
		if( movingFromSearch ){
			
			if( srcBox.targetBox.endNum > srcBox.targetBox.totalCount ) {
				srcBox.targetBox.endNum = srcBox.targetBox.totalCount;
			}
			
			MailApplication.getMainFrame().updateMailBox(srcBox);
			if( deficiencyInTargetBox > 0 ){
				MailDAO mailDAO = MailApplication.getMailDAO();
				Vector<Message> msgVector = mailDAO.loadMessageListFromDB(srcBox.targetBox, deficiencyInTargetBox, srcBox.targetBox.lastMailLoaded);
				if( msgVector != null && msgVector.size() > 0 ){
					for( Message msg: msgVector ){
						mailNo = new Integer(msg.getMailNo());
						srcBox.targetBox.msgHashtable.put( mailNo, msg);
						srcBox.targetBox.mailNoVector.add( mailNo);
						srcBox.targetBox.updateCount++;
						deficiencyInTargetBox--;
					}
				}
				if(srcBox.targetBox.mailNoVector.size() > 0){
					srcBox.targetBox.lastMailLoaded = srcBox.targetBox.mailNoVector.get(srcBox.targetBox.mailNoVector.size()-1);
				}
			}
			
			// Renewing drops the destination's cache and reloads its counts, so the moved mail
			// appears when it is next opened.
			dstBox.renew();
			MailApplication.getMainFrame().updateFoldersTree(dstBox);
			return true;
		}
		
		if( srcBox.updateCount < 0 ) {		// there is an element in the display that need to be fetched from DB
			MailDAO mailDAO = MailApplication.getMailDAO();
			Vector<Message> msgVector = mailDAO.loadMessageListFromDB(srcBox, Math.abs(srcBox.updateCount) , srcBox.lastMailLoaded);
			if( msgVector != null && msgVector.size() > 0 ){
				for( Message msg: msgVector ){				
					mailNo = new Integer(msg.getMailNo());
					srcBox.msgHashtable.put( mailNo, msg);
					srcBox.mailNoVector.add( mailNo);
					srcBox.updateCount++;
				}
			}
			if(srcBox.mailNoVector.size() > 0){
				srcBox.lastMailLoaded = srcBox.mailNoVector.get(srcBox.mailNoVector.size()-1);
			}
		}
				
		MailApplication.getMainFrame().updateMailBox(srcBox);
		dstBox.renew();
		MailApplication.getMainFrame().updateFoldersTree(dstBox);
		
		return true;
		
	}
	
	/**
	 * Flushes the queued markings before clearing, so changes made since the last dump are written
	 * rather than left behind by the reset. It then resets the load cursor and flags and reloads
	 * both counts from the DAO.
	 */
	public void renew(){
		MailDAO mailDao = MailApplication.getMailDAO();
		this.dumpMarkings(mailDao);
		this.clearAllMessages();
		lastMailLoaded = -1;
		firstTripDone = false;
		lock = false;
		shortSearch = false;
		totalCount = mailDao.getTotalMessageCount(boxId);
		unreadCount = mailDao.getUnreadMessageCount(boxId);
	}

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}
	
	/**
	 * Unregisters the box only when nothing is cached; otherwise it stays in the registry and
	 * false is returned.
	 */
	public boolean remove() {
		if(msgHashtable.isEmpty() && this.mailNoVector.isEmpty()) {
			MAILBOX_MAP.remove(boxId);
			return true;
		}
		return false;
	}
	
	/**
	 * Drops every registered box, so the next getMailBox call for any id builds a new instance and
	 * queries the DAO again.
	 */
	public static void clearMailBoxMap(){
		MAILBOX_MAP.clear();
	}
}
