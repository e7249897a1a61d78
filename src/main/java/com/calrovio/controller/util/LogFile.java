/*
 * Keeps a text log in a file without holding it open. log() reads the whole file, adds the new
 * entry after a newline and rewrites the file, returning the full text; an unreadable file counts
 * as empty.
 */
package com.calrovio.controller.util;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * a File Handler class which can handle a Log stored in a File
 */
public class LogFile {

    private String file;

    /**
     * constructor
     */
    public LogFile(String file) {
        this.file = file;
    }

    public String log(String log) {
        StringBuffer cmd = new StringBuffer();
        try {
            cmd.append(Util.readFile(file));
        }
        catch(Exception e) {
        }
        // The newline goes in only when there is earlier text, so the first entry has no blank
        // line above it.
        if(cmd.length() > 0) cmd.append("\n");
        cmd.append(log);
        write(cmd.toString());
        return cmd.toString();
    }

    public String get() {
        try {
            return Util.readFile(file);
        }
        catch(Exception ignore) {
            ignore.printStackTrace();
        }
        return "";
    }

    private void write(String cmd) {
        try {
            DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
            out.write(cmd.getBytes(StandardCharsets.UTF_8));
            out.close();
        }
        catch(Exception e) {
        }
    }

    public void reset() {
        // Writing an empty string leaves the file empty.
        this.write("");
    }

    /**
     * Adds an empty entry, which puts a newline after existing text.
     */
    public String log() {
        return this.log("");
    }
}
