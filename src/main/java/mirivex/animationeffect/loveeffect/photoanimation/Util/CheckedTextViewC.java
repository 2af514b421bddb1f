/*
 * A checked text view that always draws in the Lato regular font from the app's assets: its
 * setTypeface override discards the typeface and style it is passed.
 */
package mirivex.animationeffect.loveeffect.photoanimation.Util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckedTextView;

public class CheckedTextViewC extends AppCompatCheckedTextView {
    public CheckedTextViewC(Context context) {
        super(context);
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        // Skipped in the layout editor preview, where the call then changes nothing and the asset
        // font is not loaded.
        if (!isInEditMode()) {
            super.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "font/LATO-REGULAR_1.TTF"));
        }
    }

    public CheckedTextViewC(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckedTextViewC(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
