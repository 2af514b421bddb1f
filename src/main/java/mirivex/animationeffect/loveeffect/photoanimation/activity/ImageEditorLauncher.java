/*
 * Builds a request that holds an image path, then starts Pex_ImageEditor_Activy for a result with
 * it. The caller's onActivityResult therefore receives request code 1111.
 */
package mirivex.animationeffect.loveeffect.photoanimation.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

public class ImageEditorLauncher {

    public static ImageEditorRequest forImage(String imagePath) {
        return new ImageEditorRequest(imagePath);
    }

    public static final class ImageEditorRequest {


        public String imagePath;

        public ImageEditorRequest(String imagePath) {
            this.imagePath = imagePath;
        }

        public void launch(Activity context) {
            try {
                // The path travels as the IMAGE_SOURCE extra. If no activity matches the intent, a
                // short toast is shown, the stack trace is logged, and nothing else happens.
                context.startActivityForResult(new Intent(context, Pex_ImageEditor_Activy.class).putExtra("IMAGE_SOURCE", imagePath), 1111);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, "Activity Not Found", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }

    }
}
