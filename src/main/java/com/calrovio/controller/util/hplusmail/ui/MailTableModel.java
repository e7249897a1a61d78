/*
 * Table model for a mail list. Each row is a Vector holding an Attachment placeholder, the
 * subject, the sender or destinations, the date and the mail number, in the same order as the
 * column names. The table type fixes column 2 at construction, and the matching switch in addRow
 * keeps the rows in line with the columns.
 */
package com.calrovio.controller.util.hplusmail.ui;

import com.calrovio.controller.util.hplusmail.model.Message;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class MailTableModel extends AbstractTableModel
{
    private final Vector<String> columnsVector = new Vector<String>(4, 0);
    private final Vector<Vector<Object>> dataVector = new Vector<Vector<Object>>(10);
    private int mailTableType;

    public MailTableModel(int mailTableType)
    {
        this.mailTableType = mailTableType;

        columnsVector.add("Attachment");
        columnsVector.add("Subject");

        switch (this.mailTableType)
        {
            case MailTablePanel.MAIL_TABLE_TYPE_RECEIVED:
                columnsVector.add("From");
                break;

            case MailTablePanel.MAIL_TABLE_TYPE_SENT:
                columnsVector.add("To");
                break;
        }

        columnsVector.add("Date");
        columnsVector.add("MailID");
    }

    @Override
    public int getColumnCount()
    {
        return columnsVector.size();
    }

    @Override
    public int getRowCount()
    {
        return dataVector.size();
    }

    @Override
    public String getColumnName(int col)
    {
        return columnsVector.get(col);
    }

    @Override
    public Object getValueAt(int row, int col)
    {
        return dataVector.get(row).get(col);
    }

    @Override
    public Class getColumnClass(int c)
    {
        // The class is taken from the value in row 0, so this needs at least one row and a
        // non-null value in that column.
        return getValueAt(0, c).getClass();
    }

    @Override
    public void setValueAt(final Object value, int row, int col)
    {
        dataVector.get(row).set(col, value);
        fireTableCellUpdated(row, col);
    }

    public void addRow(final Message msg)
    {
        // Filled in column order; the string "Attachment" is a placeholder for column 0.
        final Vector<Object> objects = new Vector<Object>(getColumnCount(), 0);
        objects.add("Attachment");
        objects.add(msg.getSubject());

        switch (mailTableType)
        {
            case MailTablePanel.MAIL_TABLE_TYPE_RECEIVED:
                objects.add(msg.getFromName());
                break;

            case MailTablePanel.MAIL_TABLE_TYPE_SENT:
                objects.add(msg.getDestinationString());
                break;
        }

        objects.add(msg.getDateTime());
        objects.add(msg.getMailNo());
        dataVector.add(objects);
        // Announces only the appended last row, so views update without a full refresh.
        fireTableRowsInserted(dataVector.size() - 1, dataVector.size() - 1);
    }

    public Vector<Vector<Object>> getDataVector()
    {
        // Live storage; changes made through it fire no table events.
        return dataVector;
    }

    public void zap()
    {
        // Clearing an empty model fires nothing.
        if (dataVector.size() > 0)
        {
            dataVector.removeAllElements();
            fireTableDataChanged();
        }
    }
}
