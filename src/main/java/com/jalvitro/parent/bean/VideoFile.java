/*
 * Serializable video attachment with ids, a time that starts at 0, two URLs, and new and playing
 * flags that start false.
 */
package com.jalvitro.parent.bean;

import java.io.Serializable;

public class VideoFile implements Serializable {

	private static final long serialVersionUID = -7748308657619579703L;
	public int id, mp4Id,time=0;
	public String originalUrl, mp4UrlHttp;
	public boolean isNew = false, isPlaying = false;

}
