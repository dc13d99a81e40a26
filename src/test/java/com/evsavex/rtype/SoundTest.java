/*
 * Checks the sound screen: both rows start at 5 of 10 lit bars, and each up or down click moves a
 * level by one within 0..10. The music player's volume follows at once as level/10. Back finishes
 * the screen and saves both levels, and the title screen then applies the saved music level.
 */
package com.evsavex.rtype;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.List;

import com.evsavex.core.SoundManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class SoundTest {
    private MediaPlayer music;

    /**
     * Finds bar1..bar10 of a row by id name, as in bar3_music_sound, and counts those whose
     * background was made from the lit drawable.
     */
    private static int litBars(Activity a, String row) {
        int lit = 0;
        for (int i = 1; i <= 10; i++) {
            int id = a.getResources().getIdentifier("bar" + i + "_" + row + "_sound", "id", a.getPackageName());
            if (shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId() == R.drawable.w800_bar_on)
                lit++;
        }
        return lit;
    }

    private static void click(Activity a, int id, int times) {
        for (int i = 0; i < times; i++)
            a.findViewById(id).performClick();
    }

    // Job 5
    @Test
    public void levelsLightBarsApplyAtOnceAndAreSavedForTheTitle() {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1000, 0);
        // Each data source reports a 1000 ms duration and no preparation delay; the create
        // listener keeps the latest player in music.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> info);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> music = player);
        SoundActivity a = Robolectric.buildActivity(SoundActivity.class).setup().get();
        SoundManager.getInstance(a).playMenuMusic();
        assertEquals(5, litBars(a, "music"));
        assertEquals(5, litBars(a, "SFX"));

        // From 5, three clicks down leave 2 lit bars and a left volume of 2/10 = 0.2.
        click(a, R.id.button_down_music_sound, 3);
        assertEquals(2, litBars(a, "music"));
        assertEquals(0.2f, shadowOf(music).getLeftVolume(), 1e-6);
        click(a, R.id.button_up_SFX_sound, 7);        // stops at 10
        assertEquals(10, litBars(a, "SFX"));
        click(a, R.id.button_down_music_sound, 4);    // stops at 0
        assertEquals(0, litBars(a, "music"));
        assertEquals(0f, shadowOf(music).getLeftVolume(), 0);

        a.findViewById(R.id.button_back_sound).performClick();
        assertTrue(a.isFinishing());
        SoundPool sfx = ReflectionHelpers.getField(SoundManager.getInstance(a), "sfx");
        List<ShadowSoundPool.Playback> clicks = shadowOf(sfx).getResourcePlaybacks(R.raw.beep);
        assertEquals(0.2f, clicks.get(clicks.size() - 1).leftVolume, 1e-6);
        // Each level is kept in its own preferences file; the -1 default would show a missing key.
        assertEquals(0, a.getSharedPreferences("LEVEL_MUSIC", 0).getInt("level_music", -1));
        assertEquals(10, a.getSharedPreferences("LEVEL_SFX", 0).getInt("level_sfx", -1));

        // The player is set to 0.7 directly, so the 0 seen after the title screen opens comes from
        // the saved music level.
        SoundManager.getInstance(a).SetMusicVolume(0.7f);
        TitleScreenTest.title();
        assertEquals(0f, shadowOf(music).getLeftVolume(), 0);
    }
}
