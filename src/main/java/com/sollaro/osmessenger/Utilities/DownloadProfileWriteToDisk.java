/*
 * Streams an OkHttp response body into a file under the app's external cache in
 * "OSmessenger/Media/". It returns true when the copy succeeds, and also when nothing needs
 * writing. The file name is resolved against that folder and refused if it points outside it. An
 * existing file whose length equals the body's content length is kept without rewriting.
 * Exceptions at any stage are caught and turned into a false result.
 */
package com.sollaro.osmessenger.Utilities;

import android.content.Context;
import android.util.Log;

import com.sollaro.osmessenger.LocalDB.LocalDBHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

public class DownloadProfileWriteToDisk {

    Context context;
    /**
     * Reassigned to the media folder path on each write call.
     */
    String pathName;
    LocalDBHandler db;

    public DownloadProfileWriteToDisk(Context context) {

        this.context = context;

        this.db = new LocalDBHandler(context);
    }

    public boolean writeResponseBodyToDisk(ResponseBody body, String path) {
        boolean status = false;

        try {

            pathName = ExternalStorageUtil.getPrivateCacheExternalStorageBaseDir(context).toString()
                                + "/OSmessenger/Media/";
                        File mediaStorageDir = new File(pathName);
                        mediaStorageDir.mkdirs();
                        if (!mediaStorageDir.exists()) {
                            mediaStorageDir.mkdirs();
                        }


            File targetFile = new File(mediaStorageDir, path);
            // Canonical paths resolve "..", so a name such as "../x.jpg" that lands outside the
            // media folder returns false before any stream is opened.
            if (!isInsideDir(mediaStorageDir, targetFile)) {
                return false;
            }

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] fileReader = new byte[4096];


                long filesize = body.contentLength();
                // File.length() gives 0 for a missing file, so a missing file with an empty body
                // returns true at the first check.
                long currentsize = targetFile.length();
                 Log.e("filesize",path+" "+filesize+" "+currentsize);
                 // already downloaded with the same size
                 if(currentsize==filesize)
                 {
                     Log.e("hasil","sama besarnya");
                      return true;
                 }

                // empty body, nothing to write
                if(filesize==0)
                {
                    Log.e("hasil","file 0");
                   return true;
                }

                inputStream = body.byteStream();
                // FileOutputStream truncates an existing file, so a size mismatch replaces the old
                // contents.
                outputStream = new FileOutputStream(targetFile);

                // Copies in 4096-byte chunks until read returns -1 at end of stream.
                while (true) {
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);
                }

                outputStream.flush();
                status = true;
            } catch (IOException e) {

                status = false;
            } catch (Exception e) {

                status = false;
            } finally {
                // Also on the early returns above, which never opened the stream.
                body.close();
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (Exception e) {
            status = false;
        }

        return status;
    }

    private static boolean isInsideDir(File baseDir, File file) throws IOException {
        // The trailing separator stops a sibling such as ".../MediaOld/f" from matching
        // ".../Media", and rejects a name that resolves to the folder itself.
        String basePath = baseDir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }
}
