/*
 * Custom View that decodes a GIF into a Movie and draws it stretched to the view's size. Playback
 * is timed from the first draw after loadSrc or playLoop. While playing, each draw picks the frame
 * from the elapsed time and schedules the next draw; after stop, the current frame stays on
 * screen.
 */
package com.priberix.garouter.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.View;

import com.priberix.burycode.CollectionTryCatchInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Shows a GIF scaled to the view: loadSrc reads it, playLoop plays it over and over, stop holds
 * the current frame.
 */
public class GifView extends View {

    private Movie movie;
    /**
     * 0 means not started; onDraw sets it to the time of the next draw.
     */
    private long movieStart;
    private boolean playing;

    public GifView(Context context) {
        super(context);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void loadSrc(InputStream is) {
        // Cleared first, so a failed read or decode leaves nothing drawn rather than the previous
        // GIF.
        movie = null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            byte[] bytes = out.toByteArray();
            movie = Movie.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
        }
        movieStart = 0;
        invalidate();
    }

    /**
     * The first frame at the GIF's own size, or null when nothing was loaded.
     */
    public Bitmap getFirstFrameBitmap() {
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
        movie.setTime(0);
        movie.draw(new Canvas(bitmap), 0, 0);
        return bitmap;
    }

    public void playLoop() {
        playing = true;
        movieStart = 0;
        invalidate();
    }

    public void stop() {
        playing = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = now;
        }
        // A GIF that reports no duration falls back to 1000 ms, which also keeps the modulo from
        // dividing by zero; for example, 2500 ms elapsed over 1000 gives a frame time of 500.
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        if (playing) {
            movie.setTime((int) ((now - movieStart) % duration));
        }
        canvas.save();
        // Width and height are scaled separately, so a 100x100 GIF in a 200x100 view is stretched
        // 2 to 1.
        canvas.scale(getWidth() * 1f / movie.width(), getHeight() * 1f / movie.height());
        movie.draw(canvas, 0, 0);
        canvas.restore();
        if (playing) {
            // Another frame is requested only while playing, so stop ends the loop.
            postInvalidateOnAnimation();
        }
    }
}
