// Stand-in for the Fetch2 download library (com.tonyodev.fetch2): a working download replacement, only what UpdateVersion uses.
package com.tonyodev.fetch2;

import com.tonyodev.fetch2core.FetchObserver;
import com.tonyodev.fetch2core.Func;

public interface Fetch {

    /** Queues the download; func is told once it is queued, func2 if it cannot be. */
    Fetch enqueue(Request request, Func<Request> func, Func<Error> func2);

    Fetch attachFetchObserversForDownload(int downloadId, FetchObserver<Download>... fetchObservers);

    Fetch removeFetchObserversForDownload(int downloadId, FetchObserver<Download>... fetchObservers);

    Fetch addListener(FetchListener listener);

    Fetch removeListener(FetchListener listener);

    /** Stops the downloads that are running; nothing is reported afterwards. */
    void close();

    final class Impl {

        private Impl() {
        }

        public static Fetch getInstance(FetchConfiguration fetchConfiguration) {
            return new FetchImpl(fetchConfiguration);
        }
    }
}
