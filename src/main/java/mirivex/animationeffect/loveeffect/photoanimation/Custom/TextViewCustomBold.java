/*
 * Text view whose constructors all apply font/popins.ttf with the BOLD style, the same result as
 * the general custom text view.
 */
package mirivex.animationeffect.loveeffect.photoanimation.Custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TextViewCustomBold extends AppCompatTextView {

    /**
     * Runs after the superclass constructor, so it replaces any typeface or textStyle from XML. It
     * also runs in the layout preview.
     */
    public void applyBoldFont(){
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),"font/popins.ttf");
        setTypeface(typeface,Typeface.BOLD);
    }

    public TextViewCustomBold(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyBoldFont();
    }

    public TextViewCustomBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyBoldFont();
    }

    public TextViewCustomBold(Context context) {
        super(context);
        applyBoldFont();
    }
}
