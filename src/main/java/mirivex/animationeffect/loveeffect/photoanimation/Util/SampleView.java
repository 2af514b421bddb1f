/*
 * A view that loops an animated image decoded from the raw resource loadingsome and draws it
 * centred. Each constructor decodes the same resource into movie. onDraw picks the frame from the
 * time since the first draw, taken modulo the animation's length. It then calls invalidate so the
 * next frame is drawn, and this repeats for as long as movie is non-null.
 */
package mirivex.animationeffect.loveeffect.photoanimation.Util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

import mirivex.animationeffect.loveeffect.photoanimation.R;

public class SampleView extends View {

    public Movie movie;
    /**
     * Zero means no frame has been drawn yet; the first onDraw stores the current uptime here.
     */
    public long   startTime;

    public SampleView(Context context) {
        super(context);
        setFocusable(true);
        Resources res = context.getResources();
        InputStream is;
        is = res.openRawResource(R.raw.loadingsome);
        movie = Movie.decodeStream(is);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public SampleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        Resources res = context.getResources();
        InputStream is;
        is = res.openRawResource(R.raw.loadingsome);
        movie = Movie.decodeStream(is);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public SampleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFocusable(true);
        Resources res = context.getResources();
        InputStream is;
        is = res.openRawResource(R.raw.loadingsome);
        movie = Movie.decodeStream(is);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override public void onDraw(Canvas canvas) {
        canvas.drawColor(0);
        Paint p = new Paint();
        p.setAntiAlias(true);

        long now = SystemClock.uptimeMillis();
        if (startTime == 0) {   // first time
            startTime = now;
        }

        if (movie != null) {
            int dur = movie.duration();
            // A zero duration falls back to 1000 ms so the modulo below never divides by zero.
            if (dur == 0) {
                dur = 1000;
            }

            // For example, 2500 ms elapsed with a 1000 ms duration gives frame time 500.
            int relTime = (int)((now - startTime) % dur);
            movie.setTime(relTime);
            // Centres the image: a 400-wide view and a 100-wide image give x = 150.
            movie.draw(canvas, (getWidth() / 2) - (movie.width() / 2), (getHeight() / 2) - (movie.height() / 2));

            // Asks for another draw straight away, which is what keeps the animation running.
            invalidate();
        }
    }
}
