package com.calrovio.controller.util.hplusmail.dao;

import com.calrovio.controller.util.hplusmail.MailAttachment;
import com.calrovio.controller.util.hplusmail.MailPreferences;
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

import comet.SQL;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * The MailDAO on the hplus MariaDB database (src/main/resources/db/schema.sql), for the logged-in
 * user that suser_name() names. A mail is stored once; each user holds a copy in a box: 1 Inbox,
 * 2 Sent, 3 Drafts, 4 Trash, or one of the user's folders.
 */
public class HBZMailInterCountryDAO implements MailDAO {

	private static final String ATTACHMENT_TABLE = "MailAttachmentData";
	private static final String DATE_FORMAT = "'%Y-%m-%d %H:%i'";

	private static final String MESSAGE_QUERY = "SELECT m.MailNo, m.Subject, m.SenderName, DATE_FORMAT(m.SentAt, " + DATE_FORMAT
			+ "), i.IsRead, i.Starred, (SELECT COUNT(*) FROM MailAttachment a WHERE a.MailNo = m.MailNo), m.WebMail, m.Destination"
			+ " FROM MailBoxItem i JOIN Mail m ON m.MailNo = i.MailNo WHERE i.HplusUser = suser_name() AND i.Box = ?";

	private static final String USER_QUERY = "SELECT u.HplusUser, u.Employee, u.Name, u.UserType, u.Designation, d.ShortName,"
			+ " d.Description, u.Control, c.Description, u.Country, u.Zone, u.Branch, u.CountryMailAccess, u.ZoneMailAccess"
			+ " FROM MailUser u JOIN Designation d ON d.Designation = u.Designation JOIN ControlGroup c ON c.Control = u.Control";

	/** Users that an address reaches, by contact type; group users and terminated users are left out. */
	private static final String USERS_OF = "SELECT HplusUser FROM MailUser WHERE UserType <> 3"
			+ " AND HplusUser NOT IN (SELECT HplusUser FROM GroupUser) AND ";

	private boolean listsLoaded;

	private interface Row<T> {
		T read(ResultSet rs) throws SQLException;
	}

	private static PreparedStatement prepare(String sql, Object... values) throws SQLException {
		PreparedStatement ps = SQL.getConnection().prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
		for (int i = 0; i < values.length; i++)
			ps.setObject(i + 1, values[i]);
		return ps;
	}

	private static <T> Vector<T> list(String sql, Row<T> row, Object... values) {
		Vector<T> result = new Vector<T>();
		try (PreparedStatement ps = prepare(sql, values); ResultSet rs = ps.executeQuery()) {
			while (rs.next())
				result.add(row.read(rs));
		} catch (SQLException e) {
			e.printStackTrace(System.out);
		}
		return result;
	}

	private static <T> T first(String sql, Row<T> row, T none, Object... values) {
		Vector<T> v = list(sql, row, values);
		return v.isEmpty() ? none : v.get(0);
	}

	private static int update(String sql, Object... values) throws SQLException {
		try (PreparedStatement ps = prepare(sql, values)) {
			return ps.executeUpdate();
		}
	}

	private static int insert(String sql, Object... values) throws SQLException {
		try (PreparedStatement ps = prepare(sql, values)) {
			ps.executeUpdate();
			try (ResultSet rs = ps.getGeneratedKeys()) {
				rs.next();
				return rs.getInt(1);
			}
		}
	}

	private static int count(String sql, Object... values) {
		return first(sql, rs -> rs.getInt(1), 0, values);
	}

	/** "1, 2, 3" as numbers. */
	private static List<Integer> numbers(String mailNos) {
		List<Integer> v = new ArrayList<Integer>();
		for (String s : mailNos.split(","))
			if (s.trim().length() > 0)
				v.add(Integer.valueOf(s.trim()));
		return v;
	}

	private static List<Integer> numbers(Vector<Message> mails) {
		List<Integer> v = new ArrayList<Integer>();
		for (Message m : mails)
			v.add(m.getMailNo());
		return v;
	}

	/** Runs sql with " IN (?, ...)" for the mail numbers appended, after the other values. */
	private static int updateIn(String sql, List<Integer> mailNos, Object... values) throws SQLException {
		if (mailNos.isEmpty())
			return 0;
		List<Object> all = new ArrayList<Object>(Arrays.asList(values));
		all.addAll(mailNos);
		return update(sql + " IN (" + String.join(", ", Collections.nCopies(mailNos.size(), "?")) + ")", all.toArray());
	}

	/** The user's copies move from one box to another; a copy the target already holds is dropped. */
	private static void move(List<Integer> mailNos, int from, int to) throws SQLException {
		updateIn("UPDATE IGNORE MailBoxItem SET Box = ?, MovedAt = NOW() WHERE HplusUser = suser_name() AND Box = ? AND MailNo", mailNos, to, from);
		updateIn("DELETE FROM MailBoxItem WHERE HplusUser = suser_name() AND Box = ? AND MailNo", mailNos, from);
	}

	/** To Trash, or for good when they are in Trash already. */
	private static void trash(List<Integer> mailNos, int boxNo) {
		try {
			if (boxNo == MailBox.TRASH_ID)
				updateIn("DELETE FROM MailBoxItem WHERE HplusUser = suser_name() AND Box = ? AND MailNo", mailNos, boxNo);
			else
				move(mailNos, boxNo, MailBox.TRASH_ID);
		} catch (SQLException e) {
			e.printStackTrace(System.out);
		}
	}

	private static void mark(String column, int value, String mailNos, int boxNo) {
		try {
			updateIn("UPDATE MailBoxItem SET " + column + " = ? WHERE HplusUser = suser_name() AND Box = ? AND MailNo", numbers(mailNos), value, boxNo);
		} catch (SQLException e) {
			e.printStackTrace(System.out);
		}
	}

	/** The box's messages that meet the condition, whose values follow the box's id. */
	private static Vector<Message> messages(MailBox mbox, String condition, Object... values) {
		List<Object> all = new ArrayList<Object>();
		all.add(mbox.getBoxId());
		Collections.addAll(all, values);
		return list(MESSAGE_QUERY + condition, rs -> {
			Message m = new Message(rs.getInt(1), rs.getString(2), rs.getString(3), rs.getInt(5) == 1, rs.getString(4), rs.getInt(7), rs.getInt(6) == 1);
			m.setWebMail(rs.getInt(8) == 1);
			m.setMailBox(mbox);
			if (mbox.getContentType() == MailBox.CONTENT_TYPE_SENT)
				m.setDestinationString(rs.getString(9));
			return m;
		}, all.toArray());
	}

	/** The user's contact, with designation, control group, branch and zone set. */
	private static Contact userContact(ResultSet rs) throws SQLException {
		String user = rs.getString(1);
		Designation d = Designation.getDesignation(rs.getInt(5), rs.getString(6), rs.getString(7));
		ControlGroup cg = ControlGroup.getControlGroup(rs.getInt(8), rs.getString(9));
		Branch br = Branch.getBranch(rs.getInt(10), rs.getInt(11), rs.getInt(12));
		Contact c;
		if (rs.getInt(4) == Contact.TYPE_REGULAR) {
			c = Contact.getRegularContact(user, rs.getInt(2), rs.getString(3), d, cg, br);
		} else {
			c = Contact.getNonRegularContact(user, rs.getString(3), rs.getInt(4));
			c.setDesignation(d);
			c.setControlGroup(cg);
			c.setBranch(br);
		}
		c.setZone(Zone.getZone(rs.getInt(10), rs.getInt(11)));
		return c;
	}

	private static Contact userContact(String user) {
		return first(USER_QUERY + " WHERE u.HplusUser = ?", HBZMailInterCountryDAO::userContact, null, user);
	}

	/** Designations, control groups and group users, which recipients and Sent lists refer to. */
	private void loadLists() {
		if (listsLoaded)
			return;
		loadDesignationList();
		loadControlGroupList();
		loadGroupContactList();
		listsLoaded = true;
	}

	private static int preference(int type, int none) {
		return count("SELECT COALESCE(MAX(PrefValue), ?) FROM MailPreference WHERE HplusUser = suser_name() AND PrefType = ?", none, type);
	}

	@Override
	public Vector<Message> loadMessageListFromDB(MailBox mbox, int count, int lastMailNo) {
		return messages(mbox, " AND (? = -1 OR m.MailNo < ?) ORDER BY m.MailNo DESC LIMIT ?", lastMailNo, lastMailNo, count);
	}

	@Override
	public Vector<Message> loadNewMessages(int limit, int folderNo, int since) {
		// the polling box itself, made at login; the other arguments are not used for it
		MailBox mbox = MailBox.getMailBox(MailBox.TYPE_FOLDER, folderNo, "-", 0, -1);
		return messages(mbox, " AND m.MailNo > ? ORDER BY m.MailNo LIMIT ?", since, limit);
	}

	@Override
	public void loadDetailsForMessage(Message msg) {
		loadLists();
		int mailNo = msg.getMailNo();
		String[] mail = first("SELECT Sender, SenderName, Body FROM Mail WHERE MailNo = ?",
				rs -> new String[] {rs.getString(1), rs.getString(2), rs.getString(3)}, null, mailNo);
		if (mail == null)
			return;
		Contact from = userContact(mail[0]);
		msg.setFromContact(from != null ? from : Contact.getNonRegularContact(mail[0], mail[1], Contact.TYPE_NON_REGULAR));
		msg.setbody(mail[2]);

		Map<Integer, Vector<Contact>> fields = new HashMap<Integer, Vector<Contact>>();
		for (int field = 1; field <= 3; field++)
			fields.put(field, new Vector<Contact>());
		for (Object[] r : list("SELECT Field, ContactType, HplusUser, Country, Zone, Branch, Designation, Control FROM MailRecipient WHERE MailNo = ? ORDER BY Seq",
				rs -> new Object[] {rs.getInt(1), rs.getInt(2), rs.getString(3), rs.getInt(4), rs.getInt(5), rs.getInt(6), rs.getInt(7), rs.getInt(8)}, mailNo)) {
			Contact c;
			switch ((Integer) r[1]) {
			case Contact.TYPE_BRANCH:
				c = Contact.getBranchContact((Integer) r[3], (Integer) r[4], (Integer) r[5]);
				break;
			case Contact.TYPE_CONTROL_GROUP:
				c = Contact.getControlGroupContact((Integer) r[7]);
				break;
			case Contact.TYPE_DESIGNATION:
				c = Contact.getDesignationContact((Integer) r[6]);
				break;
			case Contact.TYPE_GROUP_USER:
				c = Contact.getGroupContact((String) r[2]);
				break;
			default:
				c = userContact((String) r[2]);
				if (c == null)
					c = Contact.getNonRegularContact((String) r[2], (String) r[2], Contact.TYPE_TERMINATED);
			}
			fields.get(r[0]).add(c);
		}
		msg.setTo(fields.get(1).isEmpty() ? null : fields.get(1).toArray(new Contact[0]));
		msg.setCc(fields.get(2).isEmpty() ? null : fields.get(2).toArray(new Contact[0]));
		msg.setBcc(fields.get(3).isEmpty() ? null : fields.get(3).toArray(new Contact[0]));

		Vector<MailAttachment> attachments = list("SELECT Serial, FileName FROM MailAttachment WHERE MailNo = ? ORDER BY Serial",
				rs -> new MailAttachment(mailNo, new File(rs.getString(2)), String.valueOf(rs.getInt(1)), false), mailNo);
		msg.setAttachments(attachments.isEmpty() ? null : attachments);
	}

	@Override
	public Vector<Contact> loadContactList() {
		return list(USER_QUERY + " WHERE u.UserType <> 3 AND u.HplusUser NOT IN (SELECT HplusUser FROM GroupUser) ORDER BY u.Name",
				HBZMailInterCountryDAO::userContact);
	}

	@Override
	public Vector<Designation> loadDesignationList() {
		return list("SELECT Designation, ShortName, Description FROM Designation ORDER BY Description",
				rs -> Designation.getDesignation(rs.getInt(1), rs.getString(2), rs.getString(3)));
	}

	@Override
	public Vector<MailGroup> loadMailGroupList() {
		return list("SELECT MailingListNum, Description FROM MailGroup ORDER BY Description",
				rs -> MailGroup.getMailGroup(rs.getInt(1), rs.getString(2)));
	}

	@Override
	public Vector<ControlGroup> loadControlGroupList() {
		return list("SELECT Control, Description FROM ControlGroup ORDER BY Description",
				rs -> ControlGroup.getControlGroup(rs.getInt(1), rs.getString(2)));
	}

	@Override
	public int getTotalMessageCount(int inboxNo) {
		return count("SELECT COUNT(*) FROM MailBoxItem WHERE HplusUser = suser_name() AND Box = ?", inboxNo);
	}

	@Override
	public int getUnreadMessageCount(int inboxNo) {
		return count("SELECT COUNT(*) FROM MailBoxItem WHERE HplusUser = suser_name() AND Box = ? AND IsRead = 0", inboxNo);
	}

	/**
	 * At login, read Inbox mails go to the preferences' transfer folder, and Trash older than the
	 * trash expiry days is emptied; then the boxes are made.
	 */
	@Override
	public Account loadUserAccount() {
		loadLists();
		String user = first("SELECT suser_name()", rs -> rs.getString(1), null);
		boolean[] access = first("SELECT CountryMailAccess, ZoneMailAccess FROM MailUser WHERE HplusUser = ?",
				rs -> new boolean[] {rs.getInt(1) == 1, rs.getInt(2) == 1}, null, user);
		Contact contact = userContact(user);
		if (contact == null)
			throw new IllegalStateException("No mail user " + user);
		try {
			int transfer = preference(MailPreferences.PREFERENCE_TYPE_MOVE_READ_MAILS_TO_FOLDER, -1);
			if (count("SELECT COUNT(*) FROM MailFolder WHERE HplusUser = suser_name() AND Folder = ?", transfer) > 0)
				move(list("SELECT MailNo FROM MailBoxItem WHERE HplusUser = suser_name() AND Box = ? AND IsRead = 1",
						rs -> rs.getInt(1), MailBox.INBOX_ID), MailBox.INBOX_ID, transfer);
			int expiry = preference(MailPreferences.PREFERENCE_TYPE_TRASH_EXPIRY_DAYS, -1);
			update("DELETE FROM MailBoxItem WHERE HplusUser = suser_name() AND Box = ? AND MovedAt < NOW() - INTERVAL ? DAY",
					MailBox.TRASH_ID, expiry < 0 ? 3 : expiry);
		} catch (SQLException e) {
			e.printStackTrace(System.out);
		}

		MailBox inbox = MailBox.getMailBox(MailBox.TYPE_INBOX, MailBox.INBOX_ID, "Inbox", 0, MailBox.CONTENT_TYPE_RECEIVED);
		MailBox sent = MailBox.getMailBox(MailBox.TYPE_SENT, MailBox.SENT_ID, "Sent", 0, MailBox.CONTENT_TYPE_SENT);
		MailBox drafts = MailBox.getMailBox(MailBox.TYPE_DRAFTS, MailBox.DRAFTS_ID, "Drafts", 0, MailBox.CONTENT_TYPE_DRAFTED);
		MailBox trash = MailBox.getMailBox(MailBox.TYPE_TRASH, MailBox.TRASH_ID, "Trash", 0, MailBox.CONTENT_TYPE_TRASHED);
		List<MailBox> others = new ArrayList<MailBox>();
		others.add(drafts);
		others.add(trash);
		others.addAll(list("SELECT Folder, Name, Parent, ContentType FROM MailFolder WHERE HplusUser = suser_name() ORDER BY Folder",
				rs -> MailBox.getMailBox(MailBox.TYPE_FOLDER, rs.getInt(1), rs.getString(2), rs.getInt(3), rs.getInt(4))));
		MailBox search = MailBox.getMailBox(MailBox.TYPE_SEARCH, MailBox.SEARCH_ID, "Search Results", 0, MailBox.CONTENT_TYPE_VARIABLE);
		search.setVisible(false);
		others.add(search);

		Account account = new Account(contact, inbox, trash, sent, drafts, others);
		account.setCountryLevelMailAccess(access[0]);
		account.setZoneLevelMailAccess(access[1]);
		return account;
	}

	@Override
	public Vector<Zone> loadZoneList() {
		return list("SELECT Country, Zone FROM Zone ORDER BY Country, Zone", rs -> Zone.getZone(rs.getInt(1), rs.getInt(2)));
	}

	@Override
	public Vector<Branch> loadBranchList() {
		return list("SELECT Country, Zone, Branch FROM Branch ORDER BY BranchName",
				rs -> Branch.getBranch(rs.getInt(1), rs.getInt(2), rs.getInt(3)));
	}

	@Override
	public String getCurrentDateTime() {
		return first("SELECT DATE_FORMAT(NOW(), " + DATE_FORMAT + ")", rs -> rs.getString(1), "");
	}

	@Override
	public Vector<Contact> loadDetailsForMailGroup(int gid) {
		return list(USER_QUERY + " JOIN MailGroupMember g ON g.HplusUser = u.HplusUser WHERE g.MailingListNum = ? ORDER BY u.Name",
				HBZMailInterCountryDAO::userContact, gid);
	}

	@Override
	public Vector<Contact> loadBranches(int country, int zone) {
		return list("SELECT Country, Zone, Branch FROM Branch WHERE Country = ? AND Zone = ? ORDER BY Branch",
				rs -> Contact.getBranchContact(rs.getInt(1), rs.getInt(2), rs.getInt(3)), country, zone);
	}

	/**
	 * Stores the mail, its recipients and attachments, delivers an unread copy to the Inbox of
	 * every user it reaches and puts it in the sender's Sent box. Nothing stays when a step fails.
	 */
	@Override
	public boolean sendMail(Message msg) {
		int mailNo = 0;
		try {
			StringBuilder destination = new StringBuilder();
			Set<String> users = new LinkedHashSet<String>();
			List<Object[]> recipients = new ArrayList<Object[]>();
			Contact[][] fields = {msg.getTo(), msg.getCc(), msg.getBcc()};
			for (int field = 0; field < 3; field++) {
				for (Contact c : fields[field] == null ? new Contact[0] : fields[field]) {
					if (c == null)
						continue;
					Object[] r = {field + 1, c.getType(), "", 0, 0, 0, 0, 0};
					String token;
					switch (c.getType()) {
					case Contact.TYPE_BRANCH:
						Branch br = c.getBranch();
						r[3] = br.getCountry();
						r[4] = br.getZone();
						r[5] = br.getBranch();
						users.addAll(list(USERS_OF + "Country = ? AND Zone = ? AND Branch = ?", rs -> rs.getString(1), r[3], r[4], r[5]));
						token = "B:" + br.getBranchName();
						break;
					case Contact.TYPE_CONTROL_GROUP:
						r[7] = c.getControlGroup().getControl();
						users.addAll(list(USERS_OF + "Control = ?", rs -> rs.getString(1), r[7]));
						token = "C:" + r[7];
						break;
					case Contact.TYPE_DESIGNATION:
						r[6] = c.getDesignation().getDesignation();
						users.addAll(list(USERS_OF + "Designation = ?", rs -> rs.getString(1), r[6]));
						token = "D:" + r[6];
						break;
					case Contact.TYPE_GROUP_USER:
						r[2] = c.getGroupContact().getHplususer();
						users.add((String) r[2]);
						token = "H:" + c.getGroupContact().getName();
						break;
					default:
						r[2] = c.getHplususer();
						users.add((String) r[2]);
						token = "H:" + c.getName();
					}
					recipients.add(r);
					destination.append(destination.length() > 0 ? "," : "").append(token);
				}
			}

			mailNo = insert("INSERT INTO Mail (Sender, SenderName, Subject, Body, Destination, ReplyMailNo) VALUES (suser_name(), ?, ?, ?, ?, ?)",
					msg.getFromName(), msg.getSubject(), msg.getBody() == null ? "" : msg.getBody(), destination.toString(), msg.getReplyMailNo());
			int seq = 0;
			for (Object[] r : recipients)
				update("INSERT INTO MailRecipient VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", mailNo, ++seq, r[0], r[1], r[2], r[3], r[4], r[5], r[6], r[7]);
			for (String user : users)
				update("INSERT IGNORE INTO MailBoxItem (HplusUser, MailNo, Box) VALUES (?, ?, ?)", user, mailNo, MailBox.INBOX_ID);
			update("INSERT INTO MailBoxItem (HplusUser, MailNo, Box, IsRead) VALUES (suser_name(), ?, ?, 1)", mailNo, MailBox.SENT_ID);

			int serial = 0;
			if (msg.getAttachments() != null) {
				for (MailAttachment a : msg.getAttachments()) {
					update("INSERT INTO MailAttachment VALUES (?, ?, ?)", mailNo, ++serial, a.getFileName());
					try (InputStream in = new FileInputStream(a.getFile());
							OutputStream out = new AttachmentUploadStream(mailNo, serial, a.getFileName(), ATTACHMENT_TABLE)) {
						in.transferTo(out);
					}
				}
			}
			if (msg.getIncludeOriginalAttachments() && msg.getReceivedAttachmentVector() != null) {
				for (MailAttachment a : msg.getReceivedAttachmentVector()) {
					Object[] from = {a.getMailNo(), Integer.valueOf(a.getDocumentId())};
					update("INSERT INTO MailAttachment SELECT ?, ?, FileName FROM MailAttachment WHERE MailNo = ? AND Serial = ?", mailNo, ++serial, from[0], from[1]);
					update("INSERT INTO MailAttachmentData SELECT ?, ?, FileName, Block, Data FROM MailAttachmentData WHERE MailNo = ? AND Serial = ?",
							mailNo, serial, from[0], from[1]);
				}
			}
			msg.setMailNo(mailNo);
			msg.setDateTime(first("SELECT DATE_FORMAT(SentAt, " + DATE_FORMAT + ") FROM Mail WHERE MailNo = ?", rs -> rs.getString(1), "", mailNo));
			return true;
		} catch (Exception e) {
			e.printStackTrace(System.out);
			try {
				update("DELETE FROM Mail WHERE MailNo = ?", mailNo);
			} catch (SQLException ignore) {
			}
			return false;
		}
	}

	@Override
	public void dumpViewedMarkings(String mailNos, int inboxNo) {
		mark("IsRead", 1, mailNos, inboxNo);
	}

	@Override
	public void dumpStarredMarkings(int inboxNo, String mail_nos) {
		mark("Starred", 1, mail_nos, inboxNo);
	}

	@Override
	public void dumpUnStarredMarkings(int inboxNo, String mail_nos) {
		mark("Starred", 0, mail_nos, inboxNo);
	}

	@Override
	public void dumpDeletedMarkings(String mailNos, int inboxNo) {
		trash(numbers(mailNos), inboxNo);
	}

	@Override
	public boolean logMailStatus(int mail_no, int mode, boolean read) {
		try {
			return update("UPDATE MailBoxItem SET IsRead = ? WHERE HplusUser = suser_name() AND MailNo = ? AND Box = ?", read ? 1 : 0, mail_no, mode) > 0;
		} catch (SQLException e) {
			e.printStackTrace(System.out);
			return false;
		}
	}

	@Override
	public void deleteMails(Vector<Message> msgList, int mailBoxNo) {
		trash(numbers(msgList), mailBoxNo);
	}

	/** The attachment's bytes go to attachment.getFile(). */
	@Override
	public boolean downloadAttachment(MailAttachment msga) {
		int serial = Integer.parseInt(msga.getDocumentId());
		String fileName = first("SELECT FileName FROM MailAttachment WHERE MailNo = ? AND Serial = ?", rs -> rs.getString(1), null, msga.getMailNo(), serial);
		if (fileName == null || !AttachmentDownloadStream.exists(msga.getMailNo(), serial, fileName, ATTACHMENT_TABLE))
			return false;
		File file = msga.getFile().getAbsoluteFile();
		file.getParentFile().mkdirs();
		try (InputStream in = new AttachmentDownloadStream(msga.getMailNo(), serial, fileName, ATTACHMENT_TABLE);
				OutputStream out = new FileOutputStream(file)) {
			// read, as the stream fetches its blocks there; transferTo would take only the first
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) > 0;)
				out.write(b, 0, n);
			return true;
		} catch (IOException e) {
			e.printStackTrace(System.out);
			return false;
		}
	}

	/** Subject or sender contains the key; oldest first, as MailBox.addMessages puts each on top. */
	@Override
	public Vector<Message> searchShort(String key, MailBox mbox) {
		return messages(mbox, " AND (m.Subject LIKE CONCAT('%', ?, '%') OR m.SenderName LIKE CONCAT('%', ?, '%')) ORDER BY m.MailNo", key, key);
	}

	/** Every word of the query is in the subject, the sender or the mail text; oldest first. */
	@Override
	public Vector<Message> searchFull(String key, MailBox mbox) {
		StringBuilder condition = new StringBuilder();
		List<Object> values = new ArrayList<Object>();
		for (String word : key.trim().split("\\s+")) {
			condition.append(" AND (m.Subject LIKE CONCAT('%', ?, '%') OR m.SenderName LIKE CONCAT('%', ?, '%') OR m.Body LIKE CONCAT('%', ?, '%'))");
			Collections.addAll(values, word, word, word);
		}
		return messages(mbox, condition + " ORDER BY m.MailNo", values.toArray());
	}

	/** What a forwarded web mail's body starts with: its outside sender. */
	@Override
	public String getForwardTopBodyString(int uid) {
		return "\n\n\n" + first("SELECT WebSender FROM Mail WHERE MailNo = ?", rs -> rs.getString(1), "", uid);
	}

	@Override
	public MailBox createMailFolder(String name, int parent, int contentType, int owner) {
		try {
			int folder = insert("INSERT INTO MailFolder (HplusUser, Name, Parent, ContentType) VALUES (suser_name(), ?, ?, ?)", name, parent, contentType);
			return MailBox.getMailBox(MailBox.TYPE_FOLDER, folder, name, parent, contentType);
		} catch (SQLException e) {
			e.printStackTrace(System.out);
			return null;
		}
	}

	@Override
	public boolean renameMailFolder(int mid, String nm) {
		try {
			return update("UPDATE MailFolder SET Name = ? WHERE Folder = ? AND HplusUser = suser_name()", nm, mid) > 0;
		} catch (SQLException e) {
			e.printStackTrace(System.out);
			return false;
		}
	}

	@Override
	public boolean removeMailFolder(int mid) {
		try {
			return update("DELETE FROM MailFolder WHERE Folder = ? AND HplusUser = suser_name()", mid) > 0;
		} catch (SQLException e) {
			e.printStackTrace(System.out);
			return false;
		}
	}

	@Override
	public void moveMails(Vector<Message> mails, int to, int from) {
		try {
			move(numbers(mails), from, to);
		} catch (SQLException e) {
			e.printStackTrace(System.out);
		}
	}

	/** The user's saved preferences, or the defaults that MailPreferences' setters give. */
	@Override
	public void loadAndSetPreferences() {
		MailPreferences.setDefaultPerPage(preference(MailPreferences.PREFERENCE_TYPE_DEFAULT_PER_PAGE, 0));
		MailPreferences.setFoldersTreeExtremeLevel(preference(MailPreferences.PREFERENCE_TYPE_FOLDERS_TREE_DISPLAY, 0));
		MailPreferences.setCoolButtons(preference(MailPreferences.PREFERENCE_TYPE_BUTTONS_DISPLAY, 0) == 1);
		MailPreferences.setShowIcons(preference(MailPreferences.PREFERENCE_TYPE_SHOW_ICONS, 0) == 0);
		MailPreferences.setMoveReadMailsToFolder(preference(MailPreferences.PREFERENCE_TYPE_MOVE_READ_MAILS_TO_FOLDER, -1));
		MailPreferences.setTrashExpiryDays(preference(MailPreferences.PREFERENCE_TYPE_TRASH_EXPIRY_DAYS, -1));
		MailPreferences.setRefreshInboxRateMinutes(preference(MailPreferences.PREFERENCE_TYPE_REFRESH_INBOX_RATE_MINUTES, 0));
	}

	/** Slot i holds the preference of type i. */
	@Override
	public void savePreferenes(int[] data) {
		try {
			for (int type = MailPreferences.PREFERENCE_TYPE_DEFAULT_PER_PAGE; type < data.length; type++)
				update("REPLACE INTO MailPreference VALUES (suser_name(), ?, ?)", type, data[type]);
		} catch (SQLException e) {
			e.printStackTrace(System.out);
		}
	}

	@Override
	public void dumpUnViewedMarkings(String marked, int inboxNo) {
		mark("IsRead", 0, marked, inboxNo);
	}

	@Override
	public Vector<GroupContact> loadGroupContactList() {
		return list("SELECT HplusUser, Name, Country, Zone, Branch FROM GroupUser ORDER BY Name",
				rs -> GroupContact.getGroupContact(rs.getString(1), rs.getString(2), Branch.getBranch(rs.getInt(3), rs.getInt(4), rs.getInt(5))));
	}

	private static void checkTable(String tableName) throws SQLException {
		if (!ATTACHMENT_TABLE.equals(tableName))
			throw new SQLException("No attachment table " + tableName);
	}

	@Override
	public void writeDataArray(int mailNo, int attachmentSerial, String fileName, int block, String tableName, byte[] dataArray) throws IOException {
		try {
			checkTable(tableName);
			update("INSERT INTO MailAttachmentData VALUES (?, ?, ?, ?, ?)", mailNo, attachmentSerial, fileName, block, dataArray);
		} catch (SQLException e) {
			throw new IOException(e);
		}
	}

	/** The block's bytes, or null past the last block. */
	@Override
	public InputStream readData(int mailNo, int attachmentSerial, String fileName, int block, String tableName) throws SQLException {
		checkTable(tableName);
		byte[] data = first("SELECT Data FROM MailAttachmentData WHERE MailNo = ? AND Serial = ? AND FileName = ? AND Block = ?",
				rs -> rs.getBytes(1), null, mailNo, attachmentSerial, fileName, block);
		return data == null ? null : new ByteArrayInputStream(data);
	}

	@Override
	public boolean attachmentFileExists(int mailNo, int attachmentSerial, String fileName, String tableName) {
		return ATTACHMENT_TABLE.equals(tableName)
				&& count("SELECT COUNT(*) FROM MailAttachmentData WHERE MailNo = ? AND Serial = ? AND FileName = ?", mailNo, attachmentSerial, fileName) > 0;
	}
}
