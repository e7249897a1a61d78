/*
 * Implements MailAdapter by forwarding every search, print and web-reply call to the single
 * MainFrame held by MailApplication. The constructor only sets the shared-database preference.
 * getGuiPanel records the program name and the host callback, creates the mail application, and
 * hands back the frame as the panel, so it is meant to run before the forwarding methods. main
 * embeds the panel in a test window with no callback.
 */
package com.calrovio.controller.util.hplusmail;

import com.calrovio.controller.util.hplusmail.model.MailBox;
import com.calrovio.controller.util.hplusmail.model.Message;

import java.awt.BorderLayout;
import java.awt.Container;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class HBZMailAdapter implements MailAdapter {
    /**
     * Static, so the name from the latest getGuiPanel call is shared by all instances; it is null
     * before any call.
     */
    private static String PROGRAM_NAME;
    private MailApplication application;

    public HBZMailAdapter(boolean useCommonDb) {
        // A static call, so the choice lives in MailPreferences rather than in this adapter
        // instance.
        MailPreferences.useCommonDb(useCommonDb);
    }

    public HBZMailAdapter() {
        this(false);
    }

    @Override
    public JPanel getGuiPanel(String programName, MailCallBackLogic logic) {
        PROGRAM_NAME = programName;
        application = new MailApplication(logic);
        // The frame is created here if absent, and this same instance backs every forwarding
        // method below.
        return MailApplication.getMainFrame();
    }


    public String getProgramName() {
        return PROGRAM_NAME;
    }

    public static void main(String[] args) {
        JFrame testFrame = new JFrame("testFrame");
        testFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        Container con = testFrame.getContentPane();
        con.setLayout(new BorderLayout());
        testFrame.setSize(1400, 800);

        MailAdapter ma = new HBZMailAdapter(false);
        JPanel p = ma.getGuiPanel("Hplus", null);
        con.add(p);
        testFrame.setVisible(true);
    }

    @Override
    public Vector<String> getSearchComboStrings() {
        // A frame obtained here before getGuiPanel has run would see no recorded callback, since
        // only the MailApplication constructor sets it.
        return MailApplication.getMainFrame().getSearchComboStrings();
    }

    @Override
    public Vector<MailBox> getSearchComboMailBoxes() {
        return MailApplication.getMainFrame().getSearchComboMailBoxes();
    }

    @Override
    public void fullSearch(String preparedQuery, MailBox targetBox) {
        MailApplication.getMainFrame().fullSearch(preparedQuery, targetBox);
    }

    @Override
    public Message getMessageForPrint() {
        return MailApplication.getMainFrame().getMessageForPrint();
    }

    @Override
    public void printDone(boolean success) {
        MailApplication.getMainFrame().printDone(success);
    }

    @Override
    public Message getMessageForWebReply() {
        return MailApplication.getMainFrame().getMessageForWebReply();
    }

    @Override
    public void intimateOthersforWebMail(boolean sendStatus, String webMailText) {
        MailApplication.getMainFrame().intimateOthersforWebMail(sendStatus, webMailText);
    }


}
