/*
 * Lets the user browse the device's images grouped by folder, pick images (the same image may be
 * picked more than once), and pass the picks on as scaled JPEG copies. A MediaStore query sorted
 * newest first feeds onLoadFinished, which groups rows into ImageAlbum entries in folders;
 * FolderAdapter and ImageAdapter draw those albums, and taps append to selectedImages and
 * Pex_GlobalClass.selectedPaths in parallel. submitSelection checks the pick limits, then a worker
 * thread rewrites each pick into a hidden directory, refills globalData's image list and saves
 * folders and picks through AdController. When globalData already holds images on opening, the
 * saved folders and picks are restored instead of being rebuilt from the query.
 */
package mirivex.animationeffect.loveeffect.photoanimation.selectionmodule;

import android.app.Activity;
import android.app.Dialog;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import app.photoanim.model.ImageAlbum;
import app.photoanim.model.SelectedImage;
import mirivex.animationeffect.loveeffect.photoanimation.Pex_GlobalClass;
import mirivex.animationeffect.loveeffect.photoanimation.R;
import mirivex.animationeffect.loveeffect.photoanimation.activity.Pex_Arrange_Activy;
import mirivex.animationeffect.loveeffect.photoanimation.activity.Pex_SelectEffect_Activy;
import mirivex.animationeffect.loveeffect.photoanimation.model.ImageData;
import utils.AdController;
import utils.StoragePaths;

public class Pex_GalleryActivy extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Set by the album search in onLoadFinished: true when the current row's parent folder already
     * has an album, whose position is then held in folderIndex.
     */
    public Boolean foundFolder = Boolean.FALSE;
    /**
     * Albums in order of first appearance in the cursor; ImageAdapter.folderIndex and each
     * SelectedImage's folder and image indices are positions in this list, so it must not be
     * reordered while picks exist.
     */
    public ArrayList<ImageAlbum> folders = new ArrayList<>();
    /**
     * Built in onCreate with full disk caching, original size and no animation; it is applied only
     * to loadingRequest.
     */
    public RequestOptions requestOptions;
    public ImageAdapter imageAdapter;
    /**
     * Read from the "onActivity" extra; when true, submit ends with RESULT_OK instead of opening
     * the next screen, and leaving keeps the picks.
     */
    public boolean launchedForResult;
    /**
     * Static, so it is shared by every instance; the value 1 turns on single-image mode, where the
     * first tap submits at once.
     */
    public static int maxSelection = 8;
    public static int minSelection = 1;
    /**
     * Asset GIF that Glide shows as the thumbnail of each grid cell while the real image loads; it
     * stays null if building it in onCreate throws.
     */
    public RequestBuilder<Drawable> loadingRequest;
    public Pex_GlobalClass globalData;

    public GridView photoGrid;

    public TextView countText;
    public TextView titleText;
    public ImageView backButton;
    public TextView nextText;
    public GridView folderGrid;
    public Dialog loadingDialog;

    /**
     * Pixel gap used for both the horizontal and the vertical spacing of both grids.
     */
    public int spacing = 5;
    /**
     * Album whose cell shows the hover mark; 0 matches the first album that onLoadFinished opens.
     */
    public int selectedFolder = 0;
    public FolderAdapter folderAdapter;
    public SelectedAdapter selectedAdapter;
    public RecyclerView selectedRecycler;
    /**
     * Picks in tap order. Entry i matches entry i of Pex_GlobalClass.selectedPaths, because every
     * tap appends to both and every strip tap removes the same index from both.
     */
    public ArrayList<SelectedImage> selectedImages = new ArrayList<>();


    // Scales the longer side to 1000 px and writes the result as JPEG. A file that cannot be read
    // or decoded throws IOException, as a failed write does.
    public void saveScaledBitmap(File source, File target) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath());
        if (bitmap == null) {
            throw new IOException("Cannot decode " + source);
        }
        // Longer side becomes 1000 and the other keeps the ratio by integer division. A 4000x3000
        // photo takes the first branch: 1000 by (3000*1000)/4000 = 750; 3000x4000 gives 750 by
        // 1000. A square image falls to the second branch and becomes 1000x1000, and smaller
        // images are enlarged, e.g. 500x400 becomes 1000x800.
        Bitmap scaledBitmap =
                (bitmap.getWidth() > bitmap.getHeight())?
                Bitmap.createScaledBitmap(bitmap, 1000, (bitmap.getHeight() * 1000)
                / bitmap.getWidth(), false):
                        Bitmap.createScaledBitmap(bitmap, (bitmap.getWidth() * 1000) /
                                bitmap.getHeight(), 1000, false);
        // The stream is opened only after scaling, and the finally block closes it whether or not
        // compress or flush throws.
        FileOutputStream fileOutputStream = new FileOutputStream(target);
        try {
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            bitmap.recycle();
            scaledBitmap.recycle();
        } finally {
            fileOutputStream.close();
        }
    }

    /**
     * Deletes each direct entry of the directory and ignores the results; a subdirectory with
     * content stays, since File.delete removes only empty directories.
     */
    public void clearDirectory(File directory) {
        File[] files = directory.listFiles();
        for (File file : files) {
            file.delete();
        }
    }

    /**
     * Asks the media scanner to index the given files so they appear in MediaStore; a null type
     * array lets the scanner infer types from the extensions, and the empty callback means callers
     * never wait for the scan.
     */
    public void scanMediaFiles(String[] paths) {
        MediaScannerConnection.scanFile(this, paths, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {
            }
        });
    }

    /**
     * Used when the screen is not launched for a result: copies the picks, then opens the next
     * screen while this one stays on the stack. Out-of-range counts only show a toast and return
     * before the dialog is created.
     */
    public final void copySelectionAndNext() {
        if (selectedImages.size() < minSelection) {
            Toast.makeText(this, "Please Add atleast "+ minSelection +" Images", Toast.LENGTH_SHORT).show();
            return;
        } else if (selectedImages.size() > maxSelection) {
            Toast.makeText(this,"Max " + maxSelection + " Images", Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        loadingDialog = new Dialog(Pex_GalleryActivy.this);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.imagedialogloader);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);

        // Copies the dialog window's attributes, then widens it to full width and centres it; the
        // transparent background leaves only the loader layout visible.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(loadingDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        loadingDialog.getWindow().setAttributes(lp);
        loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        loadingDialog.show();

        // The copy runs on a worker thread and posts the screen steps back to the main thread. The
        // dialog cannot be cancelled, so the picks do not change while it runs.
        new Thread(new Runnable() {
            public void run() {
                // Empties globalData's image list from the last index down, so each removeImage
                // index is still valid as the list shrinks.
                for (int size = Pex_GalleryActivy.this.globalData.getSelectedImages().size() - 1; size >= 0; size--) {
                    Pex_GalleryActivy.this.globalData.removeImage(size);
                }

                // Output directory under StoragePaths.baseDir with a leading-dot name; clearing it
                // first keeps files from an earlier, larger selection from lingering next to the
                // new ones.
                File file = new File(StoragePaths.baseDir, ".SelectedImage");
                if (!file.exists()) {
                    file.mkdirs();
                }
                Pex_GalleryActivy.this.clearDirectory(file);
                ArrayList paths = new ArrayList();
                int i = 0;
                // i and i2 start at 0 and rise together, so both name the same pick on every pass.
                for (int i2 = 0; i2 < Pex_GalleryActivy.this.selectedImages.size(); i2++) {
                    File source = new File(Pex_GalleryActivy.this.selectedImages.get(i).getImagePath());
                    // Two-digit zero-padded names keep tap order when sorted by name: pick 0
                    // becomes img00.jpg and pick 7 img07.jpg; past 99 the name simply grows, e.g.
                    // img100.jpg.
                    File target = new File(file, String.format("img%02d.jpg", new Object[]{Integer.valueOf(i2)}));
                    // paths receives every target whether or not the write below succeeds, while
                    // globalData receives only the written ones.
                    paths.add(target.getAbsolutePath());

                    ImageData imageData = new ImageData();
                    imageData.setImagePath(target.getAbsolutePath());

                    // Only a written file goes into globalData's image list.
                    try {
                        Pex_GalleryActivy.this.saveScaledBitmap(source, target);
                        Pex_GalleryActivy.this.globalData.addImage(imageData);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    i++;
                }
                // The scan runs after all files have been written.
                Pex_GalleryActivy.this.scanMediaFiles((String[]) paths.toArray(new String[paths.size()]));

                // Stores albums (with their tap counts), picks and paths so onCreate and
                // onLoadFinished can restore them the next time globalData is non-empty.
                AdController.saveFolders(folders, Pex_GalleryActivy.this);
                AdController.saveSelectedImages(selectedImages, Pex_GalleryActivy.this);
                AdController.saveSelectedPaths(Pex_GlobalClass.selectedPaths, Pex_GalleryActivy.this);

                // Dismissing the dialog and starting an activity touch the UI, so they are posted
                // to the main thread.
                Pex_GalleryActivy.this.runOnUiThread(new Runnable() {
                    public void run() {
                        if (Pex_GalleryActivy.this.loadingDialog != null && Pex_GalleryActivy.this.loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }

                        // Only if Single Image Is Selected
                        if (maxSelection == 1) {
                            // Single-image mode goes straight to the effect screen; any other mode
                            // opens the arrange screen. Neither branch finishes this activity, so
                            // back returns to the gallery.
                            Pex_GalleryActivy.this.startActivity(new Intent(Pex_GalleryActivy.this.getApplicationContext(), Pex_SelectEffect_Activy.class));
                            return;
                        } else {
                            Intent intent = new Intent(getApplicationContext(), Pex_Arrange_Activy.class);

                            Pex_GalleryActivy.this.startActivity(intent);
                        }
                    }
                });
            }
        }).start();
    }


    /**
     * Two paths: when globalData holds no images the albums are rebuilt from the cursor; otherwise
     * the albums and picks saved by the last submit are loaded and the cursor is not read.
     */
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        if (globalData.getSelectedImages() == null || globalData.getSelectedImages().size() <= 0) {
            folders = new ArrayList<>();
            // "_data" is the column holding each image's file path.
            int dataColumn = cursor.getColumnIndexOrThrow("_data");
            foundFolder = Boolean.valueOf(false);
            int folderIndex = 0;
            // The cursor is sorted newest first. Each album's images are therefore in newest-first
            // order, and folders.get(0) holds the most recent image on the device. The loader can
            // hand the same cursor back (e.g. after a rotation), so reading starts before its first row.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                try {
                    String imagePath = cursor.getString(dataColumn);
                    // Parent directory of the same path read above; its absolute path is the key
                    // that groups images into albums.
                    File parentFile = new File(cursor.getString(cursor.getColumnIndexOrThrow("_data"))).getParentFile();
                    int index = 0;
                    // Linear search of the albums by folder path. With rows from /DCIM/Camera,
                    // /Pictures and /DCIM/Camera again, the third row matches index 0 and joins
                    // that album.
                    while (true) {
                        if (index >= folders.size()) {
                            break;
                        }
                        if (folders.get(index).getFolderPath().equals(parentFile.getAbsolutePath())) {
                            foundFolder = Boolean.valueOf(true);
                            folderIndex = index;
                            break;

                        }
                        // Reset on every non-matching album, so a search over an empty list or
                        // with no match leaves foundFolder false.
                        foundFolder = Boolean.valueOf(false);
                        index++;
                    }

                    if (foundFolder.booleanValue()) {
                        // Copies the album's list, appends the new image and sets the copy back;
                        // each image starts unselected with a count of 0.
                        ArrayList images = new ArrayList();
                        ImageData imageData = new ImageData();
                        imageData.setImagePath(imagePath);
                        imageData.setSelected(Boolean.valueOf(false));
                        imageData.setCount(0);
                        images.addAll(folders.get(folderIndex).getImages());
                        images.add(imageData);
                        folders.get(folderIndex).setImages(images);
                    } else {
                        // No album yet for this folder: a new one is created with this image as
                        // its first and, because of the sort, newest entry.
                        ArrayList images = new ArrayList();
                        ImageData imageData = new ImageData();
                        imageData.setImagePath(imagePath);
                        imageData.setSelected(Boolean.valueOf(false));
                        imageData.setCount(0);
                        images.add(imageData);
                        ImageAlbum imageAlbum = new ImageAlbum();
                        imageAlbum.setFolderPath(parentFile.getAbsolutePath());
                        imageAlbum.setImages(images);
                        folders.add(imageAlbum);
                    }
                } catch (Exception e) {
                    // A row that fails, such as one with a null path making the File constructor
                    // throw, is skipped and the loop goes on.
                    e.printStackTrace();
                }
            }
            // Adapters are created only after the whole cursor is read, so getCount sees the
            // finished album list.
            folderAdapter = new FolderAdapter();
            folderGrid.setHorizontalSpacing(spacing);
            folderGrid.setVerticalSpacing(spacing);
            titleText.setText("Gallery");
            folderGrid.setAdapter(folderAdapter);
            // No images found: there is no first folder to open
            if (folders.isEmpty()) {
                // Leaves the title as "Gallery" and the photo grid without an adapter.
                return;
            }
            // Opens album 0, matching the default selectedFolder, in the photo grid.
            imageAdapter = new ImageAdapter(0);
            titleText.setText(new File(folders.get(0).getFolderPath()).getName());
            photoGrid.setAdapter(imageAdapter);
            photoGrid.setVisibility(View.VISIBLE);
            return;
        }


        // Restore path: picks and albums come from the data saved at the last submit, so tap
        // counts survive; folders.get(0) below needs at least one saved album.
        this.selectedImages = AdController.loadSelectedImages(this);
        this.folders = AdController.loadFolders(this);

        this.folderAdapter = new FolderAdapter();
        this.folderGrid.setHorizontalSpacing(this.spacing);
        this.folderGrid.setVerticalSpacing(this.spacing);
        this.titleText.setText("Gallery");
        this.folderGrid.setAdapter(this.folderAdapter);
        this.imageAdapter = new ImageAdapter(0);
        this.titleText.setText(new File(this.folders.get(0).getFolderPath()).getName());
        this.photoGrid.setAdapter(this.imageAdapter);
        this.photoGrid.setVisibility(View.VISIBLE);
    }


    /**
     * Entry point for the next button and for single-image taps: in result mode it copies the
     * picks here and finishes; otherwise it hands over to copySelectionAndNext.
     */
    public void submitSelection() {
        // A second tap while a copy is running is ignored.
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            return;
        }
        if (this.launchedForResult) {
            if (this.selectedImages.size() < minSelection) {
                Toast.makeText(this, "Please Add atleast "+ minSelection +" Images", Toast.LENGTH_SHORT).show();
            } else if (this.selectedImages.size() > maxSelection) {
                Toast.makeText(this,"Max " + maxSelection + " Images", Toast.LENGTH_SHORT).show();
            } else {

                // Same non-cancellable, full-width, centred loader dialog as in
                // copySelectionAndNext.
                Pex_GalleryActivy.this.loadingDialog = new Dialog(Pex_GalleryActivy.this);
                loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                loadingDialog.setContentView(R.layout.imagedialogloader);
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.setCancelable(false);

                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(Pex_GalleryActivy.this.loadingDialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.CENTER;
                loadingDialog.getWindow().setAttributes(lp);
                loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                Pex_GalleryActivy.this.loadingDialog.show();

                // As in copySelectionAndNext, the copy runs on a worker thread.
                new Thread(new Runnable() {
                    public void run() {
                        // Empties globalData's list from the end so each index stays valid while
                        // removing.
                        for (int size = Pex_GalleryActivy.this.globalData.getSelectedImages().size() - 1; size >= 0; size--) {
                            Pex_GalleryActivy.this.globalData.removeImage(size);
                        }
                        File file = new File(StoragePaths.baseDir, ".SelectedImage");
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        Pex_GalleryActivy.this.clearDirectory(file);
                        ArrayList paths = new ArrayList();


                        Log.e("onClick: spider","totoal imag :" + Pex_GlobalClass.selectedPaths.size() );
                        // Reads Pex_GlobalClass.selectedPaths rather than selectedImages; both
                        // hold the same paths in the same order, so the outputs match those of
                        // copySelectionAndNext.
                        for(int i=0; i < Pex_GlobalClass.selectedPaths.size(); i++){
                            Log.e("spider-before",Pex_GlobalClass.selectedPaths.get(i) );
                        }
                        for (int i = 0; i < Pex_GlobalClass.selectedPaths.size(); i++) {
                            File source = new File(Pex_GlobalClass.selectedPaths.get(i));
                            Log.e("spideronClick: ", "sorcefile" + Pex_GlobalClass.selectedPaths.get(i)  );
                            // Same img%02d.jpg naming, so pick 2 becomes img02.jpg.
                            File target = new File(file, String.format("img%02d.jpg", new Object[]{Integer.valueOf(i)}));
                            Log.e("spideronClick: ","destination"+ target.getAbsolutePath()  );
                            paths.add(target.getAbsolutePath());

                            ImageData imageData = new ImageData();
                            imageData.setImagePath(target.getAbsolutePath());


                            try {
                                saveScaledBitmap(source, target);
                                // Added only after a successful write, so a failed image leaves
                                // globalData shorter than paths.
                                globalData.addImage(imageData);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            Log.e("spideronClick: " ,""+ globalData.getSelectedImages().size());
                        }

                        // Saved as in copySelectionAndNext, so the next opening restores these picks.
                        AdController.saveFolders(folders, Pex_GalleryActivy.this);
                        AdController.saveSelectedImages(selectedImages, Pex_GalleryActivy.this);
                        AdController.saveSelectedPaths(Pex_GlobalClass.selectedPaths, Pex_GalleryActivy.this);

                        Pex_GalleryActivy.this.runOnUiThread(new Runnable() {
                            public void run() {
                                if (Pex_GalleryActivy.this.loadingDialog != null && Pex_GalleryActivy.this.loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                // Here the scan is requested on the main thread after the dialog
                                // closes, whereas copySelectionAndNext requests it from the worker
                                // before posting.
                                Pex_GalleryActivy.this.scanMediaFiles((String[]) paths.toArray(new String[paths.size()]));
                                // Returns the launching intent as result data; the copied images
                                // themselves reach the caller through globalData.
                                Pex_GalleryActivy.this.setResult(Activity.RESULT_OK, Pex_GalleryActivy.this.getIntent());
                                Pex_GalleryActivy.this.finish();
                            }
                        });
                    }
                }).start();
            }
        } else {
            copySelectionAndNext();
        }
    }

    /**
     * First back from an opened album only shows the folder grid again and resets the title; only
     * when the folder grid is already visible does it leave.
     */
    public void onBackPressed() {
        if (folderGrid.getVisibility() != View.VISIBLE) {
            try {
                titleText.setText("Gallery");
                folderGrid.setVisibility(View.VISIBLE);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        } else if (!this.launchedForResult) {
            // Normal flow drops the shared picks, so the next opening finds globalData's list
            // empty and rebuilds the albums from the query; result mode keeps them.
            Pex_GlobalClass.selectedPaths.clear();
            globalData.getSelectedImages().clear();

            super.onBackPressed();
            finish();
        }else {
            super.onBackPressed();
            finish();
        }

    }


    /**
     * Finds the views, restores earlier picks when globalData is non-empty, and starts the image
     * query; the callbacks that later fill the grids rely on the fields set here.
     */
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.pex_activy_gallery);
        globalData = Pex_GlobalClass.getInstance();


        try {
            // Glide setup is wrapped so a failure only leaves loadingRequest null.
            requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).override(Target.SIZE_ORIGINAL).dontAnimate();
            loadingRequest = Glide.with(this).load(Uri.parse("file:///android_asset/loading_gif.gif")).apply(requestOptions);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        this.launchedForResult = getIntent().getBooleanExtra("onActivity", false);
        this.folderGrid = (GridView) findViewById(R.id.gridfolders);
        this.photoGrid = (GridView) findViewById(R.id.gridphotos);
        this.selectedRecycler = (RecyclerView) findViewById(R.id.selectedImages);

        this.selectedImages = new ArrayList<>();
        // A non-empty global image list means an earlier submit happened, so the picks, albums and
        // paths it saved are reloaded and the strip and tap counts match it.
        if (globalData.getSelectedImages() != null && globalData.getSelectedImages().size() > 0) {


            this.selectedImages = AdController.loadSelectedImages(this);
            this.folders = AdController.loadFolders(this);

            Pex_GlobalClass.selectedPaths = AdController.loadSelectedPaths(this);
        }


        this.folderGrid.setHorizontalSpacing(this.spacing);
        this.photoGrid.setHorizontalSpacing(this.spacing);
        this.folderGrid.setVerticalSpacing(this.spacing);
        this.photoGrid.setVerticalSpacing(this.spacing);
        this.countText = (TextView) findViewById(R.id.txt_count);
        // Shows the number of picks in parentheses, e.g. "(3)".
        this.countText.setText("(" + this.selectedImages.size() + ")");
        this.titleText = (TextView) findViewById(R.id.txt_title);
        this.backButton = (ImageView) findViewById(R.id.img_back);
        this.nextText = (TextView) findViewById(R.id.txt_next);
        // Starts the MediaStore query; its result arrives in onLoadFinished, which uses titleText
        // and both grids.
        getLoaderManager().initLoader(0, null, this);


        // Horizontal, giving a single row of picked thumbnails.
        selectedRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // The strip reads selectedImages live, so every change to that list must be followed by a
        // notify call on this adapter.
        selectedAdapter = new SelectedAdapter();
        selectedRecycler.setAdapter(selectedAdapter);


        titleText.setText("Gallery");

        // On the folder grid, back leaves the screen; inside an album it only returns to the
        // folder grid.
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (folderGrid.getVisibility() == View.VISIBLE) {
                    // Leaves as the system back key does, dropping the picks in the normal flow.
                    Pex_GalleryActivy.this.onBackPressed();
                    return;
                }

                Pex_GalleryActivy.this.titleText.setText("Gallery");
                Pex_GalleryActivy.this.folderGrid.setVisibility(View.VISIBLE);
            }
        });

        nextText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Next checks the pick limits and copies, in the same way a single-image tap does.
                Pex_GalleryActivy.this.submitSelection();
            }
        });
    }


    /**
     * One cell per album, showing the album's first (newest) image, its folder name, its image
     * count and a hover mark on the album at selectedFolder.
     */
    public class FolderAdapter extends BaseAdapter {
        public LayoutInflater inflater;

        public long getItemId(int i) {

            return (long) i;
        }

        public FolderAdapter() {
            new SparseBooleanArray();
            this.inflater = LayoutInflater.from(Pex_GalleryActivy.this.getApplicationContext());
        }

        public int getCount() {
            return Pex_GalleryActivy.this.folders.size();
        }

        /**
         * Returns the boxed position, not the album.
         */
        public Object getItem(int i) {
            return Integer.valueOf(i);
        }

        /**
         * Reuses the view holder stored in the row's tag when the grid passes back a recycled row,
         * so findViewById runs only once per inflated row.
         */
        public View getView(final int i, View view, ViewGroup viewGroup) {
            View row;
            final FolderViewHolder folderViewHolder;
            if (view == null) {
                row = this.inflater.inflate(R.layout.pax_folder_adapt, viewGroup, false);
                folderViewHolder = new FolderViewHolder();
                folderViewHolder.thumbnail = (ImageView) row.findViewById(R.id.imageview);
                folderViewHolder.hoverMark = (ImageView) row.findViewById(R.id.imageviewHover);
                folderViewHolder.folderName = (TextView) row.findViewById(R.id.txt_foldername);
                folderViewHolder.countText = (TextView) row.findViewById(R.id.txt_count);
                row.setTag(folderViewHolder);
            } else {
                row = view;
                folderViewHolder = (FolderViewHolder) row.getTag();
            }
            // Every album built in onLoadFinished holds at least one image, so index 0 exists.
            Glide.with(Pex_GalleryActivy.this.getApplicationContext()).load((folders.get(i).getImages().get(0)).getImagePath()).into(folderViewHolder.thumbnail);
            if (i == selectedFolder) {
                folderViewHolder.hoverMark.setVisibility(View.VISIBLE);
            } else {
                folderViewHolder.hoverMark.setVisibility(View.GONE);
            }
            Log.e("getView", (folders.get(i).getImages().get(0)).getImagePath());
            try {
                final File f =  new File(folders.get(i).getFolderPath());
                folderViewHolder.folderName.setText(f.getName());
                folderViewHolder.countText.setText("" + folders.get(i).getImages().size());
                // A tap records the album as selected, opens it in a new ImageAdapter and calls
                // notifyDataSetChanged so every cell redraws and only the new selection keeps its
                // hover mark.
                row.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        try {
                            selectedFolder = i;
                            imageAdapter = new ImageAdapter(i);
                            if (i == selectedFolder) {
                                folderViewHolder.hoverMark.setVisibility(View.VISIBLE);
                            } else {
                                folderViewHolder.hoverMark.setVisibility(View.GONE);
                            }
                            titleText.setText(f.getName());
                            photoGrid.setAdapter( imageAdapter);
                            photoGrid.setVisibility(View.VISIBLE);
                            notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e4) {
                e4.printStackTrace();
            }


            return row;
        }

        public class FolderViewHolder {
            public ImageView thumbnail;
            public ImageView hoverMark;
            public TextView folderName;
            public TextView countText;
        }
    }


    /**
     * Grid of one album's images; folderIndex is fixed when the adapter is built, while getCount
     * and getItem read folders live on each call.
     */
    public class ImageAdapter extends BaseAdapter {
        public int folderIndex = 0;
        public LayoutInflater inflater;

        public long getItemId(int i) {
            return (long) i;
        }

        public ImageAdapter(int i) {
            this.folderIndex = i;
            inflater = LayoutInflater.from(Pex_GalleryActivy.this);
        }

        public int getFolderIndex() {
            return this.folderIndex;
        }

        public int getCount() {
            return folders.get(this.folderIndex).getImages().size();
        }

        public Object getItem(int i) {
            return folders.get(this.folderIndex).getImages().get(i);
        }

        /**
         * Binds thumbnail, pick count and tap handler; the captured position i and the holder stay
         * valid because each tap ends with notifyDataSetChanged.
         */
        public View getView(final int i, View view, ViewGroup viewGroup) {
            View row;
            final ImageViewHolder imageViewHolder;
            if (view == null) {
                row = this.inflater.inflate(R.layout.pax_image_adapt, viewGroup, false);
                imageViewHolder = new ImageViewHolder();
                imageViewHolder.thumbnail = (ImageView) row.findViewById(R.id.imageview);
                imageViewHolder.selectedMark = (ImageView) row.findViewById(R.id.lv_selected);
                imageViewHolder.countText = (TextView) row.findViewById(R.id.txt_count);


                row.setTag(imageViewHolder);
            } else {
                row = view;
                imageViewHolder = (ImageViewHolder) row.getTag();
            }


            try {
                // loadingRequest is displayed as the thumbnail until the full image is loaded.
                Glide.with(Pex_GalleryActivy.this).load((folders.get(this.folderIndex).getImages().get(i)).getImagePath()).thumbnail(loadingRequest).into(imageViewHolder.thumbnail);


                // A count of 0 hides the mark; otherwise the mark shows how many times the image
                // is picked, e.g. "2" after two taps.
                if (folders.get(this.folderIndex).getImages().get(i).getCount() == 0) {
                    imageViewHolder.selectedMark.setVisibility(View.GONE);
                } else {

                    imageViewHolder.countText.setText("" + folders.get(this.folderIndex).getImages().get(i).getCount());
                    imageViewHolder.selectedMark.setVisibility(View.VISIBLE);
                }
                row.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        try {
                            // In single-image mode (maxSelection == 1), a tap is accepted only
                            // while no image is picked. Any other mode accepts every tap.
                            // The limits are checked later at submit.
                            if (maxSelection != 1 || selectedImages.size() < 1) {
                                // Each accepted tap adds a new pick even for an image already
                                // picked: its count rises, a SelectedImage with folder and
                                // position is appended, and the same path is appended to the
                                // global list.
                                folders.get(ImageAdapter.this.folderIndex).getImages().get(i).countadd();
                                selectedImages.add(new SelectedImage(ImageAdapter.this.folderIndex, i, (folders.get(ImageAdapter.this.folderIndex).getImages().get(i)).getImagePath()));
                                Pex_GlobalClass.selectedPaths.add((folders.get(ImageAdapter.this.folderIndex).getImages().get(i)).getImagePath());
                                countText.setText("(" + selectedImages.size() + ")");
                                imageViewHolder.countText.setText("" + folders.get(ImageAdapter.this.folderIndex).getImages().get(i).getCount());
                                selectedAdapter.notifyDataSetChanged();
                                // Scrolls the strip toward its end, where the newest pick was
                                // added.
                                selectedRecycler.smoothScrollToPosition(selectedImages.size());
                                notifyDataSetChanged();


                                // Only if Single Image Is Selected
                                if (maxSelection == 1){
                                    submitSelection();
                                }

                            } else {
                                Toast.makeText(Pex_GalleryActivy.this, "Max " + 1 + " Images", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e2) {
                e2.printStackTrace();
            }


            return row;
        }

        public class ImageViewHolder {
            public ImageView thumbnail;
            public ImageView selectedMark;
            public TextView countText;
        }
    }


    /**
     * Horizontal strip of the picks in tap order; tapping a thumbnail removes that one pick.
     */
    public class SelectedAdapter extends RecyclerView.Adapter<SelectedAdapter.SelectedViewHolder> {

        public class SelectedViewHolder extends RecyclerView.ViewHolder {
            public ImageView thumbnail;

            public SelectedViewHolder(View view) {

                super(view);
                this.thumbnail = (ImageView) view.findViewById(R.id.imageview);
            }
        }

        /**
         * One cell per entry of selectedImages, including repeats of the same image.
         */
        @Override
        public int getItemCount() {
            return Pex_GalleryActivy.this.selectedImages.size();
        }

        /**
         * The click handler captures position i, which stays correct only because every removal
         * calls notifyDataSetChanged and so rebinds all cells with their new positions.
         */
        @Override
        public void onBindViewHolder(final SelectedViewHolder selectedViewHolder, final int i) {
            try {
                Glide.with(Pex_GalleryActivy.this.getApplicationContext()).load((Pex_GalleryActivy.this.selectedImages.get(i)).getImagePath()).into(selectedViewHolder.thumbnail);
                selectedViewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        try {
                            ((ImageData) Pex_GalleryActivy.this.folders.get(selectedImages.get(i).getFolderIndex()).getImages().get(selectedImages.get(i).getImageIndex())).countremove();


                            // The photo grid is redrawn only when it is showing that image's
                            // album; other albums pick up the new count when next opened.
                            if (imageAdapter.getFolderIndex() == selectedImages.get(i).getFolderIndex()) {
                                imageAdapter.notifyDataSetChanged();
                            }
                            // Removing index i from both lists keeps them parallel; with picks A,
                            // B, A, tapping the second cell leaves A, A in both.
                            selectedImages.remove(i);

                            Pex_GlobalClass.selectedPaths.remove(i);

                            countText.setText("(" + selectedImages.size() + ")");
                            notifyDataSetChanged();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Inflates one strip cell; the view type argument is ignored, as every cell has the same
         * layout.
         */
        @Override
        public SelectedViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new SelectedViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.pax_image_recycle_adapt, viewGroup, false));
        }
    }

    /**
     * Queries every column of every external image, with no filter, ordered by date_added
     * descending, which gives the newest-first order onLoadFinished relies on.
     */
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        return new CursorLoader(this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, "date_added DESC");
    }

    /**
     * folders keeps plain path strings copied from the cursor, so nothing here refers to a cursor
     * that must be dropped.
     */
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Only passes destruction to the superclass.
     */
    public void onDestroy() {
        super.onDestroy();
    }
}
