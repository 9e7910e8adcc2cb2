package com.renranor.asforum.forum.voice;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays one voice clip (a URL or a local file). The listener hears when playback starts, how far
 * the download got, and when the clip has finished. mediaPlayer is null before play and after
 * the clip has ended or was stopped.
 */
public class VoicePlayer {

	public interface PlayListener {
		void onPrepared(MediaPlayer mp);

		void onBufferingUpdate(MediaPlayer mp, int percent);

		void onCompletion(MediaPlayer mp);
	}

	public MediaPlayer mediaPlayer;
	private PlayListener listener;

	public VoicePlayer(PlayListener listener) {
		this.listener = listener;
	}

	/** Starts as soon as enough is loaded; onPrepared comes then. */
	public void play(String url) {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
				listener.onPrepared(mp);
			}
		});
		mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				listener.onBufferingUpdate(mp, percent);
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				listener.onCompletion(mp);
				release();
			}
		});
		try {
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepareAsync();
		} catch (IOException e) {
			e.printStackTrace();
			release();
		}
	}

	public void stop() {
		mediaPlayer.stop();
		release();
	}

	private void release() {
		mediaPlayer.release();
		mediaPlayer = null;
	}
}
