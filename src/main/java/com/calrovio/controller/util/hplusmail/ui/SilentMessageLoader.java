/*
 * Loads a message's details on whatever thread runs it and marks the message loaded. When show is
 * set, it then asks the main frame to display the message only if its row is still selected.
 */
package com.calrovio.controller.util.hplusmail.ui;

import com.calrovio.controller.util.hplusmail.MailApplication;
import com.calrovio.controller.util.hplusmail.MailPreferences;
import com.calrovio.controller.util.hplusmail.dao.MailDAO;
import com.calrovio.controller.util.hplusmail.model.Message;

import comet.Application;

public class SilentMessageLoader implements Runnable
{
    Message msg=null;
    boolean show;
    /**
     * The DAO is looked up once, when the loader is constructed.
     */
    MailDAO msgLoaderDao=(MailDAO)Application.getLogic(MailPreferences.getMailDaoName());

    public SilentMessageLoader(Message msg,boolean show)
    {
        this.msg=msg;
        this.show=show;
    }

    public void run()
    {
        // Short delay before loading: 0.2 sec when the message is to be shown, 0.5 sec otherwise.
        try
        {
            // An interrupted sleep prints its trace and loading still goes ahead.
            Thread.sleep(show?200:500);
        }
        catch(InterruptedException ie) { ie.printStackTrace(System.out); }

        msgLoaderDao.loadDetailsForMessage(msg);
        msg.setAlreadyLoaded(true);
        if(show)
        {
            MailApplication.getMainFrame().displayMessageIfRowStillSelected(msg);
        }
    }
}
