// Stand-in for the Fetch2 download library (com.tonyodev.fetch2): a working download replacement, only what UpdateVersion uses.
package com.tonyodev.fetch2;

public enum Error {
    UNKNOWN, REQUEST_NOT_SUCCESSFUL, REQUEST_WITH_ID_ALREADY_EXIST
}
