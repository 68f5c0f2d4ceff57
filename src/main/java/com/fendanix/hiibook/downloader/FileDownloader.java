/*
 * Keeps one record per download address in files and one Task per queued or running download in
 * tasks, both shared static state. A start goes through submit, which either holds the address
 * while the downloader is disabled or queues a Task on a pool of MAX_RUNNING threads. The Task
 * fetches the body with OkHttp, writes it to the file and moves the record through preparing,
 * prepared and downloading to completed, paused or error. Each change is posted to a main-thread
 * Handler for every registered listener whose configuration covers the address. A stop comes
 * through Task.cancel, from delete or release; failed attempts other than storage errors, HTTP
 * error statuses and unknown hosts are retried up to RETRY_TIMES more times.
 */
package com.fendanix.hiibook.downloader;

import android.os.Handler;
import android.os.Looper;

import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.downloader.listener.OnDeleteDownloadFileListener;
import com.fendanix.hiibook.downloader.listener.OnDetectBigUrlFileListener;
import com.fendanix.hiibook.downloader.listener.OnFileDownloadStatusListener;
import com.fendanix.hiibook.downloader.listener.OnFileDownloadStatusListener.FileDownloadStatusFailReason;
import com.fendanix.hiibook.downloader.listener.OnRetryableFileDownloadStatusListener;
import com.fendanix.hiibook.okhttp.OkHttpUtils;
import com.fendanix.hiibook.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads files over HTTP into the folder given for each, two at a time, and tells the
 * registered listeners each step on the main thread. Downloads are known by their address; the
 * records last as long as the process. A download that stops on a network error is tried again
 * up to twice.
 */
public class FileDownloader {

    private static final String TAG = "FileDownloader";
    /**
     * At most this many Tasks run at once; the rest wait in the pool's queue with status waiting.
     */
    private static final int MAX_RUNNING = 2;
    /**
     * Extra attempts after the first, so a download is tried at most three times.
     */
    private static final int RETRY_TIMES = 2;
    /**
     * Progress is reported at most once per this many milliseconds, plus once after the body is
     * read.
     */
    private static final long PROGRESS_INTERVAL_MILLIS = 500;

    /**
     * Every download known by address, kept after it completes or fails until delete removes it.
     */
    private static final Map<String, DownloadFileInfo> files = new ConcurrentHashMap<String, DownloadFileInfo>();
    /**
     * Only downloads that are queued or running; a Task removes itself when its run ends, so
     * containsKey means a download is in progress.
     */
    private static final Map<String, Task> tasks = new ConcurrentHashMap<String, Task>();
    /**
     * A copy-on-write list, so the notify loops can iterate while listeners register or unregister
     * from any thread.
     */
    private static final List<Registration> registrations = new CopyOnWriteArrayList<Registration>();
    /**
     * Addresses started while the downloader was disabled, in order.
     */
    private static final List<String> held = new ArrayList<String>();
    /**
     * Written only while holding the held lock, so submit and setEnabled see enabled and held
     * change together.
     */
    private static volatile boolean enabled = true;
    /**
     * Made lazily by executor() and set back to null by release.
     */
    private static ExecutorService executor;
    private static Handler mainHandler;

    /**
     * Without a configuration the listener hears about every address.
     */
    public static void registerDownloadStatusListener(OnFileDownloadStatusListener listener) {
        registerDownloadStatusListener(listener, null);
    }

    /**
     * With a configuration the listener hears only about its addresses. Registering a listener
     * again replaces its earlier configuration.
     */
    public static void registerDownloadStatusListener(OnFileDownloadStatusListener listener,
                                                      DownloadStatusConfiguration configuration) {
        // Removing first keeps a single registration per listener.
        unregisterDownloadStatusListener(listener);
        registrations.add(new Registration(listener, configuration));
    }

    public static void unregisterDownloadStatusListener(OnFileDownloadStatusListener listener) {
        // Removing while iterating is allowed because the copy-on-write iterator walks a snapshot;
        // listeners are matched by identity, not by equals.
        for (Registration registration : registrations) {
            if (registration.listener == listener) {
                registrations.remove(registration);
            }
        }
    }

    /**
     * The download of url, or null when there is none.
     */
    public static DownloadFileInfo getDownloadFile(String url) {
        // Null is answered here because ConcurrentHashMap rejects null keys.
        return url == null ? null : files.get(url);
    }

    /**
     * While disabled, downloads that are started wait; enabling starts them.
     */
    public static void setEnabled(boolean enable) {
        // The held addresses are taken under the lock but submitted after it is released; submit
        // takes the same lock and checks enabled again.
        List<String> toStart = new ArrayList<String>();
        synchronized (held) {
            enabled = enable;
            if (enable) {
                toStart.addAll(held);
                held.clear();
            }
        }
        for (String url : toStart) {
            // An address deleted while it was held has no record and is skipped.
            DownloadFileInfo info = files.get(url);
            if (info != null) {
                submit(info);
            }
        }
    }

    /**
     * Finds out whether url already has a download and, if not, the file's name and size from
     * the server.
     */
    public static void detect(final String url, final OnDetectBigUrlFileListener listener) {
        // An address that already has a record is reported as existing without asking the server.
        if (files.containsKey(url)) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onDetectUrlFileExist(url);
                }
            });
            return;
        }
        // HttpUrl.parse returns null for anything that is not an http or https address.
        final HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onDetectUrlFileFailed(url, new OnDetectBigUrlFileListener.DetectBigUrlFileFailReason(
                            url, "illegal url", FailReason.TYPE_URL_ILLEGAL));
                }
            });
            return;
        }
        // The request blocks, so it runs on the download pool and may wait behind running
        // downloads.
        executor().execute(new Runnable() {
            @Override
            public void run() {
                Response response = null;
                try {
                    // A full GET is sent, but only the status, headers and length are used; the
                    // body is never read, and finally closes the response.
                    response = OkHttpUtils.getInstance().getOkHttpClient()
                            .newCall(new Request.Builder().url(httpUrl).get().build()).execute();
                    if (!response.isSuccessful()) {
                        final String message = "HTTP " + response.code();
                        post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onDetectUrlFileFailed(url, new OnDetectBigUrlFileListener
                                        .DetectBigUrlFileFailReason(url, message, FailReason.TYPE_NETWORK_DENIED));
                            }
                        });
                        return;
                    }
                    final String fileName = fileNameOf(httpUrl, response.header("Content-Disposition"));
                    // OkHttp gives -1 when the server sent no length, and that -1 is passed on as
                    // the size.
                    final long fileSize = response.body().contentLength();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // The listener is offered Constant.FILE_ROOT_PATH as the folder to
                            // save into.
                            listener.onDetectNewDownloadFile(url, fileName, Constant.FILE_ROOT_PATH, fileSize);
                        }
                    });
                } catch (final IOException e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDetectUrlFileFailed(url, new OnDetectBigUrlFileListener
                                    .DetectBigUrlFileFailReason(url, e, typeOf(e)));
                        }
                    });
                } finally {
                    if (response != null) {
                        response.close();
                    }
                }
            }
        });
    }

    /**
     * Starts downloading url into saveDir/fileName, replacing an earlier download of url that is
     * not running.
     */
    public static void createAndStart(String url, String saveDir, String fileName) {
        // An illegal address is reported failed without creating a record, so notifyFailed gets a
        // null info.
        if (url == null || HttpUrl.parse(url) == null) {
            notifyFailed(url, null, new FileDownloadStatusFailReason(url, "illegal url", FailReason.TYPE_URL_ILLEGAL));
            return;
        }
        // A download already queued or running is left alone, with no callback.
        if (tasks.containsKey(url)) {
            return;
        }
        // A fresh record replaces any earlier one, so size and status start over at -1 and
        // unknown.
        DownloadFileInfo info = new DownloadFileInfo(url, saveDir, fileName);
        files.put(url, info);
        submit(info);
    }

    /**
     * Starts the download of url again. A completed one whose file is still there is reported
     * completed at once.
     */
    public static void start(String url) {
        DownloadFileInfo info = getDownloadFile(url);
        if (info == null) {
            notifyFailed(url, null, new FileDownloadStatusFailReason(url, "no download for this url",
                    FailReason.TYPE_URL_ILLEGAL));
            return;
        }
        if (tasks.containsKey(url)) {
            return;
        }
        // Example: a completed download whose file was removed gets status file-not-found, then
        // submit moves it to waiting and it is downloaded again from the start.
        if (info.getStatus() == DownloadFileInfo.STATUS_COMPLETED) {
            if (new File(info.getFilePath()).exists()) {
                notifyCompleted(info);
                return;
            }
            info.setStatus(DownloadFileInfo.STATUS_FILE_NOT_EXIST);
        }
        submit(info);
    }

    /**
     * Stops and forgets the download of url, and removes its file when deleteDownloadedFile is
     * set.
     */
    public static void delete(final String url, boolean deleteDownloadedFile,
                              final OnDeleteDownloadFileListener listener) {
        final DownloadFileInfo info = getDownloadFile(url);
        if (info == null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onDeleteFailed(null, new OnDeleteDownloadFileListener.DeleteDownloadFileFailReason(
                            url, "no download for this url", FailReason.TYPE_URL_ILLEGAL));
                }
            });
            return;
        }
        // All callbacks go through the same main-thread handler in posting order, so
        // onDeletePrepared arrives before the success or failure.
        post(new Runnable() {
            @Override
            public void run() {
                listener.onDeletePrepared(info);
            }
        });
        Task task = tasks.remove(url);
        if (task != null) {
            // deleted is set before cancelling so the stopped Task reports no pause for a download
            // that is gone.
            task.deleted = true;
            task.cancel();
        }
        synchronized (held) {
            // Dropping the address from held keeps a later setEnabled(true) from starting it
            // again.
            held.remove(url);
        }
        // The record goes before the file is touched, so a failed file delete still leaves the
        // download forgotten.
        files.remove(url);
        info.setStatus(DownloadFileInfo.STATUS_UNKNOWN);
        File file = new File(info.getFilePath());
        // With deleteDownloadedFile false, or no file on disk, the delete is reported successful.
        if (deleteDownloadedFile && file.exists() && !file.delete()) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onDeleteFailed(info, new OnDeleteDownloadFileListener.DeleteDownloadFileFailReason(
                            url, "could not delete " + info.getFilePath(), FailReason.TYPE_STORAGE_SPACE_IS_FULL));
                }
            });
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onDeleteSuccess(info);
            }
        });
    }

    /**
     * Stops every running download (they are reported paused and can be started again) and ends
     * the download threads.
     */
    public static void release() {
        // Every Task in the map is cancelled, queued ones included; each reports paused when it
        // runs or wakes, while held and the records are kept.
        for (Task task : tasks.values()) {
            task.cancel();
        }
        synchronized (FileDownloader.class) {
            if (executor != null) {
                // shutdown still runs the queued Tasks, which stop at once because they are
                // cancelled; the next executor() call builds a new pool.
                executor.shutdown();
                executor = null;
            }
        }
    }

    private static void submit(final DownloadFileInfo info) {
        synchronized (held) {
            if (!enabled) {
                // The contains check keeps an address from being held twice, so enabling starts it
                // once.
                if (!held.contains(info.getUrl())) {
                    held.add(info.getUrl());
                }
                info.setStatus(DownloadFileInfo.STATUS_WAITING);
                notifyWaiting(info);
                return;
            }
        }
        Task task = new Task(info);
        // The Task is recorded before it is queued, so a cancel from delete or release reaches it
        // before a thread picks it up.
        tasks.put(info.getUrl(), task);
        info.setStatus(DownloadFileInfo.STATUS_WAITING);
        notifyWaiting(info);
        executor().execute(task);
    }

    /**
     * Synchronized so two threads asking at once share one pool.
     */
    private static synchronized ExecutorService executor() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(MAX_RUNNING);
        }
        return executor;
    }

    /**
     * Content-Disposition's filename, else the address's last path segment, else "download".
     */
    private static String fileNameOf(HttpUrl url, String contentDisposition) {
        // Example: attachment; filename="report.pdf"; size=1 gives report.pdf, since the text
        // after filename= is cut at the first semicolon and stripped of quotes. The search runs on
        // a lower-cased copy, but the name comes from the original and keeps its case.
        if (contentDisposition != null) {
            int index = contentDisposition.toLowerCase().indexOf("filename=");
            if (index >= 0) {
                String name = contentDisposition.substring(index + "filename=".length()).trim();
                int end = name.indexOf(';');
                if (end >= 0) {
                    name = name.substring(0, end).trim();
                }
                name = name.replace("\"", "");
                if (name.length() > 0) {
                    // File.getName keeps only the last path part, so a name such as a/b/report.pdf
                    // is saved as report.pdf inside the chosen folder.
                    return new File(name).getName();
                }
            }
        }
        List<String> segments = url.pathSegments();
        String last = segments.isEmpty() ? "" : segments.get(segments.size() - 1);
        return last.length() > 0 ? last : "download";
    }

    private static String typeOf(IOException e) {
        // The two private exception types are raised by this class to mark storage and HTTP status
        // failures, and they map directly to their types.
        if (e instanceof StorageException) {
            return FailReason.TYPE_STORAGE_SPACE_IS_FULL;
        }
        if (e instanceof SocketTimeoutException) {
            return FailReason.TYPE_NETWORK_TIMEOUT;
        }
        // A refused connection, an unknown host and an HTTP error status are all reported as
        // network denied.
        if (e instanceof UnknownHostException || e instanceof ConnectException || e instanceof HttpStatusException) {
            return FailReason.TYPE_NETWORK_DENIED;
        }
        return FailReason.TYPE_UNKNOWN;
    }

    private static void notifyWaiting(final DownloadFileInfo info) {
        each(info, new Event() {
            @Override
            public void tell(OnFileDownloadStatusListener listener) {
                listener.onFileDownloadStatusWaiting(info);
            }
        });
    }

    private static void notifyPreparing(final DownloadFileInfo info) {
        each(info, new Event() {
            @Override
            public void tell(OnFileDownloadStatusListener listener) {
                listener.onFileDownloadStatusPreparing(info);
            }
        });
    }

    private static void notifyPrepared(final DownloadFileInfo info) {
        each(info, new Event() {
            @Override
            public void tell(OnFileDownloadStatusListener listener) {
                listener.onFileDownloadStatusPrepared(info);
            }
        });
    }

    private static void notifyDownloading(final DownloadFileInfo info, final float speed, final long remainingTime) {
        each(info, new Event() {
            @Override
            public void tell(OnFileDownloadStatusListener listener) {
                listener.onFileDownloadStatusDownloading(info, speed, remainingTime);
            }
        });
    }

    /**
     * Only listeners implementing the retryable subinterface hear about retries; others next see
     * the preparing step of the new attempt.
     */
    private static void notifyRetrying(final DownloadFileInfo info, final int retryTimes) {
        each(info, new Event() {
            @Override
            public void tell(OnFileDownloadStatusListener listener) {
                if (listener instanceof OnRetryableFileDownloadStatusListener) {
                    ((OnRetryableFileDownloadStatusListener) listener).onFileDownloadStatusRetrying(info, retryTimes);
                }
            }
        });
    }

    private static void notifyPaused(final DownloadFileInfo info) {
        each(info, new Event() {
            @Override
            public void tell(OnFileDownloadStatusListener listener) {
                listener.onFileDownloadStatusPaused(info);
            }
        });
    }

    private static void notifyCompleted(final DownloadFileInfo info) {
        each(info, new Event() {
            @Override
            public void tell(OnFileDownloadStatusListener listener) {
                listener.onFileDownloadStatusCompleted(info);
            }
        });
    }

    /**
     * Takes the address apart from info because info is null when no record exists, as for an
     * illegal address.
     */
    private static void notifyFailed(final String url, final DownloadFileInfo info,
                                     final FileDownloadStatusFailReason reason) {
        Log.warn(TAG, "download failed: " + url, reason);
        for (final Registration registration : registrations) {
            if (registration.listensTo(url)) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        registration.listener.onFileDownloadStatusFailed(url, info, reason);
                    }
                });
            }
        }
    }

    /**
     * Tells event, on the main thread, to every listener that listens to info's address.
     */
    private static void each(DownloadFileInfo info, final Event event) {
        // Registrations are read on the calling thread, so a listener registered after this loop
        // misses the event, while one unregistered after it still receives it.
        for (final Registration registration : registrations) {
            if (registration.listensTo(info.getUrl())) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        event.tell(registration.listener);
                    }
                });
            }
        }
    }

    /**
     * Synchronized so the Handler is made once; callbacks then run on the main thread in the order
     * they were posted, whichever thread posts them.
     */
    private static synchronized void post(Runnable runnable) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }

    private interface Event {
        void tell(OnFileDownloadStatusListener listener);
    }

    private static class Registration {
        final OnFileDownloadStatusListener listener;
        final DownloadStatusConfiguration configuration;

        Registration(OnFileDownloadStatusListener listener, DownloadStatusConfiguration configuration) {
            this.listener = listener;
            this.configuration = configuration;
        }

        boolean listensTo(String url) {
            // No configuration means the listener hears about every address.
            return configuration == null || configuration.listensTo(url);
        }
    }

    /**
     * The file could not be written.
     */
    private static class StorageException extends IOException {
        /**
         * Keeps the cause's message so the fail reason shows it.
         */
        StorageException(IOException cause) {
            super(cause.getMessage(), cause);
        }
    }

    /**
     * The server answered with an error status.
     */
    private static class HttpStatusException extends IOException {
        HttpStatusException(int code) {
            super("HTTP " + code);
        }
    }

    /**
     * One download with its retries, run on a pool thread; cancel may come from any thread, hence
     * the volatile fields.
     */
    private static class Task implements Runnable {
        final DownloadFileInfo info;
        volatile boolean cancelled;
        volatile boolean deleted;
        volatile Call call;

        Task(DownloadFileInfo info) {
            this.info = info;
        }

        void cancel() {
            cancelled = true;
            // Read into a local once, since download() can replace call on another thread between
            // the check and the cancel.
            Call current = call;
            if (current != null) {
                // Cancelling the OkHttp call makes a blocked execute or read throw an IOException,
                // which run turns into a stop.
                current.cancel();
            }
        }

        @Override
        public void run() {
            try {
                // Example: timeouts on attempts 0 and 1 report retrying 1 and 2; a third timeout,
                // at attempt 2, is not below RETRY_TIMES and ends as error.
                for (int attempt = 0; ; attempt++) {
                    // Checked before each attempt, so a Task cancelled while queued or between
                    // retries stops without sending a request.
                    if (cancelled) {
                        stopped();
                        return;
                    }
                    info.setStatus(DownloadFileInfo.STATUS_PREPARING);
                    notifyPreparing(info);
                    try {
                        download();
                        info.setStatus(DownloadFileInfo.STATUS_COMPLETED);
                        notifyCompleted(info);
                        return;
                    } catch (IOException e) {
                        // An exception caused by cancel counts as a stop, not a failure, whatever
                        // its type.
                        if (cancelled) {
                            stopped();
                            return;
                        }
                        // Storage errors, HTTP error statuses and unknown hosts would fail the
                        // same way again, so they are not retried.
                        boolean retryable = !(e instanceof StorageException) && !(e instanceof HttpStatusException)
                                && !(e instanceof UnknownHostException);
                        if (retryable && attempt < RETRY_TIMES) {
                            info.setStatus(DownloadFileInfo.STATUS_RETRYING);
                            notifyRetrying(info, attempt + 1);
                            continue;
                        }
                        info.setStatus(DownloadFileInfo.STATUS_ERROR);
                        notifyFailed(info.getUrl(), info, new FileDownloadStatusFailReason(info.getUrl(), e, typeOf(e)));
                        return;
                    }
                }
            } finally {
                // The two-argument remove deletes only this Task, so a newer Task for the same
                // address, started after a delete, keeps its entry.
                tasks.remove(info.getUrl(), this);
            }
        }

        private void stopped() {
            // A deleted download stays unknown and reports nothing; otherwise it is paused and can
            // be started again.
            if (!deleted) {
                info.setStatus(DownloadFileInfo.STATUS_PAUSED);
                notifyPaused(info);
            }
        }

        private void download() throws IOException {
            // call is stored before execute so cancel can reach the request while it is in flight.
            call = OkHttpUtils.getInstance().getOkHttpClient()
                    .newCall(new Request.Builder().url(info.getUrl()).get().build());
            Response response = call.execute();
            try {
                if (!response.isSuccessful()) {
                    // Thrown inside the try so the response is still closed.
                    throw new HttpStatusException(response.code());
                }
                long size = response.body().contentLength();
                info.setFileSize(size);
                // Each attempt starts from zero, and the file is opened without append, so it is
                // rewritten from the beginning.
                info.setDownloadedSize(0);
                info.setStatus(DownloadFileInfo.STATUS_PREPARED);
                notifyPrepared(info);

                File file = new File(info.getFilePath());
                OutputStream out;
                try {
                    File dir = file.getParentFile();
                    // A failure to create the folder or open the file becomes StorageException,
                    // which stops retries and is typed as storage.
                    if (dir != null && !dir.exists() && !dir.mkdirs()) {
                        throw new IOException("could not create " + dir);
                    }
                    out = new FileOutputStream(file);
                } catch (IOException e) {
                    throw new StorageException(e);
                }
                // Read errors stay plain IOExceptions, so a connection dropped mid-body is
                // retried; write errors are wrapped as StorageException below.
                InputStream in = response.body().byteStream();
                try {
                    info.setStatus(DownloadFileInfo.STATUS_DOWNLOADING);
                    byte[] buffer = new byte[8192];
                    long downloaded = 0;
                    long lastTime = System.currentTimeMillis();
                    long lastDownloaded = 0;
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        try {
                            out.write(buffer, 0, read);
                        } catch (IOException e) {
                            throw new StorageException(e);
                        }
                        downloaded += read;
                        info.setDownloadedSize(downloaded);
                        long now = System.currentTimeMillis();
                        // Throttles progress callbacks; bytes and time are measured since the last
                        // report, not since the start.
                        if (now - lastTime >= PROGRESS_INTERVAL_MILLIS) {
                            reportProgress(downloaded - lastDownloaded, now - lastTime, size, downloaded);
                            lastTime = now;
                            lastDownloaded = downloaded;
                        }
                    }
                    // With no length from the server the size becomes the count received, so the
                    // final report shows zero seconds remaining.
                    if (size < 0) {
                        info.setFileSize(downloaded);
                    }
                    long now = System.currentTimeMillis();
                    // Runs once the body has been read, even for a file read within one interval;
                    // at least 1 ms keeps the rate defined.
                    reportProgress(downloaded - lastDownloaded, Math.max(now - lastTime, 1), info.getFileSize(), downloaded);
                } finally {
                    try {
                        out.close();
                    } catch (IOException e) {
                        Log.warn(TAG, "close " + file, e);
                    }
                }
            } finally {
                response.close();
            }
        }

        private void reportProgress(long bytes, long millis, long size, long downloaded) {
            // Example: 262144 bytes in 500 ms is 524288 bytes per second, reported as 512 KB/s;
            // with 10485760 bytes in total and 262144 done, remaining is 10223616 / 524288 = 19.5,
            // truncated to 19 seconds.
            float bytesPerSecond = millis <= 0 ? 0 : bytes * 1000f / millis;
            // -1 means unknown: no total size, or no bytes arrived in the interval.
            long remaining = size > 0 && bytesPerSecond > 0 ? (long) ((size - downloaded) / bytesPerSecond) : -1;
            notifyDownloading(info, bytesPerSecond / 1024f, remaining);
        }
    }
}
