// Stand-in for the Fetch2 download library (com.tonyodev.fetch2): a working download replacement, only what UpdateVersion uses.
package com.tonyodev.fetch2;

import android.os.Handler;
import android.os.Looper;

import com.tonyodev.fetch2core.DownloadBlock;
import com.tonyodev.fetch2core.FetchObserver;
import com.tonyodev.fetch2core.Func;
import com.tonyodev.fetch2core.Reason;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** HTTP GET of each request into its file on a worker thread; every callback runs on the main thread. */
final class FetchImpl implements Fetch {

    private final ExecutorService workers;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<FetchListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<Integer, Set<FetchObserver<Download>>> observers = new ConcurrentHashMap<>();
    private final Set<Integer> running = Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>());
    private volatile boolean closed;

    FetchImpl(FetchConfiguration configuration) {
        workers = Executors.newFixedThreadPool(configuration.downloadConcurrentLimit);
    }

    /**
     * Nothing is stored here: Fetch2 keeps downloads in a database across restarts, while this
     * stub forgets a request once its worker ends, so the same id can be queued again.
     */
    @Override
    public Fetch enqueue(final Request request, final Func<Request> func, final Func<Error> func2) {
        if (closed) {
            throw new IllegalStateException("Fetch is closed");
        }
        if (!running.add(request.getId())) {
            post(new Runnable() {
                public void run() {
                    if (func2 != null) func2.call(Error.REQUEST_WITH_ID_ALREADY_EXIST);
                }
            });
            return this;
        }
        final Item item = new Item(request);
        post(new Runnable() {
            public void run() {
                if (func != null) func.call(request);
                for (FetchListener l : listeners) {
                    l.onAdded(item);
                    l.onQueued(item, false);
                }
                tell(item, Reason.DOWNLOAD_QUEUED);
            }
        });
        workers.execute(new Runnable() {
            public void run() {
                download(item);
            }
        });
        return this;
    }

    /**
     * One plain GET that always reads from the start; Fetch2 can also resume a partial file.
     */
    private void download(final Item item) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(item.request.url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() / 100 != 2) {
                failed(item, Error.REQUEST_NOT_SUCCESSFUL, new IOException("HTTP " + connection.getResponseCode()));
                return;
            }
            item.total = connection.getContentLength();
            post(new Runnable() {
                public void run() {
                    for (FetchListener l : listeners) l.onStarted(item, Collections.<DownloadBlock>emptyList(), 1);
                    tell(item, Reason.DOWNLOAD_STARTED);
                }
            });
            File file = new File(item.request.file);
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            long start = System.currentTimeMillis();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (closed) return;
                    out.write(buffer, 0, n);
                    item.downloaded += n;
                    long elapsed = Math.max(1, System.currentTimeMillis() - start);
                    final long perSecond = item.downloaded * 1000 / elapsed;
                    final long eta = item.total > 0 && perSecond > 0 ? (item.total - item.downloaded) * 1000 / perSecond : -1;
                    post(new Runnable() {
                        public void run() {
                            for (FetchListener l : listeners) l.onProgress(item, eta, perSecond);
                            tell(item, Reason.DOWNLOAD_PROGRESS_CHANGED);
                        }
                    });
                }
            }
            if (item.total < 0) item.total = item.downloaded;
            post(new Runnable() {
                public void run() {
                    for (FetchListener l : listeners) l.onCompleted(item);
                    tell(item, Reason.DOWNLOAD_COMPLETED);
                }
            });
        } catch (IOException | RuntimeException e) {
            failed(item, Error.UNKNOWN, e);
        } finally {
            running.remove(item.request.getId());
            if (connection != null) connection.disconnect();
        }
    }

    private void failed(final Item item, final Error error, final Throwable throwable) {
        post(new Runnable() {
            public void run() {
                for (FetchListener l : listeners) l.onError(item, error, throwable);
                tell(item, Reason.DOWNLOAD_ERROR);
            }
        });
    }

    private void tell(Item item, Reason reason) {
        Set<FetchObserver<Download>> set = observers.get(item.getId());
        if (set != null) {
            for (FetchObserver<Download> o : set) o.onChanged(item, reason);
        }
    }

    private void post(final Runnable runnable) {
        main.post(new Runnable() {
            public void run() {
                if (!closed) runnable.run();
            }
        });
    }

    @Override
    public Fetch attachFetchObserversForDownload(int downloadId, FetchObserver<Download>... fetchObservers) {
        Set<FetchObserver<Download>> set = observers.get(downloadId);
        if (set == null) {
            set = new CopyOnWriteArraySet<>();
            observers.put(downloadId, set);
        }
        Collections.addAll(set, fetchObservers);
        return this;
    }

    @Override
    public Fetch removeFetchObserversForDownload(int downloadId, FetchObserver<Download>... fetchObservers) {
        Set<FetchObserver<Download>> set = observers.get(downloadId);
        if (set != null) {
            for (FetchObserver<Download> o : fetchObservers) set.remove(o);
        }
        return this;
    }

    @Override
    public Fetch addListener(FetchListener listener) {
        listeners.add(listener);
        return this;
    }

    @Override
    public Fetch removeListener(FetchListener listener) {
        listeners.remove(listener);
        return this;
    }

    /**
     * Here only enqueue checks the flag, throwing IllegalStateException; Fetch2 rejects calls on a
     * closed instance with its own FetchException.
     */
    @Override
    public void close() {
        closed = true;
        workers.shutdown();
    }

    private static final class Item implements Download {

        final Request request;
        volatile long total = -1;
        volatile long downloaded;

        Item(Request request) {
            this.request = request;
        }

        @Override
        public int getId() {
            return request.getId();
        }

        @Override
        public int getProgress() {
            return total > 0 ? (int) (downloaded * 100 / total) : -1;
        }
    }
}
