/*
 * File and asset I/O helpers. Text reads go through convertStreamToString, which the three
 * getStringFromFile overloads feed with a FileInputStream. Writes either encode a String as UTF-8
 * or copy an InputStream in 1024-byte chunks; during a copy, a Canceller can abort it and delete
 * the partial file. The asset helpers open files through the Context's AssetManager to build a
 * Drawable, read text, or extract a file once into a folder.
 */
package com.dradevex.base.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtil {
    /**
     * Cancel flag that saveStreamToFile checks after every chunk it reads. Setting it stops the
     * copy at the next chunk.
     */
    public static class Canceller{
        boolean shouldCancel = false;

        public void setShouldCancel(boolean shouldCancel) {
            this.shouldCancel = shouldCancel;
        }
    }
    //read text from stream
    public static String convertStreamToString(java.io.InputStream is) throws Exception {
        // Decoding uses the platform default charset. Each line gets a trailing "\n" whatever its
        // original terminator, so a file without a final newline gains one and "\r\n" becomes
        // "\n". An empty stream returns "". Closing the reader also closes is.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }

    //return text content of the file
    public static String getStringFromFile(String pathName) throws Exception {
        File file = new File (pathName);
        FileInputStream stream = new FileInputStream(file);
        String jsonStr = null;

        jsonStr = convertStreamToString(stream);

        stream.close();
        return jsonStr;
    }

    //return text content of the file
    public static String getStringFromFile(File folder, String fileName) throws Exception {
        File file = new File(folder, fileName);
        FileInputStream stream = new FileInputStream(file);
        String jsonStr = null;

        jsonStr = convertStreamToString(stream);

        stream.close();

        return jsonStr;
    }

    //return text content of the file
    public static String getStringFromFile(String folder, String fileName) throws Exception {
        // The path is joined with a literal "/", so a folder that ends in "/" produces a double
        // slash, which File accepts.
        String fullPath = String.format("%s/%s", folder, fileName);
        File file = new File(fullPath);
        FileInputStream stream = new FileInputStream(file);
        String jsonStr = null;

        jsonStr = convertStreamToString(stream);

        stream.close();

        return jsonStr;
    }

    //save content to a file
    public static void saveStringToFile(String content, String folder, String fileName) throws Exception {
        File file = new File(folder, fileName);

        // The content is encoded as UTF-8. FileOutputStream creates or truncates the file, and it
        // throws FileNotFoundException if the folder does not exist.
        byte []bytes = content.getBytes("UTF-8");
        DataOutputStream stream =
                new DataOutputStream(
                        new FileOutputStream(file.getPath()));
        stream.write(bytes);
        stream.close();
    }

    //save data to a file
    public static String saveStreamToDownloadFolder(InputStream inputStream, String fileName, Canceller canceller) throws Exception {
        // Resolves the shared public Downloads directory on external storage and delegates to
        // saveStreamToFile. It returns the saved path, or null if the copy was cancelled.
        String downloadFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();

        return saveStreamToFile(inputStream, downloadFolder, fileName, canceller);
    }

    //save data to a file
    public static String saveStreamToFile(InputStream inputStream, String folder, String fileName, Canceller canceller) throws Exception {
        File file = new File(folder, fileName);

        FileOutputStream stream =
                new FileOutputStream(file.getPath());

        byte[] buff = new byte[1024];
        int nRead;

        // The loop ends when read returns -1 at end of stream. The cancel check comes after each
        // read, so the chunk just read is dropped along with the partial file.
        while ((nRead = inputStream.read(buff)) > 0) {
            if (canceller != null && canceller.shouldCancel) {
                Log.d("saveStreamToFile", "Save file thread canceled");
                stream.close();
                // Deleting the file means a half-written one is never left behind as if complete.
                // Returning null tells the caller the copy was cancelled.
                file.delete();
                return null;
            }
            stream.write(buff, 0, nRead);
        }
        stream.flush();
        stream.close();

        return file.getPath();
    }

    //load a drawable from a file in the assets folder
    public static Drawable drawableImageFromAssetFile(Context context, String pathName) {
        InputStream istr;
        Drawable d = null;
        try {
            istr = context.getAssets().open(pathName);
            // An IOException is printed and d stays null, so callers must handle a null Drawable.
            // The second argument is the source name, left null.
            d = Drawable.createFromStream(istr, null);
            istr.close();
        } catch(IOException e) {
            e.printStackTrace();
        }

        return d;
    }

    //read data from file in App code folder and map it into string
    public static String stringFromAssets(Context context, String fileName) {

        InputStreamReader is = null;
        BufferedReader br = null;
        String text = "";

        InputStream inputStream = null;
        StringBuilder builder = new StringBuilder();

        try {
            inputStream = context.getResources().getAssets().open(fileName, Context.MODE_PRIVATE);
            is = new InputStreamReader(inputStream);
            br = new BufferedReader(is);
            while ((text = br.readLine()) != null)
                builder.append(text).append("\n");

        } catch (Exception ex) {
            // Errors are swallowed. A missing asset yields an empty string, and a failure partway
            // through yields the lines read so far.
            ex.getMessage();
        } finally {
            try {
                if (is != null)
                    is.close();
                if (inputStream != null)
                    inputStream.close();
                if (br != null)
                    br.close();
            } catch (Exception e) {
                e.getMessage();
            }
        }

        return builder.toString();
    }


    //extract an asset file into folder
    public static void copyFileFromAssetToDir(Context context, String assetFileName, String destFolder) throws IOException {
        try {
            File atDir = new File(destFolder);
            if (!atDir.exists()) {
                atDir.mkdirs();
            }

            // If a file with this name already exists, the call returns at once. Extraction
            // therefore happens only once, and later changes to the asset are never copied over
            // the existing file.
            File destFile = new File(destFolder, assetFileName);

            if (destFile.exists()) {
                return;
            }

            int nRead;
            try (InputStream inputStream = context.getAssets().open(assetFileName);
                 FileOutputStream fos = new FileOutputStream(destFile.getPath())) {
                byte[] buffer = new byte[1024];
                while ((nRead = inputStream.read(buffer)) > 0) {
                    fos.write(buffer, 0, nRead);
                }
            } catch (IOException e) {
                // A partial file would pass the exists check above on the next call.
                destFile.delete();
                throw e;
            }
        } catch (IOException e) {
            throw e;
        }
    }
}
