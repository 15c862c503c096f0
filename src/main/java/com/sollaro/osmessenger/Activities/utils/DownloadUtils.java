/*
 * Downloads a file from a URL into an app-private external cache folder on an AsyncTask. It skips
 * the transfer when a file of the same name already matches the server's reported length. download
 * works out the folder and file name and starts the task. doInBackground does the whole HTTP GET
 * and write, and the task's other callbacks add nothing to it. The folder path reaches the task
 * through an outer field.
 */
package com.sollaro.osmessenger.Activities.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.sollaro.osmessenger.Utilities.ExternalStorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadUtils {
    private static final String TAG = "Download Utils";
    /**
     * Set from the given context on each download call and read later by the background task.
     */
    private File mediaDir;
    private Context context;

    public DownloadUtils() {
    }

    public void download(Context context, String data){
        this.context = context;

        mediaDir = new File(ExternalStorageUtil.getPrivateCacheExternalStorageBaseDir(this.context) + "/OSmessenger/Media/");
        Log.e("URL", data);
        String fileName = data.substring(data.lastIndexOf('/'), data.length());
        Log.e(TAG, fileName);
        // mediaDir must be set before execute, because the background task reads it off the main
        // thread.
        new DownloadingTasker().execute(data, fileName);
    }

    /**
     * Params are the URL, then the file name; doInBackground returns null on every path, so
     * onPostExecute always gets null.
     */
    private class DownloadingTasker extends AsyncTask<String, Integer, String> {
        /**
         * Assigned only after a 200 answer, so the catch block's delete runs only once it is set.
         */
        File outputFile = null;

        public DownloadingTasker() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            FileOutputStream output = null;
            HttpURLConnection connection = null;
            try {
                // sUrl[0] is the URL and sUrl[1] the file name, in the order download passes them.
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.connect();

                // an unexpected HTTP status is logged and nothing is written
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Log.e(TAG,"Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage());
                    return null;
                }

                // Created only after a 200 answer, so a failed request does not create the folder.
                if(!mediaDir.exists()){
                    mediaDir.mkdirs();
                    Log.e(TAG, "Directory Created.");
                }

                outputFile = new File(mediaDir, sUrl[1]);

                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                long total = 0;
                // Read again as a long for the size check; it is -1 when the server does not
                // report a length.
                long filesize =  connection.getContentLength();
                long currentfilesize = outputFile.length();
                Log.e("filesize", sUrl[1] + " " + filesize +" " +currentfilesize);

                //cek file downloaded ada atau tidak
                if(currentfilesize == filesize) {
                    Log.e("hasil", "sama besarnya");
                } else {

                    int count;

                    // Reaching here with 0 means a non-empty file exists but the server reports 0
                    // bytes; that file is left as it is.
                    if (filesize != 0) {

                        Log.e(TAG, "File Created " + outputFile);
                        outputFile.createNewFile();
                        input = connection.getInputStream();

                        output = new FileOutputStream(outputFile);

                        byte[] buffer = new byte[1024];

                        // Copies in 1024-byte chunks until the stream ends; FileOutputStream
                        // without append truncates, so an older partial file is overwritten from
                        // the start.
                        while ((count = input.read(buffer)) != -1) {

                            total += count;

                            if (fileLength > 0) { // only if total length is known
                                long progress = total * 100 / fileLength;
                            }

                            output.write(buffer, 0, count);
                        }

                        output.flush();
                        output.close();
                    } else {
                        Log.e("hasil", "file 0");
                    }
                }



            } catch (Exception e) {
                e.printStackTrace();
                // A copy cut short is not kept as the cached file.
                if (output != null) outputFile.delete();
            } finally {
                try {
                    // After a full copy output is already closed; flushing and closing a
                    // FileOutputStream again does nothing.
                    if (output != null) {
                        output.flush();
                        output.close();
                    }
                    if (input != null)
                        input.close();
                }  catch (IOException s){
                    Log.e("error", s.getLocalizedMessage());
                } catch(NullPointerException ex){
                    Log.e("error", ex.getLocalizedMessage());
                }

                // Runs even when closing the streams fails, because those errors are caught just
                // above.
                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }
    }
}
