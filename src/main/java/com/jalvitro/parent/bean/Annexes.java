/*
 * Serializable container with four attachment lists, one per type: ImageFile, AudioFile, VideoFile
 * and NormalFile.
 */
package com.jalvitro.parent.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Annexes implements Serializable {

	private static final long serialVersionUID = 3773594834471614844L;

	public ArrayList<ImageFile> msgImgUrl;
	public ArrayList<AudioFile> noteAudioUrl;
	public ArrayList<VideoFile> mp4list;
	public ArrayList<NormalFile> noteFileUrl;
	
}
