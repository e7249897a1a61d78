/*
 * Checks that appending a row to a MailTableModel shown in a JTable, and to a MarkerTable, leaves
 * an existing selection of row 0 in place.
 */
package com.calrovio.controller.util.hplusmail.ui;

import static org.junit.jupiter.api.Assertions.*;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import com.calrovio.controller.util.hplusmail.model.Message;

class TableModelsTest {

	/** A row is added at the end, so a selected row keeps its message. */
	@Test
	void anAddedRowLeavesTheSelectionOnItsRow() {
		MailTableModel mails = new MailTableModel(1);
		JTable mailTable = new JTable(mails);
		mails.addRow(new Message(1, "first", "Bob", false, "", 0, false));
		mailTable.setRowSelectionInterval(0, 0);
		mails.addRow(new Message(2, "second", "Bob", false, "", 0, false));
		// Index 0 here means the first message is still the selected row.
		assertArrayEquals(new int[] {0}, mailTable.getSelectedRows());

		MarkerTable markers = new MarkerTable();
		markers.addRow();
		markers.setRowSelectionInterval(0, 0);
		markers.addRow();
		assertEquals(0, markers.getSelectedRow());
	}
}
