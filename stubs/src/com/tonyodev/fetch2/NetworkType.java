// Stand-in for the Fetch2 download library (com.tonyodev.fetch2): a working download replacement, only what UpdateVersion uses.
package com.tonyodev.fetch2;

public enum NetworkType {
    /**
     * Fetch also has GLOBAL_OFF, WIFI_ONLY and UNMETERED.
     */
    ALL
}
