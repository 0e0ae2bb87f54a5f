package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;

/**
 * Stand-in for android-gif-drawable's drawable, whose GIF decoding is native code that does not
 * load on a desktop JVM: it shows its image still, and keeps whether it plays.
 */
public class GifDrawable extends BitmapDrawable implements Animatable {

    private boolean running;

    public GifDrawable(Resources res, int id) {
        // The library's constructor throws IOException on data it cannot decode; here such data
        // just leaves no bitmap.
        super(res, BitmapFactory.decodeResource(res, id));
    }

    /** A still image: the count of loops changes nothing. */
    public void setLoopCount(int loopCount) {
    }

    @Override
    public void start() {
        running = true;
    }

    @Override
    public void stop() {
        running = false;
    }

    public void pause() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }
}
