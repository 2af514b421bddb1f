/*
 * Text view that always uses font/popins.ttf with the BOLD style flag, set from each constructor.
 */
package mirivex.animationeffect.loveeffect.photoanimation.Custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TextViewCustom extends AppCompatTextView {

    /**
     * There is no edit-mode check here, so the layout preview loads the asset too. Passing BOLD
     * makes the platform fake a bold weight when the asset has none.
     */
    public void applyFont(){
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),"font/popins.ttf");
        setTypeface(typeface,Typeface.BOLD);
    }

    public TextViewCustom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont();
    }

    public TextViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public TextViewCustom(Context context) {
        super(context);
        applyFont();
    }
}
