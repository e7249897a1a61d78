/*
 * Two-column table model with columns Select and Star. addRow appends a row whose cells hold those
 * same strings as placeholders until setValueAt replaces them and notifies listeners.
 */
package com.calrovio.controller.util.hplusmail.ui;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class MarkerTableModel extends AbstractTableModel
{
    private final Vector<String> columnsVector = new Vector<String>(2, 0);
    private final Vector<Vector<Object>> dataVector = new Vector<Vector<Object>>(10);

    public MarkerTableModel()
    {
        columnsVector.add("Select");
        columnsVector.add("Star");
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
        // The class is taken from row 0, so this needs at least one row.
        return getValueAt(0, c).getClass();
    }

    @Override
    public void setValueAt(final Object value, int row, int col)
    {
        dataVector.get(row).set(col, value);
        fireTableCellUpdated(row, col);
    }

    synchronized public void addRow()
    {
        final Vector<Object> objects = new Vector<Object>(getColumnCount(), 0);
        objects.add("Select");
        objects.add("Star");

        dataVector.add(objects);

        // Announces only the new last row, so views refresh just that row.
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
