/*
 * Singleton that appends log lines to ScaleLog.txt in the public Downloads folder. The first
 * getInstance call deletes any earlier file and opens a new one, so each process run starts with
 * an empty log. add then writes one line and flushes it immediately.
 */
package com.evritra.dgscale;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public class AppLog {
    static AppLog instance = null;

    FileOutputStream outputStream;
    File logFile;

    public static AppLog getInstance() {
        if (instance == null) {
            instance = new AppLog();
        }

        return instance;
    }

    private AppLog() {
        try {
            File dir = Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS);
            logFile = new File(dir, "ScaleLog.txt");
            if (logFile.exists()) {
                logFile.delete();
            }
            logFile.createNewFile();
            outputStream = new FileOutputStream(logFile);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void add(String s) {
        String line = s + "\n";
        // getBytes uses the default charset. If the constructor failed, outputStream is null, and
        // the resulting exception is caught and printed below like any write failure.
        byte []data = line.getBytes();
        try {
            outputStream.write(data);
            outputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
