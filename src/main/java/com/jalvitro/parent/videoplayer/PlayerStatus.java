/*
 * Playback states that decide the player button icon and progress timer.
 */
package com.jalvitro.parent.videoplayer;

public enum PlayerStatus {
	STATUS_STANDBY, 
	STATUS_PLAYING, 
	STATUS_PAUSE,
	STATUS_COMPLETE
}
