/*
 * Button that draws its text in the bold font asset font/popinbold.ttf. Every constructor applies
 * the font, so the button looks the same whether it is built in code or inflated from XML.
 */
package mirivex.animationeffect.loveeffect.photoanimation.Custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class CustomBoldFontButton extends AppCompatButton {

    /**
     * Skipped in the layout editor preview, where isInEditMode is true, so the editor never loads
     * the asset.
     */
    public void applyBoldFont() {
        if (!isInEditMode()) {
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "font/popinbold.ttf");
            setTypeface(typeface);
        }
    }

    public CustomBoldFontButton(Context context) {
        super(context);
        applyBoldFont();
    }

    public CustomBoldFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyBoldFont();
    }

    public CustomBoldFontButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyBoldFont();
    }
}
