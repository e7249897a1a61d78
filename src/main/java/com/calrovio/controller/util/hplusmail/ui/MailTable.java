/*
 * Shows a list of received or sent mails, backed by a MailTableModel of the same type whose column
 * 2 holds the sender or the destinations. Column widths scale with the screen width, rows are
 * painted on alternating stripes, and column reordering is off so that view and model column
 * indexes stay equal. Selecting a row displays that message through the main frame and starts
 * background loads for the rows just above and below it.
 */
package com.calrovio.controller.util.hplusmail.ui;

import com.calrovio.controller.util.hplusmail.MailApplication;
import com.calrovio.controller.util.hplusmail.MailPreferences;
import com.calrovio.controller.util.hplusmail.model.Message;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class MailTable extends JTable
{
    private static final int ATTACHMENT_COLUMN = 0;
    private static final int SUBJECT_COLUMN = 1;
    /**
     * FROM and TO share index 2 because the model fills column 2 with one or the other, depending
     * on the table type.
     */
    private static final int FROM_COLUMN = 2;
    private static final int TO_COLUMN = 2;
    private static final int DATE_COLUMN = 3;
    /**
     * Public so that callers can read the mail number from this column.
     */
    public static final int MAIL_ID_COLUMN = 4;
    private int row = -1;
    private Message msg = null;
    private boolean showTableStriping = true;
    private TableColumn mailIdCol;
    private TableColumn attachmentCol;
    private TableColumn subjectCol;
    private TableColumn fromCol;
    private TableColumn toCol;
    private TableColumn dateCol;
    private final MailTableModel mailTableModel;
    /**
     * Static, so it is shared by all tables and replaced each time init runs.
     */
    private static Font customFont;
    private int mailTableType;
    /**
     * When set, the next settled selection event is swallowed once instead of loading a message.
     */
    private boolean manualSelection;

    public MailTable(final int mailTableType)
    {
        this.mailTableType = mailTableType;
        mailTableModel = new MailTableModel(this.mailTableType);
        setModel(mailTableModel);

        setShowHorizontalLines(false);
        setShowVerticalLines(false);
        setIntercellSpacing(new Dimension(0, 0));

        final Border emptyBorder = new EmptyBorder(1, 1, 1, 1);

        // UIManager defaults are global, so this empty focus border applies to every table that
        // reads these keys, not only this one.
        UIManager.put("Table.focusSelectedCellHighlightBorder", emptyBorder);
        UIManager.put("Table.focusCellHighlightBorder", emptyBorder);

        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        init(15);
    }

    @Override
    public boolean isCellEditable(final int row, final int column)
    {
        return false;
    }

    void init(final int customFontSize)
    {
        final TableColumnModel cm = this.getColumnModel();

        // Columns are taken by model index, which relies on the model's order: Attachment,
        // Subject, From or To, Date, MailID.
        mailIdCol = cm.getColumn(MAIL_ID_COLUMN);
        attachmentCol = cm.getColumn(ATTACHMENT_COLUMN);
        subjectCol = cm.getColumn(SUBJECT_COLUMN);

        // For any other table type neither fromCol nor toCol is set, and the second switch skips
        // them as well.
        switch (mailTableType)
        {
            case MailTablePanel.MAIL_TABLE_TYPE_RECEIVED:
                fromCol = cm.getColumn(FROM_COLUMN);
                break;

            case MailTablePanel.MAIL_TABLE_TYPE_SENT:
                toCol = cm.getColumn(TO_COLUMN);
                break;
        }

        dateCol = cm.getColumn(DATE_COLUMN);

        mailIdCol.setHeaderValue("MailNo");
        // Widths are sized for a screen 1280 pixels wide and scaled from there: on a 1920-wide
        // screen the mail number column gets 100 * 1920 / 1280 = 150.
        mailIdCol.setPreferredWidth((int) (100 * MainFrame.SCREEN_DIMENSION.getWidth() / 1280));

        attachmentCol.setHeaderValue("");
        attachmentCol.setMaxWidth(20);
        attachmentCol.setResizable(false);

        subjectCol.setHeaderValue("Subject");
        subjectCol.setMinWidth(200);
        subjectCol.setPreferredWidth((int) (420 * MainFrame.SCREEN_DIMENSION.getWidth() / 1280));

        switch (mailTableType)
        {
            case MailTablePanel.MAIL_TABLE_TYPE_RECEIVED:
                fromCol.setHeaderValue("Sender");
                fromCol.setMinWidth(100);
                fromCol.setPreferredWidth((int) (220 * MainFrame.SCREEN_DIMENSION.getWidth() / 1280));
                break;

            case MailTablePanel.MAIL_TABLE_TYPE_SENT:
                toCol.setHeaderValue("Destination(s)");
                toCol.setMinWidth(100);
                toCol.setPreferredWidth((int) (220 * MainFrame.SCREEN_DIMENSION.getWidth() / 1280));
                break;
        }

        dateCol.setHeaderValue("Date");
        dateCol.setMinWidth(100);
        dateCol.setPreferredWidth((int) (210 * MainFrame.SCREEN_DIMENSION.getWidth() / 1280));

        customFont = getFont().deriveFont((float) customFontSize);
        setFont(customFont);
        this.getTableHeader().setFont(getFont().deriveFont(getFont().getSize() + 1.5F));
        setRowHeight(22);

        // Reordering is off so that view column 4 stays the MailID column that getMailNoAt reads.
        this.getTableHeader().setReorderingAllowed(false);
    }

    @Override
    protected synchronized void paintComponent(final Graphics g)
    {
        final Rectangle clip = g.getClipBounds();
        final int rh = getRowHeight();
        // The rows touched by the clip come from dividing its vertical bounds by the row height;
        // the +1 covers a partly visible last row.
        final int startRow = clip.y / rh;
        final int endRow = (clip.y + clip.height) / rh + 1;
        final int w = getWidth();
        g.setColor(Color.WHITE);
        g.fillRect(clip.x, clip.y, clip.width, clip.height);

        if (showTableStriping)
        {
            g.setColor(MailPreferences.TABLE_STRIPE_COLOR);

            // for even rows
            for (int row = startRow / 2 * 2; row < endRow; row += 2)
            {
                g.fillRect(0, rh * row, w, rh);
            }

        }

        //paint without table striping or other bg drawing tricks.
        final Graphics uig = g.create();
        // The UI's paint is called directly rather than super.paintComponent, whose UI update step
        // fills an opaque background and would cover the stripes.
        getUI().paint(uig, this);
        uig.dispose();
    }

    public void setShowTableStriping(final boolean showStriping)
    {
        showTableStriping = showStriping;

        repaint();
    }

    public boolean getShowTableStriping()
    {
        return showTableStriping;
    }

    public void zap()
    {
        mailTableModel.zap();
    }

    public void addRow(final Message m, final boolean isSentTable)
    {
        mailTableModel.addRow(m);
    }

    public Integer getMailNoAt(final int row)
    {
        // Reads through the view, whose columns match the model's because reordering is off; the
        // cast needs the model to hold an Integer there.
        return (Integer) getValueAt(row, MAIL_ID_COLUMN);
    }

    @Override
    public void valueChanged(final ListSelectionEvent e)
    {
        if (e.getValueIsAdjusting()) //ignore events while the selection is still adjusting
        {
            return;
        }
        else if (isManualSelection())
        {
            setManualSelection(false);
            return;
        }

        // Lets JTable handle the selection change as usual before the message is loaded.
        super.valueChanged(e);

        row = getSelectedRow();

        // -1 means the selection was cleared.
        if (row == -1)
        {
            return;
        }

        // The view row index is passed unchanged to the panel's getMessage.
        msg = MailApplication.getMainFrame().getMailTablePanel().getMessage(row);

        MailApplication.getMainFrame().displayMessage(msg);

        // Preloads the neighbouring rows so that moving up or down one row finds those messages
        // ready.
        loadNeighbouringMessages(row, true);
    }

    protected void setManualSelection(final boolean b)
    {
        manualSelection = b;
    }

    protected boolean isManualSelection()
    {
        return manualSelection;
    }

    //used for background assisted message loading and caching
    private void loadNeighbouringMessages(final int row, final boolean show)
    {
        // The bounds checks keep row - 1 and row + 1 within the table; at row 0 only the next
        // message is loaded.
        if ((row - 1) > -1)
        {
            final Message prevMessage = MailApplication.getMainFrame().getMailTablePanel().getMessage(row - 1);
            loadMessageSilently(prevMessage, show);
        }

        if ((row + 1) < getRowCount())
        {
            final Message nextMessage = MailApplication.getMainFrame().getMailTablePanel().getMessage(row + 1);
            loadMessageSilently(nextMessage, show);
        }
    }

    protected void loadMessageSilently(Message msg, boolean show)
    {
        // Messages already loaded, or with a load already started, are skipped; loadStart is set
        // before the thread starts, so later selections of nearby rows see it.
        if (!msg.isAlreadyLoaded() && !msg.getLoadStart())
        {
            msg.setLoadStart(true);
            // Each load runs on a new thread of its own, and show is passed on to
            // SilentMessageLoader.
            final Thread msgLoaderThread = new Thread(new SilentMessageLoader(msg, show));
            msgLoaderThread.start();
        }
    }

    @Override
    public Dimension getPreferredScrollableViewportSize()
    {
        final Dimension size = super.getPreferredScrollableViewportSize();
        // The width is the smaller of the table's preferred width and the default, so the viewport
        // asks for no more width than the columns need.
        return new Dimension(Math.min(getPreferredSize().width, size.width), size.height);
    }

    public TableColumn getAttachmentCol()
    {
        return attachmentCol;
    }

    public TableColumn getMailIdCol()
    {
        return mailIdCol;
    }

    public TableColumn getSubjectCol()
    {
        return subjectCol;
    }

    public TableColumn getFromCol()
    {
        return fromCol;
    }

    public TableColumn getToCol()
    {
        return toCol;
    }

    public TableColumn getDateCol()
    {
        return dateCol;
    }
}
