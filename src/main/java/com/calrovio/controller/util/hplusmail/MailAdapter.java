/*
 * Contract the host program uses to embed the mail package: get its GUI panel by passing a
 * callback, then read search choices, run searches, and exchange messages for printing and web
 * replies.
 */
package com.calrovio.controller.util.hplusmail;

import com.calrovio.controller.util.hplusmail.model.MailBox;
import com.calrovio.controller.util.hplusmail.model.Message;

import java.util.Vector;

import javax.swing.JPanel;

// interface between hplus and Mail package
public interface MailAdapter {

    JPanel getGuiPanel(String programName, MailCallBackLogic logic);

    Vector<String> getSearchComboStrings();

    Vector<MailBox> getSearchComboMailBoxes();

    void fullSearch(String preparedQuery, MailBox targetBox);

    void printDone(boolean success);

    Message getMessageForPrint();

    Message getMessageForWebReply();

    void intimateOthersforWebMail(boolean sendStatus, String webMailText);

}
