// Stand-in for the Fetch2 download library (com.tonyodev.fetch2core): a working download replacement, only what UpdateVersion uses.
package com.tonyodev.fetch2core;

/** Why an observer is told about a download. */
public enum Reason {
    /**
     * Fetch defines more reasons, such as DOWNLOAD_PAUSED.
     */
    DOWNLOAD_QUEUED, DOWNLOAD_STARTED, DOWNLOAD_PROGRESS_CHANGED, DOWNLOAD_COMPLETED, DOWNLOAD_ERROR
}
