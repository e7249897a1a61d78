/*
 * Drives an auto-completer attached to a plain text area by inserting characters into its document
 * one at a time, as typing does. A typed entry closed by ';' becomes a second added address after
 * the preset one, and the caret is kept out of that entry. Removing the entry's ';' takes the
 * whole entry away, leaving only the preset address in the text.
 */
package com.calrovio.controller.util.hplusmail.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Vector;

import javax.swing.JTextArea;
import javax.swing.text.Document;

import org.junit.jupiter.api.Test;

class EmailAutoCompleterTest {

	@Test
	void aTypedEntryEndsAtItsSemicolonAndGoesWithIt() throws Exception {
		JTextArea area = new JTextArea();
		EmailAutoCompleter completer = new EmailAutoCompleter(area, new Vector<DisplayableAddress>(), new ListHeader[0]);
		DisplayableAddress bob = new StringWrapper("Bob Brown");
		completer.setAddressList(new Vector<DisplayableAddress>(Arrays.asList(bob)));
		Document d = area.getDocument();
		for (char c : "dave;".toCharArray())
			d.insertString(d.getLength(), String.valueOf(c), null);
		assertEquals(2, completer.getAddedAddressList().size());
		// The stored title keeps the leading space the completer writes before each entry.
		assertEquals(" dave;", completer.getAddedAddressList().get(1).getPrimaryTitle());
		// the caret can't go back inside the entry, before its ';'
		area.setCaretPosition(d.getLength() - 1);
		assertEquals(d.getLength(), area.getCaretPosition());

		d.remove(d.getLength() - 1, 1);
		assertEquals(Arrays.asList(bob), completer.getAddedAddressList());
		assertEquals(" Bob Brown;", area.getText());
	}
}
