/*
 * Text view that applies font/popinbold.ttf, the same asset the bold button uses, from each of its
 * three constructors.
 */
package mirivex.animationeffect.loveeffect.photoanimation.Custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TextViewCustomMedium extends AppCompatTextView {

    /**
     * Adds the BOLD style flag on top of that asset. The platform synthesizes extra weight only
     * when the typeface itself lacks the bold bit.
     */
    public void applyMediumFont(){
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),"font/popinbold.ttf");
        setTypeface(typeface,Typeface.BOLD);
    }

    public TextViewCustomMedium(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyMediumFont();
    }

    public TextViewCustomMedium(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyMediumFont();
    }

    public TextViewCustomMedium(Context context) {
        super(context);
        applyMediumFont();
    }
}
