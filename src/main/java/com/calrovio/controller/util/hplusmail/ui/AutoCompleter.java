/*
 * Lets a text component offer a popup list of matching addresses. A subclass fills the list in
 * updateListData and receives the chosen entry in acceptedListItem, and it calls showPopup as the
 * text changes. The constructor sets up the list's renderer, puts the list in a scroll pane inside
 * the popup, and adds a click listener to the list and a key listener to the text component. A
 * click and Enter both go through accept, which hides the popup before handing over an entry that
 * is not a header.
 */
package com.calrovio.controller.util.hplusmail.ui;

import java.awt.Component;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.text.JTextComponent;

/**
 * Shows the entries that match what is typed in a popup list under the text field. Up and Down
 * move through them, Enter or a click accepts one, Escape hides the list. Entries show their
 * primary title; headers, in bold, are not accepted.
 */
public abstract class AutoCompleter
{
    protected JTextComponent textComp;
    protected JPopupMenu popup = new JPopupMenu();
    protected JList list = new JList();

    public AutoCompleter(JTextComponent comp)
    {
        textComp = comp;
        // The list never takes focus, so typing stays in the text component while the key listener
        // below forwards Up and Down to the list.
        list.setFocusable(false);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setVisibleRowCount(8);
        list.setCellRenderer(new DefaultListCellRenderer()
        {
            public Component getListCellRendererComponent(JList l, Object value, int index, boolean selected, boolean focus)
            {
                boolean header = value instanceof ListHeader;
                // Every list value is cast to DisplayableAddress, so the model may hold only that
                // type, ListHeader included. A header is always drawn unselected, even when it is
                // the selected row.
                super.getListCellRendererComponent(l, ((DisplayableAddress) value).getPrimaryTitle(), index, selected && !header, focus);
                setFont(getFont().deriveFont(header ? Font.BOLD : Font.PLAIN));
                return this;
            }
        });
        JScrollPane scroll = new JScrollPane(list);
        scroll.setBorder(null);
        scroll.getVerticalScrollBar().setFocusable(false);
        popup.add(scroll);

        list.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                accept();
            }
        });
        textComp.addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent e)
            {
                if (!popup.isVisible())
                {
                    // Keys are handled only while the popup shows; otherwise they reach the text
                    // component untouched.
                    return;
                }
                switch (e.getKeyCode())
                {
                    case KeyEvent.VK_DOWN:
                        move(1);
                        break;
                    case KeyEvent.VK_UP:
                        move(-1);
                        break;
                    case KeyEvent.VK_ENTER:
                        accept();
                        break;
                    case KeyEvent.VK_ESCAPE:
                        popup.setVisible(false);
                        break;
                    default:
                        // Any other key returns before consume, so it still edits the text.
                        return;
                }
                // Consuming the handled keys keeps the text component's own bindings from acting
                // on them, such as moving the caret on Up or Down.
                e.consume();
            }
        });
    }

    private void move(int step)
    {
        int size = list.getModel().getSize();
        // The index is clamped to the list. With no selection (-1), Down gives 0 and Up gives
        // max(0, -2) = 0. On the last of 5 rows, Down stays at 4.
        int index = Math.max(0, Math.min(size - 1, list.getSelectedIndex() + step));
        list.setSelectedIndex(index);
        list.ensureIndexIsVisible(index);
    }

    private void accept()
    {
        Object selected = list.getSelectedValue();
        // The popup closes even when nothing or a header is selected, so a click on a header only
        // hides the list.
        popup.setVisible(false);
        if (selected instanceof DisplayableAddress && !(selected instanceof ListHeader))
        {
            acceptedListItem((DisplayableAddress) selected);
        }
    }

    /**
     * Refreshes the list from the text; the popup shows under the caret while it has entries and
     * the field is on screen.
     */
    protected void showPopup()
    {
        // The size check comes after updateListData refreshes the model. A false result, an empty
        // list or a field not on screen each hide the popup.
        if (!updateListData() || list.getModel().getSize() == 0 || !textComp.isShowing())
        {
            popup.setVisible(false);
            return;
        }
        try
        {
            Rectangle r = textComp.modelToView2D(textComp.getCaretPosition()).getBounds();
            // The popup's top-left corner goes just below the caret's line.
            popup.show(textComp, r.x, r.y + r.height);
            // Focus is asked back for the text component after the popup shows, so typing goes on
            // there.
            textComp.requestFocusInWindow();
        }
        catch (Exception e)
        {
            // Any failure while placing the popup at the caret hides it instead.
            popup.setVisible(false);
        }
    }

    /**
     * Refreshes the list model from the text, returning false when the popup should not show.
     */
    protected abstract boolean updateListData();

    /**
     * Receives only a non-header entry, after the popup is already hidden.
     */
    protected abstract void acceptedListItem(DisplayableAddress selected);
}
