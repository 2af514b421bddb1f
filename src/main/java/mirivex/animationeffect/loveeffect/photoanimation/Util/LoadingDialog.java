/*
 * A dialog fragment that shows the dialog_loading layout in a title-less window with a transparent
 * background, full screen width and as tall as its content.
 */
package mirivex.animationeffect.loveeffect.photoanimation.Util;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import java.util.Objects;

import mirivex.animationeffect.loveeffect.photoanimation.R;

public class LoadingDialog extends DialogFragment {
    /**
     * Holds the dialog built by the latest onCreateDialog call; it is null before then.
     */
    public Dialog dialog;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

         dialog = super.onCreateDialog(savedInstanceState);
         // The no-title feature has to be requested before setContentView, which is why this step
         // comes first.
         Objects.requireNonNull(dialog.getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
         dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
         dialog.setContentView(R.layout.dialog_loading);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        return dialog;
    }

}
