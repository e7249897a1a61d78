package com.calrovio.controller.util.hplusmail.dao;

import com.calrovio.controller.util.hplusmail.MailPreferences;
import com.calrovio.controller.util.hplusmail.model.Contact;
import com.calrovio.controller.util.hplusmail.model.MailBox;
import com.calrovio.controller.util.hplusmail.model.Message;

import comet.Application;
import comet.SQL;

/** Test helper: the seed's users on the hplus database, with the mail tables emptied first. */
public class MailDatabase {

	/** Empties the mail tables; the seed's users, groups and branches stay. */
	public static void reset() throws Exception {
		as("alice");
		for (String table : new String[] {"Mail", "MailFolder", "MailPreference"})
			SQL.getConnection().createStatement().executeUpdate("DELETE FROM " + table);
	}

	/** Later calls run as this seed user (its password is its name); boxes are made anew. */
	public static MailDAO as(String user) {
		System.setProperty("comet.db.user", user);
		System.setProperty("comet.db.password", user);
		MailBox.clearMailBoxMap();
		return dao();
	}

	public static MailDAO dao() {
		return (MailDAO) Application.getLogic(MailPreferences.getMailDaoName());
	}

	/** A mail from the current user. */
	public static Message mail(String subject, String body, Contact[] to, Contact[] cc, Contact[] bcc) {
		Message m = new Message(0, subject, dao().loadUserAccount().getContact().getName(), true, "", 0, false);
		m.setbody(body);
		m.setTo(to);
		m.setCc(cc);
		m.setBcc(bcc);
		return m;
	}

	public static Contact user(String hplususer) {
		for (Contact c : dao().loadContactList())
			if (c.getHplususer().equals(hplususer))
				return c;
		throw new IllegalArgumentException(hplususer);
	}
}
