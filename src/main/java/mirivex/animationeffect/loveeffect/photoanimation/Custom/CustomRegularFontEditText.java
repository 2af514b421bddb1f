/*
 * Edit field that shows both typed text and hint text in font/popins.ttf. Every constructor runs
 * the loader after the superclass has applied its XML attributes, so this typeface replaces any
 * typeface set there.
 */
package mirivex.animationeffect.loveeffect.photoanimation.Custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class CustomRegularFontEditText extends AppCompatEditText {

    /**
     * The isInEditMode check stops the layout editor preview from loading the asset.
     */
    public void applyRegularFont() {
        if (!isInEditMode()) {
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "font/popins.ttf");
            setTypeface(typeface);
        }
    }

    public CustomRegularFontEditText(Context context) {
        super(context);
        applyRegularFont();
    }

    public CustomRegularFontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyRegularFont();
    }

    public CustomRegularFontEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyRegularFont();
    }
}
