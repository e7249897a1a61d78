/*
 * Adapts a plain string to DisplayableAddress: the string is the primary title, there is no
 * secondary title, and every selection flag reads false.
 */
package com.calrovio.controller.util.hplusmail.ui;

public class StringWrapper implements DisplayableAddress
{

    private String str;

    public StringWrapper(String str)
    {
        this.str = str;
    }

    public boolean isSelectedInUIForBcc()
    {
        return false;
    }

    public boolean isSelectedInUIForCc()
    {
        return false;
    }

    public boolean isSelectedInUIForTo()
    {
        return false;
    }

    /**
     * The setters ignore their input, so a SelectedList removal leaves nothing to clear.
     */
    public void setSelectedInUIForBcc(boolean selectedInUI)
        {}

    public void setSelectedInUIForCc(boolean selectedInUI)
        {}

    public void setSelectedInUIForTo(boolean selectedInUI)
        {}

    public String getPrimaryTitle()
    {
        return str;
    }

    public String getSecondaryTitle()
    {
        return null;
    }
}
