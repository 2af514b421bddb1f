// Stand-in for Android-Image-Cropper (com.theartofdev.edmodo.cropper): the picture with its crop
// window, which is the library's starting window: the picture less 10% on each side.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    private static final float WINDOW_PADDING = 0.1f;

    private final Paint windowPaint = new Paint();
    private Bitmap bitmap;

    public CropImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        windowPaint.setStyle(Paint.Style.STROKE);
        windowPaint.setStrokeWidth(3);
        windowPaint.setColor(Color.WHITE);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        super.setImageBitmap(bitmap);
    }

    /** The crop window in the picture's pixels. */
    public Rect getCropRect() {
        int dx = Math.round(bitmap.getWidth() * WINDOW_PADDING);
        int dy = Math.round(bitmap.getHeight() * WINDOW_PADDING);
        return new Rect(dx, dy, bitmap.getWidth() - dx, bitmap.getHeight() - dy);
    }

    public Bitmap getCroppedImage() {
        Rect r = getCropRect();
        return Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            RectF window = new RectF(getCropRect());
            getImageMatrix().mapRect(window);
            canvas.drawRect(window, windowPaint);
        }
    }

    public static class CropResult {

        private final Uri uri;

        CropResult(Uri uri) {
            this.uri = uri;
        }

        /** The cropped picture's file. */
        public Uri getUri() {
            return uri;
        }
    }
}
