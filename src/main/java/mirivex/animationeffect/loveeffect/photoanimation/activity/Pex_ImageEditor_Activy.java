/*
 * Runs a photo editing screen. It loads the image at the path passed in the launching intent,
 * rotates it by its EXIF orientation, scales it to fit the display, and shows it in an ImageView
 * that the tool buttons change with effects, mirroring, rotation, brightness and stickers.
 * Stickers are views stacked on the main layout, tracked in stickerViews, with selectedSticker
 * marking the one in edit mode. Cropping and text go through other activities, and their results
 * come back in onActivityResult. On Done, the processed bitmap and a snapshot of the layout are
 * merged, written as a JPEG, and the file path is returned to the caller.
 */
package mirivex.animationeffect.loveeffect.photoanimation.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import adapters.FilterPreviewLoader;
import adapters.StickerAdapter;
import effects.ImageEffects;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import mirivex.animationeffect.loveeffect.photoanimation.Maker_StickerView;
import mirivex.animationeffect.loveeffect.photoanimation.Pex_GlobalClass;
import mirivex.animationeffect.loveeffect.photoanimation.R;
import utils.AppFolders;
import utils.BitmapUtils;

/**
 * Acts as the click listener for the tool tabs, the canvas and the effect thumbnails, and onClick
 * tells them apart by view id.
 */
public class Pex_ImageEditor_Activy extends AppCompatActivity
        implements View.OnClickListener {

    static {
        Color.parseColor("#b71c1c");
        Color.parseColor("#c62828");
        Color.parseColor("#d32f2f");
        Color.parseColor("#e53935");
        Color.parseColor("#f44336");
        Color.parseColor("#ef5350");
        Color.parseColor("#e57373");
        Color.parseColor("#ef9a9a");
        Color.parseColor("#ffcdd2");
        Color.parseColor("#1b5e20");
        Color.parseColor("#2e7d32");
        Color.parseColor("#388e3c");
        Color.parseColor("#43a047");
        Color.parseColor("#4caf50");
        Color.parseColor("#66bb6a");
        Color.parseColor("#81c784");
        Color.parseColor("#a5d6a7");
        Color.parseColor("#c8e6c9");
        Color.parseColor("#0d47a1");
        Color.parseColor("#1565c0");
        Color.parseColor("#1976d2");
        Color.parseColor("#1e88e5");
        Color.parseColor("#2196f3");
        Color.parseColor("#42a5f5");
        Color.parseColor("#64b5f6");
        Color.parseColor("#90caf9");
        Color.parseColor("#bbdefb");
        Color.parseColor("#f57f17");
        Color.parseColor("#f9a825");
        Color.parseColor("#fbc02d");
        Color.parseColor("#fdd835");
        Color.parseColor("#ffeb3b");
        Color.parseColor("#ffee58");
        Color.parseColor("#fff176");
        Color.parseColor("#fff59d");
        Color.parseColor("#fff9c4");
        Color.parseColor("#e65100");
        Color.parseColor("#ef6c00");
        Color.parseColor("#f57c00");
        Color.parseColor("#fb8c00");
        Color.parseColor("#ff9800");
        Color.parseColor("#ffa726");
        Color.parseColor("#ffb74d");
        Color.parseColor("#ffcc80");
        Color.parseColor("#ffe0b2");
        Color.parseColor("#880e4f");
        Color.parseColor("#ad1457");
        Color.parseColor("#c2185b");
        Color.parseColor("#d81b60");
        Color.parseColor("#e91e63");
        Color.parseColor("#ec407a");
        Color.parseColor("#f06292");
        Color.parseColor("#f48fb1");
        Color.parseColor("#f8bbd0");
        Color.parseColor("#4a148c");
        Color.parseColor("#6a1b9a");
        Color.parseColor("#7b1fa2");
        Color.parseColor("#8e24aa");
        Color.parseColor("#9c27b0");
        Color.parseColor("#ab47bc");
        Color.parseColor("#ba68c8");
        Color.parseColor("#ce93d8");
        Color.parseColor("#e1bee7");
        Color.parseColor("#3e2723");
        Color.parseColor("#4e342e");
        Color.parseColor("#5d4037");
        Color.parseColor("#6d4c41");
        Color.parseColor("#795548");
        Color.parseColor("#8d6e63");
        Color.parseColor("#a1887f");
        Color.parseColor("#bcaaa4");
        Color.parseColor("#d7ccc8");
        Color.parseColor("#212121");
        Color.parseColor("#424242");
        Color.parseColor("#616161");
        Color.parseColor("#757575");
        Color.parseColor("#9e9e9e");
        Color.parseColor("#bdbdbd");
        Color.parseColor("#e0e0e0");
        Color.parseColor("#eeeeee");
        Color.parseColor("#f5f5f5");
        Color.parseColor("#006064");
        Color.parseColor("#00838f");
        Color.parseColor("#0097a7");
        Color.parseColor("#00acc1");
        Color.parseColor("#00bcd4");
        Color.parseColor("#26c6da");
        Color.parseColor("#4dd0e1");
        Color.parseColor("#80deea");
        Color.parseColor("#b2ebf2");
    }

    public FrameLayout adContainer;
    public AdView adView;
    public ImageView backButton;
    public SeekBar brightnessSeekBar;
    public LinearLayout cropButton;
    public RelativeLayout canvasLayout;
    public ImageView originalEffectView;
    public ImageView effectView1;
    public ImageView effectView2;
    public ImageView effectView3;
    public ImageView effectView4;
    public ImageView effectView5;
    public ImageView effectView6;
    public ImageView effectView7;
    public ImageView effectView8;
    public ImageView effectView9;
    public ImageView effectView10;
    public ImageView effectView11;
    public ImageView effectView12;
    public ImageView effectView13;
    public ImageView effectView14;
    public ImageView effectView15;
    public ImageView effectView16;
    public ImageView effectView17;
    public ImageView effectView18;
    public ImageView effectView19;
    public ImageView effectView20;
    public ImageView effectView21;
    public ImageView effectView22;
    /**
     * Drawable ids for the sticker grid, filled by populateStickerIds; a tapped grid position
     * indexes straight into this list.
     */
    public ArrayList<Integer> stickerIds;
    /**
     * Created by initFilterHelper and refreshed from FilterPreviewTask progress updates, so it
     * must exist before that task starts.
     */
    public FilterPreviewLoader loader;
    public RelativeLayout mainLayout;
    public LinearLayout bottomSheet;
    public ImageView editImageView;
    public LinearLayout effectListPanel;
    public LinearLayout brightnessTab;
    public LinearLayout filterTab;
    public LinearLayout flipTab;
    /**
     * Static, so it is shared by every instance and outlives the activity. init and successful
     * crops replace it, and saveEditedImage uses it as the base of the saved image.
     */
    public static Bitmap currentBitmap;
    /**
     * The sticker now in edit mode; it is null until the first sticker is added, which is why
     * callers check it first.
     */
    public Maker_StickerView selectedSticker;
    /**
     * Stacking list of the added stickers. It is created at the end of onCreate, and stickers only
     * arrive after user taps, so it exists before any add.
     */
    public ArrayList<View> stickerViews;
    public GridView stickerGrid;
    /**
     * Static preview list rebuilt by each FilterPreviewTask run: the source bitmap at index 0,
     * then eleven processed copies.
     */
    public static List<Bitmap> filterBitmaps = new ArrayList<>();
    /**
     * Display size in pixels, set in init and reused by onActivityResult to fit cropped images to
     * the screen.
     */
    public int screenHeight;


    public int screenWidth;
    /**
     * Divisor for both bitmap sides: 1 normally, 2 when either side is over 3200 pixels.
     */
    public int sampleSize = 1;
    // Brightness color matrix; the offset entries are updated from the seek bar
    public float[] colorMatrix = {
            1, 0, 0, 0, 0,
            0, 1, 0, 0, 0,
            0, 0, 1, 0, 0,
            0, 0, 0, 1, 0};
    /**
     * true means the image is not mirrored, so the next Flip press mirrors it.
     */
    public boolean flipped = true;
    public FrameLayout mainFrameLayout;
    /**
     * Values 1 to 4 choose the next absolute rotation of 90, 180, 270 or 360 degrees, then move to
     * the following step.
     */
    public int rotationStep = 1;
    public TextView doneButton;
    public LinearLayout rotateTab;
    public RelativeLayout toolbar;
    /**
     * Set by the first back press and cleared 4 seconds later; a second press inside that window
     * closes the screen.
     */
    public boolean backPressedOnce = false;
    /**
     * Path of the image being edited. The crop tool starts from it, and a successful crop replaces
     * it with the cropped file's path.
     */
    public String imagePath = null;
    public LinearLayout stickerTab;
    public LinearLayout textTab;

    /**
     * Hides the soft keyboard 100 ms later, through the anchor's message queue rather than at
     * once. The anchor's context and window token are read when the delayed task runs, not when
     * this is called.
     */
    static public void closeInput(final View anchor) {
        anchor.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) anchor.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(anchor.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100);
    }

    /**
     * Needs cropButton and canvasLayout already bound by bindMainViews. All three views send their
     * clicks to onClick.
     */
    public final void setupMainClickListeners() {
        this.cropButton.setOnClickListener(this);
        this.canvasLayout.setOnClickListener(this);
        findViewById(R.id.ivbtnNavigation ).setOnClickListener(this);
    }

    /**
     * Adds a drawable sticker as a full-size child of mainLayout, records it in stickerViews and
     * selects it. The listener keeps the list in step with the screen: delete removes the sticker
     * from both, edit moves the selection, and top reorders the list.
     */
    public void addStickerFromResource(int resId) {
        final Maker_StickerView sticker = new Maker_StickerView(this);
        sticker.setImageResource(resId);
        sticker.setOperationListener(new Maker_StickerView.StickerOperationListener() {
            @Override
            public void onDelete() {
                // Removing from the list and from the layout together keeps stickerViews matching
                // the stickers on screen.
                stickerViews.remove(sticker);
                mainLayout.removeView(sticker);
            }

            @Override
            public void onEdit(Maker_StickerView touchedSticker) {
                // selectedSticker cannot be null here, because selectSticker set it when this
                // sticker was added.
                selectedSticker.setInEdit(false);
                selectedSticker = touchedSticker;
                touchedSticker.setInEdit(true);
            }

            @Override
            public void onTop(Maker_StickerView touchedSticker) {
                // Moves the touched sticker to the end of the list. For example, with [a, b, c]
                // and a touched, the list becomes [b, c, a]; if the sticker is already last,
                // nothing changes. Only the list order changes here.
                int indexOf = stickerViews.indexOf(touchedSticker);
                if (indexOf != stickerViews.size() - 1) {
                    stickerViews.add(stickerViews.remove(indexOf));
                }
            }
        });
        // Each sticker view spans the whole layout.
        this.mainLayout.addView(sticker, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Appending after addView keeps the list order the same as the order in which stickers
        // were added to the layout.
        this.stickerViews.add(sticker);
        selectSticker(sticker);
    }

    /**
     * Same flow as addStickerFromResource, but the sticker shows a ready-made bitmap.
     * onActivityResult uses it for the text image returned by the text screen.
     */
    public void addStickerFromBitmap(Bitmap bitmap) {
        final Maker_StickerView sticker = new Maker_StickerView(this);
        sticker.setBitmap(bitmap);
        sticker.setOperationListener(new Maker_StickerView.StickerOperationListener() {
            @Override
            public void onDelete() {
                stickerViews.remove(sticker);
                mainLayout.removeView(sticker);
            }

            @Override
            public void onEdit(Maker_StickerView touchedSticker) {
                selectedSticker.setInEdit(false);
                selectedSticker = touchedSticker;
                touchedSticker.setInEdit(true);
            }

            @Override
            public void onTop(Maker_StickerView touchedSticker) {
                int indexOf = stickerViews.indexOf(touchedSticker);
                if (indexOf != stickerViews.size() - 1) {
                    stickerViews.add(stickerViews.remove(indexOf));
                }
            }
        });
        // Like the drawable stickers, each bitmap sticker spans the whole layout.
        this.mainLayout.addView(sticker, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        this.stickerViews.add(sticker);
        selectSticker(sticker);
    }


    /**
     * Binds the 23 thumbnails (original plus 22 effects) and sends their clicks to onClick. Each
     * thumbnail then gets the same ImageEffects call that onClick applies to editImageView for
     * that id, so a thumbnail previews the effect its tap will apply.
     */
    public final void bindEffectViews() {
        this.originalEffectView = (ImageView) findViewById(R.id.ef_original);
        this.originalEffectView.setOnClickListener(this);
        this.effectView1 = (ImageView) findViewById(R.id.ef1);
        this.effectView1.setOnClickListener(this);
        this.effectView2 = (ImageView) findViewById(R.id.ef2);
        this.effectView2.setOnClickListener(this);
        this.effectView3 = (ImageView) findViewById(R.id.ef3);
        this.effectView3.setOnClickListener(this);
        this.effectView4 = (ImageView) findViewById(R.id.ef4);
        this.effectView4.setOnClickListener(this);
        this.effectView5 = (ImageView) findViewById(R.id.ef5);
        this.effectView5.setOnClickListener(this);
        this.effectView6 = (ImageView) findViewById(R.id.ef6);
        this.effectView6.setOnClickListener(this);
        this.effectView7 = (ImageView) findViewById(R.id.ef7);
        this.effectView7.setOnClickListener(this);
        this.effectView8 = (ImageView) findViewById(R.id.ef8);
        this.effectView8.setOnClickListener(this);
        this.effectView9 = (ImageView) findViewById(R.id.ef9);
        this.effectView9.setOnClickListener(this);
        this.effectView10 = (ImageView) findViewById(R.id.ef10);
        this.effectView10.setOnClickListener(this);
        this.effectView11 = (ImageView) findViewById(R.id.ef11);
        this.effectView11.setOnClickListener(this);
        this.effectView12 = (ImageView) findViewById(R.id.ef12);
        this.effectView12.setOnClickListener(this);
        this.effectView13 = (ImageView) findViewById(R.id.ef13);
        this.effectView13.setOnClickListener(this);
        this.effectView14 = (ImageView) findViewById(R.id.ef14);
        this.effectView14.setOnClickListener(this);
        this.effectView15 = (ImageView) findViewById(R.id.ef15);
        this.effectView15.setOnClickListener(this);
        this.effectView16 = (ImageView) findViewById(R.id.ef16);
        this.effectView16.setOnClickListener(this);
        this.effectView17 = (ImageView) findViewById(R.id.ef17);
        this.effectView17.setOnClickListener(this);
        this.effectView18 = (ImageView) findViewById(R.id.ef18);
        this.effectView18.setOnClickListener(this);
        this.effectView19 = (ImageView) findViewById(R.id.ef19);
        this.effectView19.setOnClickListener(this);
        this.effectView20 = (ImageView) findViewById(R.id.ef20);
        this.effectView20.setOnClickListener(this);
        this.effectView21 = (ImageView) findViewById(R.id.ef21);
        this.effectView21.setOnClickListener(this);
        this.effectView22 = (ImageView) findViewById(R.id.ef22);
        this.effectView22.setOnClickListener(this);
        // The preview calls come after all the bindings, so every thumbnail field is already set
        // when it is styled.
        ImageEffects.applyOriginal(this.originalEffectView);
        ImageEffects.applyEffect1(this.effectView1);
        ImageEffects.applyEffect2(this.effectView2);
        ImageEffects.applyEffect3(this.effectView3);
        ImageEffects.applyEffect4(this.effectView4);
        ImageEffects.applyEffect5(this.effectView5);
        ImageEffects.applyEffect6(this.effectView6);
        ImageEffects.applyEffect7(this.effectView7);
        ImageEffects.applyEffect8(this.effectView8);
        ImageEffects.applyEffect9(this.effectView9);
        ImageEffects.applyEffect10(this.effectView10);
        ImageEffects.applyEffect11(this.effectView11);
        ImageEffects.applyEffect12(this.effectView12);
        ImageEffects.applyEffect13(this.effectView13);
        ImageEffects.applyEffect14(this.effectView14);
        ImageEffects.applyEffect15(this.effectView15);
        ImageEffects.applyEffect16(this.effectView16);
        ImageEffects.applyEffect17(this.effectView17);
        ImageEffects.applyEffect18(this.effectView18);
        ImageEffects.applyEffect19(this.effectView19);
        ImageEffects.applyEffect20(this.effectView20);
        ImageEffects.applyEffect21(this.effectView21);
        ImageEffects.applyEffect22(this.effectView22);
    }

    /**
     * Binds the views that init reads (toolbar, editImageView, mainFrameLayout), so it must run
     * before init. canvasLayout and the later mainLayout both point to the rlMain view.
     */
    public final void bindMainViews() {
        this.canvasLayout = (RelativeLayout) findViewById(R.id.rlMain);
        this.toolbar = (RelativeLayout) findViewById(R.id.toolbar);
        this.editImageView = (ImageView) findViewById(R.id.imageforEdit);
        this.mainFrameLayout = (FrameLayout) findViewById(R.id.flMainLayout);

        this.bottomSheet = (LinearLayout) findViewById(R.id.bottom_sheet);

        // Bound here so setupMainClickListeners can use it before bindToolbarViews binds the same
        // view again.
        this.cropButton = (LinearLayout) findViewById(R.id.imgEditCrop);
    }

    /**
     * Binds the tool tabs, fills the sticker ids, binds the effect thumbnails, and wires the
     * brightness seek bar and the Done button. populateStickerIds runs here, so this must come
     * before setupStickerGrid reads stickerIds.
     */
    public final void bindToolbarViews() {
        this.stickerGrid = (GridView) findViewById(R.id.gridStickers);
        this.effectListPanel = (LinearLayout) findViewById(R.id.ll_effectlist);
        this.effectListPanel.setOnClickListener(this);
        this.brightnessTab = (LinearLayout) findViewById(R.id.ll_brightness);
        this.brightnessTab.setOnClickListener(this);
        this.flipTab = (LinearLayout) findViewById(R.id.ll_Flip);
        this.flipTab.setOnClickListener(this);
        this.rotateTab = (LinearLayout) findViewById(R.id.ll_Rotate);
        this.rotateTab.setOnClickListener(this);
        populateStickerIds();
        bindEffectViews();
        this.cropButton = (LinearLayout) findViewById(R.id.imgEditCrop);
        this.cropButton.setOnClickListener(this);
        this.brightnessSeekBar = (SeekBar) findViewById(R.id.seek_brightness);
        this.brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is shifted by 100 before it becomes a colour offset. Progress 155 gives
                // 255 and offset 0, so the image is unchanged; progress 55 gives 155 and offset
                // -100, which darkens it.
                applyBrightness(editImageView, progress + 100);
                brightnessSeekBar.setVisibility(View.VISIBLE);
            }
        });
        //done button
        this.doneButton = (TextView) findViewById(R.id.btnDone);
        // Done hides every panel and takes the selected sticker out of edit mode before saving, so
        // the layout snapshot is taken with no sticker in edit state.
        this.doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                effectListPanel.setVisibility(View.GONE);
                brightnessSeekBar.setVisibility(View.GONE);
                stickerGrid.setVisibility(View.GONE);
                if (selectedSticker != null) {
                    selectedSticker.setInEdit(false);
                }
                saveEditedImage();
            }
        });
        this.textTab = (LinearLayout) findViewById(R.id.ll_text);
        this.textTab.setOnClickListener(this);
        // Stickers are added to this layout, and saveEditedImage snapshots the same rlMain view
        // through canvasLayout, which is how stickers reach the saved image.
        this.mainLayout = (RelativeLayout) findViewById(R.id.rlMain);
        this.mainLayout.setOnClickListener(this);
        this.mainLayout.setDrawingCacheEnabled(true);
        // The layout is measured at its natural size and laid out at that
        // size, so a drawing cache can be built before the first real layout pass.
        this.mainLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        this.mainLayout.layout(0, 0, this.mainLayout.getMeasuredWidth(), this.mainLayout.getMeasuredHeight());
        this.mainLayout.buildDrawingCache(true);
        this.filterTab = (LinearLayout) findViewById(R.id.ll_filter);
        this.filterTab.setOnClickListener(this);
        this.stickerTab = (LinearLayout) findViewById(R.id.ll_sticker);
        this.stickerTab.setOnClickListener(this);
    }

    /**
     * Puts the six tool icons and labels (text, sticker, filter, rotate, flip, crop) back to their
     * unselected drawables and white text. The text, sticker, flip, rotate, filter and crop cases
     * in onClick call this first and then highlight their own tool, so only that tool looks
     * selected; the brightness case does not call it.
     */
    public void resetToolIcons() {
        ((ImageView) findViewById(R.id.ll_textI)).setImageResource(R.drawable.ic_edit_text);
        ((ImageView) findViewById(R.id.ll_stickerI)).setImageResource(R.drawable.ic_edit_sticker);
        ((ImageView) findViewById(R.id.ll_filterI)).setImageResource(R.drawable.ic_edit_effect);
        ((ImageView) findViewById(R.id.ll_RotateI)).setImageResource(R.drawable.edit_rotate);
        ((ImageView) findViewById(R.id.ll_FlipI)).setImageResource(R.drawable.edit_flip);
        ((ImageView) findViewById(R.id.imgEditCropI)).setImageResource(R.drawable.ic_edit_crop);
        ((TextView) findViewById(R.id.tv_Flip)).setTextColor(getResources().getColor(R.color.colorWhite));
        ((TextView) findViewById(R.id.tv_sticker)).setTextColor(getResources().getColor(R.color.colorWhite));
        ((TextView) findViewById(R.id.tv_filter)).setTextColor(getResources().getColor(R.color.colorWhite));
        ((TextView) findViewById(R.id.tv_imgEditCrop)).setTextColor(getResources().getColor(R.color.colorWhite));
        ((TextView) findViewById(R.id.tv_Rotate)).setTextColor(getResources().getColor(R.color.colorWhite));
        ((TextView) findViewById(R.id.tv_text)).setTextColor(getResources().getColor(R.color.colorWhite));
    }

    /**
     * Converts the screen width from pixels to dp for an adaptive anchored banner. For example,
     * 1080 px at density 2.75 gives 392.7, which is truncated to 392 dp.
     */
    public final AdSize computeAdSize() {
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(displayMetrics);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (((float) displayMetrics.widthPixels) / displayMetrics.density));
    }

    /**
     * Connects the grid to stickerIds: a tap adds the matching drawable as a sticker and hides the
     * grid. Requires stickerIds and stickerGrid from bindToolbarViews.
     */
    public final void setupStickerGrid() {
        StickerAdapter adapter = new StickerAdapter(this, stickerIds);
        this.stickerGrid.setAdapter(adapter);
        this.stickerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                addStickerFromResource(stickerIds.get(position));
                stickerGrid.setVisibility(View.GONE);
            }
        });
        // When onCreate calls this, no sticker has been added yet, so selectedSticker is null and
        // this branch is skipped.
        if (this.selectedSticker != null) {
            this.selectedSticker.setInEdit(false);
        }
    }

    /**
     * Returns a new bitmap with the base's size and config: the base drawn at the origin, and the
     * overlay centred on it. With a 1080x1920 base and a 1080x1500 overlay, the overlay is drawn
     * at (0, 210). A 1200-wide overlay on a 1080-wide base starts at x = -60, and its edges are
     * clipped.
     */
    public static Bitmap mergeBitmaps(Bitmap base, Bitmap overlay) {
        Bitmap merged = Bitmap.createBitmap(base.getWidth(), base.getHeight(), base.getConfig());
        Canvas canvas = new Canvas(merged);
        // An identity matrix draws the base unscaled at (0, 0), filling the new bitmap.
        canvas.drawBitmap(base, new Matrix(), null);
        double width = base.getWidth();
        double width2 = overlay.getWidth();
        double height = base.getHeight();
        double height2 = overlay.getHeight();
        // Draw the overlay centered on the base bitmap
        canvas.drawBitmap(overlay, (float) (width * 0.5 - width2 * 0.5), (float) (height * 0.5 - height2 * 0.5), null);
        return merged;
    }

    /**
     * Builds the output from two parts: GPUImage's rendering of currentBitmap as the base, and a
     * snapshot of the rlMain layout (stickers included) centred on top. It then writes a
     * timestamped JPEG into AppFolders.saveFolder and asks the media scanner to index it. On
     * success it returns the path to the caller and finishes; on failure it shows a toast and
     * stays open.
     */
    public void saveEditedImage() {
        GPUImage gpuImage = new GPUImage(this);
        gpuImage.setImage(currentBitmap);
        this.canvasLayout.setDrawingCacheEnabled(true);
        // The copy is taken while the drawing cache is enabled, because disabling the cache on the
        // next line releases it. The ARGB_8888 copy is mutable and stays valid afterwards.
        Bitmap copy = this.canvasLayout.getDrawingCache().copy(Bitmap.Config.ARGB_8888, true);
        this.canvasLayout.setDrawingCacheEnabled(false);
        Bitmap mergeBitmaps = mergeBitmaps(gpuImage.getBitmapWithFilterApplied(), copy);
        File saveFolder = AppFolders.saveFolder;
        // mkdirs also creates any missing parent folders.
        if (!saveFolder.exists()) {
            saveFolder.mkdirs();
        }
        // The name is the current time to the second plus ".jpeg". Locale.ENGLISH keeps the digits
        // ASCII whatever the device locale.
        String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date()) + ".jpeg";
        File outputFile = new File(saveFolder, fileName);
        outputFile.renameTo(outputFile);
        // This is the same file as outputFile, kept as a string for the scan broadcast and the
        // result extra.
        String savedPath = saveFolder + "/" + fileName;
        // The stream is closed on every path. compress returns false when the write fails, e.g. on
        // a full storage.
        try (FileOutputStream fileOutputStream = new FileOutputStream(outputFile)) {
            // Quality 100 is the highest JPEG setting.
            if (!mergeBitmaps.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)) {
                throw new IOException("JPEG not written: " + savedPath);
            }
            fileOutputStream.flush();
            fileOutputStream.close();
            // Asks the media scanner to index the new file so gallery apps can list it.
            Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            intent.setData(Uri.fromFile(new File(savedPath)));
            sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // The editor stays open, so the user can try again or leave with back.
            Toast.makeText(getApplicationContext(), "Image not saved, please try again", Toast.LENGTH_SHORT).show();
            return;
        }
        // The path is returned with RESULT_OK (-1) only after the write above succeeded.
        Intent intent = new Intent();
        intent.putExtra("ImgPath", savedPath);
        setResult(RESULT_OK, intent);
        this.editImageView.setVisibility(View.VISIBLE);
        finish();
    }

    /**
     * Entries 4, 9 and 14 are the added offsets of the red, green and blue rows of Android's 4x5
     * colour matrix, and the alpha row is left alone. Each offset is i - 255, so i = 300 adds 45
     * to each channel. The shared array is overwritten, not added to, so each call sets an
     * absolute brightness. The new filter replaces whatever colour filter the view had.
     */
    public void applyBrightness(ImageView imageView, int i) {
        this.colorMatrix[4] = (float) (i - 255);
        this.colorMatrix[9] =  (i - 255);
        this.colorMatrix[14] =  (i - 255);
        imageView.setColorFilter(new ColorMatrixColorFilter(this.colorMatrix));
    }

    /**
     * Takes the previous sticker out of edit mode before putting the new one in, so adding through
     * this path leaves one sticker in edit mode.
     */
    public final void selectSticker(Maker_StickerView sticker) {
        if (this.selectedSticker != null) {
            this.selectedSticker.setInEdit(false);
        }
        this.selectedSticker = sticker;
        this.selectedSticker.setInEdit(true);
    }

    public void deselectCropButton() {
        this.cropButton.setSelected(false);
    }

    /**
     * Creates a fresh loader. init calls this just before starting FilterPreviewTask, whose
     * progress updates call loader.refresh.
     */
    public final void initFilterHelper() {
        this.loader = new FilterPreviewLoader(this);
    }

    /**
     * Ids in the order the grid shows them; the grid's item positions index into this list.
     */
    public final void populateStickerIds() {
        this.stickerIds = new ArrayList<>();
        this.stickerIds.add(R.drawable.sticker_01);
        this.stickerIds.add(R.drawable.sticker_02);
        this.stickerIds.add(R.drawable.sticker_03);
        this.stickerIds.add(R.drawable.sticker_04);
        this.stickerIds.add(R.drawable.sticker_05);
        this.stickerIds.add(R.drawable.sticker_06);
        this.stickerIds.add(R.drawable.sticker_07);
        this.stickerIds.add(R.drawable.sticker_08);
        this.stickerIds.add(R.drawable.sticker_09);
        this.stickerIds.add(R.drawable.sticker_10);
        this.stickerIds.add(R.drawable.sticker_11);
        this.stickerIds.add(R.drawable.sticker_12);
        this.stickerIds.add(R.drawable.sticker_13);
        this.stickerIds.add(R.drawable.sticker_14);
        this.stickerIds.add(R.drawable.sticker_16);
        this.stickerIds.add(R.drawable.sticker_17);
        this.stickerIds.add(R.drawable.sticker_18);
        this.stickerIds.add(R.drawable.sticker_19);
        this.stickerIds.add(R.drawable.sticker_20);
        this.stickerIds.add(R.drawable.sticker_21);
        this.stickerIds.add(R.drawable.sticker_22);
        this.stickerIds.add(R.drawable.sticker_23);
        this.stickerIds.add(R.drawable.sticker_24);
        this.stickerIds.add(R.drawable.sticker_25);
        this.stickerIds.add(R.drawable.sticker_27);
        this.stickerIds.add(R.drawable.sticker_28);
        this.stickerIds.add(R.drawable.sticker_29);
        this.stickerIds.add(R.drawable.sticker_30);
        this.stickerIds.add(R.drawable.sticker_31);
        this.stickerIds.add(R.drawable.sticker_32);
        this.stickerIds.add(R.drawable.sticker_33);
        this.stickerIds.add(R.drawable.sticker_34);
        this.stickerIds.add(R.drawable.sticker_35);
        this.stickerIds.add(R.drawable.sticker_36);
        this.stickerIds.add(R.drawable.sticker_37);
        this.stickerIds.add(R.drawable.sticker_38);
        this.stickerIds.add(R.drawable.sticker_39);
        this.stickerIds.add(R.drawable.sticker_40);
        this.stickerIds.add(R.drawable.sticker_41);
        this.stickerIds.add(R.drawable.sticker_42);
        this.stickerIds.add(R.drawable.sticker_43);
        this.stickerIds.add(R.drawable.sticker_44);
        this.stickerIds.add(R.drawable.sticker_45);
        this.stickerIds.add(R.drawable.sticker_46);
        this.stickerIds.add(R.drawable.sticker_47);
        this.stickerIds.add(R.drawable.sticker_48);
        this.stickerIds.add(R.drawable.sticker_49);
        this.stickerIds.add(R.drawable.sticker_50);
        this.stickerIds.add(R.drawable.sticker_51);
        this.stickerIds.add(R.drawable.sticker_52);
        this.stickerIds.add(R.drawable.sticker_53);
        this.stickerIds.add(R.drawable.sticker_54);
        this.stickerIds.add(R.drawable.sticker_55);
        this.stickerIds.add(R.drawable.sticker_56);
        this.stickerIds.add(R.drawable.sticker_57);
        this.stickerIds.add(R.drawable.sticker_58);

    }

    /**
     * Needs adContainer assigned first; onCreate binds it just before calling this. The banner is
     * created in code, added to the container, sized for the current width, and then requested.
     */
    public void loadAd() {
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        this.adView = new AdView(this);
        // The ad unit id comes from the gbanner_id string resource.
        this.adView.setAdUnitId(getString(R.string.gbanner_id));
        this.adContainer.addView(this.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = computeAdSize();
        this.adView.setAdSize(adSize);
        this.adView.loadAd(adRequest);
        // Only the load result changes the UI: a failed load hides the banner and a successful one
        // shows it.
        this.adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadError) {
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
            }
        });
    }

    // Builds the filtered preview bitmaps in the background
    public class FilterPreviewTask extends AsyncTask<Bitmap, Void, Void> {

        /**
         * AsyncTask runs progress updates on the main thread, so loader.refresh can touch views
         * after each new bitmap is added.
         */
        @Override
        public void onProgressUpdate(Void... voidArr) {
            super.onProgressUpdate(voidArr);
            loader.refresh();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Bitmap... bitmapArr) {
            // Clearing first means each run starts from an empty list, with the source bitmap at
            // index 0.
            filterBitmaps.clear();
            Bitmap bitmap = bitmapArr[0];
            filterBitmaps.add(bitmap);
            // The loop runs for i = 1 to 11 and adds eleven outputs, so the list ends with twelve
            // bitmaps including the source.
            for (int i = 1; i < 12; i++) {
                // Each pass uses its own GPUImage. deleteImage frees its input after the result is
                // read.
                GPUImage gpuImage = new GPUImage(Pex_ImageEditor_Activy.this);
                gpuImage.setImage(bitmap);

                filterBitmaps.add(gpuImage.getBitmapWithFilterApplied());
                gpuImage.deleteImage();
                // Publishes once per added bitmap, so the previews refresh eleven times in each
                // run.
                publishProgress(new Void[0]);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void voidR) {
            super.onPostExecute(voidR);
        }
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees: 6 gives 90, 3 gives 180, 8 gives 270.
     * Any other value, including 1 and the mirrored values 2, 4, 5 and 7, gives 0.
     */
    public static int getExifRotation(int orientation) {
        if (orientation == 6) {
            return 90;
        }
        return orientation == 3 ? 180 : orientation == 8 ? 270 : 0;
    }



    /**
     * Needs an intent extra named IMAGE_SOURCE holding a path that BitmapFactory can decode. It
     * then fixes EXIF rotation, halves very large images, fits the result to the screen, sizes the
     * image and frame views to match, and starts the preview task. bindMainViews must run first
     * because the toolbar, image and frame fields are used here.
     */
    public final void init() {
        this.imagePath = getIntent().getExtras().getString("IMAGE_SOURCE");
        currentBitmap = BitmapFactory.decodeFile(this.imagePath);
        ExifInterface exifInterface = null;
        try {
            exifInterface = new ExifInterface(this.imagePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Defaults to 1 (normal orientation) when the file has no orientation tag or its metadata
        // cannot be read.
        int orientation = exifInterface != null ? exifInterface.getAttributeInt("Orientation", 1) : 1;
        int exifRotation = getExifRotation(orientation);
        Matrix matrix = new Matrix();
        // Any orientation other than 0 rebuilds the bitmap through the matrix; for orientation 1
        // the rotation is 0 degrees. With orientation 6, a 4000x3000 decode becomes 3000x4000.
        if (orientation != 0.0f) {
            matrix.preRotate((float) exifRotation);
            currentBitmap = Bitmap.createBitmap(currentBitmap, 0, 0, currentBitmap.getWidth(), currentBitmap.getHeight(), matrix, false);
            // Requests a garbage collection now that the unrotated decode is no longer referenced.
            System.gc();
        }
        // The tests are strict: 4000x3000 sets sampleSize 2, while 3200x2400 keeps it at 1.
        if (currentBitmap.getWidth() > 3200 || currentBitmap.getHeight() > 3200) {
            this.sampleSize = 2;

        }
        // Integer division, so an odd side loses a pixel (4001 / 2 = 2000). With filter set to
        // false, scaling uses no bilinear filtering, and with sampleSize 1 the size is unchanged.
        currentBitmap = Bitmap.createScaledBitmap(currentBitmap, currentBitmap.getWidth() / this.sampleSize, currentBitmap.getHeight() / this.sampleSize, false);
        DisplayMetrics displayMetrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        this.screenHeight = displayMetrics.heightPixels;
        this.screenWidth = displayMetrics.widthPixels;
        // Used only when both sides exceed the screen; the bitmap is then resized to the full
        // screen size. After this block, the single-side checks below also run.
        if (currentBitmap.getWidth() > this.screenWidth && currentBitmap.getHeight() > this.screenHeight) {
            currentBitmap = BitmapUtils.resize(currentBitmap, this.screenWidth, this.screenHeight);
            this.toolbar.bringToFront();
            this.editImageView.getLayoutParams().height = currentBitmap.getHeight();
            this.editImageView.getLayoutParams().width = currentBitmap.getWidth();


            this.editImageView.setImageBitmap(currentBitmap);
            // The posted task runs after the next layout pass, when editImageView's measured size
            // reflects the new layout params, and it gives mainFrameLayout that size.
            editImageView.post(new Runnable() {
                @Override
                public void run() {
                    mainFrameLayout.getLayoutParams().height = editImageView.getMeasuredHeight();
                    mainFrameLayout.getLayoutParams().width = editImageView.getMeasuredWidth();
                    mainFrameLayout.requestLayout();
                }
            });
            this.toolbar.bringToFront();
            initFilterHelper();
            new FilterPreviewTask().execute(new Bitmap[]{currentBitmap});
        }
        // Width is checked first, and height only if the width fits. With a 1080x2340 screen and a
        // 1500x1000 bitmap, resize gets 1080 and 1000.
        if (currentBitmap.getWidth() > this.screenWidth) {
            currentBitmap = BitmapUtils.resize(currentBitmap, this.screenWidth, currentBitmap.getHeight());
        } else if (currentBitmap.getHeight() > this.screenHeight) {
            currentBitmap = BitmapUtils.resize(currentBitmap, currentBitmap.getWidth(), this.screenHeight);
        }

        this.toolbar.bringToFront();
        // The image view is sized to exactly the bitmap's pixel size, so the frame sized from it
        // in the posted task matches the image.
        this.editImageView.getLayoutParams().height = currentBitmap.getHeight();
        this.editImageView.getLayoutParams().width = currentBitmap.getWidth();
        this.editImageView.setImageBitmap(currentBitmap);
        editImageView.post(new Runnable() {
            @Override
            public void run() {
                mainFrameLayout.getLayoutParams().height = editImageView.getMeasuredHeight();
                mainFrameLayout.getLayoutParams().width = editImageView.getMeasuredWidth();
                mainFrameLayout.requestLayout();
            }
        });
        this.toolbar.bringToFront();
        initFilterHelper();
        // The loader is created just before the task starts because the task's progress updates
        // call loader.refresh.
        new FilterPreviewTask().execute(new Bitmap[]{currentBitmap});
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful crop replaces
        // imagePath, so later crops start from the cropped file.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                // From here on, imagePath points to the cropped file, so a later crop starts from
                // the cropped image.
                imagePath = result.getUri().getPath();

                Bitmap decoded = BitmapFactory.decodeFile(imagePath);
                // sampleSize is reset before the test, so an earlier halving does not carry over
                // to a smaller crop. No EXIF rotation is applied on this path.
                this.sampleSize = 1;
                if (decoded.getWidth() > 3200 || decoded.getHeight() > 3200) {
                    this.sampleSize = 2;
                }
                currentBitmap = Bitmap.createScaledBitmap(decoded, decoded.getWidth() / this.sampleSize, decoded.getHeight() / this.sampleSize, false);
                // Same fitting as in init, using the screen size that init stored.
                if (currentBitmap.getWidth() > this.screenWidth && currentBitmap.getHeight() > this.screenHeight) {
                    currentBitmap = BitmapUtils.resize(currentBitmap, this.screenWidth, screenHeight);
                    editImageView.getLayoutParams().height = currentBitmap.getHeight();
                    editImageView.getLayoutParams().width = currentBitmap.getWidth();
                    editImageView.requestLayout();
                    editImageView.setImageBitmap(currentBitmap);
                    editImageView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Here the frame takes the bitmap's own size rather than the image
                            // view's measured size.
                            mainFrameLayout.getLayoutParams().height = currentBitmap.getHeight();
                            mainFrameLayout.getLayoutParams().width = currentBitmap.getWidth();
                            mainFrameLayout.requestLayout();
                        }
                    });

                }
                if (currentBitmap.getWidth() > this.screenWidth) {
                    currentBitmap = BitmapUtils.resize(currentBitmap, this.screenWidth, currentBitmap.getHeight());
                } else if (currentBitmap.getHeight() > this.screenHeight) {
                    currentBitmap = BitmapUtils.resize(currentBitmap, currentBitmap.getWidth(), this.screenHeight);
                }

                editImageView.getLayoutParams().height = currentBitmap.getHeight();
                editImageView.getLayoutParams().width = currentBitmap.getWidth();
                editImageView.requestLayout();
                editImageView.setImageBitmap(currentBitmap);
                editImageView.post(new Runnable() {
                    @Override
                    public void run() {
                        mainFrameLayout.getLayoutParams().height = currentBitmap.getHeight();
                        mainFrameLayout.getLayoutParams().width = currentBitmap.getWidth();
                        mainFrameLayout.requestLayout();
                    }
                });


            }
        }
        if (resultCode == RESULT_OK) {
            // 5555 matches the request made by the text tool in onClick. The text bitmap is read
            // from Pex_Textnew_Activy and added as a sticker.
            if (requestCode == 5555) {
                // The sticker image is read from the static textBitmap field of
                // Pex_Textnew_Activy, not from the result intent.
                addStickerFromBitmap(Pex_Textnew_Activy.textBitmap);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (this.backPressedOnce) {
            if (this.bottomSheet.getVisibility() == View.VISIBLE) {
                this.bottomSheet.setVisibility(View.GONE);
                deselectCropButton();
            }
            finish();
            return;
        }
        this.backPressedOnce = true;
        Toast.makeText(getApplicationContext(), "Please click Again", Toast.LENGTH_SHORT).show();

        // The Handler is created on the main thread, so the flag is cleared there 4000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 4000);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rlMain) {
            deselectCropButton();
        } else if (view.getId() == R.id.ivbtnNavigation) {
            bottomSheet.setVisibility(View.GONE);
        }
        switch (view.getId()) {
            case R.id.imgEditCrop:
                resetToolIcons();
                ((ImageView) findViewById(R.id.imgEditCropI)).setImageResource(R.drawable.ic_edit_cropsel);
                ((TextView) findViewById(R.id.tv_imgEditCrop)).setTextColor(getResources().getColor(R.color.orangelight));
                this.effectListPanel.setVisibility(View.GONE);
                brightnessSeekBar.setVisibility(View.GONE);

                stickerGrid.setVisibility(View.GONE);
                if (selectedSticker != null) {
                    selectedSticker.setInEdit(false);
                }
                // Opens the crop library's screen on the current imagePath. The result arrives in
                // onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                CropImage.activity(Uri.fromFile(new File(imagePath))).setActivityTitle("Crop Image").start(this);
                deselectCropButton();
                return;
            case R.id.rlMain:
                brightnessSeekBar.setVisibility(View.GONE);
                effectListPanel.setVisibility(View.GONE);
                stickerGrid.setVisibility(View.GONE);
                // Tapping the canvas closes the panels and ends sticker editing. Only when no
                // sticker is selected does it deselect the crop button again.
                if (selectedSticker != null) {
                    selectedSticker.setInEdit(false);
                } else {
                    deselectCropButton();
                }
                return;
            // Each effect case applies to editImageView the same ImageEffects call that
            // bindEffectViews applied to the matching thumbnail.
            case R.id.ef_original:
                ImageEffects.applyOriginal(this.editImageView);
                return;
            case R.id.ef1:
                ImageEffects.applyEffect1(this.editImageView);
                return;
            case R.id.ef2:
                ImageEffects.applyEffect2(this.editImageView);
                return;
            case R.id.ef3:
                ImageEffects.applyEffect3(this.editImageView);
                return;
            case R.id.ef4:
                ImageEffects.applyEffect4(this.editImageView);
                return;
            case R.id.ef5:
                ImageEffects.applyEffect5(this.editImageView);
                return;
            case R.id.ef6:
                ImageEffects.applyEffect6(this.editImageView);
                return;
            case R.id.ef7:
                ImageEffects.applyEffect7(this.editImageView);
                return;
            case R.id.ef8:
                ImageEffects.applyEffect8(this.editImageView);
                return;
            case R.id.ef9:
                ImageEffects.applyEffect9(this.editImageView);
                return;
            case R.id.ef10:
                ImageEffects.applyEffect10(this.editImageView);
                return;
            case R.id.ef11:
                ImageEffects.applyEffect11(this.editImageView);
                return;
            case R.id.ef12:
                ImageEffects.applyEffect12(this.editImageView);
                return;
            case R.id.ef13:
                ImageEffects.applyEffect13(this.editImageView);
                return;
            case R.id.ef14:
                ImageEffects.applyEffect14(this.editImageView);
                return;
            case R.id.ef15:
                ImageEffects.applyEffect15(this.editImageView);
                return;
            case R.id.ef16:
                ImageEffects.applyEffect16(this.editImageView);
                return;
            case R.id.ef17:
                ImageEffects.applyEffect17(this.editImageView);
                return;
            case R.id.ef18:
                ImageEffects.applyEffect18(this.editImageView);
                return;
            case R.id.ef19:
                ImageEffects.applyEffect19(this.editImageView);
                return;
            case R.id.ef20:
                ImageEffects.applyEffect20(this.editImageView);
                return;
            case R.id.ef21:
                ImageEffects.applyEffect21(this.editImageView);
                return;
            case R.id.ef22:
                ImageEffects.applyEffect22(this.editImageView);
                return;
            case R.id.ll_text:
                resetToolIcons();
                ((ImageView) findViewById(R.id.ll_textI)).setImageResource(R.drawable.ic_edit_textsel);
                ((TextView) findViewById(R.id.tv_text)).setTextColor(getResources().getColor(R.color.orangelight));
                this.brightnessSeekBar.setVisibility(View.GONE);
                effectListPanel.setVisibility(View.GONE);
                stickerGrid.setVisibility(View.GONE);
                // Request code 5555 is the one onActivityResult checks before adding the returned
                // text as a sticker.
                startActivityForResult(new Intent(this, Pex_Textnew_Activy.class), 5555);

                deselectCropButton();
                return;
            case R.id.ll_sticker:
                resetToolIcons();
                ((ImageView) findViewById(R.id.ll_stickerI)).setImageResource(R.drawable.ic_edit_stickersel);
                ((TextView) findViewById(R.id.tv_sticker)).setTextColor(getResources().getColor(R.color.orangelight));
                this.effectListPanel.setVisibility(View.GONE);
                brightnessSeekBar.setVisibility(View.GONE);
                // bringToFront raises the grid above its siblings so it draws on top while it is
                // open.
                stickerGrid.setVisibility(View.VISIBLE);
                stickerGrid.bringToFront();

                return;
            case R.id.ll_Flip:
                resetToolIcons();
                ((ImageView) findViewById(R.id.ll_FlipI)).setImageResource(R.drawable.edit_flipsel);

                ((TextView) findViewById(R.id.tv_Flip)).setTextColor(getResources().getColor(R.color.orangelight));
                // Flip alternates two states. rotationY 180 mirrors the view horizontally, and 360
                // looks the same as 0, which restores it.
                if (this.flipped) {
                    this.editImageView.setRotationY(180.0f);
                    effectListPanel.setVisibility(View.GONE);
                    brightnessSeekBar.setVisibility(View.GONE);
                    stickerGrid.setVisibility(View.GONE);
                    this.flipped = false;
                    return;
                } else {
                    this.editImageView.setRotationY(360.0f);
                    brightnessSeekBar.setVisibility(View.GONE);
                    effectListPanel.setVisibility(View.GONE);
                    stickerGrid.setVisibility(View.GONE);
                    this.flipped = true;
                }
                deselectCropButton();
                return;
            case R.id.ll_Rotate:
                resetToolIcons();
                ((ImageView) findViewById(R.id.ll_RotateI)).setImageResource(R.drawable.edit_rotatesel);

                ((TextView) findViewById(R.id.tv_Rotate)).setTextColor(getResources().getColor(R.color.orangelight));
                this.effectListPanel.setVisibility(View.GONE);
                this.stickerGrid.setVisibility(View.GONE);
                this.brightnessSeekBar.setVisibility(View.GONE);
                // These are absolute view rotations, not cumulative ones: each press sets the next
                // angle in the cycle 90, 180, 270, 360, and 360 looks the same as 0. The else
                // branch runs only for a step outside 1 to 4, and this code never sets one.
                if (this.rotationStep == 1) {
                    this.editImageView.setRotation(90.0f);
                    this.rotationStep = 2;
                } else if (this.rotationStep == 2) {
                    this.editImageView.setRotation(180.0f);
                    this.rotationStep = 3;
                } else if (this.rotationStep == 3) {
                    this.editImageView.setRotation(270.0f);
                    this.rotationStep = 4;
                } else if (this.rotationStep == 4) {
                    this.editImageView.setRotation(360.0f);
                    this.rotationStep = 1;
                } else {
                    deselectCropButton();
                }
                return;
            // The brightness tab only shows the seek bar; it leaves the tool icons as they were.
            case R.id.ll_brightness:
                this.brightnessSeekBar.setVisibility(View.VISIBLE);
                this.effectListPanel.setVisibility(View.GONE);
                this.stickerGrid.setVisibility(View.GONE);
                return;
            case R.id.ll_filter:
                resetToolIcons();
                ((ImageView) findViewById(R.id.ll_filterI)).setImageResource(R.drawable.ic_edit_effectsel);
                ((TextView) findViewById(R.id.tv_filter)).setTextColor(getResources().getColor(R.color.orangelight));
                // Shows the effect thumbnails; tapping one is handled by the ef cases above.
                this.effectListPanel.setVisibility(View.VISIBLE);
                this.stickerGrid.setVisibility(View.GONE);
                this.brightnessSeekBar.setVisibility(View.GONE);
                return;
            default:
                return;

        }


    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.pex_activy_image_editor);
        Pex_GlobalClass.initialize();

        this.backButton = (ImageView) findViewById(R.id.imageBack);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        this.adContainer = (FrameLayout) findViewById(R.id.ad_view_container);
        loadAd();
        bindMainViews();
        init();
        setupMainClickListeners();
        bindToolbarViews();
        setupStickerGrid();
        // Created last; stickers can only be added by user taps, which come after onCreate
        // returns.
        this.stickerViews = new ArrayList<>();
    }

    @Override
    public void onDestroy() {
        // The null check covers the case where adView was never created; destroy releases the
        // banner's resources.
        super.onDestroy();
        if (this.adView != null) {
            this.adView.destroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
