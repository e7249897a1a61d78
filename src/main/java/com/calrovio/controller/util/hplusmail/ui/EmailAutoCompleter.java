/*
 * Turns a text component into a box for entering several addresses. The user types names separated
 * by ';', and after each keystroke the text after the last ';' is matched, ignoring case, against
 * a contact list; the matches appear in the inherited popup list under per-type headers. Entries
 * the user accepts, and free text closed by typing ';' alone, are appended to addedVector in
 * order. frozenLocation marks where the locked, grey-shaded entries end. A caret listener keeps
 * the caret at or past that mark, and the document's remove override deletes a whole entry and its
 * vector item once a deletion reaches into it.
 */
package com.calrovio.controller.util.hplusmail.ui;

import com.calrovio.controller.util.hplusmail.model.Branch;
import com.calrovio.controller.util.hplusmail.model.Contact;
import com.calrovio.controller.util.hplusmail.model.ControlGroup;
import com.calrovio.controller.util.hplusmail.model.Designation;
import com.calrovio.controller.util.hplusmail.model.GroupContact;
import com.calrovio.controller.util.hplusmail.model.MailGroup;

import java.awt.Color;
import java.util.Vector;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.JTextComponent;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class EmailAutoCompleter extends AutoCompleter
{
    /**
     * Every entry that can be suggested; getMatchingNames scans it in order, so this order is the
     * order of the results.
     */
    private Vector<DisplayableAddress> contactsVector;
    /**
     * Shared header rows; indexes 0 to 5 stand for Contact, ControlGroup, MailGroup, Designation,
     * Branch and GroupContact, in the order getMatchingNames reads them.
     */
    private ListHeader[] headersArray;
    /**
     * Offset up to which the text is locked; the caret listener moves the caret to the end of the
     * text whenever it lands before this mark.
     */
    private int frozenLocation = 0;
    private int currentLocation = 0;
    private MutableAttributeSet current;
    /**
     * Light grey background given to the text of accepted entries.
     */
    private MutableAttributeSet added;
    private DefaultStyledDocument doc;
    /**
     * Entries in the order they were accepted or typed; the document's remove override takes off
     * the last one when its text is deleted.
     */
    private Vector<DisplayableAddress> addedVector = new Vector<DisplayableAddress>();
    /**
     * Set false while setAddressList replaces the text, so the remove override does not take that
     * as the user deleting an entry.
     */
    private boolean isDocumentEnabled = true;

    public EmailAutoCompleter(final JTextComponent comp, final Vector<DisplayableAddress> contactsVector, final ListHeader[] headersArray)
    {
        super(comp);
        this.contactsVector = contactsVector;
        this.headersArray = headersArray;

        // The document is installed before any typing, so every insert and remove passes through
        // the AddressDocument hooks.
        doc = new AddressDocument();
        textComp.setDocument(doc);

        current = new SimpleAttributeSet();
        StyleConstants.setBackground(current, Color.WHITE);
        added = new SimpleAttributeSet();
        StyleConstants.setBackground(added, Color.LIGHT_GRAY);

        popup.setFocusable(true);
        popup.setFocusTraversalKeysEnabled(true);

        textComp.addCaretListener(new CaretListener()
        {
            public void caretUpdate(CaretEvent e)
            {
                currentLocation = e.getDot();

                // A caret inside the locked part is moved to the end of the text; the listener is
                // removed meanwhile so the caret event from setCaretPosition does not call back
                // into this method.
                if (currentLocation < frozenLocation)
                {
                    try
                    {
                        textComp.removeCaretListener(this);

                        textComp.setCaretPosition(textComp.getDocument().getLength());

                        textComp.addCaretListener(this);
                    }
                    catch (final Exception ex)
                    {
                        System.out.println("HHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHH");
                        ex.printStackTrace(System.out);
                    }
                }
            }
        });
    }

    @Override
    protected boolean updateListData()
    {
        final String value = textComp.getText();

        // "; ".trim() is ";", so the search is for the bare ';'. Example: " alice; bo" has ';' at
        // 6, so the query is substring(7) = " bo", lowercased and trimmed to "bo".
        int index = value.lastIndexOf("; ".trim());

        String name = null;
        
        if (index < 0){//no "; "found, we are still at the first address
            name = value.toLowerCase();
        }else{
            name = value.substring(index + 1).toLowerCase();
        }

        // getMatchingNames clears the header flags before it returns, so each call starts with no
        // header shown yet.
        list.setListData(getMatchingNames(name.trim()));

        return true;
    }

    @Override
    protected void acceptedListItem(final DisplayableAddress selected)
    {
        if (selected == null)
        {
            return;
        }

        final String value = textComp.getText();

        final int index = value.lastIndexOf("; ".trim());
        // prefixLength is where the entry being typed starts: just after the last ';', or 0 when
        // there is none.
        int prefixLength = -1;

        if (index < 0){//no email address separator ("; ") found, Add selected element after the document start marker (" ")
            prefixLength = 0;
        }else{
            prefixLength = index + 1;
        }

        try
        {
            // Example with " alice; bo" and choice "bob": prefix is 7; inserting " bob; " gives "
            // alice; bob;  bo", removing from 7+3+2 = 12 to the end leaves " alice; bob;", and the
            // space added after the last ';' gives " alice; bob; ".
            textComp.getDocument().insertString(prefixLength, " " + selected.getPrimaryTitle() + "; ", null);

            //cut off the rest of the line
            textComp.getDocument().remove(prefixLength + selected.getPrimaryTitle().length() + "; ".length(), textComp.getText().length() - (prefixLength + selected.getPrimaryTitle().length() + "; ".length()));
            
            //add a space here, caret will automatically shift to the right
            textComp.getDocument().insertString(textComp.getText().lastIndexOf("; ".trim()) + 1, " ", null);
            // The document hooks log an entry only when ';' is typed on its own, so the chosen
            // item is recorded here.
            addedVector.add(selected);

            // Shades everything from the old mark to the end grey, replacing any attributes
            // already there.
            doc.setCharacterAttributes(frozenLocation, textComp.getDocument().getLength(), added, true);

            // The mark becomes the offset of the trailing space, 12 in the example above, so the
            // caret may sit only there or later.
            frozenLocation = textComp.getText().length() - 1;
        }
        catch (final BadLocationException e)
        {
            e.printStackTrace(System.out);
        }
    }

    /**
     * Document that records an entry when ';' is typed and, on deletion, rolls back the last entry
     * once the removal cuts into locked text; both hooks then refresh the popup.
     */
    private class AddressDocument extends DefaultStyledDocument
    {
        @Override
        public void insertString(final int offset, final String str, final AttributeSet a) throws BadLocationException
        {
            super.insertString(offset, str, a);

            // Only an insert of exactly ";" counts, so text containing ';' inserted by
            // acceptedListItem or setText is not logged here.
            if (str.equals("; ".trim()))
            {
                // super.insertString has already run, so the substring includes the ';' just
                // typed. The entry ends past it, so the caret can't go back inside it.
                addedVector.add(new StringWrapper(textComp.getText().substring(frozenLocation)));
                frozenLocation = offset + 1;
            }

            // Showing the popup after every insert keeps the suggestions in step with the typing.
            showPopup();
        }

        @Override
        public void remove(final int offs, final int len) throws BadLocationException
        {
            super.remove(offs, len);

            // Skipped while setAddressList calls setText, which removes the old text first.
            if (!isDocumentEnabled)
            {
                return;
            }

            final String value = textComp.getText();

            final int index = value.lastIndexOf("; ".trim());
            int prefixLength = -1;

            if (index < 0){//no email address separator ("; ") found, item is to be removed after the document start marker (" ")
                prefixLength = 0;
            }else{
                prefixLength = index + 1;
            }

            // A mark beyond the start of the last entry means the deletion cut into a locked
            // entry, so the rest of that entry goes too. Example: in " alice; bob; " with mark 12,
            // deleting the ';' at 11 leaves " alice; bob". The last ';' is at 6, so the start is
            // 7; the text from 7 onward is removed, leaving " alice;", and bob is dropped from
            // addedVector.
            if (frozenLocation > prefixLength)
            {
                frozenLocation = prefixLength;
                // super.remove is used so that this second removal does not come back through this
                // override.
                super.remove(prefixLength, textComp.getText().length() - prefixLength);
                addedVector.remove(addedVector.size() - 1);
            }

            showPopup();
        }

    }

    private Vector<DisplayableAddress> getMatchingNames(final String name)
    {
        final Vector<DisplayableAddress> matchingVector = new Vector<DisplayableAddress>();

        // A null or empty query returns an empty list.
        if (name != null && name.length() > 0)
        {
            for (final DisplayableAddress da : contactsVector)
            {
                if (da.getPrimaryTitle().toLowerCase().contains(name))//matches found
                {
                    // The first match of each type brings that type's header in just ahead of it,
                    // and the header's flag keeps it from being added twice in one call. Items of
                    // one type follow their header as a block only if contactsVector is already
                    // ordered by type.
                    if (!headersArray[0].isAlreadyIncludedInList() && da instanceof Contact)
                    {
                        matchingVector.add(headersArray[0]);
                        headersArray[0].setAlreadyIncludedInList(true);
                    }
                    else if (!headersArray[1].isAlreadyIncludedInList() && da instanceof ControlGroup)
                    {
                        matchingVector.add(headersArray[1]);
                        headersArray[1].setAlreadyIncludedInList(true);
                    }
                    else if (!headersArray[2].isAlreadyIncludedInList() && da instanceof MailGroup)
                    {
                        matchingVector.add(headersArray[2]);
                        headersArray[2].setAlreadyIncludedInList(true);
                    }
                    else if (!headersArray[3].isAlreadyIncludedInList() && da instanceof Designation)
                    {
                        matchingVector.add(headersArray[3]);
                        headersArray[3].setAlreadyIncludedInList(true);
                    }
                    else if (!headersArray[4].isAlreadyIncludedInList() && da instanceof Branch)
                    {
                        matchingVector.add(headersArray[4]);
                        headersArray[4].setAlreadyIncludedInList(true);
                    }
                    else if (!headersArray[5].isAlreadyIncludedInList() && da instanceof GroupContact)
                    {
                        matchingVector.add(headersArray[5]);
                        headersArray[5].setAlreadyIncludedInList(true);
                    }
                    
                    matchingVector.add(da);
                }
            }
        }

        // The headers are shared objects, so their flags are cleared before returning; otherwise
        // the next search would leave them out.
        resetContactsHeaders();

        return matchingVector;
    }

    private void resetContactsHeaders()
    {
        for (final ListHeader lh : headersArray)
        {
            lh.setAlreadyIncludedInList(false);
        }
    }

    public Vector<DisplayableAddress> getAddedAddressList()
    {
        // Returns the live vector, not a copy, so callers see later additions and removals.
        return addedVector;
    }

    //set the specified list in the control
    public void setAddressList(final Vector<DisplayableAddress> addedList)
    {
        addedVector.removeAllElements();

        // For [a, b] this builds " a; b; ": the leading space is the start marker, and every entry
        // ends with a separator.
        final StringBuilder sb = new StringBuilder(" ");

        for (DisplayableAddress da : addedList)
        {
            addedVector.add(da);

            sb.append(da.getPrimaryTitle()).append("; ");//ensure ending separator
        }

        // setText first removes the old text, which the remove override would otherwise treat as
        // deleting the last entry.
        isDocumentEnabled = false;
        textComp.setText(sb.toString());
        isDocumentEnabled = true;

        // For " a; b; " (length 7) the mark is 6, the trailing space, the same place
        // acceptedListItem leaves it.
        frozenLocation = textComp.getText().length() - 1;
    }

    public void resetAddedList()
    {
        // Only the vector is emptied; the text and frozenLocation are left as they are.
        addedVector.removeAllElements();
    }
}
