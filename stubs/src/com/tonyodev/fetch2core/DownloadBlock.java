// Stand-in for the Fetch2 download library (com.tonyodev.fetch2core): a working download replacement, only what UpdateVersion uses.
package com.tonyodev.fetch2core;

/** A part of a download; the replacement downloads in one piece and reports no blocks. */
public interface DownloadBlock {
}
