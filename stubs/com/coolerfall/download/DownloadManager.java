// Stand-in for the coolerfall Android-HttpDownloadManager library: runs each request on a pool of
// worker threads with OkHttp, writes it to "<destination>.tmp", renames it on success, and reports
// to the request's DownloadCallback on the main thread. A cancelled request stops and reports
// nothing more.
package com.coolerfall.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Response;
import okhttp3.ResponseBody;

public final class DownloadManager {

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final OkHttpDownloader downloader;
    private final ThreadPoolExecutor executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<Integer, DownloadRequest> requests = new ConcurrentHashMap<>();

    private DownloadManager(Builder builder) {
        downloader = builder.downloader;
        // Waiting downloads start highest priority first, then in the order they were added.
        executor = new ThreadPoolExecutor(builder.threadPoolSize, builder.threadPoolSize, 30, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>());
        executor.allowCoreThreadTimeOut(true);
    }

    /** Queues the request and returns its download id. */
    public int add(DownloadRequest request) {
        int id = NEXT_ID.getAndIncrement();
        requests.put(id, request);
        executor.execute(new Task(id, request));
        return id;
    }

    public void cancel(int downloadId) {
        DownloadRequest request = requests.remove(downloadId);
        if (request != null) {
            request.canceled = true;
        }
    }

    public void cancelAll() {
        for (Integer id : requests.keySet()) {
            cancel(id);
        }
    }

    private final class Task implements Runnable, Comparable<Task> {
        final int id;
        final DownloadRequest request;

        Task(int id, DownloadRequest request) {
            this.id = id;
            this.request = request;
        }

        @Override
        public int compareTo(Task other) {
            int byPriority = other.request.priority.ordinal() - request.priority.ordinal();
            return byPriority != 0 ? byPriority : Integer.compare(id, other.id);
        }

        @Override
        public void run() {
            try {
                for (int attempt = 0; !request.canceled; attempt++) {
                    try {
                        transfer();
                        return;
                    } catch (IOException e) {
                        if (attempt >= request.retryTime) {
                            failure(-1, String.valueOf(e.getMessage()));
                            return;
                        }
                        deliver(new Runnable() {
                            @Override
                            public void run() {
                                request.downloadCallback.onRetry(id);
                            }
                        });
                        Thread.sleep(request.retryIntervalMillis);
                    }
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                requests.remove(id);
            }
        }

        private void transfer() throws IOException {
            File destination = new File(request.destinationFilePath);
            File tmp = new File(request.destinationFilePath + ".tmp");
            try (Response response = downloader.get(request.url)) {
                if (!response.isSuccessful()) {
                    failure(response.code(), response.message());
                    return;
                }
                ResponseBody body = response.body();
                final long total = body.contentLength();
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        request.downloadCallback.onStart(id, total);
                    }
                });
                tmp.getParentFile().mkdirs();
                long written = 0;
                long reported = -1;
                long lastReport = 0;
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        if (request.canceled) {
                            break;
                        }
                        out.write(buffer, 0, n);
                        written += n;
                        long now = System.nanoTime() / 1000000;
                        if (reported < 0 || now - lastReport >= request.progressIntervalMillis) {
                            progress(written, total);
                            reported = written;
                            lastReport = now;
                        }
                    }
                }
                if (request.canceled) {
                    tmp.delete();
                    return;
                }
                if (reported != written) {
                    progress(written, total);
                }
                destination.delete();
                if (!tmp.renameTo(destination)) {
                    throw new IOException("Cannot move " + tmp + " to " + destination);
                }
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        request.downloadCallback.onSuccess(id, request.destinationFilePath);
                    }
                });
            }
        }

        private void progress(final long written, final long total) {
            deliver(new Runnable() {
                @Override
                public void run() {
                    request.downloadCallback.onProgress(id, written, total);
                }
            });
        }

        private void failure(final int statusCode, final String message) {
            deliver(new Runnable() {
                @Override
                public void run() {
                    request.downloadCallback.onFailure(id, statusCode, message);
                }
            });
        }

        /** Runs the callback on the main thread unless the request has been cancelled by then. */
        private void deliver(final Runnable callback) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!request.canceled) {
                        callback.run();
                    }
                }
            });
        }
    }

    public static final class Builder {
        private OkHttpDownloader downloader;
        private int threadPoolSize = 3;

        /** The app's context; this stand-in needs none (the request names its file). */
        public Builder context(Context context) {
            return this;
        }

        public Builder downloader(OkHttpDownloader downloader) {
            this.downloader = downloader;
            return this;
        }

        public Builder threadPoolSize(int threadPoolSize) {
            this.threadPoolSize = threadPoolSize;
            return this;
        }

        public DownloadManager build() {
            return new DownloadManager(this);
        }
    }
}
