/*
 * Holds a named album of images: a label, a folder path and a list of ImageData, kept in public
 * fields with plain getters and setters.
 */
package app.photoanim.model;

import java.util.ArrayList;

import mirivex.animationeffect.loveeffect.photoanimation.model.ImageData;

public class ImageAlbum {
	public String label;
	public String folderPath;
	/**
	 * Stays null until setImages is called.
	 */
	public ArrayList<ImageData> images;

	public String getLabel() {
		return this.label;
	}

	public ArrayList<ImageData> getImages() {
		return this.images;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getFolderPath() {
		return this.folderPath;
	}

	public void setFolderPath(String folderPath) {
		this.folderPath = folderPath;
	}

	/**
	 * Keeps the caller's list itself, not a copy, so later changes to that list show through
	 * getImages.
	 */
	public void setImages(ArrayList<ImageData> images) {
		this.images = images;
	}
}
