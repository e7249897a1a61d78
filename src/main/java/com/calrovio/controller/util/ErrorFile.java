/*
 * Opens an error log file for writing and keeps the stream open for the object's life. The
 * constructor reads any existing text, recreates the file and writes that text back, and each
 * write() then adds text after it. Every I/O failure is ignored.
 */
package com.calrovio.controller.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * a File Handler class which can handle Error Log stored in a File
 */
public class ErrorFile {

    private DataOutputStream os;

    /**
     * constructor
     */
    public ErrorFile(String file) {
        String cmd = null;
        try {
            DataInputStream is = new DataInputStream(new FileInputStream(file));
            is.close();
            cmd = Util.readFile(file);
        }
        catch(Exception e) {
        }

        try {
            // Opening the output stream empties the file, which is why the saved text is written
            // back first.
            os = new DataOutputStream(new FileOutputStream(file));
            if(cmd != null && cmd.length() > 0) write(cmd);
        }
        catch(Exception e) {
        }
    }

    public void write(String cmd) {
        try {
            os.write(cmd.getBytes(StandardCharsets.UTF_8));
        }
        catch(Exception e) {
        }
    }
}
