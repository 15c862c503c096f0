// Stand-in for the Fetch2 download library (com.tonyodev.fetch2): a working download replacement, only what UpdateVersion uses.
package com.tonyodev.fetch2;

public interface Download {

    int getId();

    /** Percent done (0..100), or -1 while the size is unknown. */
    int getProgress();
}
