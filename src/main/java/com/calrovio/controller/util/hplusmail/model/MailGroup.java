/*
 * Keeps a single MailGroup object for each mailing list number and hands it out through the static
 * getMailGroup lookups. Every caller that asks for the same number therefore shares one
 * description and one set of To, Cc and Bcc selection flags. The two-argument getMailGroup creates
 * and caches the group on first use, while the one-argument form only looks it up. Both display
 * titles return the description.
 */
package com.calrovio.controller.util.hplusmail.model;

import com.calrovio.controller.util.hplusmail.ui.DisplayableAddress;

import java.util.HashMap;
import java.util.Map;

public class MailGroup implements DisplayableAddress
{
  /**
   * Boxed so it can serve as the map key, but getMailingListNum and hashCode unbox it, so it must
   * be non-null when they run.
   */
  private Integer mailingListNum;

  private String description;

  private boolean selectedInUIForTo;
  private boolean selectedInUIForCc;
  private boolean selectedInUIForBcc;

  //One shared instance per mailing list number
  private static final Map<Integer, MailGroup> MAIL_GROUP_MAP = new HashMap<Integer, MailGroup>();

  private MailGroup(Integer mailingListNum, String description)
  {
    this.mailingListNum = mailingListNum;
    this.description = description;
  }

  public static MailGroup getMailGroup(Integer mailingListNum, String description)
  {
    MailGroup mg = MAIL_GROUP_MAP.get(mailingListNum);
    if (mg == null)
    {
      // Only the first call for a number stores its description; later calls with a different
      // description get the cached group unchanged.
      mg = new MailGroup(mailingListNum, description);
      MAIL_GROUP_MAP.put(mailingListNum, mg);
    }
    return mg;
  }

  public static MailGroup getMailGroup(Integer mailingListNum)
  {
    // Returns null until the two-argument overload has created a group for this number.
    MailGroup mg = MAIL_GROUP_MAP.get(mailingListNum);
    return mg;
  }

  public int getMailingListNum()
  {
    return mailingListNum;
  }

  public String getDescription()
  {
    return description;
  }

  /**
   * The cached map entry is not moved, so the instance stays stored under the number it was
   * created with.
   */
  public void setMailingListNum(int mailingListNum)
  {
    this.mailingListNum = mailingListNum;
  }

  public void setDescription(String description)
  {
    this.description = description;
  }

  @Override
  public String getPrimaryTitle()
  {
    return getDescription();
  }

  @Override
  public String getSecondaryTitle()
  {
    return getDescription();
  }

  public boolean isSelectedInUIForBcc()
  {
    return selectedInUIForBcc;
  }

  public boolean isSelectedInUIForCc()
  {
    return selectedInUIForCc;
  }

  public boolean isSelectedInUIForTo()
  {
    return selectedInUIForTo;
  }

  public void setSelectedInUIForBcc(boolean selectedInUI)
  {
    this.selectedInUIForBcc = selectedInUI;
  }

  public void setSelectedInUIForCc(boolean selectedInUI)
  {
    this.selectedInUIForCc = selectedInUI;
  }

  public void setSelectedInUIForTo(boolean selectedInUI)
  {
    this.selectedInUIForTo = selectedInUI;
  }

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append(getPrimaryTitle()).append("(").append("MailGroup").append(")");
    return sb.toString();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if (obj == null || getClass() != obj.getClass())
      return false;
    if (!(obj instanceof MailGroup))
      return false;

    MailGroup mg = (MailGroup) obj;
    
    // Equality uses only the number and the description; the selection flags are not compared.
    if (mailingListNum != null ? !mailingListNum.equals(mg.mailingListNum) : mg.mailingListNum != null) return false;
    if (description != null ? !description.equals(mg.description) : mg.description != null) return false;

    return true;
  }

  @Override
  public int hashCode()
  {
    // The number plus the description's hash, times 29, for example number 5 with a null
    // description gives (5 + 29) * 29 = 986. Objects equal by number and description get the same
    // value.
    int result = mailingListNum + (description == null ? 29 : description.hashCode());
    result *= 29;
    return result;
  }
}
