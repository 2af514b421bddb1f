/*
 * Runs on the UI thread after the square-video pass succeeds and builds the editor in order: save
 * dialog, views, theme1 and theme2 from assets, themes, stickers, selected theme, thumbnails.
 * loadThemes must come before selectTheme, which indexes themes.
 */
package mirivex.animationeffect.loveeffect.photoanimation.selectionmodule;

public class FixDoneRunnable implements Runnable {
    public final FixVideoTask task;

    public FixDoneRunnable(FixVideoTask fixTask) {
        this.task = fixTask;
    }

    @Override
    public void run() {
        this.task.activity.showSaveDialog();
        this.task.activity.initViews();
        for (int i = 1; i < 3; i++) {
            this.task.activity.extractThemeZip("theme" + i);
        }
        this.task.activity.loadThemes();
        this.task.activity.setupStickerGrid();
        this.task.activity.selectTheme(this.task.activity.selectedThemeIndex);
        this.task.activity.populateEffectThumbnails();
    }
}
