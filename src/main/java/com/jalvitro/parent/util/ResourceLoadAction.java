/*
 * Acts on the outcome of a resource download for AudioHelper. When the download succeeds, it plays
 * the downloaded file through AudioHelper.play with the listeners captured at construction; when
 * it fails, it shows a short toast instead of playing.
 */
package com.jalvitro.parent.util;

import android.content.Context;

import com.jalvitro.parent.config.AppPaths;

class ResourceLoadAction implements com.jalvitro.parent.util.ResourceDownloader.DownloadListener {
    private final String resourceName;
    private final android.media.MediaPlayer.OnPreparedListener onPrepared;
    private final android.media.MediaPlayer.OnErrorListener onError;
    private final android.media.MediaPlayer.OnCompletionListener onCompletion;
    private final com.jalvitro.parent.util.AudioHelper.PlaybackListener failureListener;
    private final Context context;

    final AudioHelper owner;

    ResourceLoadAction(AudioHelper audioHelper, String resourceName, android.media.MediaPlayer.OnPreparedListener onPreparedListener, android.media.MediaPlayer.OnErrorListener onErrorListener, android.media.MediaPlayer.OnCompletionListener onCompletionListener, com.jalvitro.parent.util.AudioHelper.PlaybackListener playbackListener, Context context) {
        owner = audioHelper;
        this.resourceName = resourceName;
        onPrepared = onPreparedListener;
        onError = onErrorListener;
        onCompletion = onCompletionListener;
        failureListener = playbackListener;
        this.context = context;
    }

    @Override
    public void onSuccess() {
        // The path is AppPaths.BASE_PATH followed directly by resourceName with no separator
        // added, so a slash must already end BASE_PATH or start the name; e.g. "/data/res/" +
        // "a.mp3" gives "/data/res/a.mp3".
        owner.play((new StringBuilder(String.valueOf(AppPaths.BASE_PATH))).append(resourceName).toString(), onPrepared, onError, onCompletion, failureListener);
    }

    @Override
    public void onFailure() {
        // failureListener is only handed to play; on a download failure the user gets just this
        // toast.
        ToastManager.getInstance().showShortToast(context, "\u672A\u627E\u5230\u8D44\u6E90\u6587\u4EF6");
    }
}
