/*
 * Whether playback is shown in the normal player or full-screen player.
 */
package com.jalvitro.parent.videoplayer;

/**
 * 屏幕模式
 *
 */
public enum ScreenModel {
	MODEL_NORMAL,
	MODEL_FULL
}
