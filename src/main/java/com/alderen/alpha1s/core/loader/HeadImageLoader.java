/*
 * One shared loader decodes each picture on a two-thread pool and hands it to the listener through
 * a main-thread Handler. Each picture is tagged with its id so the caller can tell which view it
 * belongs to. Requests run in parallel, so pictures can arrive in any order, and a failed one is
 * never reported.
 */
package com.alderen.alpha1s.core.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.alderen.alpha1s.net.http.request.RequestClient;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures from the web service (avatars, covers, thumbnails) on background threads.
 */
public class HeadImageLoader {

    /** Hears each picture that arrives, with the id it was asked for, on the main thread. */
    public interface ImageListener {
        void onNoteDataChaged(Bitmap bitmap, long id);
    }

    private static final HeadImageLoader INSTANCE = new HeadImageLoader();
    /**
     * Shared by all callers, so at most two pictures load at a time across the app.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static HeadImageLoader getInstance() {
        return INSTANCE;
    }

    /**
     * Loads urls[i] for ids[i], scaled to width x height px when both are above 0, the first limit
     * of them (all when limit is negative). A picture that cannot be had is left out.
     */
    public void loadImages(List<Long> ids, List<String> urls, final ImageListener listener, final int width, final int height, int limit) {
        // With limit 3 and five ids, only the first three load, and a limit of 0 loads none; urls
        // must be at least as long as the ids read.
        for (int i = 0; i < ids.size() && (limit < 0 || i < limit); i++) {
            final long id = ids.get(i);
            final String url = urls.get(i);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        byte[] data = RequestClient.read(RequestClient.open(url, null).getInputStream());
                        // decodeByteArray gives null for bytes that are not a picture, and such a
                        // one is dropped.
                        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        if (bitmap != null && width > 0 && height > 0) {
                            // Scaling ignores the aspect ratio: a 400x300 picture asked for at
                            // 100x100 comes out square.
                            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                        }
                        final Bitmap picture = bitmap;
                        if (picture != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onNoteDataChaged(picture, id);
                                }
                            });
                        }
                    } catch (IOException | RuntimeException e) {
                        // No picture: the view keeps its placeholder.
                    }
                }
            });
        }
    }
}
