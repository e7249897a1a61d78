package com.calrovio.controller.util.hplusmail.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;

import org.junit.jupiter.api.Test;

import com.calrovio.controller.util.hplusmail.model.Contact;
import com.calrovio.controller.util.hplusmail.model.Designation;

/** Under a display (Xvfb): the popup shows only on screen. */
class EmailAutoCompleterTest {

	JTextArea area = new JTextArea(2, 30);
	Designation boss = Designation.getDesignation(901, "BOSS", "Bo Supervisor");
	Contact bob = Contact.getRegularContact("bob.test", 2, "Bob Brown", boss, null, null);
	ListHeader[] headers = {new ListHeader("Contacts"), new ListHeader("Control Groups"), new ListHeader("Mail Groups"),
			new ListHeader("Designations"), new ListHeader("Branches"), new ListHeader("Group Users")};
	EmailAutoCompleter completer;

	List<Object> listed() {
		Vector<Object> v = new Vector<>();
		for (int i = 0; i < completer.list.getModel().getSize(); i++)
			v.add(completer.list.getModel().getElementAt(i));
		return v;
	}

	void key(int code) {
		area.dispatchEvent(new KeyEvent(area, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED));
	}

	void type(String s) throws Exception {
		Document d = area.getDocument();
		for (char c : s.toCharArray())
			d.insertString(d.getLength(), String.valueOf(c), null);
	}

	@Test
	void typingListsMatchesAndAcceptsThem() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Vector<DisplayableAddress> contacts = new Vector<>(Arrays.asList(bob, boss, new StringWrapper("carol")));
			completer = new EmailAutoCompleter(area, contacts, headers);
			JFrame frame = new JFrame();
			frame.add(area);
			frame.pack();
			frame.setVisible(true);
		});
		SwingUtilities.invokeAndWait(() -> {
			try {
				type("bo");
				assertEquals(Arrays.asList(headers[0], bob, headers[3], boss), listed());
				assertTrue(completer.popup.isVisible());
				key(KeyEvent.VK_DOWN);
				key(KeyEvent.VK_DOWN);
				key(KeyEvent.VK_ENTER);
				assertEquals(Arrays.asList(bob), completer.getAddedAddressList());
				assertEquals(" Bob Brown; ", area.getText());
				assertFalse(completer.popup.isVisible());

				type("dave;");
				assertEquals(2, completer.getAddedAddressList().size());
				assertEquals(" dave;", completer.getAddedAddressList().get(1).getPrimaryTitle());
				area.getDocument().remove(area.getDocument().getLength() - 1, 1);
				assertEquals(Arrays.asList(bob), completer.getAddedAddressList());
				assertEquals(" Bob Brown;", area.getText());

				type("xyz");
				assertTrue(listed().isEmpty());
				key(KeyEvent.VK_ESCAPE);
				assertFalse(completer.popup.isVisible());

				completer.setAddressList(new Vector<>(Arrays.asList(boss, bob)));
				assertEquals(" Bo Supervisor; Bob Brown; ", area.getText());
				assertEquals(Arrays.asList(boss, bob), completer.getAddedAddressList());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}
}
