/*
 * Tells whether a file exists, is a regular file and is below a size limit.
 */
package com.sollaro.osmessenger.Utilities;

import java.io.File;

public class FileSizeHelper {
    // maxFile is in bytes
    public boolean fileSizeChecker(File myFile, long maxFile) {

        boolean checksize = false;

        if (myFile.exists() && myFile.isFile()) {
            long fileSize = myFile.length();
            // The comparison is strict, so a file exactly at the limit fails.
            if (fileSize < maxFile) {

                checksize = true;
            }
        }

        return checksize;
    }
}
