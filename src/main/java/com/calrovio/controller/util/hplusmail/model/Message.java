/*
 * Models one mail message: its header data, To, Cc and Bcc recipients as Contact arrays, body,
 * outgoing and received attachment vectors, and UI state such as selection, star and compose mode.
 * The alreadyLoaded and loadStart flags go through synchronized methods, so one thread can mark
 * loading progress while another reads it. buildAndSetDestinationString acts only once
 * alreadyLoaded is true. getToString, getCcString and getBccString render the recipient arrays as
 * grouped text using list header objects from AddressPanel, and they reset those headers after
 * each call.
 */
package com.calrovio.controller.util.hplusmail.model;

import com.calrovio.controller.util.hplusmail.MailAttachment;
import com.calrovio.controller.util.hplusmail.ui.AddressPanel;
import com.calrovio.controller.util.hplusmail.ui.ListHeader;

import comet.Application;

import java.util.Arrays;
import java.util.Map;
import java.util.Vector;

public class Message implements Cloneable
{
  /**
   * A new Message starts as NEW.
   */
  public static enum ComposeType { VIEW, NEW, REPLY, REPLY_ALL, FORWARD }

  private int mailNo;
  private String subject;
  private String fromName;
  private Contact fromContact;

  private boolean read;

  private String dateTime;

  private MailBox mailBox;
  private int position;

  //Note that mail can be sent to group of persons too
  private Contact[] to;
  private Contact[] cc;
  private Contact[] bcc;

  /**
   * Recipient summary for display, either decoded from a coded list by setDestinationString or
   * rebuilt from the contact arrays by buildAndSetDestinationString.
   */
  private String destinationString;

  private String body;
  private Vector<MailAttachment> attachmentVector;
  /**
   * Starts from the constructor argument and is then kept equal to the vector's size by
   * setAttachments.
   */
  private int attachmentCount = 0;

  /**
   * Both flags are read and written only through synchronized accessors, so they share this
   * object's monitor.
   */
  private boolean alreadyLoaded = false;
  private boolean loadStart = false;
  private boolean includeOriginalAttachments = false;

  private boolean selectedInUI;
  private boolean starredInUI;

  private ComposeType composeType = ComposeType.NEW;
  private int replyMailNo;
  private Vector<MailAttachment> receivedAttachmentVector;
  private boolean webMail;
  
  /**
   * Kept equal to the received vector's size by setReceivedAttachmentVector.
   */
  private int receivedAttachmentCount;

  public Message(int mailNo, String subject, String fromName, boolean read, String dateTime, int attachmentCount, boolean isStarred)
  {
    this.mailNo = mailNo;
    // A null subject becomes "" and a null dateTime becomes "N/A", so both start non-null;
    // setSubject and setDateTime store null as given.
    this.subject = subject == null ? "" : subject;
    this.fromName = fromName;
    this.read = read;
    this.dateTime = dateTime == null ? "N/A" : dateTime;
    this.attachmentCount = attachmentCount;
    this.starredInUI = isStarred;
  }

  public void setMailBox(MailBox mb)
  {
    mailBox = mb;
  }

  public MailBox getMailBox()
  {
    return mailBox;
  }

  public void setRead(boolean read)
  {
    this.read = read;
  }

  public boolean isRead()
  {
    return read;
  }

  int getPosition()
  {
    return position;
  }

  @Override
  public String toString()
  {
    return "Message [MailNo=" + mailNo + "read=" + read + " subject=" + subject + " from=" + fromName + " to=" + (to == null ? "" : Arrays.asList(to)) + " cc=" + (cc == null ? "" : Arrays.asList(cc)) + " body=" + (body == null ? "" : body) + " date=" + dateTime + "]";
  }

  public String getDateTime()
  {
    return dateTime;
  }

  public Map<String, String> getHeaders()
  {
    throw new RuntimeException("implement me");
  }

  public String getFromName()
  {
    return fromName;
  }
  
  public Contact getFromContact()
  {
    return fromContact;
  }

  public Contact[] getTo()
  {
    return to;
  }

  public Contact[] getCc()
  {
    return cc;
  }

  public Contact[] getBcc()
  {
    return bcc;
  }

  public String getSubject()
  {
    return subject;
  }

  public String getBody()
  {
    return body;
  }

  public Vector<MailAttachment> getAttachments()
  {
    return attachmentVector;
  }

  public void setAttachments(Vector<MailAttachment> attachments)
  {
    // Stores the caller's vector itself and trims its capacity in place; null resets the count to
    // 0.
    this.attachmentVector = attachments;
    if (this.attachmentVector != null)
    {
      this.attachmentCount = attachments.size();
      this.attachmentVector.trimToSize();
    }
    else
      this.attachmentCount = 0;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    if (!(o instanceof Message))
      return false;

    Message message = (Message) o;

    // Compares nearly every field, while hashCode uses only mailNo, subject and dateTime, all of
    // which are compared here, so equal messages hash alike.
    if (mailNo != message.mailNo) return false;
    if (subject != null ? !subject.equals(message.subject) : message.subject != null) return false;
    if (includeOriginalAttachments != message.includeOriginalAttachments) return false;
    if (attachmentCount != message.attachmentCount) return false;
    if (read != message.read) return false;
    if (body != null ? !body.equals(message.body) : message.body != null) return false;
    if (fromContact != null ? !fromContact.equals(message.fromContact) : message.fromContact != null) return false;
    if (!Arrays.equals(to, message.to)) return false;
    if (!Arrays.equals(cc, message.cc)) return false;
    if (!Arrays.equals(bcc, message.bcc)) return false;
    if (dateTime != null ? !dateTime.equals(message.dateTime) : message.dateTime != null) return false;
    if (fromName != null ? !fromName.equals(message.fromName) : message.fromName != null) return false;
    if (attachmentVector != null ? !attachmentVector.equals(message.attachmentVector) : message.attachmentVector != null) return false;
    if (receivedAttachmentVector != null ? !receivedAttachmentVector.equals(message.receivedAttachmentVector) : message.receivedAttachmentVector != null)
      return false;
    if (receivedAttachmentCount != message.receivedAttachmentCount) return false;
    if (position != message.position) return false;
    if (alreadyLoaded != message.alreadyLoaded) return false;
    if (selectedInUI != message.selectedInUI) return false;
    if (starredInUI != message.starredInUI) return false;
    if (composeType != null ? !composeType.equals(message.composeType) : message.composeType != null) return false;
    if (replyMailNo != message.replyMailNo) return false;
    if (webMail != message.webMail) return false;
    // The mailbox is compared by reference, not with equals.
    if (mailBox != message.mailBox) return false;

    return true;
  }

  @Override
  public int hashCode()
  {
    // For example mailNo 3 with null subject and dateTime gives (3 + 29 + 29) * 29 = 1769.
    int result = mailNo + (subject == null ? 29 : subject.hashCode()) + (dateTime == null ? 29 : dateTime.hashCode());
    result *= 29;
    return result;
  }

  public void setCc(Contact[] contact)
  {
    cc = contact;
  }

  public void setBcc(Contact[] contact)
  {
    bcc = contact;
  }

  public void setDateTime(String dateTime)
  {
    this.dateTime = dateTime;
  }

  public void setFromName(String fromName)
  {
    this.fromName = fromName;
  }
  
  public void setFromContact(Contact fromContact)
  {
    this.fromContact = fromContact;
  }

  public void setMailNo(int num)
  {
    this.mailNo = num;
  }

  public int getMailNo()
  {
    return mailNo;
  }

  public void setbody(String body)
  {
    this.body = body;
  }

  public void setSubject(String subject)
  {
    this.subject = subject;
  }

  public void setTo(Contact[] to)
  {
    this.to = to;
  }

  public boolean isSelectedInUI()
  {
    return selectedInUI;
  }

  public boolean isStarredInUI()
  {
    return starredInUI;
  }

  public void setSelectedInUI(boolean selectedInUI)
  {
    this.selectedInUI = selectedInUI;
  }

  public void setStarredInUI(boolean starredInUI)
  {
    this.starredInUI = starredInUI;
  }

  /**
   * fromContact must be set. For regular contacts this appends designation, control group and
   * branch, as in "Name, Des, Ctrl, Br". Any exception while reading the control group just leaves
   * that part out.
   */
  public String getFromString()
  {
    StringBuilder sb = new StringBuilder(fromName);
    if (fromContact.getType() == Contact.TYPE_REGULAR)
    {
      // Only the control group lookup sits inside the try; exceptions from the designation or
      // branch lookups reach the caller.
      sb.append(", ").append(fromContact.getDesignation().getShortName());
      try
      {
        if (fromContact.getControlGroup().getDescription() != null)
          sb.append(", ").append(fromContact.getControlGroup().getDescription()); 
      }
      catch (Exception e)
      {
      }
      sb.append(", ").append(fromContact.getBranch().getShortName());
    }
    return sb.toString();
  }

  public String getToString()
  {
    return getFormattedString(to);
  }

  public String getBccString()
  {
    return getFormattedString(bcc);
  }

  public String getCcString()
  {
    return getFormattedString(cc);
  }

  /**
   * Groups contacts by type: consecutive contacts of one type are joined with ", ", a change of
   * type starts a new line, and a type's header plus ":\n" comes before its first contact. Regular
   * A, regular B, branch X gives header0 ":\n" "A, B\n" header4 ":\n" "X". A null array gives "".
   */
  private static String getFormattedString(Contact[] contactArray)
  {
    StringBuilder sb = new StringBuilder("");
    if (contactArray != null)
    {
      // Indexes used here are 0 regular, 1 control group, 3 designation, 4 branch and 5 group
      // user.
      ListHeader[] headersArray = AddressPanel.getContactsHeaderArray();
      int contactType = -1;
      int previousType = -1;
      boolean firstMemberFlag = false;

      for (Contact contact : contactArray)
      {
        contactType = contact.getType();
        // The first contact sets previousType, so no newline comes before it.
        if (previousType == -1)
        {
          previousType = contactType;
          firstMemberFlag = true;
        }
        else if (previousType != contactType)
        {
          // Returning to an earlier type after another starts a new line without repeating its
          // header, because that header's flag is still set; regular A, branch X, regular B ends
          // "X\nB".
          sb.append("\n");
          firstMemberFlag = true;
        }

        //Each contact type writes its list header once, before its first member
        switch(contactType)
        {
          case Contact.TYPE_REGULAR:
            if (headersArray[0].isAlreadyIncludedInList() == false)
            {
              sb.append(headersArray[0]).append(":\n");
              headersArray[0].setAlreadyIncludedInList(true);
            }
            break;
          case Contact.TYPE_BRANCH:
            if (headersArray[4].isAlreadyIncludedInList() == false)
            {
              sb.append(headersArray[4]).append(":\n");
              headersArray[4].setAlreadyIncludedInList(true);
            }
            break;
          case Contact.TYPE_CONTROL_GROUP:
            if (headersArray[1].isAlreadyIncludedInList() == false)
            {
              sb.append(headersArray[1]).append(":\n");
              headersArray[1].setAlreadyIncludedInList(true);
            }
            break;
          case Contact.TYPE_DESIGNATION:
            if (headersArray[3].isAlreadyIncludedInList() == false)
            {
              sb.append(headersArray[3]).append(":\n");
              headersArray[3].setAlreadyIncludedInList(true);
            }
            break;
          case Contact.TYPE_GROUP_USER:
            if (headersArray[5].isAlreadyIncludedInList() == false)
            {
              sb.append(headersArray[5]).append(":\n");
              headersArray[5].setAlreadyIncludedInList(true);
            }
            break;
          default:
            Application.addMessage("primary Title: " + contact.getPrimaryTitle());
            // Cleared before the throw too, as the autocompleter shares these headers.
            for (ListHeader lh : headersArray)
              lh.setAlreadyIncludedInList(false);
            throw new IllegalArgumentException("Invalid Type for Addressee. Please contact hPLUS Support.");
        }
        // firstMemberFlag suppresses the comma before the first contact of each type run.
        if (!firstMemberFlag)
          sb.append(", ");

        sb.append(contact.getPrimaryTitle());
        firstMemberFlag = false;
        previousType = contactType;
      }
      // Resets every header so the next call, from any recipient list, writes headers again.
      for (ListHeader lh : headersArray)
        lh.setAlreadyIncludedInList(false);
    }
    return sb.toString();
  }

  public int getAttachmentCount()
  {
    return this.attachmentCount;
  }

  public synchronized boolean isAlreadyLoaded()
  {
    return alreadyLoaded;
  }

  public synchronized void setAlreadyLoaded(boolean alreadyLoaded)
  {
    this.alreadyLoaded = alreadyLoaded;
  }
  public ComposeType getComposeType()
  {
    return composeType;
  }

  public void setComposeType(ComposeType composeType)
  {
    this.composeType = composeType;
  }

  @Override
  public Message clone()
  { 
    try
    { 
      // super.clone copies every field, including loadStart and destinationString. The assignments
      // below repeat that, and the real changes are the copied contact and vectors. The recipient
      // arrays and mailBox stay shared with the original.
      Message clone = (Message) super.clone();
      clone.mailNo = this.mailNo;
      clone.subject = this.subject;
      clone.fromName = this.fromName;
      // fromContact must be non-null here.
      clone.fromContact = this.fromContact.clone();
      clone.read = this.read;
      clone.dateTime = this.dateTime;
      clone.mailBox = this.mailBox;
      clone.position = this.position;
      clone.to = this.to;
      clone.cc = this.cc;
      clone.bcc = this.bcc;
      clone.body = this.body;
      // Vector.clone is shallow: the copy gets its own vector over the same MailAttachment
      // objects, so adding or removing attachments on one message leaves the other's list alone.
      clone.attachmentVector = this.attachmentVector == null ? null : (Vector<MailAttachment>) this.attachmentVector.clone();
      clone.attachmentCount = this.attachmentCount;
      clone.alreadyLoaded = this.alreadyLoaded;
      clone.includeOriginalAttachments = this.includeOriginalAttachments;
      clone.selectedInUI = this.selectedInUI;
      clone.starredInUI = this.starredInUI;
      clone.composeType = this.composeType;
      clone.replyMailNo = this.replyMailNo;
      clone.receivedAttachmentVector = this.receivedAttachmentVector == null ? null : (Vector<MailAttachment>) this.receivedAttachmentVector.clone();
      clone.webMail = this.webMail;
      clone.receivedAttachmentCount = this.receivedAttachmentCount;
      return clone;
    }
    catch(CloneNotSupportedException e)
    { 
      // Message implements Cloneable, so Object.clone does not throw here; if it did, the method
      // would fail with assertions enabled and return null without them.
      e.printStackTrace(System.out);
      assert false;
      return null;
    }
  }

  public int getReplyMailNo()
  {
    return replyMailNo;
  }
  
  public Vector<MailAttachment> getReceivedAttachmentVector()
  {
    return receivedAttachmentVector;
  }

  public void setReplyMailNo(int replyMailNo)
  {
    this.replyMailNo = replyMailNo;
  }
  
  public void setReceivedAttachmentVector(Vector<MailAttachment> receivedAttachmentVector)
  {
    this.receivedAttachmentVector = receivedAttachmentVector;
    if (this.receivedAttachmentVector != null)
    {
      this.receivedAttachmentCount = receivedAttachmentVector.size();
      this.receivedAttachmentVector.trimToSize();
    }
    else
      this.receivedAttachmentCount = 0;
  }

  public int getReceivedAttachmentCount()
  {
    return receivedAttachmentCount;
  }

  public boolean getIncludeOriginalAttachments()
  {
    return includeOriginalAttachments;
  }

  public void setIncludeOriginalAttachments(boolean includeOriginalAttachments)
  {
    this.includeOriginalAttachments = includeOriginalAttachments;
  }

  public void setWebMail(boolean flag)
  {
    this.webMail = flag;
  }

  public boolean isWebMail()
  {
    return webMail;
  }

  public String getDestinationString()
  {
    return destinationString;
  }

  public void setDestinationString(String destinationString)
  {
    // Input without ":" is stored as given, and the input must be non-null since its length is
    // read. A coded list is comma-separated tokens: a one-letter identifier, one separator
    // character, then a value. "H:abc,C:7" gives "abc," followed by control group 7's description,
    // or "abc,Control_7" when that group is null.
    StringBuilder sb = new StringBuilder("");
    if (destinationString.length() > 0 &&
        destinationString.contains(":"))
    {
      String[] tokens = destinationString.split(",");
      String identifier = "";
      int hplususerCountry = 0;
      int control = 0;
      int designation = 0;
      ControlGroup controlObject = null;
      Designation designationObject = null;

      for (String s: tokens)
      {
        sb.append(",");
        // An empty token, for example from ",,", makes substring throw.
        identifier = s.substring(0, 1);
        if (identifier.equalsIgnoreCase("H") ||
            identifier.equalsIgnoreCase("B"))
        {
          // H and B tokens keep everything after their first two characters.
          sb.append(s.substring(2));
        }
        else if (identifier.equalsIgnoreCase("C"))
        {
          // A non-numeric value makes parseInt throw NumberFormatException.
          control = Integer.parseInt(s.substring(2));
          // The Control_n fallback covers only a null ControlGroup on the returned contact.
          controlObject = Contact.getControlGroupContact(control).getControlGroup();
          if (controlObject == null)
            sb.append("Control_" + control);
          else
            sb.append(controlObject.getDescription());
        }
        else if (identifier.equalsIgnoreCase("D"))
        {
          designation = Integer.parseInt(s.substring(2));
          designationObject = Contact.getDesignationContact(designation).getDesignation();
          if (designationObject == null)
            sb.append("Designation_" + designation);
          else
            sb.append(designationObject.getDescription());
        }
        else
          throw new RuntimeException("Invalid identifier received: " + identifier);
      }
      // Drops the comma written before the first token.
      sb.deleteCharAt(0);
      this.destinationString = sb.toString();
    }
    else
      this.destinationString = destinationString;
  }

  public void buildAndSetDestinationString()
  {
    // Until the message is marked loaded this does nothing, and the earlier destinationString
    // stays. Every title gets a trailing ", ", so To {A} and Cc {B} give "A, B, ", and no
    // recipients gives "".
    if (isAlreadyLoaded())
    {
      StringBuilder sb = new StringBuilder("");

      if (to != null && to.length > 0)
      {
        for (Contact c : to)
        {
          sb.append(c.getPrimaryTitle()).append(", ");
        }
      }
      if (cc != null && cc.length > 0)
      {
        for (Contact c : cc)
        {
          sb.append(c.getPrimaryTitle()).append(", ");
        }
      }

      if (bcc != null && bcc.length > 0)
      {
        for (Contact c : bcc)
        {
          sb.append(c.getPrimaryTitle()).append(", ");
        }
      }

      destinationString = sb.toString();
    }
  }

  /**
   * Shares this object's monitor with the alreadyLoaded accessors.
   */
  public synchronized void setLoadStart(boolean flag)
  {
    this.loadStart = flag;
  }

  public synchronized boolean getLoadStart()
  {
    return loadStart;
  }
}
