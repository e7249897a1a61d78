/*
 * Lists the addresses chosen for one recipient field, with the context telling whether it is To,
 * Cc or Bcc. Hovering selects the row under the pointer, which the renderer draws struck through.
 * Clicking that row removes it from the shared model, clears the address's flag for this field and
 * refreshes displayList so it redraws. Leaving the list clears the selection, so no row stays
 * struck through.
 */
package com.calrovio.controller.util.hplusmail.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListSelectionModel;

public class SelectedList extends JList
{

    private DefaultListModel selectedListModel;
    private JList displayList;
    private AddressPanel.AddressContext context;
    
    public SelectedList(DefaultListModel dlm, JList dl, AddressPanel.AddressContext c) {
        super(dlm);
        selectedListModel = dlm;
        displayList = dl;
        context = c;

        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setVisibleRowCount(0);
        setCellRenderer(new SelectedListCellRenderer());


        // Add Listeners.
        addMouseListener(new MouseAdapter()
        {

            public void mouseClicked(MouseEvent me)
            {

                // Popup-trigger and already consumed clicks remove nothing.
                if (me.isPopupTrigger()||me.isConsumed())
                {
                    return;
                }

                Point p = me.getPoint();
                int index = locationToIndex(p);
                // locationToIndex returns the nearest row even for a point below the last one, and
                // -1 on an empty list, so the size check and the bounds test make sure the click
                // lands on a row before anything is removed.
                if (selectedListModel.getSize() > 0 && getCellBounds(index, index).contains(p))
                {
                    // The selected value is the row mouseMoved selected under the pointer, which
                    // is the row clicked.
                    DisplayableAddress da = (DisplayableAddress) getSelectedValue();
                    selectedListModel.removeElement(da);
                    updateObjectState(da);
                    displayList.updateUI();
                } else
                {
                    clearSelection();
                }
            }

            public void mouseExited(MouseEvent e)
            {
                clearSelection();
            }
        });

        addMouseMotionListener(new MouseMotionAdapter()
        {

            public void mouseMoved(MouseEvent me)
            {
                Point p = me.getPoint();
                int index = locationToIndex(p);
                if (selectedListModel.getSize() > 0 && getCellBounds(index, index).contains(p))
                {
                    setSelectedIndex(index);
                    ensureIndexIsVisible(index);
                } else
                {
                    clearSelection();
                }
            }
        });

    }

    private void updateObjectState(DisplayableAddress da)
    {
    	// Only the three recipient contexts are handled; any other value throws, so a removal
    	// needs one of them set.
    	switch (context)
        {
            case CONTEXT_TO:
                da.setSelectedInUIForTo(false);
                break;
            case CONTEXT_CC:
                da.setSelectedInUIForCc(false);
                break;
            case CONTEXT_BCC:
                da.setSelectedInUIForBcc(false);
                break;
            default:
                throw new RuntimeException("ERROR: Illegal context in Selected List. Please contact hPLUS if the problem persists.");
        }
    }

    public AddressPanel.AddressContext getContext()
    {
        return context;
    }

    /**
     * Changing the context changes which flag later removals clear.
     */
    public void setContext(AddressPanel.AddressContext c)
    {
        context = c;
    }

    private class SelectedListCellRenderer extends DefaultListCellRenderer
    {

        /**
         * One label is reused for every cell, since Swing paints each renderer result before
         * asking for the next; it is opaque so the background colours show.
         */
        private JLabel label = new JLabel();

        private DisplayableAddress displayableAddress;

        public SelectedListCellRenderer()
        {
            super();
            label.setOpaque(true);
            label.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
        }

        public Component getListCellRendererComponent(JList list,
                Object value,
                int index,
                boolean isSelected,
                boolean cellHasFocus)
        {
            if (!(value instanceof DisplayableAddress))
            {
                throw new RuntimeException("SelectedList can only contain DisplayableAddress objects.");
            }


            displayableAddress = (DisplayableAddress) value;

            label.setText(displayableAddress.getPrimaryTitle().trim());

            if (isSelected)
            {
                label.setBackground(list.getSelectionBackground());
                label.setForeground(list.getSelectionForeground());

                // A hovered row reads as marked for removal: a title Sales becomes
                // <html><strike>Sales</strike></html>.
                label.setText("<html><strike>" + label.getText().trim() + "</strike></html>");
            } else
            {
                label.setBackground(list.getBackground());
                label.setForeground(list.getForeground());
            }


            return label;
        }
    }
}
