package com.calrovio.controller.util.hplusmail.ui;

import java.awt.Font;
import java.util.regex.Pattern;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * Text field for digits only, limited by maxLength.
 */
public class NumericTextField extends JTextField
{
    private int maxLength = 2;

    public NumericTextField(int len)
    {
        super.setFont(new Font("Serif", Font.PLAIN, 18));

        maxLength = len;
    }

    @Override
    protected Document createDefaultModel()
    {
        return new NumericDocument();
    }

    // accepts only digits while the document is shorter than maxLength
    private class NumericDocument extends PlainDocument
    {
        /**
         * \d* matches ASCII digits and also the empty string. A single non-digit rejects the whole
         * inserted string.
         */
        private final Pattern DIGITS = Pattern.compile("\\d*");

        @Override
        public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
        {
            // The text may not grow past maxLength. Example: with maxLength 2 and one digit held,
            // pasting "123" is refused. A null string is ignored.
            if ((str != null) && (getLength() + str.length() <= maxLength))
            {
                if (DIGITS.matcher(str).matches())
                {
                    super.insertString(offs, str, a);
                }
            }
        }
    }
}
