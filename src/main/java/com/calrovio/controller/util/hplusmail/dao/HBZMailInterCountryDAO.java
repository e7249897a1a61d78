/*
 * Implements the mail operations on SQL tables whose per-user rows are filtered by the login that
 * suser_name() returns, so each query sees only the current user's box copies, folders and
 * preferences. The static helpers wrap JDBC over SQL.getConnection(). prepare binds values in
 * order, query returns rows that close their own statement, update and insert run changes, and
 * value and count read a single cell. Most public methods catch SQLException, print it, and return
 * an empty vector, false, null or nothing. loadUserAccount instead throws IllegalStateException,
 * and the attachment block methods rethrow. loadLists loads designations, control groups and group
 * users once per instance before a mail's details or the account are built.
 */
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
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * The MailDAO on the hplus MariaDB database (src/main/resources/db/schema.sql), for the logged-in
 * user that suser_name() names. A mail is stored once; each user holds a copy in a box: 1 Inbox,
 * 2 Sent, 3 Drafts, 4 Trash, or one of the user's folders.
 */
public class HBZMailInterCountryDAO implements MailDAO {

	/**
	 * The only table name that checkTable and attachmentFileExists accept; it is also passed to
	 * the attachment upload and download streams.
	 */
	private static final String ATTACHMENT_TABLE = "MailAttachmentData";
	/**
	 * Includes its quotes because it is spliced into SQL as a literal. Times come out to the
	 * minute, with no seconds.
	 */
	private static final String DATE_FORMAT = "'%Y-%m-%d %H:%i'";

	/**
	 * messages() reads the columns in this order: 1 MailNo, 2 Subject, 3 SenderName, 4 formatted
	 * SentAt, 5 IsRead, 6 Starred, 7 attachment count, 8 WebMail, 9 Destination. The single ? is
	 * the box, so any appended condition must start with " AND".
	 */
	private static final String MESSAGE_QUERY = "SELECT m.MailNo, m.Subject, m.SenderName, DATE_FORMAT(m.SentAt, " + DATE_FORMAT
			+ "), i.IsRead, i.Starred, (SELECT COUNT(*) FROM MailAttachment a WHERE a.MailNo = m.MailNo), m.WebMail, m.Destination"
			+ " FROM MailBoxItem i JOIN Mail m ON m.MailNo = i.MailNo WHERE i.HplusUser = suser_name() AND i.Box = ?";

	/**
	 * userContact reads the columns by position (13 and 14 are read by loadUserAccount). An
	 * appended condition must start with " WHERE" or " JOIN".
	 */
	private static final String USER_QUERY = "SELECT u.HplusUser, u.Employee, u.Name, u.UserType, u.Designation, d.ShortName,"
			+ " d.Description, u.Control, c.Description, u.Country, u.Zone, u.Branch, u.CountryMailAccess, u.ZoneMailAccess"
			+ " FROM MailUser u JOIN Designation d ON d.Designation = u.Designation JOIN ControlGroup c ON c.Control = u.Control";

	/** Users that an address reaches, by contact type; group users and terminated users are left out. */
	private static final String USERS_OF = "SELECT HplusUser FROM MailUser WHERE UserType <> 3"
			+ " AND HplusUser NOT IN (SELECT HplusUser FROM GroupUser) AND ";

	/**
	 * Set after the first loadLists and never reset, so each instance loads the lists at most
	 * once.
	 */
	private boolean listsLoaded;

	private static PreparedStatement prepare(String sql, Object... values) throws SQLException {
		// Every statement asks for generated keys so that insert can read them. Values are bound
		// 1-based in the order given, and setObject picks the SQL type from each Java value.
		PreparedStatement ps = SQL.getConnection().prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
		for (int i = 0; i < values.length; i++)
			ps.setObject(i + 1, values[i]);
		return ps;
	}

	/** The query's rows; closing them closes the statement. */
	private static ResultSet query(String sql, Object... values) throws SQLException {
		PreparedStatement ps = prepare(sql, values);
		// Closing the returned ResultSet also closes its statement, so each caller must close the
		// rows itself.
		ps.closeOnCompletion();
		return ps.executeQuery();
	}

	private static int update(String sql, Object... values) throws SQLException {
		PreparedStatement ps = prepare(sql, values);
		try {
			// Returns the number of rows changed. The finally block closes the statement on
			// failure as well.
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	private static int insert(String sql, Object... values) throws SQLException {
		PreparedStatement ps = prepare(sql, values);
		try {
			// Returns the first generated key of the inserted row, i.e. the new MailNo or Folder
			// number.
			ps.executeUpdate();
			ResultSet rs = ps.getGeneratedKeys();
			rs.next();
			return rs.getInt(1);
		} finally {
			ps.close();
		}
	}

	/** The first column of the first row, or none when there is no row. */
	private static String value(String sql, String none, Object... values) {
		// Any SQLException is printed and yields none, so callers cannot tell a failed query from
		// an empty result.
		try {
			ResultSet rs = query(sql, values);
			String value = rs.next() ? rs.getString(1) : none;
			rs.close();
			return value;
		} catch (SQLException e) {
			e.printStackTrace(System.out);
			return none;
		}
	}

	private static int count(String sql, Object... values) {
		// A missing row or a failed query gives "0". A non-numeric cell throws
		// NumberFormatException.
		return Integer.parseInt(value(sql, "0", values));
	}

	/** "1, 2, 3" as numbers. */
	private static List<Integer> numbers(String mailNos) {
		// Example: "3, ,7" gives [3, 7]. Blank pieces are skipped, and a non-number throws
		// NumberFormatException.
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
		// "IN ()" is not valid SQL, so an empty list changes nothing and returns 0 without
		// touching the database.
		if (mailNos.isEmpty())
			return 0;
		// The other values come first because their placeholders sit before the IN list. Example:
		// two values and mails 5, 8, 9 give "... IN (?, ?, ?)" bound to five values.
		List<Object> all = new ArrayList<Object>(Arrays.asList(values));
		all.addAll(mailNos);
		return update(sql + " IN (" + String.join(", ", Collections.nCopies(mailNos.size(), "?")) + ")", all.toArray());
	}

	/** The user's copies move from one box to another; a copy the target already holds is dropped. */
	private static void move(List<Integer> mailNos, int from, int to) throws SQLException {
		// UPDATE IGNORE skips any copy whose new box would duplicate a copy the target already
		// holds, leaving it in the source box. The DELETE that follows removes just those
		// leftovers. MovedAt is what the Trash expiry at login compares.
		updateIn("UPDATE IGNORE MailBoxItem SET Box = ?, MovedAt = NOW() WHERE HplusUser = suser_name() AND Box = ? AND MailNo", mailNos, to, from);
		updateIn("DELETE FROM MailBoxItem WHERE HplusUser = suser_name() AND Box = ? AND MailNo", mailNos, from);
	}

	/** To Trash, or for good when they are in Trash already. */
	private static void trash(List<Integer> mailNos, int boxNo) {
		try {
			// In Trash, the user's copies are deleted outright; from any other box they are moved
			// to Trash, which stamps MovedAt.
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
			// The column name is spliced into the SQL; the callers pass only IsRead or Starred.
			// The mail numbers come from the comma list.
			updateIn("UPDATE MailBoxItem SET " + column + " = ? WHERE HplusUser = suser_name() AND Box = ? AND MailNo", numbers(mailNos), value, boxNo);
		} catch (SQLException e) {
			e.printStackTrace(System.out);
		}
	}

	/** The box's messages that meet the condition, whose values follow the box's id. */
	private static Vector<Message> messages(MailBox mbox, String condition, Object... values) {
		List<Object> all = new ArrayList<Object>();
		// The box id fills the ? in MESSAGE_QUERY, so it must come before the condition's own
		// values.
		all.add(mbox.getBoxId());
		Collections.addAll(all, values);
		Vector<Message> v = new Vector<Message>();
		try {
			ResultSet rs = query(MESSAGE_QUERY + condition, all.toArray());
			while (rs.next()) {
				// Read and Starred count as true only when the column is 1. Column 7 gives the
				// attachment count, and column 4 the formatted time.
				Message m = new Message(rs.getInt(1), rs.getString(2), rs.getString(3), rs.getInt(5) == 1, rs.getString(4), rs.getInt(7), rs.getInt(6) == 1);
				m.setWebMail(rs.getInt(8) == 1);
				m.setMailBox(mbox);
				// Only boxes whose content type is sent keep the Destination text.
				if (mbox.getContentType() == MailBox.CONTENT_TYPE_SENT)
					m.setDestinationString(rs.getString(9));
				v.add(m);
			}
			rs.close();
		} catch (SQLException e) {
			e.printStackTrace(System.out);
		}
		return v;
	}

	/** The user's contact, with designation, control group, branch and zone set. */
	private static Contact userContact(ResultSet rs) throws SQLException {
		String user = rs.getString(1);
		Designation d = Designation.getDesignation(rs.getInt(5), rs.getString(6), rs.getString(7));
		ControlGroup cg = ControlGroup.getControlGroup(rs.getInt(8), rs.getString(9));
		// Columns 10 to 12 are country, zone and branch; the zone below reuses 10 and 11.
		Branch br = Branch.getBranch(rs.getInt(10), rs.getInt(11), rs.getInt(12));
		Contact c;
		// Regular users get the employee number from column 2. Other types are built from user,
		// name and type, with the rest set afterwards.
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

	/** The contacts of the users that the condition of USER_QUERY picks. */
	private static Vector<Contact> userContacts(String condition, Object... values) {
		Vector<Contact> v = new Vector<Contact>();
		try {
			ResultSet rs = query(USER_QUERY + condition, values);
			while (rs.next())
				v.add(userContact(rs));
			rs.close();
		} catch (SQLException e) {
			e.printStackTrace(System.out);
		}
		return v;
	}

	/** The users whose MailUser row meets the condition. */
	private static Vector<String> users(String condition, Object... values) throws SQLException {
		Vector<String> v = new Vector<String>();
		// USERS_OF ends in "AND ", so the condition is a bare predicate such as "Control = ?".
		ResultSet rs = query(USERS_OF + condition, values);
		while (rs.next())
			v.add(rs.getString(1));
		rs.close();
		return v;
	}

	/** Designations, control groups and group users, which recipients and Sent lists refer to. */
	private void loadLists() {
		if (listsLoaded)
			return;
		// The returned vectors are discarded; only the calls themselves matter here.
		loadDesignationList();
		loadControlGroupList();
		loadGroupContactList();
		listsLoaded = true;
	}

	private static int preference(int type, int none) {
		// MAX over no rows is NULL, which COALESCE turns into none. Example: no saved transfer
		// folder with none -1 gives -1. A failed query gives 0 through count.
		return count("SELECT COALESCE(MAX(PrefValue), ?) FROM MailPreference WHERE HplusUser = suser_name() AND PrefType = ?", none, type);
	}

	@Override
	public Vector<Message> loadMessageListFromDB(MailBox mbox, int count, int lastMailNo) {
		// A lastMailNo of -1 starts from the newest mail; otherwise only older mails are listed.
		// Example: lastMailNo 120 and count 20 give up to 20 mails from 119 downward, newest
		// first.
		return messages(mbox, " AND (? = -1 OR m.MailNo < ?) ORDER BY m.MailNo DESC LIMIT ?", lastMailNo, lastMailNo, count);
	}

	@Override
	public Vector<Message> loadNewMessages(int limit, int folderNo, int since) {
		// the polling box itself, made at login; the other arguments are not used for it
		MailBox mbox = MailBox.getMailBox(MailBox.TYPE_FOLDER, folderNo, "-", 0, -1);
		// Mails newer than since, oldest first, at most limit of them.
		return messages(mbox, " AND m.MailNo > ? ORDER BY m.MailNo LIMIT ?", since, limit);
	}

	@Override
	public void loadDetailsForMessage(Message msg) {
		loadLists();
		int mailNo = msg.getMailNo();
		try {
			ResultSet rs = query("SELECT Sender, SenderName, Body FROM Mail WHERE MailNo = ?", mailNo);
			// With no Mail row the message is left unchanged.
			if (!rs.next()) {
				rs.close();
				return;
			}
			Vector<Contact> from = userContacts(" WHERE u.HplusUser = ?", rs.getString(1));
			// A sender without a MailUser row becomes a non-regular contact under the stored
			// sender name.
			msg.setFromContact(from.isEmpty() ? Contact.getNonRegularContact(rs.getString(1), rs.getString(2), Contact.TYPE_NON_REGULAR) : from.get(0));
			msg.setbody(rs.getString(3));
			rs.close();

			// To, Cc and Bcc: fields 1, 2 and 3
			List<Vector<Contact>> fields = new ArrayList<Vector<Contact>>();
			for (int field = 0; field < 3; field++)
				fields.add(new Vector<Contact>());
			// Field 1 to 3 picks To, Cc or Bcc through the -1 index below. Seq keeps the order in
			// which sendMail wrote the recipients.
			rs = query("SELECT Field, ContactType, HplusUser, Country, Zone, Branch, Designation, Control FROM MailRecipient WHERE MailNo = ? ORDER BY Seq", mailNo);
			while (rs.next()) {
				Contact c;
				switch (rs.getInt(2)) {
				case Contact.TYPE_BRANCH:
					c = Contact.getBranchContact(rs.getInt(4), rs.getInt(5), rs.getInt(6));
					break;
				case Contact.TYPE_CONTROL_GROUP:
					c = Contact.getControlGroupContact(rs.getInt(8));
					break;
				case Contact.TYPE_DESIGNATION:
					c = Contact.getDesignationContact(rs.getInt(7));
					break;
				case Contact.TYPE_GROUP_USER:
					c = Contact.getGroupContact(rs.getString(3));
					break;
				default:
					Vector<Contact> user = userContacts(" WHERE u.HplusUser = ?", rs.getString(3));
					// A user that is no longer in MailUser is shown as terminated, with the user
					// id as its name.
					c = user.isEmpty() ? Contact.getNonRegularContact(rs.getString(3), rs.getString(3), Contact.TYPE_TERMINATED) : user.get(0);
				}
				fields.get(rs.getInt(1) - 1).add(c);
			}
			rs.close();
			// An empty field is set as null, not as an empty array.
			msg.setTo(fields.get(0).isEmpty() ? null : fields.get(0).toArray(new Contact[0]));
			msg.setCc(fields.get(1).isEmpty() ? null : fields.get(1).toArray(new Contact[0]));
			msg.setBcc(fields.get(2).isEmpty() ? null : fields.get(2).toArray(new Contact[0]));

			Vector<MailAttachment> attachments = new Vector<MailAttachment>();
			rs = query("SELECT Serial, FileName FROM MailAttachment WHERE MailNo = ? ORDER BY Serial", mailNo);
			while (rs.next())
				attachments.add(new MailAttachment(mailNo, new File(rs.getString(2)), String.valueOf(rs.getInt(1)), false));
			rs.close();
			msg.setAttachments(attachments.isEmpty() ? null : attachments);
		} catch (SQLException e) {
			e.printStackTrace(System.out);
		}
	}

	@Override
	public Vector<Contact> loadContactList() {
		// The same filter as USERS_OF: no group users and no UserType 3.
		return userContacts(" WHERE u.UserType <> 3 AND u.HplusUser NOT IN (SELECT HplusUser FROM GroupUser) ORDER BY u.Name");
	}

	@Override
	public Vector<Designation> loadDesignationList() {
		Vector<Designation> v = new Vector<Designation>();
		try {
			ResultSet rs = query("SELECT Designation, ShortName, Description FROM Designation ORDER BY Description");
			while (rs.next())
				v.add(Designation.getDesignation(rs.getInt(1), rs.getString(2), rs.getString(3)));
			rs.close();
		} catch (SQLException e) {
			e.printStackTrace(System.out);
		}
		return v;
	}

	@Override
	public Vector<MailGroup> loadMailGroupList() {
		Vector<MailGroup> v = new Vector<MailGroup>();
		try {
			ResultSet rs = query("SELECT MailingListNum, Description FROM MailGroup ORDER BY Description");
			while (rs.next())
				v.add(MailGroup.getMailGroup(rs.getInt(1), rs.getString(2)));
			rs.close();
		} catch (SQLException e) {
			e.printStackTrace(System.out);
		}
		return v;
	}

	@Override
	public Vector<ControlGroup> loadControlGroupList() {
		Vector<ControlGroup> v = new Vector<ControlGroup>();
		try {
			ResultSet rs = query("SELECT Control, Description FROM ControlGroup ORDER BY Description");
			while (rs.next())
				v.add(ControlGroup.getControlGroup(rs.getInt(1), rs.getString(2)));
			rs.close();
		} catch (SQLException e) {
			e.printStackTrace(System.out);
		}
		return v;
	}

	@Override
	public int getTotalMessageCount(int inboxNo) {
		// Counts the user's copies in the box, read or not.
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
		Contact contact;
		boolean countryAccess, zoneAccess;
		List<MailBox> others = new ArrayList<MailBox>();
		try {
			ResultSet rs = query(USER_QUERY + " WHERE u.HplusUser = suser_name()");
			if (!rs.next()) {
				rs.close();
				// A login without a MailUser row aborts the account, naming that login.
				throw new IllegalStateException("No mail user " + value("SELECT suser_name()", ""));
			}
			contact = userContact(rs);
			countryAccess = rs.getInt(13) == 1;
			zoneAccess = rs.getInt(14) == 1;
			rs.close();

			int transfer = preference(MailPreferences.PREFERENCE_TYPE_MOVE_READ_MAILS_TO_FOLDER, -1);
			// The read mails move only when the preferred folder exists for this user; -1 means no
			// folder is set.
			if (count("SELECT COUNT(*) FROM MailFolder WHERE HplusUser = suser_name() AND Folder = ?", transfer) > 0) {
				List<Integer> read = new ArrayList<Integer>();
				rs = query("SELECT MailNo FROM MailBoxItem WHERE HplusUser = suser_name() AND Box = ? AND IsRead = 1", MailBox.INBOX_ID);
				while (rs.next())
					read.add(rs.getInt(1));
				rs.close();
				move(read, MailBox.INBOX_ID, transfer);
			}
			MailPreferences.setTrashExpiryDays(preference(MailPreferences.PREFERENCE_TYPE_TRASH_EXPIRY_DAYS, -1));
			// Example: 30 expiry days delete Trash copies whose MovedAt is more than 30 days
			// before now.
			update("DELETE FROM MailBoxItem WHERE HplusUser = suser_name() AND Box = ? AND MovedAt < NOW() - INTERVAL ? DAY",
					MailBox.TRASH_ID, MailPreferences.getTrashExpiryDays());

			rs = query("SELECT Folder, Name, Parent, ContentType FROM MailFolder WHERE HplusUser = suser_name() ORDER BY Folder");
			while (rs.next())
				others.add(MailBox.getMailBox(MailBox.TYPE_FOLDER, rs.getInt(1), rs.getString(2), rs.getInt(3), rs.getInt(4)));
			rs.close();
		} catch (SQLException e) {
			// Unlike the other methods, database failures here abort the login.
			throw new IllegalStateException(e);
		}

		MailBox inbox = MailBox.getMailBox(MailBox.TYPE_INBOX, MailBox.INBOX_ID, "Inbox", 0, MailBox.CONTENT_TYPE_RECEIVED);
		MailBox sent = MailBox.getMailBox(MailBox.TYPE_SENT, MailBox.SENT_ID, "Sent", 0, MailBox.CONTENT_TYPE_SENT);
		MailBox drafts = MailBox.getMailBox(MailBox.TYPE_DRAFTS, MailBox.DRAFTS_ID, "Drafts", 0, MailBox.CONTENT_TYPE_DRAFTED);
		MailBox trash = MailBox.getMailBox(MailBox.TYPE_TRASH, MailBox.TRASH_ID, "Trash", 0, MailBox.CONTENT_TYPE_TRASHED);
		// The list order is Drafts, Trash, then the user's folders by number, with the hidden
		// search box last.
		others.add(0, drafts);
		others.add(1, trash);
		MailBox search = MailBox.getMailBox(MailBox.TYPE_SEARCH, MailBox.SEARCH_ID, "Search Results", 0, MailBox.CONTENT_TYPE_VARIABLE);
		search.setVisible(false);
		others.add(search);

		Account account = new Account(contact, inbox, trash, sent, drafts, others);
		account.setCountryLevelMailAccess(countryAccess);
		account.setZoneLevelMailAccess(zoneAccess);
		return account;
	}

	@Override
	public Vector<Zone> loadZoneList() {
		Vector<Zone> v = new Vector<Zone>();
		try {
			ResultSet rs = query("SELECT Country, Zone FROM Zone ORDER BY Country, Zone");
			while (rs.next())
				v.add(Zone.getZone(rs.getInt(1), rs.getInt(2)));
			rs.close();
		} catch (SQLException e) {
			e.printStackTrace(System.out);
		}
		return v;
	}

	@Override
	public Vector<Branch> loadBranchList() {
		Vector<Branch> v = new Vector<Branch>();
		try {
			ResultSet rs = query("SELECT Country, Zone, Branch FROM Branch ORDER BY BranchName");
			while (rs.next())
				v.add(Branch.getBranch(rs.getInt(1), rs.getInt(2), rs.getInt(3)));
			rs.close();
		} catch (SQLException e) {
			e.printStackTrace(System.out);
		}
		return v;
	}

	@Override
	public String getCurrentDateTime() {
		// Uses the database clock, and gives "" on failure.
		return value("SELECT DATE_FORMAT(NOW(), " + DATE_FORMAT + ")", "");
	}

	@Override
	public Vector<Contact> loadDetailsForMailGroup(int gid) {
		// Members of the mail group through MailGroupMember, ordered by name.
		return userContacts(" JOIN MailGroupMember g ON g.HplusUser = u.HplusUser WHERE g.MailingListNum = ? ORDER BY u.Name", gid);
	}

	@Override
	public Vector<Contact> loadBranches(int country, int zone) {
		Vector<Contact> v = new Vector<Contact>();
		try {
			ResultSet rs = query("SELECT Branch FROM Branch WHERE Country = ? AND Zone = ? ORDER BY Branch", country, zone);
			while (rs.next())
				v.add(Contact.getBranchContact(country, zone, rs.getInt(1)));
			rs.close();
		} catch (SQLException e) {
			e.printStackTrace(System.out);
		}
		return v;
	}

	/**
	 * Stores the mail, its recipients and attachments, delivers an unread copy to the Inbox of
	 * every user it reaches and puts it in the sender's Sent box. Nothing stays when a step fails.
	 */
	@Override
	public boolean sendMail(Message msg) {
		// If the failure comes before the Mail insert, the cleanup runs with MailNo 0.
		int mailNo = 0;
		try {
			StringBuilder destination = new StringBuilder();
			// A user reached through several recipients gets one Inbox copy, and first-seen order
			// is kept.
			Set<String> users = new LinkedHashSet<String>();
			List<Object[]> recipients = new ArrayList<Object[]>();
			Contact[][] fields = {msg.getTo(), msg.getCc(), msg.getBcc()};
			for (int field = 0; field < 3; field++) {
				for (Contact c : fields[field] == null ? new Contact[0] : fields[field]) {
					if (c == null)
						continue;
					// The layout follows the MailRecipient columns after MailNo and Seq: Field,
					// ContactType, HplusUser, Country, Zone, Branch, Designation, Control. Columns
					// a type does not use stay "" or 0.
					Object[] r = {field + 1, c.getType(), "", 0, 0, 0, 0, 0};
					String token;
					switch (c.getType()) {
					case Contact.TYPE_BRANCH:
						Branch br = c.getBranch();
						r[3] = br.getCountry();
						r[4] = br.getZone();
						r[5] = br.getBranch();
						users.addAll(users("Country = ? AND Zone = ? AND Branch = ?", r[3], r[4], r[5]));
						token = "B:" + br.getBranchName();
						break;
					case Contact.TYPE_CONTROL_GROUP:
						r[7] = c.getControlGroup().getControl();
						users.addAll(users("Control = ?", r[7]));
						token = "C:" + r[7];
						break;
					case Contact.TYPE_DESIGNATION:
						r[6] = c.getDesignation().getDesignation();
						users.addAll(users("Designation = ?", r[6]));
						token = "D:" + r[6];
						break;
					case Contact.TYPE_GROUP_USER:
						r[2] = c.getGroupContact().getHplususer();
						// A group user gets its copy directly; it is not expanded into members.
						users.add((String) r[2]);
						token = "H:" + c.getGroupContact().getName();
						break;
					default:
						r[2] = c.getHplususer();
						users.add((String) r[2]);
						token = "H:" + c.getName();
					}
					recipients.add(r);
					// Tokens are joined by commas, e.g. a designation and a user give
					// "D:<number>,H:<name>". This text is what Sent boxes show as the destination.
					destination.append(destination.length() > 0 ? "," : "").append(token);
				}
			}

			// A null body is stored as "".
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
					// The name row takes serial 1, 2, ... before its bytes are streamed in under
					// the same serial.
					update("INSERT INTO MailAttachment VALUES (?, ?, ?)", mailNo, ++serial, a.getFileName());
					InputStream in = new FileInputStream(a.getFile());
					OutputStream out = new AttachmentUploadStream(mailNo, serial, a.getFileName(), ATTACHMENT_TABLE);
					try {
						in.transferTo(out);
					} finally {
						in.close();
						out.close();
					}
				}
			}
			if (msg.getIncludeOriginalAttachments() && msg.getReceivedAttachmentVector() != null) {
				for (MailAttachment a : msg.getReceivedAttachmentVector()) {
					// The document id is the serial within the original mail. Both the name row
					// and every data block are copied under the next new serial. Example: two new
					// files use serials 1 and 2, so a forwarded attachment with serial 1 becomes
					// serial 3.
					int from = Integer.parseInt(a.getDocumentId());
					update("INSERT INTO MailAttachment SELECT ?, ?, FileName FROM MailAttachment WHERE MailNo = ? AND Serial = ?", mailNo, ++serial, a.getMailNo(), from);
					update("INSERT INTO MailAttachmentData SELECT ?, ?, FileName, Block, Data FROM MailAttachmentData WHERE MailNo = ? AND Serial = ?",
							mailNo, serial, a.getMailNo(), from);
				}
			}
			msg.setMailNo(mailNo);
			// The time comes back from the stored SentAt, so it matches the database clock.
			msg.setDateTime(value("SELECT DATE_FORMAT(SentAt, " + DATE_FORMAT + ") FROM Mail WHERE MailNo = ?", "", mailNo));
			return true;
		} catch (Exception e) {
			e.printStackTrace(System.out);
			try {
				// Any exception, including a file that cannot be read, ends here. A failing
				// cleanup is ignored and the send reports false.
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
			// mode is the box number. The result is false when the user holds no copy there.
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
		// The document id is the attachment's serial within mailNo.
		int serial = Integer.parseInt(msga.getDocumentId());
		String fileName = value("SELECT FileName FROM MailAttachment WHERE MailNo = ? AND Serial = ?", null, msga.getMailNo(), serial);
		// Without a name row or stored blocks, it returns false before the file system is touched.
		if (fileName == null || !AttachmentDownloadStream.exists(msga.getMailNo(), serial, fileName, ATTACHMENT_TABLE))
			return false;
		File file = msga.getFile().getAbsoluteFile();
		// Creates missing parent directories for the target file.
		file.getParentFile().mkdirs();
		try {
			InputStream in = new AttachmentDownloadStream(msga.getMailNo(), serial, fileName, ATTACHMENT_TABLE);
			OutputStream out = new FileOutputStream(file);
			try {
				// read, as the stream fetches its blocks there; transferTo would take only the first
				byte[] b = new byte[8192];
				int n;
				while ((n = in.read(b)) > 0)
					out.write(b, 0, n);
				return true;
			} finally {
				in.close();
				out.close();
			}
		} catch (Exception e) {
			// An I/O error, or a block the stream could not read
			e.printStackTrace(System.out);
			return false;
		}
	}

	/** Subject or sender contains the key; oldest first, as MailBox.addMessages puts each on top. */
	@Override
	public Vector<Message> searchShort(String key, MailBox mbox) {
		// The key is not escaped, so any % or _ in it act as LIKE wildcards.
		return messages(mbox, " AND (m.Subject LIKE CONCAT('%', ?, '%') OR m.SenderName LIKE CONCAT('%', ?, '%')) ORDER BY m.MailNo", key, key);
	}

	/** Every word of the query is in the subject, the sender or the mail text; oldest first. */
	@Override
	public Vector<Message> searchFull(String key, MailBox mbox) {
		StringBuilder condition = new StringBuilder();
		List<Object> values = new ArrayList<Object>();
		// Each word adds one AND group with three placeholders; "a b" gives two groups and six
		// values. A blank key splits into one empty word, and LIKE '%%' matches every non-null
		// field.
		for (String word : key.trim().split("\\s+")) {
			condition.append(" AND (m.Subject LIKE CONCAT('%', ?, '%') OR m.SenderName LIKE CONCAT('%', ?, '%') OR m.Body LIKE CONCAT('%', ?, '%'))");
			Collections.addAll(values, word, word, word);
		}
		return messages(mbox, condition + " ORDER BY m.MailNo", values.toArray());
	}

	/** What a forwarded web mail's body starts with: its outside sender. */
	@Override
	public String getForwardTopBodyString(int uid) {
		// Three line breaks, then the stored outside sender, or "" when there is none.
		return "\n\n\n" + value("SELECT WebSender FROM Mail WHERE MailNo = ?", "", uid);
	}

	@Override
	public MailBox createMailFolder(String name, int parent, int contentType, int owner) {
		try {
			// The folder belongs to the login user, and its number is the generated key.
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
			// The update only matches the user's own folders, so false means no row matched.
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
			// move takes the source box first, so to and from are swapped here.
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
		// A stored 0, or no row, means icons are shown.
		MailPreferences.setShowIcons(preference(MailPreferences.PREFERENCE_TYPE_SHOW_ICONS, 0) == 0);
		MailPreferences.setMoveReadMailsToFolder(preference(MailPreferences.PREFERENCE_TYPE_MOVE_READ_MAILS_TO_FOLDER, -1));
		MailPreferences.setTrashExpiryDays(preference(MailPreferences.PREFERENCE_TYPE_TRASH_EXPIRY_DAYS, -1));
		MailPreferences.setRefreshInboxRateMinutes(preference(MailPreferences.PREFERENCE_TYPE_REFRESH_INBOX_RATE_MINUTES, 0));
	}

	/** Slot i holds the preference of type i. */
	@Override
	public void savePreferenes(int[] data) {
		try {
			// Slots below PREFERENCE_TYPE_DEFAULT_PER_PAGE are skipped. REPLACE overwrites the
			// user's earlier value of each type.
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
		Vector<GroupContact> v = new Vector<GroupContact>();
		try {
			ResultSet rs = query("SELECT HplusUser, Name, Country, Zone, Branch FROM GroupUser ORDER BY Name");
			while (rs.next())
				v.add(GroupContact.getGroupContact(rs.getString(1), rs.getString(2), Branch.getBranch(rs.getInt(3), rs.getInt(4), rs.getInt(5))));
			rs.close();
		} catch (SQLException e) {
			e.printStackTrace(System.out);
		}
		return v;
	}

	private static void checkTable(String tableName) throws SQLException {
		// Only the attachment table is accepted; any other name fails with a SQLException.
		if (!ATTACHMENT_TABLE.equals(tableName))
			throw new SQLException("No attachment table " + tableName);
	}

	@Override
	public void writeDataArray(int mailNo, int attachmentSerial, String fileName, int block, String tableName, byte[] dataArray) throws IOException {
		try {
			checkTable(tableName);
			// One row per block, keyed by mail, serial, file name and block number.
			update("INSERT INTO MailAttachmentData VALUES (?, ?, ?, ?, ?)", mailNo, attachmentSerial, fileName, block, dataArray);
		} catch (SQLException e) {
			throw new IOException(e);
		}
	}

	/** The block's bytes, or null past the last block. */
	@Override
	public InputStream readData(int mailNo, int attachmentSerial, String fileName, int block, String tableName) throws SQLException {
		checkTable(tableName);
		ResultSet rs = query("SELECT Data FROM MailAttachmentData WHERE MailNo = ? AND Serial = ? AND FileName = ? AND Block = ?",
				mailNo, attachmentSerial, fileName, block);
		// No row for this block number gives null, which marks the end of the attachment.
		byte[] data = rs.next() ? rs.getBytes(1) : null;
		rs.close();
		return data == null ? null : new ByteArrayInputStream(data);
	}

	@Override
	public boolean attachmentFileExists(int mailNo, int attachmentSerial, String fileName, String tableName) {
		// The attachment exists when at least one block is stored.
		return ATTACHMENT_TABLE.equals(tableName)
				&& count("SELECT COUNT(*) FROM MailAttachmentData WHERE MailNo = ? AND Serial = ? AND FileName = ?", mailNo, attachmentSerial, fileName) > 0;
	}
}
