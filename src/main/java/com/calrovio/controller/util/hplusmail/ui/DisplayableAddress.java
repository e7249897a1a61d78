/*
 * Contract for an address in the address list: two display titles plus separate To, Cc and Bcc
 * selection flags.
 */
package com.calrovio.controller.util.hplusmail.ui;

public interface DisplayableAddress {
	public boolean isSelectedInUIForTo();
	public boolean isSelectedInUIForCc();
	public boolean isSelectedInUIForBcc();
	
	public void setSelectedInUIForTo(boolean flag);
	public void setSelectedInUIForCc(boolean flag);
	public void setSelectedInUIForBcc(boolean flag);
	
	public String getPrimaryTitle();
	public String getSecondaryTitle();
}
