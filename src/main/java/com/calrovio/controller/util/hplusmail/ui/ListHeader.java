package com.calrovio.controller.util.hplusmail.ui;

/**
 * Group label placed in the suggestion list: both titles and toString return the label, it never
 * reports being selected for To, Cc or Bcc, and its selection setters do nothing.
 * EmailAutoCompleter uses the alreadyIncludedInList flag to add each header once per search.
 */
public class ListHeader implements DisplayableAddress
{
    private String header;
    /**
     * Set while a search puts this header into its results, and cleared again before the search
     * returns.
     */
    private boolean alreadyIncludedInList = false;

    public ListHeader(String header)
    {
        this.header = header;
    }

    @Override
    public String getPrimaryTitle()
    {
        return header;
    }

    @Override
    public String getSecondaryTitle()
    {
        return header;
    }

    @Override
    public boolean isSelectedInUIForBcc()
    {
        return false;
    }

    @Override
    public boolean isSelectedInUIForCc()
    {
        return false;
    }

    @Override
    public boolean isSelectedInUIForTo()
    {
        return false;
    }

    @Override
    public void setSelectedInUIForBcc(boolean selectedInUI)
    {
    }

    @Override
    public void setSelectedInUIForCc(boolean selectedInUI)
    {
    }

    @Override
    public void setSelectedInUIForTo(boolean selectedInUI)
    {
    }

    @Override
    public String toString()
    {
        return header;
    }

    public boolean isAlreadyIncludedInList()
    {
        return alreadyIncludedInList;
    }

    public void setAlreadyIncludedInList(boolean alreadyIncludedInList)
    {
        this.alreadyIncludedInList = alreadyIncludedInList;
    }
}
