/*
 * Text field that holds at most maxWidth characters by cutting inserted text down to what still
 * fits.
 */
package com.calrovio.controller.util.hplusmail.ui;

import java.awt.Font;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class FixedWidthTextField extends JTextField {

    int maxWidth = 10;

    public FixedWidthTextField(int maxWidth) {
        // 20 is the display width in columns, separate from the character cap.
        super(20);
        super.setFont(new Font("Serif", Font.PLAIN, 15));
        this.maxWidth = maxWidth; //width in no of characters
    }

    @Override
    protected Document createDefaultModel() {
        // Called from the JTextField constructor before maxWidth is assigned; the document reads
        // maxWidth on each insert, so the value given to the constructor applies.
        return new FixedSizeDocument();
    }

    private class FixedSizeDocument extends PlainDocument {

        @Override
        public void insertString(int offs, String str, AttributeSet a)
                throws BadLocationException {
            // Example: with maxWidth 10 and 8 characters held, pasting "abcd" keeps only "ab".
            if (getLength() + str.length() > maxWidth) {
                str = str.substring(0, maxWidth - getLength());
            }
            super.insertString(offs, str, a);
        }
    }
}
