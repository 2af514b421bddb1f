/*
 * Each filter is a 4 × 5 colour matrix. Row by row, a channel's new value is the weighted sum of
 * R, G, B and A plus the last column's offset, clamped to 0–255. Small builders make the matrices
 * (saturation, sepia, per-channel scale, contrast), concat chains two of them, and apply wraps the
 * result in a ColorMatrixColorFilter. Setting a filter replaces the view's previous one, so
 * filters never stack.
 */
package effects;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

/**
 * The image editor's filters: colour matrices set as the colour filter of an ImageView, both on
 * the filter strip's thumbnails and on the picture being edited.
 */
public class ImageEffects {

    /**
     * Removing the filter shows the bitmap as it is.
     */
    public static void applyOriginal(ImageView imageView) {
        imageView.clearColorFilter();
    }

    /** Grey. */
    public static void applyEffect1(ImageView imageView) {
        // Saturation 0 leaves only luminance, which is the same in every channel.
        apply(imageView, saturation(0f));
    }

    /** Sepia. */
    public static void applyEffect2(ImageView imageView) {
        apply(imageView, sepia());
    }

    /** Negative. */
    public static void applyEffect3(ImageView imageView) {
        // Each colour channel becomes 255 minus itself, and alpha passes through; for example, red
        // 200 becomes 55.
        apply(imageView, new float[]{-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0});
    }

    /** Warm. */
    public static void applyEffect4(ImageView imageView) {
        apply(imageView, scale(1.2f, 1.05f, 0.85f, 0));
    }

    /** Cool. */
    public static void applyEffect5(ImageView imageView) {
        apply(imageView, scale(0.85f, 1.05f, 1.2f, 0));
    }

    /** Strong contrast. */
    public static void applyEffect6(ImageView imageView) {
        apply(imageView, contrast(1.5f));
    }

    /** Faded colours. */
    public static void applyEffect7(ImageView imageView) {
        apply(imageView, saturation(0.5f));
    }

    /** Vivid colours. */
    public static void applyEffect8(ImageView imageView) {
        apply(imageView, saturation(1.8f));
    }

    /** Washed out. */
    public static void applyEffect9(ImageView imageView) {
        apply(imageView, contrast(0.7f));
    }

    /** Red. */
    public static void applyEffect10(ImageView imageView) {
        apply(imageView, scale(1.4f, 0.9f, 0.9f, 0));
    }

    /** Green. */
    public static void applyEffect11(ImageView imageView) {
        apply(imageView, scale(0.9f, 1.4f, 0.9f, 0));
    }

    /** Blue. */
    public static void applyEffect12(ImageView imageView) {
        apply(imageView, scale(0.9f, 0.9f, 1.4f, 0));
    }

    /** Pink. */
    public static void applyEffect13(ImageView imageView) {
        apply(imageView, scale(1.3f, 0.85f, 1.2f, 0));
    }

    /** Yellow. */
    public static void applyEffect14(ImageView imageView) {
        apply(imageView, scale(1.25f, 1.25f, 0.7f, 0));
    }

    /** Cyan. */
    public static void applyEffect15(ImageView imageView) {
        apply(imageView, scale(0.7f, 1.2f, 1.25f, 0));
    }

    /** Hard black and white. */
    public static void applyEffect16(ImageView imageView) {
        // Contrast is applied first, then grey. For example, red 200 becomes 243 before greying.
        apply(imageView, concat(contrast(1.6f), saturation(0f)));
    }

    /** Bright. */
    public static void applyEffect17(ImageView imageView) {
        // Adds 40 to each channel: 100 becomes 140, and 230 clamps at 255.
        apply(imageView, scale(1, 1, 1, 40));
    }

    /** Dark. */
    public static void applyEffect18(ImageView imageView) {
        apply(imageView, scale(1, 1, 1, -40));
    }

    /** Swapped red and blue. */
    public static void applyEffect19(ImageView imageView) {
        // Read row by row: red takes blue, green keeps green, and blue takes red.
        apply(imageView, new float[]{0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0});
    }

    /** Purple. */
    public static void applyEffect20(ImageView imageView) {
        apply(imageView, scale(1.15f, 0.8f, 1.35f, 0));
    }

    /** Old photo. */
    public static void applyEffect21(ImageView imageView) {
        apply(imageView, concat(sepia(), contrast(0.8f)));
    }

    /** Dreamy. */
    public static void applyEffect22(ImageView imageView) {
        // Saturation 1.4 is applied first, then a slight gain and a lift of 25 to every channel.
        apply(imageView, concat(saturation(1.4f), scale(1.05f, 1.05f, 1.05f, 25)));
    }

    /**
     * A new filter object is made for every call, so views never share one.
     */
    private static void apply(ImageView imageView, float[] matrix) {
        imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    /**
     * Android's setSaturation builds a matrix that mixes towards luminance; a value of 1 would
     * give the identity.
     */
    private static float[] saturation(float saturation) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(saturation);
        return matrix.getArray();
    }

    /**
     * The red row's weights add up to 1.351, so white (255, 255, 255) becomes about (255, 255,
     * 239) after clamping, because red and green overflow.
     */
    private static float[] sepia() {
        return new float[]{
                0.393f, 0.769f, 0.189f, 0, 0,
                0.349f, 0.686f, 0.168f, 0, 0,
                0.272f, 0.534f, 0.131f, 0, 0,
                0, 0, 0, 1, 0};
    }

    /** Each channel multiplied by its factor, then the offset added. */
    private static float[] scale(float red, float green, float blue, float offset) {
        return new float[]{
                red, 0, 0, 0, offset,
                0, green, 0, 0, offset,
                0, 0, blue, 0, offset,
                0, 0, 0, 1, 0};
    }

    /** Contrast about the middle grey (128). */
    private static float[] contrast(float contrast) {
        // The offset keeps 128 fixed. With contrast 1.5 the offset is -64, so 128 stays 128 and
        // 200 becomes 236.
        float offset = 128 * (1 - contrast);
        return scale(contrast, contrast, contrast, offset);
    }

    /** first, then second. */
    private static float[] concat(float[] first, float[] second) {
        ColorMatrix matrix = new ColorMatrix(first);
        // postConcat puts second after first, so a colour passes through first and then through
        // second.
        matrix.postConcat(new ColorMatrix(second));
        return matrix.getArray();
    }
}
