// Stand-in for the Fetch2 download library (com.tonyodev.fetch2): a working download replacement, only what UpdateVersion uses.
package com.tonyodev.fetch2;

import android.content.Context;

public class FetchConfiguration {

    final int downloadConcurrentLimit;

    private FetchConfiguration(int downloadConcurrentLimit) {
        this.downloadConcurrentLimit = downloadConcurrentLimit;
    }

    public static class Builder {

        private int downloadConcurrentLimit = 1;

        /**
         * The context is ignored here; Fetch2 uses it for its download database.
         */
        public Builder(Context context) {
        }

        public Builder setDownloadConcurrentLimit(int limit) {
            this.downloadConcurrentLimit = Math.max(1, limit);
            return this;
        }

        public FetchConfiguration build() {
            return new FetchConfiguration(downloadConcurrentLimit);
        }
    }
}
