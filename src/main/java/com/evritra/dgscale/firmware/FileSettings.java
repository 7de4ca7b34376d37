/*
 * Stores each firmware image and the version string as a file under a fixed name in the app's
 * private storage. Saving replaces the file and passes any IOException to the caller. Loading
 * reads the whole file back and returns null on any read failure, including a file that was never
 * saved. getFirmwareVersion turns that null into an empty string.
 */
package com.evritra.dgscale.firmware;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Keeps the downloaded firmware images in the app's private files, and the version read from the
 * firmware plist.
 */
public class FileSettings {
    static final String FILE_B0 = "EG_B0.bin", FILE_B1 = "UPGRADE_B1.bin", FILE_B2 = "UPGRADE_B2.bin",
            FILE_VERSION = "EGFirmware.version";

    public void saveFirmwareFileB0(byte[] data, Context context) throws IOException {
        save(context, FILE_B0, data);
    }

    public void saveFirmwareFileB1(byte[] data, Context context) throws IOException {
        save(context, FILE_B1, data);
    }

    public void saveFirmwareFileB2(byte[] data, Context context) throws IOException {
        save(context, FILE_B2, data);
    }

    public byte[] getFirmwareFileB0(Context context) {
        return load(context, FILE_B0);
    }

    public byte[] getFirmwareFileB1(Context context) {
        return load(context, FILE_B1);
    }

    public byte[] getFirmwareFileB2(Context context) {
        return load(context, FILE_B2);
    }

    /**
     * Reads the plist and keeps the string that follows its "version" key; returns that version.
     */
    public String saveFirmwareInfo(InputStream plist, Context context) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(plist, null);
        String version = null;
        boolean versionKey = false;
        // The loop ends as soon as a version is found. Example:
        // <key>name</key><string>EG</string><key>version</key><string> 2.1 </string> skips EG
        // because the flag is still false, then returns "2.1" trimmed.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT && version == null; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && parser.getName().equals("key")) {
                // Each key resets the flag, so only a string after a key named version, in any
                // letter case, counts. The flag stays set across other elements until the next
                // key.
                versionKey = parser.nextText().trim().equalsIgnoreCase("version");
            } else if (event == XmlPullParser.START_TAG && parser.getName().equals("string") && versionKey) {
                version = parser.nextText().trim();
            }
        }
        if (version == null) {
            // Nothing is written when no version is found.
            throw new XmlPullParserException("No version in the firmware plist");
        }
        save(context, FILE_VERSION, version.getBytes("UTF-8"));
        return version;
    }

    public String getFirmwareVersion(Context context) {
        byte[] version = load(context, FILE_VERSION);
        return version == null ? "" : new String(version);
    }

    private void save(Context context, String name, byte[] data) throws IOException {
        // MODE_PRIVATE replaces any file of the same name.
        FileOutputStream os = context.openFileOutput(name, Context.MODE_PRIVATE);
        try {
            os.write(data);
        } finally {
            os.close();
        }
    }

    private byte[] load(Context context, String name) {
        try {
            FileInputStream is = context.openFileInput(name);
            try {
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // read returns -1 at the end of the file, which ends the loop.
                for (int n; (n = is.read(buffer)) > 0; ) {
                    data.write(buffer, 0, n);
                }
                return data.toByteArray();
            } finally {
                is.close();
            }
        } catch (IOException e) {
            // A file that does not exist arrives here as FileNotFoundException, which is a
            // subclass of IOException.
            return null;
        }
    }
}
