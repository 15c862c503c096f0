// Stand-in for the Fetch2 download library (com.tonyodev.fetch2): a working download replacement, only what UpdateVersion uses.
package com.tonyodev.fetch2;

import com.tonyodev.fetch2core.Extras;

/** A download of url into the file at path file; its id comes from both, as in Fetch. */
public class Request {

    final String url;
    final String file;
    private final int id;

    public Request(String url, String file) {
        this.url = url;
        this.file = file;
        this.id = url.hashCode() * 31 + file.hashCode();
    }

    public int getId() {
        return id;
    }

    /**
     * These setters ignore their argument, while Fetch keeps each value on the request.
     */
    public void setExtras(Extras extras) {
    }

    public void setPriority(Priority priority) {
    }

    public void setNetworkType(NetworkType networkType) {
    }
}
