/*
 * Shows one page of a mail box as rows, under a toolbar with select, more-actions and move-to
 * controls, newer/older page links and a counter. A marker table with check-box and star columns
 * sits in one scrollable view beside a mail table for received or sent content. setMailBox must be
 * called before any row is rendered or any toolbar action runs. It filters the move-to list, swaps
 * in the matching mail table or an empty-box message, builds one shared header, and fills rows for
 * the box's 1-based startNum..endNum range through updateRowsAndCounter. All renderers and select
 * helpers read flags from the box's Message objects, so the two tables must keep the same rows.
 */
package com.calrovio.controller.util.hplusmail.ui;

import com.calrovio.controller.util.hplusmail.MailApplication;
import com.calrovio.controller.util.hplusmail.MailPreferences;
import com.calrovio.controller.util.hplusmail.model.MailBox;
import com.calrovio.controller.util.hplusmail.model.Message;
import com.calrovio.controller.util.hplusmail.model.SimpleMailBox;

import comet.Application;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Receives clicks from the two page links only; the other mouse callbacks are empty.
 */
public class MailTablePanel extends JPanel implements
        MouseListener 
{
    /**
     * Used only by the underlined page links built in createLinkLabel.
     */
    protected final static Font LABEL_FONT = new Font("SansSerif", Font.PLAIN,
            14);
    protected final static Color LINK_COLOR = Color.BLUE;
    
    /**
     * Content-type codes compared with MailBox.getContentType() in setMailBox and given to the
     * MailTable constructor; 1 picks receivedTable and 2 picks sentTable.
     */
    protected final static int MAIL_TABLE_TYPE_RECEIVED = 1;
    protected final static int MAIL_TABLE_TYPE_SENT = 2;
    protected final static int MAIL_TABLE_TYPE_DRAFTED = 3;
    protected final static int MAIL_TABLE_TYPE_TRASHED = 4;
    
    /**
     * Codes handed to MainFrame.takeAction by the more-actions combo, in the same order as its
     * four entries.
     */
    public final static int ACTION_READ = 0;
    public final static int ACTION_UNREAD = 1;
    public final static int ACTION_STAR = 2;
    public final static int ACTION_UNSTAR = 3;
    
    // components
    private JPanel mailToolBarPanel;
    /**
     * mainTable always refers to receivedTable or sentTable, and every row-to-message lookup goes
     * through it.
     */
    private MailTable receivedTable, sentTable, mainTable;
    /**
     * Holds one row per mainTable row because addNewRow adds to both; its row indexes are
     * translated to messages through mainTable.
     */
    private MarkerTable markerTable;
    
    /**
     * Read by the popup menu to preset its check item; setShowTableStriping copies it into all
     * three tables.
     */
    private boolean showTableStriping = true;
    
    /**
     * The two links start hidden and are shown or hidden by setMailBox and the paging handlers;
     * counterLabel reads like "26-50 of 60".
     */
    private JLabel newerLabel, olderLabel, counterLabel;
    private CheckBoxCombo selectControl;
    /**
     * Null until setMailBox, and nearly every method below dereferences it.
     */
    private MailBox mailBox;
    private JScrollPane scrollPane;
    /**
     * outerTablePanel is the scroll view, holding either markerTablePanel and mainTablePanel side
     * by side or one empty-box panel.
     */
    private JPanel outerTablePanel, noMailMessagePanel, noMessageFoundPanel,
            markerTablePanel, mainTablePanel;
    private JLabel noMessageFoundLabel;

    private JComboBox moveToControl, moreActionsControl;
    
    /**
     * Full list of boxes for the move-to combo; it is sorted in place and filtered per current box
     * into moveToControlModel.
     */
    private Vector<SimpleMailBox> moveToControlVector;
    private MutableComboBoxModel moveToControlModel;
    /**
     * Longest caption among the shown entries, used as the prototype display value so the combo is
     * wide enough for every name.
     */
    private String largestComboString;
    
    /**
     * Must get a non-null vector, because createMoveToFoldersCombo sorts it while the toolbar is
     * built; mailBox stays null until setMailBox.
     */
    public MailTablePanel(final Vector<SimpleMailBox> moveToControlVector,
            MainFrame.MoveToFolderControlActionListener l)
    {
        super(new BorderLayout());
        // a right click on the table area reaches processMouseEvent, which shows the popup menu
        enableEvents(AWTEvent.MOUSE_EVENT_MASK);
        
        this.moveToControlVector = moveToControlVector;
        
        // TOOLBAR
        mailToolBarPanel = createMailToolBar(l);
        // The toolbar is pinned to 700x25, the same width getMaximumSize gives the whole panel.
        mailToolBarPanel.setMinimumSize(new Dimension(700, 25));
        mailToolBarPanel.setMaximumSize(new Dimension(700, 25));
        mailToolBarPanel.setPreferredSize(new Dimension(700, 25));
        
        // marker table (select + star columns)
        
        outerTablePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        
        // The renderers set below are inner classes that look rows up through mainTable and
        // mailBox, so they only work once a box is set.
        markerTable = new MarkerTable();
        markerTablePanel = new JPanel(new BorderLayout(0, 0));
        markerTablePanel.add(markerTable, BorderLayout.CENTER);
        markerTable.getSelectCol().setCellRenderer(
                new CheckBoxTableCellRenderer());
        markerTable.getStarCol().setCellRenderer(
                new StarTableCellRenderer());
        
        // Both tables live for the panel's lifetime; setMailBox places whichever one mainTable
        // names into mainTablePanel.
        receivedTable = new MailTable(MAIL_TABLE_TYPE_RECEIVED);
        sentTable = new MailTable(MAIL_TABLE_TYPE_SENT);
        // Received content is the default until setMailBox picks a table by content type.
        mainTable = receivedTable;
        mainTablePanel = new JPanel(new BorderLayout(0, 0));
        
        outerTablePanel.add(markerTablePanel);
        outerTablePanel.add(mainTablePanel);
        
        scrollPane = new JScrollPane();
        // Scrolls 14 pixels per unit step of the vertical bar.
        scrollPane.getVerticalScrollBar().setUnitIncrement(14);
        // Both tables share one viewport so they scroll together; their column titles come from
        // the combined header set in setHeader.
        scrollPane.setViewportView(outerTablePanel);
        
        /********************
         * Mail empty panel
         ********************/
        noMailMessagePanel = new JPanel(new BorderLayout());
        // Shown in place of the tables when a non-search box has no messages.
        JLabel noMessageLabel = new JLabel(
                " There are no messages to view in this box.");
        noMessageLabel.setFont(new Font("Serif", Font.BOLD, 15));
        // The rigid area leaves a 20-pixel gap above the message text.
        noMailMessagePanel
                .add(Box.createRigidArea(new Dimension(1, 20)), BorderLayout.NORTH);
        noMailMessagePanel.add(noMessageLabel, BorderLayout.CENTER);
        noMailMessagePanel.add(Box.createGlue(), BorderLayout.SOUTH);
        
        /********************
         * Search empty panel
         ********************/
        noMessageFoundPanel = new JPanel(new BorderLayout());
        // Its text is set in setMailBox, depending on whether the search was a short one.
        noMessageFoundLabel = new JLabel();
        noMessageFoundLabel.setFont(new Font("Serif", Font.BOLD, 15));
        noMessageFoundPanel
                .add(Box.createRigidArea(new Dimension(1, 20)), BorderLayout.NORTH);
        noMessageFoundPanel.add(noMessageFoundLabel, BorderLayout.CENTER);
        noMessageFoundPanel.add(Box.createGlue(), BorderLayout.SOUTH);
        
        add(mailToolBarPanel, BorderLayout.NORTH);
        add(scrollPane, BorderLayout.CENTER);
        
        // setup renderers for the columns of the mail tables
        TextTableCellRenderer textCellRenderer = new TextTableCellRenderer();
        
        // One shared text renderer serves both tables; the received table shows the From column
        // and the sent table the To column.
        receivedTable.getAttachmentCol().setCellRenderer(
                new AttachmentTableCellRenderer());
        receivedTable.getSubjectCol().setCellRenderer(textCellRenderer);
        receivedTable.getFromCol().setCellRenderer(textCellRenderer);
        receivedTable.getDateCol().setCellRenderer(textCellRenderer);
        
        sentTable.getAttachmentCol().setCellRenderer(
                new AttachmentTableCellRenderer());
        sentTable.getSubjectCol().setCellRenderer(textCellRenderer);
        sentTable.getToCol().setCellRenderer(textCellRenderer);
        sentTable.getDateCol().setCellRenderer(textCellRenderer);
        
        // mouse listeners
        markerTable.addMouseListener(new MouseAdapter() {
            
            // The click has already moved the marker table's selection, so its selected row and
            // column say which cell was hit; the same row in mainTable gives the mail number from
            // its id column.
            @Override
            public void mouseClicked(MouseEvent e)
            {
                int rowIndex = markerTable.getSelectedRow();
                int colIndex = markerTable.getSelectedColumn();
                
                if (rowIndex != -1 && colIndex != -1) {
                    Integer mailNo = (Integer) mainTable.getValueAt(rowIndex,
                            MailTable.MAIL_ID_COLUMN);
                    // Column 0 reports a select change and column 1 a star change to the box, then
                    // the marker table is redrawn from the updated messages; after a select change
                    // mainTable is repainted too.
                    switch (colIndex) {
                        case 0:
                            mailBox.selectUpdated(mailNo);
                            markerTable.updateUI();
                            mainTable.repaint();
                            break;
                        
                        case 1:
                            mailBox.starUpdated(mailNo);
                            markerTable.updateUI();
                            break;
                        
                        default:
                            // Any other column index is ignored when assertions are disabled.
                            assert (false);
                            break;
                    }
                }
            }
        });
        
    }
    
    /**
     * Adds one row to each table so the two stay row-aligned; the flag tells mainTable whether the
     * current box is the sent box.
     */
    private void addNewRow(Message msg)
    {
        markerTable.addRow();
        mainTable.addRow(msg, (mailBox.getBoxId() == MailBox.SENT_ID) ? true
                : false);
    }
    
    /**
     * Builds the toolbar with action controls on the west and paging on the east. As side effects
     * it assigns the link, counter, select, more-actions and move-to fields, so it must run before
     * anything reads them.
     */
    private JPanel createMailToolBar(MainFrame.MoveToFolderControlActionListener l)
    {
        JPanel counterPanel, actionPanel;
        
        /********************
         * Counter Panel
         ********************/
        counterPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
        // Both links start hidden; they appear only when the range shown has newer or older pages.
        newerLabel = createLinkLabel("&lt;Newer");
        newerLabel.setVisible(false);
        counterLabel = new JLabel();
        counterLabel.setFont(new Font("Serif", Font.BOLD, 14));
        counterLabel.setVerticalAlignment(JLabel.BOTTOM);
        olderLabel = createLinkLabel("Older&gt;");
        olderLabel.setVisible(false);
        counterPanel.add(newerLabel);
        counterPanel.add(counterLabel);
        counterPanel.add(olderLabel);
        
        /********************
         * Actions Panel
         ********************/
        actionPanel = new JPanel();
        actionPanel.setLayout(new BoxLayout(actionPanel, BoxLayout.X_AXIS));
        
        selectControl = new CheckBoxCombo(this);
        
        // Array order matches ACTION_READ, ACTION_UNREAD, ACTION_STAR and ACTION_UNSTAR.
        String[] moreActionsItems = { "Mark as read", "Mark as unread",
                "Add star", "Remove star" };
        moreActionsControl = new JComboBox(moreActionsItems);
        // Fires on every selection change, including the programmatic reset to the caption, so
        // that case must return without acting.
        moreActionsControl.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e)
            {
                Object obj = moreActionsControl.getSelectedItem();
                if (obj instanceof String) {
                    String selectedAction = (String) obj;
                    int action = -1;
                    
                    // This caption is not one of the four entries; it is placed as the selected
                    // item by resetMoreActionsControl.
                    if (selectedAction.equals(" More actions")) {
                        // do nothing. The default option is selected.
                        return;
                        
                    } else if (selectedAction.equals(moreActionsItems[0])) {
                        action = MailTablePanel.ACTION_READ;
                        
                    } else if (selectedAction.equals(moreActionsItems[1])) {
                        action = MailTablePanel.ACTION_UNREAD;
                        
                    } else if (selectedAction.equals(moreActionsItems[2])) {
                        action = MailTablePanel.ACTION_STAR;
                        
                    } else if (selectedAction.equals(moreActionsItems[3])) {
                        action = MailTablePanel.ACTION_UNSTAR;
                        
                    } else {
                        // Only reached if the combo holds a string other than the caption and the
                        // four listed entries.
                        throw new IllegalArgumentException(
                                "Unknown action selected. Please contact hPLUS Support.");
                    }
                    
                    // The main frame carries out the action; this listener only maps the chosen
                    // text to a code.
                    MailApplication.getMainFrame().takeAction(action);
                    
                } else {
                    throw new IllegalArgumentException(
                            "MoreActions combo contains objects other than String.");
                }
            }
        });
        // Puts the caption in place before the combo is first shown.
        resetMoreActionsControl();
        
        // Relies on moveToControlVector, which the constructor assigns before calling this method.
        createMoveToFoldersCombo(l);
        
        actionPanel.add(selectControl);
        actionPanel.add(Box.createHorizontalStrut(20));
        actionPanel.add(moreActionsControl);
        actionPanel.add(Box.createHorizontalStrut(20));
        actionPanel.add(moveToControl);
        
        // Action controls go on the west and page links on the east, with glue between.
        JPanel returnPanel = new JPanel(new BorderLayout());
        
        returnPanel.add(actionPanel, BorderLayout.WEST);
        returnPanel.add(Box.createHorizontalGlue(), BorderLayout.CENTER);
        returnPanel.add(counterPanel, BorderLayout.EAST);
        
        returnPanel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
        
        return returnPanel;
    }
    
    /**
     * Replaces the box list, sorts it in place by SimpleMailBox's natural order and re-filters it.
     * mailBox must already be set because the filter reads it.
     */
    protected void refreshMoveToControl(Vector<SimpleMailBox> v)
    {
        moveToControlVector = v;
        Collections.sort(moveToControlVector);
        
        largestComboString = " Move To";
        
        updateMoveToFolderComboForChange();
    }
    
    /**
     * The model gets a shallow clone of the sorted list rather than the list itself. The first
     * setMailBox then replaces these entries with the filtered set.
     */
    private void createMoveToFoldersCombo(MainFrame.MoveToFolderControlActionListener l)
    {
        Collections.sort(moveToControlVector);
        moveToControlModel = new MutableComboBoxModel(
                (Vector<SimpleMailBox>) moveToControlVector.clone());
        
        moveToControl = new JComboBox(moveToControlModel);
        moveToControl.setMinimumSize(new Dimension(100, 20));
        
        Font font = moveToControl.getFont();
        // One point larger than the combo's default font.
        moveToControl.setFont(new Font(font.getName(), font.getStyle(), font
                .getSize() + 1));
        
        moveToControl.setRenderer(new MoveToControlRenderer());
        // Selections are handled by the main frame's listener; resetMoveToControl restores the
        // caption afterwards.
        moveToControl.addActionListener(l);
    }
    
    /**
     * Refills the model from moveToControlVector. It skips the current box, a search's target box
     * and boxes whose content type differs. For example, with Inbox (type 1), Sent (type 2) and
     * Work (type 1) and Inbox current, only Work is added. largestComboString stays " Move To" (8
     * characters) because "Work" has 4.
     */
    private void updateMoveToFolderComboForChange()
    {
        moveToControlModel.removeAllElements();
        largestComboString = " Move To";
        
        int contentType = mailBox.getContentType();
        
        // Outside a search box the second test below then matches nothing, provided no box has id
        // -2.
        int targetBoxId = -2; // just a dummy value
        // The search box also leaves out its target box, besides itself.
        if (mailBox.getBoxId() == MailBox.SEARCH_ID) {
            // A search box excludes the box it searched as well as itself.
            targetBoxId = mailBox.getTargetBox().getBoxId();
        }
        
        for (SimpleMailBox smb : moveToControlVector) {
            if (smb.getBoxId() == mailBox.getBoxId()
                    || smb.getBoxId() == targetBoxId) {
                continue;
            }
            
            // Show only those 'Move To' options that have the same type of
            // content
            if (smb.getContentType() == contentType) {
                // Entries are added in the sorted order of moveToControlVector.
                moveToControlModel.addElement(smb);
                
                // Only strictly longer names replace the caption, so among equal lengths the first
                // stays.
                if (smb.getBoxName().length() > largestComboString.length()) {
                    largestComboString = smb.getBoxName();
                }
            }
        }
        
        // Runs after the loop so the prototype width reflects the longest name found.
        resetMoveToControl(); // just to update the caption
        
        // Hide the combo if no new elements have been inserted
        moveToControl.setVisible(moveToControlModel.getSize() > 0);
    }
    
    /**
     * Uses the same caption trick as the more-actions combo. The prototype value sets the combo
     * width to fit largestComboString, and updateUI re-lays it out.
     */
    public void resetMoveToControl()
    {
        moveToControl.getModel().setSelectedItem(" Move To");
        moveToControl.setPrototypeDisplayValue(largestComboString);
        moveToControl.updateUI();
    }
    
    /**
     * Paging and setMailBox call this so checks from one page or box do not carry over to the
     * next.
     */
    public void resetSelectControl()
    {
        selectControl.clearAll();
        selectControl.setCaption();
        selectControl.updateUI();
    }
    
    /**
     * Selecting a value that is not among the entries makes the combo display it as a caption; the
     * listener treats it as no action.
     */
    public void resetMoreActionsControl()
    {
        moreActionsControl.getModel().setSelectedItem(" More actions");
        moreActionsControl.updateUI();
    }
    
    /**
     * Resets the table by removing all the rows
     */
    public void zap()
    {
        // Empties all three tables, including the one not shown, before rows are refilled.
        markerTable.zap();
        receivedTable.zap();
        sentTable.zap();
    }
    
    /**
     * Maps a row to a message through the mail number stored in mainTable's row, not through
     * startNum. Every renderer uses this, including the marker table's, which is why the two
     * tables must stay row-aligned.
     */
    public Message getMessage(int row)
    {
        return mailBox.getMessage(mainTable.getMailNoAt(row));
    }
    
    @Override
    public Dimension getMaximumSize()
    {
        // Caps the panel at 700x200 whatever its content.
        return new Dimension(700, 200);
    }
    
    /**
     * Clears only mainTable's selection; the marker table's selection and the messages' select
     * flags are left unchanged.
     */
    public void clearSelection()
    {
        mainTable.clearSelection();
    }
    
    /* ==============
     * Mouse Events
       ============== */
    @Override
    protected void processMouseEvent(MouseEvent e)
    {
        // Normal listeners run first, so one that consumes the event prevents the popup.
        super.processMouseEvent(e);
        // isPopupTrigger is platform dependent and may be true on press or on release, so both
        // kinds of event are checked.
        if (!e.isConsumed() && e.isPopupTrigger()) {
            showPopup(e);
        }
    }
    
    private void showPopup(MouseEvent e)
    {
        getPopupMenu().show(this, e.getX(), e.getY());
    }
    
    private JPopupMenu getPopupMenu()
    {
        // A new menu is built for each popup, so the check item always shows the current striping
        // flag.
        JPopupMenu popupMenu = new JPopupMenu();
        
        JCheckBoxMenuItem stripingItem = new JCheckBoxMenuItem("Table Striping");
        stripingItem.setSelected(getShowTableStriping());
        
        // The item toggles its own state before this runs, so isSelected is the new value.
        stripingItem.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e)
            {
                setShowTableStriping(((JCheckBoxMenuItem) e.getSource())
                        .isSelected());
            }
        });
        popupMenu.add(stripingItem);
        
        return popupMenu;
    }
    
    /**
     * Stores the flag for the popup and pushes it to all three tables.
     */
    public void setShowTableStriping(boolean show)
    {
        showTableStriping = show;
        
        // Both kinds of mail table, so a box of the other kind shows the same.
        receivedTable.setShowTableStriping(show);
        sentTable.setShowTableStriping(show);
        markerTable.setShowTableStriping(show);
    }
    
    public boolean getShowTableStriping()
    {
        return showTableStriping;
    }
    
    /* ================
     * Label Management
       ================ */
    /**
     * Creates a label with style defined for working as link
     * 
     * @param title
     *            the caption of the label
     * @return the label created by the function
     */
    private JLabel createLinkLabel(String title)
    {
        // The title is HTML, so entities are decoded: "&lt;Newer" is shown as "<Newer".
        JLabel label = new JLabel("<html><u>" + title + "</u>" + "</html>");
        // Every link shares the plain 14-point font and blue colour, with the underline coming
        // from the HTML.
        label.setFont(LABEL_FONT);
        label.setForeground(LINK_COLOR);
        // This panel is the listener, and mouseClicked tells the links apart by source.
        label.addMouseListener(this);
        
        return label;
    }
    
    public void mouseClicked(MouseEvent e)
    {
        // The cast holds because only link labels register this listener.
        JLabel src = (JLabel) e.getSource();
        if (src == newerLabel) {
            onNewerLabelClicked();
            
        } else if (src == olderLabel) {
            onOlderLabelClicked();
        }
    }
    
    public void mouseEntered(MouseEvent e)
    {
    }
    
    public void mouseExited(MouseEvent e)
    {
    }
    
    public void mousePressed(MouseEvent e)
    {
    }
    
    public void mouseReleased(MouseEvent e)
    {
    }
    
    /**
     * Moves one page back and then refills the rows. With 25 per page and a total of 60, page
     * 51-60 becomes 26-50 and 26-50 becomes 1-25, which hides the newer link.
     */
    private void onNewerLabelClicked()
    {
        resetSelectControl(); // uncheck all the currently checked items
        mailBox.setStartNum(mailBox.getStartNum()
                - MailPreferences.getDefaultPerPage());
        
        // A last page can be short, so its end is rebuilt from the new start instead of
        // subtracting a page size: 26+25-1 gives 50. Leaving the last page also makes the older
        // link visible again.
        if (mailBox.getEndNum() == mailBox.getTotalCount()) {
            olderLabel.setVisible(true);
            mailBox.setEndNum(mailBox.getStartNum()
                    + MailPreferences.getDefaultPerPage() - 1);
            
        } else {
            mailBox.setEndNum(mailBox.getEndNum()
                    - MailPreferences.getDefaultPerPage());
        }
        
        // Only the first page hides the newer link; otherwise it keeps its current visibility.
        if (mailBox.getStartNum() == 1) {
            newerLabel.setVisible(false);
        }
        
        updateRowsAndCounter();
        MailApplication.getMainFrame().getMessagePanel().clearDetails();
    }
    
    /**
     * Moves one page forward by shifting both bounds by the page size, for example from 1-25 to
     * 26-50. The older link is hidden once the end equals the total, as with 26-50 of 50.
     */
    private void onOlderLabelClicked()
    {
        resetSelectControl(); // uncheck all the currently checked items
        mailBox.setStartNum(mailBox.getStartNum()
                + MailPreferences.getDefaultPerPage());
        mailBox.setEndNum(mailBox.getEndNum()
                + MailPreferences.getDefaultPerPage());
        
        if (mailBox.getEndNum() == mailBox.getTotalCount()) {
            olderLabel.setVisible(false);
        }
        // After moving forward there is always a newer page to return to.
        newerLabel.setVisible(true);
        
        // Rows are refilled for the new range, and the message panel is cleared because the
        // previous choice is no longer on this page.
        updateRowsAndCounter();
        MailApplication.getMainFrame().getMessagePanel().clearDetails();
    }
    
    public MailBox getMailBox()
    {
        return mailBox;
    }
    
    /**
     * Order matters here: the move-to list is filtered first, then either an empty-box view is
     * shown or a table is chosen. The header must be built before rows are filled, and the first
     * messages are loaded last.
     */
    public void setMailBox(MailBox newMailBox)
    {
        mailBox = newMailBox;
        updateMoveToFolderComboForChange();
        
        // An empty box hides the toolbar, shows one of two message panels and removes the combined
        // header from the scroll pane. It then returns before any table or counter work, so the
        // tables keep their old rows but are not shown.
        if (mailBox.getTotalCount() == 0) {
            // hide the tool bar panel
            mailToolBarPanel.setVisible(false);
            
            // now decide which panel to show based upon the current mailbox
            outerTablePanel.removeAll();
            
            // A short search gets the longer text that points to the advanced options.
            if (newMailBox.getBoxId() == MailBox.SEARCH_ID) {
                if (newMailBox.isShortSearch()) {
                    noMessageFoundLabel
                            .setText(" No messages matched your search. You can broaden the search to look in Mail text with 'Advanced Search Options'.");
                    
                } else {
                    noMessageFoundLabel
                            .setText(" No messages matched your search.");
                }
                outerTablePanel.add(noMessageFoundPanel);
                
            } else {
                outerTablePanel.add(noMailMessagePanel);
            }
            mailBox.setFirstTripDone(true); // to cancel the any unnecessary
                                            // reload of empty boxes
            scrollPane.setColumnHeaderView(null);
            updateUI();
            
            return;
        }
        
        // Any other content type keeps whichever table was used last.
        switch (newMailBox.getContentType()) {
            case MailTablePanel.MAIL_TABLE_TYPE_RECEIVED:
                mainTable = receivedTable;
                break;
            
            case MailTablePanel.MAIL_TABLE_TYPE_SENT:
                mainTable = sentTable;
                break;
            
            default:
                break;
        }
        
        // Must follow the table swap, because the header combines the marker columns with the
        // current table's columns.
        setHeader();
        // Removes the previous table, which may be the other kind, before adding the current one.
        mainTablePanel.removeAll();
        mainTablePanel.add(mainTable, BorderLayout.CENTER);
        mainTablePanel.updateUI();
        
        // Show the tool bar panel if it was invisible
        if (!mailToolBarPanel.isVisible()) {
            mailToolBarPanel.setVisible(true);
            
            // Puts back the table pair that an earlier empty-box view removed.
            outerTablePanel.removeAll();
            outerTablePanel.add(markerTablePanel);
            outerTablePanel.add(mainTablePanel);
        }
        
        // More messages lie beyond this page; for example, a total of 60 with end 25 shows the
        // older link.
        if (newMailBox.getTotalCount() > newMailBox.getEndNum()) {
            olderLabel.setVisible(true);
            
        } else {
            olderLabel.setVisible(false);
        }
        // This only hides the link; for a start above 1 it keeps its earlier state unless
        // showNewerLabel is called.
        if (newMailBox.getStartNum() == 1) {
            newerLabel.setVisible(false);
        }
        resetSelectControl();
        mailToolBarPanel.updateUI();
        // Fills the rows before updateUI so the layout includes them.
        updateRowsAndCounter();
        updateUI();
        
        // Walks the box's whole mail-number list from its beginning, not the current page, and
        // stops early at the first number the box returns no message for.
        Iterator<Integer> mailIterator = mailBox.getMailNoVector().iterator();
        Message msg = null;
        int maxCounter = 0;
        
        // silently load only the first three entries
        while (mailIterator.hasNext()) {
            // The counter is pre-incremented, so it reaches 4 on the fourth pass and at most three
            // messages are loaded.
            if (++maxCounter > 3)
                break;
            
            msg = mailBox.getMessage(mailIterator.next());
            if (msg == null) {
                break;
            }
            mainTable.loadMessageSilently(msg, true);
        }
        
    }
    
    /**
     * The tables sit in plain panels, so they show no headers of their own. This header takes the
     * same column objects in marker-then-main order, lining up with the two tables placed left to
     * right. As the scroll pane's column header it stays put while rows scroll.
     */
    private void setHeader()
    {
        // get the column collections from the markerTable and the
        // mainTable and create an aggregate column model
        TableColumn c = null;
        TableColumnModel aggregateColModel = new DefaultTableColumnModel();
        Enumeration<TableColumn> markerCols = markerTable.getColumnModel()
                .getColumns();
        while (markerCols.hasMoreElements()) {
            c = markerCols.nextElement();
            aggregateColModel.addColumn(c);
        }
        
        Enumeration<TableColumn> mainCols = mainTable.getColumnModel()
                .getColumns();
        while (mainCols.hasMoreElements()) {
            c = mainCols.nextElement();
            aggregateColModel.addColumn(c);
        }
        
        // create a new table header with that column model, without reordering
        JTableHeader header = new JTableHeader(aggregateColModel);
        // Reordering is off because dragging in this separate model would not move the columns in
        // the tables' own models.
        header.setReorderingAllowed(false);
        
        scrollPane.setColumnHeaderView(header);
        
        scrollPane.updateUI();
    }
    
    /**
     * Clears and refills both tables for the 1-based inclusive range startNum..endNum. For
     * example, start 26 and end 50 read mailNoVector indices 25 to 49, giving 25 rows.
     */
    private void updateRowsAndCounter()
    {
        zap();
        mailBox.getReady(); // this is need to fetch mailNoVector if it is not
                            // there
        
        // takes care of loading the data
        int startNum = mailBox.getStartNum();
        int endNum = mailBox.getEndNum();
        Vector<Integer> mailNoVector = mailBox.getMailNoVector();
        
        for (int i = startNum - 1; i < endNum; i++) {
            try {
                // The null check below runs after the row has been added and only writes a log
                // line.
                addNewRow(mailBox.getMessage(mailNoVector.get(i)));
                
                if (mailBox.getMessage(mailNoVector.get(i)) == null) {
                    System.out
                            .println("Message NULL in updateRowsAndCounter()");
                }
                
            } catch (ArrayIndexOutOfBoundsException ex) {
                // Vector.get throws this once the index passes the vector's size. The range and
                // the vector's contents are logged, and filling stops with a short page.
                Application
                        .addMessage("ArrayIndexOutOfBoundsException for mailBox: "
                                + mailBox.getBoxName()
                                + " at mailNoVector index: " + i);
                Application
                        .addMessage("StartNum: " + startNum + " :: EndNum: "
                                + endNum);
                Application
                        .addMessage("However, mailNoVector currently contains these values: ");
                for (int m : mailNoVector)
                    Application.addMessage(m);
                
                ex.printStackTrace(System.out);
                break;
            } catch (Exception ex) {
                // Any other failure on a row is logged, and the loop moves on to the next
                // position.
                Application.addMessage("ERROR: Please contact hPLUS Support!");
                ex.printStackTrace(System.out);
            }
            
        }
        
        // Shows the requested range, for example "26-50 of 60".
        counterLabel.setText(startNum + "-" + endNum + " of "
                + mailBox.getTotalCount());
        counterLabel.updateUI();
        
        // just scroll the table up
        Rectangle rect = mainTable.getCellRect(0, 0, false);
        // Shifting the first cell's rectangle one row height upward makes the viewport scroll to
        // the very top.
        rect.y -= rect.height;
        mainTable.scrollRectToVisible(rect);
    }
    
    /**
     * Lets outside code set the newer link's visibility directly.
     */
    public void showNewerLabel(boolean show)
    {
        newerLabel.setVisible(show);
    }
    
    /**
     * Passes the argument straight to setVisible, so true shows the older link.
     */
    public void hideOlderLabel(boolean show)
    {
        olderLabel.setVisible(show);
    }
    
    /**
     * Sets the select flag on every message of the current page and repaints both tables. Unlike a
     * marker-table click, this does not go through mailBox.selectUpdated.
     */
    public void selectAll(boolean flag)
    {
        int startNum = mailBox.getStartNum();
        int endNum = mailBox.getEndNum();
        Vector<Integer> mailNoVector = mailBox.getMailNoVector();
        
        for (int i = startNum - 1; i < endNum; i++) {
            try {
                mailBox.getMessage(mailNoVector.get(i)).setSelectedInUI(flag);
            } catch (ArrayIndexOutOfBoundsException ex) {
                ex.printStackTrace(System.out);
                break;
            }
        }
        markerTable.updateUI();
        
        mainTable.repaint();
        markerTable.repaint();
    }
    
    /**
     * With flag true, starred messages are selected and the rest cleared; false does the reverse.
     * For a three-row page starred only in row 0, true gives selected, unselected, unselected.
     */
    public void selectStarred(boolean flag)
    {
        int startNum = mailBox.getStartNum();
        int endNum = mailBox.getEndNum();
        Vector<Integer> mailNoVector = mailBox.getMailNoVector();
        
        Message msg = null;
        for (int i = startNum - 1; i < endNum; i++) {
            try {
                msg = mailBox.getMessage(mailNoVector.get(i));
                if (flag) {
                    msg.setSelectedInUI(msg.isStarredInUI());
                    
                } else {
                    msg.setSelectedInUI(!msg.isStarredInUI());
                }
                
            } catch (ArrayIndexOutOfBoundsException ex) {
                ex.printStackTrace(System.out);
                break;
            }
        }
        markerTable.updateUI();
        
        mainTable.repaint();
        markerTable.repaint();
    }
    
    /**
     * Same pattern as selectStarred, using the read state: true selects read messages and clears
     * unread ones, and false does the reverse.
     */
    public void selectRead(boolean flag)
    {
        int startNum = mailBox.getStartNum();
        int endNum = mailBox.getEndNum();
        Vector<Integer> mailNoVector = mailBox.getMailNoVector();
        
        Message msg = null;
        for (int i = startNum - 1; i < endNum; i++) {
            try {
                msg = mailBox.getMessage(mailNoVector.get(i));
                if (flag) {
                    msg.setSelectedInUI(msg.isRead());
                    
                } else {
                    msg.setSelectedInUI(!msg.isRead());
                }
                
            } catch (ArrayIndexOutOfBoundsException ex) {
                ex.printStackTrace(System.out);
                break;
            }
        }
        markerTable.updateUI();
        
        mainTable.repaint();
        markerTable.repaint();
    }
    
    /**
     * Returns the page-relative row for a mail number. For example, with start 26 a match at
     * vector index 27 gives row 1. It returns -1 when the number is not on this page or the vector
     * is shorter than endNum.
     */
    public int getRow(int mailNo)
    {
        int startNum = mailBox.getStartNum();
        int endNum = mailBox.getEndNum();
        Vector<Integer> mailNoVector = mailBox.getMailNoVector();
        
        for (int i = startNum - 1; i < endNum; i++) {
            try {
                // The vector's Integer is unboxed against the int argument, so values are
                // compared.
                if (mailNoVector.get(i) == mailNo)
                    return (i - (startNum - 1));
                
            } catch (ArrayIndexOutOfBoundsException ex) {
                return -1;
            }
        }
        return -1;
    }
    
    /**
     * Does nothing if a row is already selected. Otherwise mainTable is marked for manual
     * selection before the row is selected through changeSelection.
     */
    public void setSelectedRowManually(int row)
    {
        if (getSelectedRow() == -1) {
            mainTable.setManualSelection(true);
            mainTable.changeSelection(row, 2, false, false);
        }
    }
    
    /**
     * Reports mainTable's selection, not the marker table's.
     */
    public int getSelectedRow()
    {
        return mainTable.getSelectedRow();
    }
    
    /******************************************
     * Table Cell Renderer for star column
     ******************************************/
    class StarTableCellRenderer extends DefaultTableCellRenderer
    {
        /**
         * Both icons are loaded once per renderer from the class path.
         */
        private final Icon starFullIcon;
        private final Icon starEmptyIcon;
        
        public StarTableCellRenderer()
        {
            starEmptyIcon = new ImageIcon(getClass().getResource(
                    "/com/calrovio/controller/util/hplusmail/ui/icons/star_empty.png"));
            starFullIcon = new ImageIcon(getClass().getResource(
                    "/com/calrovio/controller/util/hplusmail/ui/icons/star_full.png"));
        }
        
        @Override
        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column)
        {
            // The text is cleared so only the icon shows, and the star state comes from the row's
            // message rather than the cell value.
            JLabel label = (JLabel) super.getTableCellRendererComponent(table,
                    value, isSelected, hasFocus, row, column);
            
            label.setText(null);
            
            Message msg = getMessage(row);
            // set icon
            if (msg.isStarredInUI()) {
                label.setIcon(starFullIcon);
                
            } else {
                label.setIcon(starEmptyIcon);
            }
            
            return label;
        }
    }
    
    /******************************************
     * Table Cell Renderer for select column
     ******************************************/
    private class CheckBoxTableCellRenderer extends DefaultTableCellRenderer
    {
        /**
         * The same check box is configured and returned for every cell, because a renderer is only
         * used to paint. The table's selection highlight is not applied; only the message's select
         * flag shows.
         */
        private final JCheckBox checkBox = new JCheckBox();
        
        public CheckBoxTableCellRenderer()
        {
            checkBox.setOpaque(true);
        }
        
        @Override
        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column)
        {
            Message msg = getMessage(row);
            
            checkBox.setSelected(msg.isSelectedInUI());
            return checkBox;
        }
    }
    
    /******************************************
     * Table Cell Renderer for attachments.
     ******************************************/
    private class AttachmentTableCellRenderer extends DefaultTableCellRenderer
    {
        /**
         * Only messages with at least one attachment get the icon.
         */
        private final Icon attachmentIcon;
        
        public AttachmentTableCellRenderer()
        {
            attachmentIcon = new ImageIcon(getClass().getResource(
                    "/com/calrovio/controller/util/hplusmail/ui/icons/attachment_dry.png"));
        }
        
        @Override
        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column)
        {
            JLabel label = (JLabel) super.getTableCellRendererComponent(table,
                    value, isSelected, hasFocus, row, column);
            label.setText(null);
            
            Message msg = getMessage(row);
            
            try {
                if (msg.getAttachmentCount() > 0) {
                    label.setIcon(attachmentIcon);
                    
                } else {
                    label.setIcon(null);
                }
            } catch (Exception ex) {
                System.out
                        .println("Exception in getTableCellRendererComponent()");
                
                if (msg == null)
                    System.out.println("msg is null.");
                
                ex.printStackTrace(System.out);
            }
            
            return label;
        }
    }
    
    /******************************************
     * Table Cell Renderer for Bold and normal
     * text: Bolds the unread rows
     ******************************************/
    private class TextTableCellRenderer extends DefaultTableCellRenderer
    {
        /**
         * Derived from mainTable's font when the renderer is built, so the constructor must run
         * after mainTable is assigned.
         */
        private final Font boldFont;
        
        private TextTableCellRenderer()
        {
            super();
            
            boldFont = mainTable.getFont().deriveFont(Font.BOLD);
        }
        
        @Override
        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column)
        {
            Component c = super.getTableCellRendererComponent(table, value,
                    isSelected, hasFocus, row, column);
            
            // Unread rows get the bold font and read rows have their font cleared, decided by the
            // row's message rather than the cell value.
            if (getMessage(row).isRead()) {
                c.setFont(null);
                
            } else {
                c.setFont(boldFont);
            }
            
            return c;
        }
    }
    
    /**
     * A single label serves every entry, as the combo's list renderer and for the closed combo.
     * The caption string renders through the same toString call as the box entries.
     */
    private class MoveToControlRenderer implements ListCellRenderer
    {
        private JLabel label;
        
        public MoveToControlRenderer()
        {
            super();
            label = new JLabel();
            label.setOpaque(true);
        }
        
        @Override
        public Component getListCellRendererComponent(JList list, Object value,
                int index, boolean isSelected, boolean cellHasFocus)
        {
            label.setText(value.toString());
            
            // red marks the selected entry
            label.setBackground(isSelected ? Color.RED : Color.WHITE);
            label.setForeground(isSelected ? Color.WHITE : Color.BLACK);
            
            return label;
        }
    }
}
