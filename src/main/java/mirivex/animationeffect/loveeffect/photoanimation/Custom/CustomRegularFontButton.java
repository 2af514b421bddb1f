/*
 * Button that uses the regular font asset font/popins.ttf. Each of the three constructors calls
 * the same loader after the superclass has finished its setup, so this font replaces any typeface
 * set by XML attributes.
 */
package mirivex.animationeffect.loveeffect.photoanimation.Custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class CustomRegularFontButton extends AppCompatButton {

    /**
     * Does nothing inside the layout editor preview, so the editor never reads the asset.
     */
    public void applyRegularFont() {
        if (!isInEditMode()) {
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "font/popins.ttf");
            setTypeface(typeface);
        }
    }

    public CustomRegularFontButton(Context context) {
        super(context);
        applyRegularFont();
    }

    public CustomRegularFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyRegularFont();
    }

    public CustomRegularFontButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyRegularFont();
    }
}
