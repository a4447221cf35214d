/*
 * Keeps one shared record of which MyVideoPlayer currently shows the video and in which
 * ScreenModel, plus a full-screen player built on first use. Callers switch players through
 * setPlayer, which also updates that player's mode icon. getFullScreenPlayer reuses its player
 * only while the player belongs to the same Activity.
 */
package com.jalvitro.parent.videoplayer;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 记录当前持有画面的播放器（页面中的或全屏的）和屏幕模式
 */
public class PlayerManager {

	private static final PlayerManager instance = new PlayerManager();

	/** 进入全屏前页面中的播放器 */
	public MyVideoPlayer normalPlayer;
	private MyVideoPlayer currentPlayer;
	private MyVideoPlayer fullScreenPlayer;
	private ScreenModel screenModel = ScreenModel.MODEL_NORMAL;

	private PlayerManager() {
	}

	public static PlayerManager getInstance() {
		return instance;
	}

	public MyVideoPlayer getCurrentPlayer() {
		return currentPlayer;
	}

	public ScreenModel getScreenModel() {
		return screenModel;
	}

	public void setPlayer(MyVideoPlayer player, ScreenModel model) {
		currentPlayer = player;
		screenModel = model;
		player.updateScreenModelIcon(model);
	}

	/**
	 * 全屏播放器（id 13579，铺满页面，可退出全屏，显示底部控件），每个页面一个
	 */
	public MyVideoPlayer getFullScreenPlayer(Activity activity) {
		// A player from another Activity's context is replaced, so a new page never gets a view
		// bound to an earlier one.
		if (fullScreenPlayer == null || fullScreenPlayer.getContext() != activity) {
			fullScreenPlayer = new MyVideoPlayer(activity);
			fullScreenPlayer.setId(13579);
			fullScreenPlayer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			fullScreenPlayer.setBackgroundColor(0xFF000000);
			fullScreenPlayer.setFullScreenAble(true);
			fullScreenPlayer.setShowBottom(true);
		}
		return fullScreenPlayer;
	}
}
