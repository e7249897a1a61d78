/*
 * Each test starts from emptied mail tables, switches the acting seed user through the shared
 * helper, sends mail through the DAO, and reads inboxes, sent boxes and trash back. One test
 * checks that designation, control-group and group contacts are expanded to every member. The
 * other ages trash items with direct SQL and checks the sweep that runs when an account is loaded
 * again.
 */
package com.calrovio.controller.util.hplusmail.dao;

import static com.calrovio.controller.util.hplusmail.dao.MailDatabase.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.calrovio.controller.util.hplusmail.model.Contact;
import com.calrovio.controller.util.hplusmail.model.MailBox;
import com.calrovio.controller.util.hplusmail.model.Message;

import comet.SQL;

/** What the mail client's tests do not reach, through the DAO against the seeded database. */
class HBZMailInterCountryDAOTest {

	@BeforeEach
	void emptyMail() throws Exception {
		reset();
	}

	@Test
	void designationsControlGroupsAndGroupUsersAreExpanded() {
		// The designation, control-group and group lists must be loaded before the static Contact
		// lookups below can find those contacts.
		MailDAO dao = as("alice");
		dao.loadDesignationList();
		dao.loadControlGroupList();
		dao.loadGroupContactList();
		Contact officers = Contact.getDesignationContact(2); // bob and carol
		Contact accounts = Contact.getControlGroupContact(2); // carol and dave
		Contact frontDesk = Contact.getGroupContact("frontdesk");
		assertTrue(dao.sendMail(mail("to officers", "o", new Contact[] {officers}, null, null)));
		assertTrue(dao.sendMail(mail("to accounts", "a", null, new Contact[] {accounts}, null)));
		assertTrue(dao.sendMail(mail("to the desk", "d", new Contact[] {frontDesk}, null, null)));

		// Each row is a login followed by its expected inbox subjects, newest first. The sender
		// gets nothing, and a member of both groups sees the accounts mail, sent second, ahead of
		// the officers mail.
		String[][] expected = {{"alice"}, {"bob", "to officers"}, {"carol", "to accounts", "to officers"}, {"dave", "to accounts"},
				{"frontdesk", "to the desk"}};
		for (String[] e : expected) {
			dao = as(e[0]);
			Vector<Message> inbox = dao.loadMessageListFromDB(dao.loadUserAccount().getInbox(), 20, -1);
			// The login is passed as the failure message, so a wrong count names the user.
			assertEquals(e.length - 1, inbox.size(), e[0]);
			for (int i = 1; i < e.length; i++)
				assertEquals(e[i], inbox.get(i - 1).getSubject());
		}
		dao = as("alice");
		Vector<Message> sent = dao.loadMessageListFromDB(dao.loadUserAccount().getSent(), 20, -1);
		// The sent box is also newest first, and each destination string names the group rather
		// than its members.
		assertEquals("Front Desk", sent.get(0).getDestinationString());
		assertEquals("Accounts", sent.get(1).getDestinationString());
		assertEquals("Officer", sent.get(2).getDestinationString());
	}

	@Test
	void loginEmptiesTrashOlderThanTheExpiryDays() {
		MailDAO dao = as("alice");
		for (String s : new String[] {"old", "recent"})
			assertTrue(dao.sendMail(mail(s, "", new Contact[] {user("bob")}, null, null)));
		dao = as("bob");
		dao.deleteMails(dao.loadMessageListFromDB(dao.loadUserAccount().getInbox(), 10, -1), MailBox.INBOX_ID);
		// Box 4 holds the deleted items. The old mail is dated four days back and the recent one
		// two, so against a three-day expiry only the first is past it.
		new SQL("UPDATE MailBoxItem i JOIN Mail m ON m.MailNo = i.MailNo SET i.MovedAt = NOW() - INTERVAL IF(m.Subject = 'old', 4, 2) DAY WHERE i.Box = 4").execute();
		// bob has no preferences: MailPreferences' three days
		MailBox trash = as("bob").loadUserAccount().getTrash();
		Vector<Message> left = dao.loadMessageListFromDB(trash, 10, -1);
		assertEquals(1, left.size());
		assertEquals("recent", left.get(0).getSubject());
	}
}
