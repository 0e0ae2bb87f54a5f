/*
 * One repository per application context queues downloads on a two-thread pool. download puts the
 * action in the running list. The worker then opens the action's address with the token, writes
 * the file through save and posts progress. Finally it posts the end to the main thread, where the
 * action leaves the running list, a success is appended to the history kept by LocalStore, and
 * every listener hears the result. All listener calls go through one main-thread Handler, so a
 * download's progress reports arrive before its end.
 */
package com.alderen.alpha1s.business;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alderen.alpha1s.data.model.ActionInfo;
import com.alderen.alpha1s.data.model.ActionRecordInfo;
import com.alderen.alpha1s.data.storage.LocalStore;
import com.alderen.alpha1s.net.http.download.DownloadEvents.DownloadResult;
import com.alderen.alpha1s.net.http.request.RequestClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads action files from the web service to the phone: the downloads still running, their
 * progress to every screen that listens, and a download-history record for each one that arrives.
 */
public class ActionRepository {

    /** Hears every download's progress (0 to 100) and end, on the main thread. */
    public interface DownloadListener {
        void onReportProgress(ActionInfo info, double progress);

        void onDownLoadFileFinish(ActionInfo info, DownloadResult result);
    }

    private static ActionRepository instance;
    private final Context context;
    private final List<ActionInfo> actions = new ArrayList<>();
    /**
     * Listeners are held weakly: one that nothing else references can vanish without
     * removeListener, and it then hears nothing more.
     */
    private final Set<DownloadListener> listeners = Collections.newSetFromMap(new WeakHashMap<DownloadListener, Boolean>());
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * At most two downloads run at once; further ones wait in the pool's queue, though they
     * already count as downloading.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);

    private ActionRepository(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ActionRepository getInstance(Context context) {
        // A call with a different application context replaces the instance, so the old running
        // list and listeners are no longer reached through getInstance.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new ActionRepository(context);
        }
        return instance;
    }

    /** The actions whose download still runs. */
    public List<ActionInfo> getActions() {
        // The live list, not a copy; an action leaves it on the main thread when its download
        // ends.
        return actions;
    }

    /** The download history, oldest first. */
    public List<ActionRecordInfo> getHistory() {
        return LocalStore.readList(context, LocalStore.DOWNLOAD_HISTORY, ActionRecordInfo.class);
    }

    public void addListener(DownloadListener listener) {
        listeners.add(listener);
    }

    public void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    public boolean isDownloading(long actionId) {
        for (ActionInfo action : actions) {
            if (action.actionId == actionId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts downloading the action's file; false when it already downloads. When the service
     * wants a signed-in user, onLoginNeeded runs and the download ends unfinished.
     */
    public boolean download(final ActionInfo info, final String token, final Runnable onLoginNeeded) {
        // Duplicates are judged by actionId, so two ActionInfo objects for one action share a
        // single download.
        if (isDownloading(info.actionId)) {
            return false;
        }
        actions.add(info);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Any answer other than 200 or 401 also ends as failure.
                DownloadResult result = DownloadResult.failure;
                try {
                    HttpURLConnection connection = RequestClient.open(info.actionPath, token);
                    int code = connection.getResponseCode();
                    if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        // A 401 runs onLoginNeeded on the main thread; the result stays failure,
                        // so listeners still hear a failed end.
                        handler.post(onLoginNeeded);
                    } else if (code == HttpURLConnection.HTTP_OK) {
                        save(info, connection);
                        result = DownloadResult.success;
                    }
                } catch (IOException e) {
                    result = DownloadResult.failure;
                }
                final DownloadResult end = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs after every progress post of this download, since those went
                        // through the same Handler first.
                        actions.remove(info);
                        if (end == DownloadResult.success) {
                            // Read, append and write on the main thread; the new record goes last,
                            // keeping the history oldest first.
                            List<ActionRecordInfo> history = getHistory();
                            ActionRecordInfo record = new ActionRecordInfo();
                            record.action = info;
                            record.isDownLoadSuccess = true;
                            record.recordTime = System.currentTimeMillis();
                            history.add(record);
                            LocalStore.writeList(context, LocalStore.DOWNLOAD_HISTORY, history);
                        }
                        // Iterates a copy so a listener may remove itself while being told.
                        for (DownloadListener listener : new ArrayList<>(listeners)) {
                            listener.onDownLoadFileFinish(info, end);
                        }
                    }
                });
            }
        });
        return true;
    }

    /** Writes the file, telling the listeners each whole percent. */
    private void save(final ActionInfo info, HttpURLConnection connection) throws IOException {
        File file = LocalStore.actionFile(context, info.hts_file_name);
        file.getParentFile().mkdirs();
        // getContentLength gives -1 when the length is unknown; clamping total to 1 then makes the
        // first bytes report 100.
        long total = Math.max(1, connection.getContentLength());
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[1024];
            long done = 0;
            int reported = -1;
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                done += n;
                // For a 2048-byte file read 1024 bytes at a time this gives 50 and then 100; min
                // keeps it at 100 if more bytes arrive than announced.
                final int percent = (int) Math.min(100, done * 100 / total);
                // Posts only when the whole percent changes, so a file sends at most 101 reports
                // instead of one per buffer.
                if (percent != reported) {
                    reported = percent;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (DownloadListener listener : new ArrayList<>(listeners)) {
                                listener.onReportProgress(info, percent);
                            }
                        }
                    });
                }
            }
        }
    }
}
