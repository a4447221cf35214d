/*
 * Single-method callback receiving each new PlayerStatus value.
 */
package com.jalvitro.parent.videoplayer.listener;

import com.jalvitro.parent.videoplayer.PlayerStatus;

/**
 * 播放状态改变
 */
public interface StatusListener {
	void onStatusChanged(PlayerStatus status);
}
