// Stand-in for uCrop's UCropActivity: no cropping screen. It crops the input picture at once,
// centred to the asked aspect ratio, scales it down to the asked maximum size, writes it to the
// output Uri and returns that Uri the way UCrop.getOutput reads it (or an error for getError).
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

    private static final int COMPRESS_QUALITY = 90;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        if (request.hasExtra(UCrop.Options.EXTRA_STATUS_BAR_COLOR)) {
            getWindow().setStatusBarColor(request.getIntExtra(UCrop.Options.EXTRA_STATUS_BAR_COLOR, 0));
        }
        Uri output = request.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            crop(request, output);
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } catch (Exception e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        finish();
    }

    private void crop(Intent request, Uri output) throws IOException {
        Uri input = request.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        if (input == null || output == null) {
            throw new IllegalArgumentException("Both input and output Uri must be given");
        }
        Bitmap source;
        try (InputStream in = getContentResolver().openInputStream(input)) {
            source = BitmapFactory.decodeStream(in);
        }
        if (source == null) {
            throw new IOException("Cannot decode " + input);
        }

        // Centred crop to x:y; no ratio (0) keeps the whole picture.
        int width = source.getWidth();
        int height = source.getHeight();
        float ratioX = request.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0f);
        float ratioY = request.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0f);
        int cropWidth = width;
        int cropHeight = height;
        if (ratioX > 0f && ratioY > 0f) {
            float ratio = ratioX / ratioY;
            if (width > height * ratio) {
                cropWidth = Math.max(1, Math.round(height * ratio));
            } else {
                cropHeight = Math.max(1, Math.round(width / ratio));
            }
        }
        Bitmap cropped = Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);

        // Scaled down (never up) to fit the maximum size.
        int maxWidth = request.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0);
        int maxHeight = request.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0);
        Bitmap result = cropped;
        if (maxWidth > 0 && maxHeight > 0 && (cropWidth > maxWidth || cropHeight > maxHeight)) {
            float scale = Math.min(maxWidth / (float) cropWidth, maxHeight / (float) cropHeight);
            result = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(cropWidth * scale)),
                    Math.max(1, Math.round(cropHeight * scale)), true);
        }

        String formatName = request.getStringExtra(UCrop.Options.EXTRA_COMPRESSION_FORMAT_NAME);
        Bitmap.CompressFormat format = formatName != null ? Bitmap.CompressFormat.valueOf(formatName) : Bitmap.CompressFormat.JPEG;
        // As in uCrop, the output Uri is a file Uri, written through its path.
        try (OutputStream out = new FileOutputStream(output.getPath())) {
            if (!result.compress(format, COMPRESS_QUALITY, out)) {
                throw new IOException("Cannot write " + output);
            }
        }
    }
}
