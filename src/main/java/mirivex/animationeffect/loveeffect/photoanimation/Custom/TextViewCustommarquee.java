/*
 * Text view that applies font/popins.ttf in bold from each constructor and reports itself as
 * permanently focused. A text view runs its marquee only while it is focused or selected. Claiming
 * focus and dropping every loss of focus or window focus keeps a marquee scrolling.
 */
package mirivex.animationeffect.loveeffect.photoanimation.Custom;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TextViewCustommarquee extends AppCompatTextView {

    public void applyFont() {
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "font/popins.ttf");
        setTypeface(typeface, Typeface.BOLD);
    }

    public TextViewCustommarquee(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont();
    }

    public TextViewCustommarquee(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public TextViewCustommarquee(Context context) {
        super(context);
        applyFont();
    }


    // Always report focus so the marquee keeps scrolling
    @Override
    public boolean isFocused() {
        return true;
    }


    // Focus losses are ignored so the marquee is not stopped
    @Override
    public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        if (focused) {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
        }
    }

    /**
     * Only gains of window focus reach the superclass. A loss, such as a dialog covering the
     * window, is swallowed, so the marquee is not stopped.
     */
    @Override
    public void onWindowFocusChanged(boolean focused) {
        if (focused) {
            super.onWindowFocusChanged(focused);
        }
    }
}
