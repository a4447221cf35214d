/*
 * Serializable record of one audio clip: its id, relative and full URLs, length, and play and
 * selection flags.
 */
package com.jalvitro.parent.bean;

import java.io.Serializable;

/**
 * 音频文件类
 */
public class AudioFile implements Serializable {

	private static final long serialVersionUID = 5L;
	public int audioId;
	public String url;
	public String urlHttp;// 完整地址
	public int audioTime;
	public boolean isNew = false;// 点击播放后 标记audio为old
	public boolean isSelected = false;
	public boolean isRecoding;// 正在播放标记

}
