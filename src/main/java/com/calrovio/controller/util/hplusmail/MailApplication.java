/*
 * Keeps the mail package's shared objects in static fields: the main frame, the DAO and the user's
 * account are each created on first request and then reused. The constructor records the host
 * callback and makes sure the docs directory exists relative to the working directory.
 * getMyAccount loads the account through the DAO, so the DAO lookup runs first. setNull drops the
 * three cached objects so the next getters rebuild them; the callback and path stay as they are.
 */
package com.calrovio.controller.util.hplusmail;

import com.calrovio.controller.util.hplusmail.dao.MailDAO;
import com.calrovio.controller.util.hplusmail.model.Account;
import com.calrovio.controller.util.hplusmail.ui.MainFrame;

import comet.Application;

import java.io.File;

public class MailApplication {
    private static MainFrame MAIN_FRAME;
    private static MailDAO MAIL_DAO;
    private static Account MY_ACCOUNT;
    private static String PATH = "docs";
    
    private static MailCallBackLogic mailCallBackLogic;

    public MailApplication(MailCallBackLogic logic) {
        mailCallBackLogic = logic;

        //create the documents directory if it does not exist
        File dir = new File(PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public static MainFrame getMainFrame() {
        if (MAIN_FRAME == null) {
            MAIN_FRAME = new MainFrame();
        }
        return MAIN_FRAME;
    }


    public static MailDAO getMailDAO() {
        if (MAIL_DAO == null) {
            MAIL_DAO = (MailDAO) Application.getLogic(MailPreferences.getMailDaoName());
        }
        return MAIL_DAO;
    }

    public static Account getMyAccount() {
        if (MY_ACCOUNT == null) {
            MailDAO mailDao = getMailDAO();
            MY_ACCOUNT = mailDao.loadUserAccount();
        }
        return MY_ACCOUNT;
    }

    public static MailCallBackLogic getMailCallBackLogic() {
        return mailCallBackLogic;
    }

    public static void setNull() {
        MAIN_FRAME = null;
        MAIL_DAO = null;
        MY_ACCOUNT = null;
    }

    public static String getPath() {
        return PATH;
    }
}
