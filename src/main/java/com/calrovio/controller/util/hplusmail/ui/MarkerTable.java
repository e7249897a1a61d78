/*
 * A narrow, read-only two-column table meant to sit beside the mail table. Its model grows with
 * addRow and empties with zap. Rows are 22 pixels high with no grid or spacing, and
 * prepareRenderer paints the stripes.
 */
package com.calrovio.controller.util.hplusmail.ui;

import com.calrovio.controller.util.hplusmail.MailPreferences;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * The select and star columns beside the mail table. Rows are as high and striped as MailTable's,
 * so that row i here stands beside row i there.
 */
public class MarkerTable extends JTable
{
    private static final long serialVersionUID = 1L;
    private final MarkerTableModel markerTableModel = new MarkerTableModel();
    private boolean showTableStriping = true;

    public MarkerTable()
    {
        setModel(markerTableModel);
        setShowHorizontalLines(false);
        setShowVerticalLines(false);
        // With zero spacing and no grid lines, each row is exactly the row height, which keeps the
        // rows level with the neighbouring table.
        setIntercellSpacing(new Dimension(0, 0));
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setRowHeight(22);
        getTableHeader().setReorderingAllowed(false);
        // Both columns get 45 pixels and cannot be resized. The getters assume the model has at
        // least two columns.
        for (TableColumn c : new TableColumn[] {getSelectCol(), getStarCol()})
        {
            c.setPreferredWidth(45);
            c.setResizable(false);
        }
    }

    @Override
    public boolean isCellEditable(int row, int column)
    {
        // Every cell is read-only, so a click only selects the row.
        return false;
    }

    public TableColumn getSelectCol()
    {
        return getColumnModel().getColumn(0);
    }

    public TableColumn getStarCol()
    {
        return getColumnModel().getColumn(1);
    }

    public void addRow()
    {
        markerTableModel.addRow();
    }

    public void zap()
    {
        markerTableModel.zap();
    }

    public void setShowTableStriping(boolean showStriping)
    {
        showTableStriping = showStriping;
        // The stripes are applied only as cells render, so a repaint makes the change show at
        // once.
        repaint();
    }

    /** Even rows take the stripe colour, as in MailTable. */
    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
    {
        Component c = super.prepareRenderer(renderer, row, column);
        // Row 0 is striped, row 1 is white, row 2 is striped, and so on; with striping off, every
        // row is white. This replaces any background the renderer set, including the selection
        // colour.
        c.setBackground(showTableStriping && row % 2 == 0 ? MailPreferences.TABLE_STRIPE_COLOR : Color.WHITE);
        return c;
    }
}
