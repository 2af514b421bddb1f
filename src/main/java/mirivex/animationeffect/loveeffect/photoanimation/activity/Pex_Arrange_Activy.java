package mirivex.animationeffect.loveeffect.photoanimation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.ArrayList;

import mirivex.animationeffect.loveeffect.photoanimation.Pex_GlobalClass;
import mirivex.animationeffect.loveeffect.photoanimation.R;
import mirivex.animationeffect.loveeffect.photoanimation.model.ImageData;

import utils.ClickAnimator;

import wb.ArrangeAdapter;
import wb.ItemMoveCallback;
import wb.OnImageClickListener;
import wb.OnStartDragListener;

/**
 * Screen where the picked images are shown in a 3-column grid, reordered by drag and edited one at
 * a time before going on to preview.
 */
public class Pex_Arrange_Activy extends AppCompatActivity implements OnImageClickListener, OnStartDragListener {

    public RecyclerView recyclerView;
    public ArrangeAdapter adapter;
    public ItemTouchHelper itemTouchHelper;
    public ArrayList<ImageData> images = new ArrayList<>();
    /**
     * Index of the last tapped image, kept so the editor's result can be written back to the same
     * item.
     */
    public int selectedPosition = 0;

    public ImageView okButton;
    public ProgressBar progressBar;
    public Pex_GlobalClass app;
    public Intent previewIntent;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.pex_activy_arrange);

        // Glide only allows clearMemory on the main thread and clearDiskCache off it, so the two
        // are split here.
        Glide.get(this).clearMemory();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(Pex_Arrange_Activy.this).clearDiskCache();
            }
        }).start();
        ((ImageView) findViewById(R.id.ivBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Pex_Arrange_Activy.this.finish();
            }
        });
        this.okButton = (ImageView) findViewById(R.id.imgOk);
        this.progressBar = (ProgressBar) findViewById(R.id.ProgressBarsaveData);
        this.okButton.setVisibility(View.VISIBLE);
        this.progressBar.setVisibility(View.GONE);
        this.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickAnimator.animate(Pex_Arrange_Activy.this.okButton);
                // The OK button is hidden while the progress bar shows, so a second tap cannot
                // start another preview; onResume puts both back.
                Pex_Arrange_Activy.this.okButton.setVisibility(View.GONE);
                Pex_Arrange_Activy.this.progressBar.setVisibility(View.VISIBLE);
                Pex_Arrange_Activy.this.resetAndOpenPreview();
            }
        });
        this.app = Pex_GlobalClass.getInstance();
        // The shared flag is true while this screen is open and is set back to false just before
        // moving to preview.
        this.app.isArrangeScreen = true;

        recyclerView = (RecyclerView) findViewById(R.id.image_recycler);

        init();
    }

    public void resetAndOpenPreview() {
        this.app.isArrangeScreen = false;
        showPreviewWithAd();
    }

    /**
     * Opens preview, after an interstitial if one is loaded. The intent is kept in a field because
     * the ad callbacks start it later.
     */
    public final void showPreviewWithAd() {
        this.previewIntent = new Intent(this, Pex_Preview_Activy.class);
        InterstitialAd interstitialAd = this.app.interstitialAd;
        if (interstitialAd != null) {
            interstitialAd.show(this);
            // The callback is set after show(), so preview starts only when the ad is dismissed or
            // fails to show, never while it is still on screen.
            this.app.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    Pex_Arrange_Activy.this.app.interstitialAd = null;
                    Pex_Arrange_Activy.this.app.loadInterstitialAd();
                    Pex_Arrange_Activy.this.startActivity(Pex_Arrange_Activy.this.previewIntent);
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    Pex_Arrange_Activy.this.app.interstitialAd = null;
                    Pex_Arrange_Activy.this.app.loadInterstitialAd();
                    Pex_Arrange_Activy.this.startActivity(Pex_Arrange_Activy.this.previewIntent);
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // The shared reference is cleared as soon as the ad shows, so the same one-use
                    // ad is not shown again from another screen.
                    Pex_Arrange_Activy.this.app.interstitialAd = null;
                    Log.d("TAG", "The ad was shown.");
                }
            });
            return;
        }
        // With no loaded ad, preview opens at once.
        startActivity(this.previewIntent);
    }

    public final void init() {
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        images = app.getSelectedImages();
        adapter = new ArrangeAdapter(this, this, this, images);
        // Ids are not stable, so every change in the list has to go through notify calls that
        // rebind by position.
        adapter.setHasStableIds(false);
        recyclerView.setAdapter(adapter);
        // Drag reordering is handled by the callback acting on the adapter's own list.
        ItemTouchHelper.Callback callback = new ItemMoveCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        try {
            itemTouchHelper.startDrag(viewHolder);
            // Picks up the adapter's list again after a drag starts, so this field follows the
            // adapter's order.
            images = adapter.getItems();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onImageClick(RecyclerView.ViewHolder viewHolder, int pos) {
        selectedPosition = pos;
        ImageData savedImageData = adapter.getItem(pos);
        String imgPath = savedImageData.imagePath;
        ImageEditorLauncher.forImage(imgPath).launch(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.okButton.setVisibility(View.VISIBLE);
        this.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Replace the picked image with the edited one
        if (requestCode == 1111 && resultCode == RESULT_OK) {
            Bundle loadImage = data.getExtras();
            String ImgPath = loadImage.getString("ImgPath");
            adapter.getItem(selectedPosition).setImagePath(ImgPath);
            adapter.notifyDataSetChanged();
        }
    }

}
