/*
 * The done button trims the typed text, refuses it if empty, and renders it with the input's
 * typeface and the app's text sticker colour and size. The bitmap is left in a static field rather
 * than in an intent extra, and the activity finishes with RESULT_OK; the back button finishes with
 * no result set.
 */
package mirivex.animationeffect.loveeffect.photoanimation.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import mirivex.animationeffect.loveeffect.photoanimation.R;

/**
 * Turns typed text into a bitmap sticker. Started for result (5555); on RESULT_OK the caller reads
 * the sticker from {@link #textBitmap}.
 */
public class Pex_Textnew_Activy extends AppCompatActivity {

    /** The text sticker made last. */
    public static Bitmap textBitmap;

    public EditText textInput;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.pex_activy_textnew);
        this.textInput = (EditText) findViewById(R.id.et_text);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = textInput.getText().toString().trim();
                if (text.isEmpty()) {
                    Toast.makeText(Pex_Textnew_Activy.this, getString(R.string.text_sticker_empty), Toast.LENGTH_SHORT).show();
                    return;
                }
                textBitmap = textToBitmap(text, textInput.getTypeface(), getResources().getColor(R.color.text_sticker),
                        getResources().getDimension(R.dimen.text_sticker_size));
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /** The text's lines drawn one under the other on a transparent bitmap just big enough. */
    private static Bitmap textToBitmap(String text, Typeface typeface, int color, float textSize) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(typeface);
        paint.setColor(color);
        paint.setTextSize(textSize);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // ascent is negative, so descent - ascent is the full height of one line.
        float lineHeight = metrics.descent - metrics.ascent;
        // Java's split drops trailing empty strings; each remaining line, including blank inner
        // ones, gets a full line of height.
        String[] lines = text.split("\n");
        float width = 0;
        for (String line : lines) {
            width = Math.max(width, paint.measureText(line));
        }
        // A quarter of the text size on every side, e.g. size 40 gives 10 px.
        int padding = Math.round(textSize / 4);
        Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(width) + 2 * padding,
                (int) Math.ceil(lineHeight * lines.length) + 2 * padding, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], padding, padding - metrics.ascent + i * lineHeight, paint);
        }
        return bitmap;
    }
}
