/*
 * Saves a downloaded chat attachment under the app's external cache in
 * "OSmessenger/Media/App/File/" and records the result on the matching chat row through
 * LocalDBHandler. A finished copy stores status 2 with the full file path. A failed copy, or a
 * name that resolves outside the folder, stores status 0. The privateStatus flag chooses the group
 * or personal chat update for every write. The boolean result follows the stored status.
 */
package com.sollaro.osmessenger.Utilities;

import android.content.Context;

import com.sollaro.osmessenger.LocalDB.LocalDBHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

public class DownloadWriteToDisk {

    Context context;
    /**
     * Reassigned on each call and joined with the file name to form the path stored in the
     * database.
     */
    String pathName;
    LocalDBHandler db;

    public DownloadWriteToDisk(Context context) {

        this.context = context;

        this.db = new LocalDBHandler(context);
    }

    public boolean writeResponseBodyToDisk(ResponseBody body, String path, String chatId, boolean privateStatus) {
        boolean status = false;

        try {

            pathName = ExternalStorageUtil.getPrivateCacheExternalStorageBaseDir(context).toString()
                                + "/OSmessenger/Media/App/File/";
                        File mediaStorageDir = new File(pathName);
                        mediaStorageDir.mkdirs();
                        if (!mediaStorageDir.exists()) {
                            mediaStorageDir.mkdirs();
                        }


            File targetFile = new File(mediaStorageDir, path);
            if (!isInsideDir(mediaStorageDir, targetFile)) {
                // Thrown so that the outer IOException handler records status 0 for this chat, the
                // same as a failed copy.
                throw new IOException("File is outside the media folder: " + path);
            }

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] fileReader = new byte[4096];


                body.contentLength();

                inputStream = body.byteStream();
                // Opening the file truncates it, so a retry overwrites any partial data from an
                // earlier attempt.
                outputStream = new FileOutputStream(targetFile);

                while (true) {
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);
                }

                outputStream.flush();

                // true updates the group chat, false the personal chat
                db.open();
                if(privateStatus)
                {
                    db.updateChatFileStatusGroup(chatId, pathName+path,2);
                }else
                {
                    db.updateChatFileStatusPersonal(chatId, pathName+path,2);
                }
                status = true;
            } catch (IOException e) {

                db.open();
                if(privateStatus)
                {
                    db.updateChatFileStatusGroup(chatId, pathName+path,0);
                }else
                {
                    db.updateChatFileStatusPersonal(chatId, pathName+path,0);
                }
                status = false;
            } catch (Exception e) {

                db.open();
                if(privateStatus)
                {
                    db.updateChatFileStatusGroup(chatId, pathName+path,0);
                }else
                {
                    db.updateChatFileStatusPersonal(chatId, pathName+path,0);
                }
                status = false;
            } finally {
                // Runs after both the success and the failure updates, and closes the database
                // only after the streams.
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }

                db.close();
            }
        } catch (IOException e) {

            // Also reached if closing a stream in the inner finally throws. In that case status 0
            // is stored over an earlier status 2.
            db.open();
            if(privateStatus)
            {
                db.updateChatFileStatusGroup(chatId, pathName+path,0);
            }else
            {
                db.updateChatFileStatusPersonal(chatId, pathName+path,0);
            }

            db.close();
            status = false;
        } catch (Exception e) {
            // Non-IO exceptions that reach this level return false without a database update.
            status = false;
        }

        return status;
    }

    private static boolean isInsideDir(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }
}
