/*
 * One grid entry: a file path, an optional thumbnail path, a tick flag toggled by the picker, and
 * video fields used only when isVideo is true.
 */
package com.jalvitro.parent.choisepic;

import java.io.Serializable;

public class ImageItem implements Serializable {

	public String thumbnailPath;

	public String filePath;

	public boolean selected = false;

	public boolean isVideo;

	/** 视频时长（毫秒） */
	public int videoDuration;

}
