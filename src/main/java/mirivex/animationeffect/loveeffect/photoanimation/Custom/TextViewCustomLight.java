/*
 * Text view that, from each constructor, sets its typeface to font/popins.ttf with the BOLD style
 * flag.
 */
package mirivex.animationeffect.loveeffect.photoanimation.Custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TextViewCustomLight extends AppCompatTextView {

    /**
     * Loads the same asset and style as the bold text view. It is not guarded by isInEditMode, so
     * the layout preview reads the asset as well.
     */
    public void applyLightFont(){
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),"font/popins.ttf");
        setTypeface(typeface,Typeface.BOLD);
    }

    public TextViewCustomLight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyLightFont();
    }

    public TextViewCustomLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyLightFont();
    }

    public TextViewCustomLight(Context context) {
        super(context);
        applyLightFont();
    }
}
