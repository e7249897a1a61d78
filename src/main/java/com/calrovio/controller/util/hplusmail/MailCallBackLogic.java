package com.calrovio.controller.util.hplusmail;

import com.calrovio.controller.util.hplusmail.model.Message;

/*
 * This is a callback to Hplus for specific operations.
 * */

public interface MailCallBackLogic {

    void close();

    /**
     * Passes the current unread count back to the host program.
     */
    void updateUnreadCount(int unreadCount);

    void prepareReplyForhPLUSUsers(Message message, String mailText);
}
