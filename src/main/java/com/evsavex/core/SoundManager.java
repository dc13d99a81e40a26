package com.evsavex.core;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.evsavex.rtype.R;

/**
 * The menus' sound: looping menu music (a MediaPlayer) and the click effect (a SoundPool).
 * One instance per process until destroy().
 */
public class SoundManager {
	private static SoundManager instance;

	private final Context context;
	private MediaPlayer music;
	private final SoundPool sfx;
	private final int clickSound;
	private float musicVolume = 0.5f;
	private float sfxVolume = 0.1f;

	private SoundManager(Context context) {
		this.context = context;
		sfx = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		clickSound = sfx.load(context, R.raw.beep, 1);
	}

	/** The sound system of the application context belongs to (one per application). */
	public static synchronized SoundManager getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app)
			instance = new SoundManager(app);
		return instance;
	}

	/** Starts the looping menu music, unless it is already playing. */
	public void playMenuMusic() {
		if (music == null) {
			music = MediaPlayer.create(context, R.raw.game);
			// create gives null when the sound cannot be opened: the menus then stay silent.
			if (music == null)
				return;
			music.setLooping(true);
			music.setVolume(musicVolume, musicVolume);
		}
		if (!music.isPlaying())
			music.start();
	}

	public void playClicMusic() {
		sfx.play(clickSound, sfxVolume, sfxVolume, 1, 0, 1f);
	}

	/** Music volume, 0..1, applied at once to music that is playing. */
	public void SetMusicVolume(float volume) {
		musicVolume = volume;
		if (music != null)
			music.setVolume(volume, volume);
	}

	/** Effects volume, 0..1, used by the next effects played. */
	public void SetSFXVolume(float volume) {
		sfxVolume = volume;
	}

	public void PauseMusic() {
		if (music != null && music.isPlaying())
			music.pause();
	}

	/** Restarts music that playMenuMusic started and PauseMusic paused; stopped music stays off. */
	public void ResumeMusic() {
		if (music != null && !music.isPlaying())
			music.start();
	}

	public void StopMusic() {
		if (music != null) {
			music.stop();
			music.release();
			music = null;
		}
	}

	public void StopAllSFX() {
		sfx.autoPause();
	}

	/** Releases the sound system; the next getInstance builds a new one. */
	public void destroy() {
		StopMusic();
		sfx.release();
		synchronized (SoundManager.class) {
			if (instance == this)
				instance = null;
		}
	}
}
