/*
 * Reports a fixed version number, which MailPreferences.getMailDaoName compares against 5.
 */
package com.calrovio.controller.util.hplusmail;

public class Version {
    private final int version = 6;

    public int getVersion() {
        return version;
    }

    public static void main(String[] args) {
        Version v = new Version();
        System.out.println("Version : " + v.getVersion());
    }
}
