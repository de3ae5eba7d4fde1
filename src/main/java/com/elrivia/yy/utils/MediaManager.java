package com.elrivia.yy.utils;

import android.media.MediaPlayer;

/**
 * 语音播放: one player for the whole app; a new clip stops the one playing.
 */
public class MediaManager {

	private static MediaPlayer mPlayer;

	public static void playSound(String path, MediaPlayer.OnCompletionListener onCompletionListener) {
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();
		} else {
			mPlayer.reset();
		}
		try {
			mPlayer.setOnCompletionListener(onCompletionListener);
			mPlayer.setDataSource(path);
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			LogUtils.LOG_D(MediaManager.class, "cannot play " + path + ": " + e);
			mPlayer.reset();
			if (onCompletionListener != null)
				onCompletionListener.onCompletion(mPlayer);
		}
	}
}
