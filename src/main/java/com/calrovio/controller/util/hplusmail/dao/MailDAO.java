package com.calrovio.controller.util.hplusmail.dao;

import com.calrovio.controller.util.hplusmail.MailAttachment;
import com.calrovio.controller.util.hplusmail.model.Account;
import com.calrovio.controller.util.hplusmail.model.Branch;
import com.calrovio.controller.util.hplusmail.model.Contact;
import com.calrovio.controller.util.hplusmail.model.ControlGroup;
import com.calrovio.controller.util.hplusmail.model.Designation;
import com.calrovio.controller.util.hplusmail.model.GroupContact;
import com.calrovio.controller.util.hplusmail.model.MailBox;
import com.calrovio.controller.util.hplusmail.model.MailGroup;
import com.calrovio.controller.util.hplusmail.model.Message;
import com.calrovio.controller.util.hplusmail.model.Zone;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Mail data access. The attachment streams get their implementation by name through
 * Application.getLogic and MailPreferences, and cast it to this type.
 */
public interface MailDAO {

	public Vector<Message> loadMessageListFromDB(MailBox mbox, int count, int lastMailNo);

	public void loadDetailsForMessage(Message msg);

	public Vector<Contact> loadContactList();
	
	public Vector<Designation> loadDesignationList();
	
	public Vector<MailGroup> loadMailGroupList();
	
	public Vector<ControlGroup> loadControlGroupList();
	
	public int getTotalMessageCount(int inboxNo);
	
	public int getUnreadMessageCount(int inboxNo);
	
	public Account loadUserAccount();

	public Vector<Zone> loadZoneList();

	public Vector<Branch> loadBranchList();
	
	public Vector<Message> loadNewMessages(int limit, int folderNo, int since);

	public String getCurrentDateTime();

	public Vector<Contact> loadDetailsForMailGroup(int gid);

	public Vector<Contact> loadBranches(int country, int zone);

	public boolean sendMail(Message msg);
	
	public void dumpViewedMarkings(String mailNos, int inboxNo);

	/**
	 * Argument order differs from dumpViewedMarkings and dumpDeletedMarkings: here the inbox
	 * number comes first.
	 */
	public void dumpStarredMarkings(int inboxNo, String mail_nos);

	public void dumpUnStarredMarkings(int inboxNo, String mail_nos);

	/**
	 * Here the mail numbers come first and the inbox number second.
	 */
	public void dumpDeletedMarkings(String mailNos, int inboxNo);

	public boolean logMailStatus(int mail_no, int mode, boolean read);

	public void deleteMails(Vector<Message> msgList, int mailBoxNo);

	public boolean downloadAttachment(MailAttachment msga);

	public Vector<Message> searchShort(String key, MailBox mbox);

	public Vector<Message> searchFull(String key, MailBox mbox);

	public String getForwardTopBodyString(int uid);
	
	public MailBox createMailFolder(String name, int parent, int contentType, int owner);
	
	public boolean renameMailFolder(int mid, String nm);
	
	public boolean removeMailFolder(int mid);
	
	public void moveMails(Vector<Message> mails, int to, int from);

	public void loadAndSetPreferences();

	public void savePreferenes(int[] data);
	
	public void dumpUnViewedMarkings(String marked, int inboxNo);
	
	public Vector<GroupContact> loadGroupContactList();
	
	/** Writes large data array to server database.
	 * 
	 * @param mailNo - Mail no
	 * @param attachmentSerial - Attachment serial no of a mail
	 * @param fileName - File name of corresponding mail attachment
	 * @param block - Block no of a attachment data array
	 * @param tableName - Database table name to store the attachment data
	 * @param dataArray - Array of raw bytes of data
	 */
	public void writeDataArray(int mailNo, int attachmentSerial, String fileName, int block, String tableName, byte[] dataArray) throws IOException;
	
	/** Reads large raw binary data from server database.
	 * 
	 * @param mailNo - Mail no
	 * @param attachmentSerial - Attachment serial no of a mail
	 * @param fileName - File name of corresponding mail attachment
	 * @param block - Block no of a attachment data array
	 * @param tableName - Database table name that contains the attachment data
	 */
	public InputStream readData(int mailNo, int attachmentSerial, String fileName, int block, String tableName) throws SQLException;
	
	/** Checks for existence of attachment by corresponding mail no, attachment serial no, file name and database table name.
	 * 
	 * @param mailNo - Mail no
	 * @param attachmentSerial - Attachment serial no of a mail
	 * @param fileName - File name of corresponding mail attachment
	 * @param tableName - Database table name that contains the attachment data
	 * @return Returns true if the mail with corresponding attachment is found OR return false when not found. 
	 */
	public boolean attachmentFileExists(int mailNo, int attachmentSerial, String fileName, String tableName);
}
