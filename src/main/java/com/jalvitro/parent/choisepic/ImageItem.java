package com.jalvitro.parent.choisepic;

public class ImageItem {

	/**
	 * This is null when MediaStore has no thumbnail for this image.
	 */
	public String thumbnailPath;

	public String filePath;

	public boolean selected = false;

}
