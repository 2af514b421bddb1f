/*
 * Builds new bitmaps from existing ones: proportional scaling, file decoding, and drawing onto
 * fresh ARGB_8888 canvases. getLetterBox and mergeBitmaps both place the picture through
 * fitMatrix, which fits it to the target, centres it and rotates it, so both place it the same
 * way. The input bitmaps are only read, never changed.
 */
package utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Scaling and composing of pictures for the editor and the video frames.
 */
public class BitmapUtils {

    /** The picture scaled, keeping its proportions, to fit inside maxWidth x maxHeight. */
    public static Bitmap resize(Bitmap bitmap, int maxWidth, int maxHeight) {
        // The smaller ratio wins so both sides fit: a 400x200 picture going into 100x100 gets
        // min(0.25, 0.5) = 0.25 and comes out 100x50.
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        // Rounding can reach 0 for a very thin picture. The floor of 1 keeps createScaledBitmap
        // from receiving a zero size, which it rejects.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** The picture file decoded as ARGB_8888, or null if it cannot be read. */
    public static Bitmap loadBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(path, options);
    }

    /** The picture scaled to fit inside width x height, centred on a black width x height canvas. */
    public static Bitmap getLetterBox(Bitmap bitmap, int width, int height) {
        Bitmap box = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(box);
        canvas.drawColor(Color.BLACK);
        // With scale 1 and no rotation, the picture touches two opposite edges and the rest of the
        // canvas stays black.
        canvas.drawBitmap(bitmap, fitMatrix(bitmap, width, height, 1f, 0f), new Paint(Paint.FILTER_BITMAP_FLAG));
        return box;
    }

    /**
     * A width x height frame: the background stretched over it, and on top the picture fitted
     * inside, times {@code scale}, turned by {@code rotation} degrees about the centre.
     */
    public static Bitmap mergeBitmaps(Bitmap picture, Bitmap background, int width, int height, float scale, float rotation) {
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        Matrix stretch = new Matrix();
        // Each axis is stretched separately, so the background fills the frame exactly but loses
        // its proportions.
        stretch.setScale((float) width / background.getWidth(), (float) height / background.getHeight());
        canvas.drawBitmap(background, stretch, paint);
        canvas.drawBitmap(picture, fitMatrix(picture, width, height, scale, rotation), paint);
        return frame;
    }

    private static Matrix fitMatrix(Bitmap bitmap, int width, int height, float scale, float rotation) {
        float fit = scale * Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(fit, fit);
        // The offset is added after scaling and centres the scaled size. For example, a 200x100
        // picture in a 100x100 frame gets fit 0.5, becomes 100x50, and is moved down (100 - 50) /
        // 2 = 25.
        matrix.postTranslate((width - bitmap.getWidth() * fit) / 2f, (height - bitmap.getHeight() * fit) / 2f);
        // Rotation comes last, about the frame centre. A turned picture, like one with scale above
        // 1, can reach past the frame edges and is clipped there.
        matrix.postRotate(rotation, width / 2f, height / 2f);
        return matrix;
    }
}
