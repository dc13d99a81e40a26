/*
 * Checks three application-wide rules with no activity: which art set a background uses for a
 * screen width, how achievement progress unlocks, and how SoundManager's music responds to pause,
 * resume, stop and destroy. The tests call the application and its singletons directly.
 */
package com.evsavex.rtype;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;

import com.evsavex.core.SocialManager;
import com.evsavex.core.SoundManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MenuRulesTest {
    private final RtypeApplication app = (RtypeApplication) RuntimeEnvironment.getApplication();
    private MediaPlayer music;

    private int artWidth(String name) {
        View v = new View(app);
        app.setPersonalBackground(v, name);
        // The drawable's intrinsic width shows which art set was loaded.
        return v.getBackground().getIntrinsicWidth();
    }

    @Test
    @Config(qualifiers = "w480dp-h320dp-land")
    public void artSetFollowsScreenWidthAndDisplayBeforeTitle() {
        // Before the title screen sets a width it is 0, and the 300-wide art is used.
        assertEquals(0, app.getScreen_width());
        assertEquals(300, artWidth("title"));
        // setPngPath picks by width: 799 still gives the 300 set, 800 the 500 set, and 1280 the
        // 800 set.
        app.setPngPath(799);
        assertEquals(300, artWidth("title"));
        app.setPngPath(800);
        assertEquals(500, artWidth("title"));
        app.setPngPath(1280);
        assertEquals(800, artWidth("title"));
    }

    @Test
    public void achievementsUnlockAtFullProgressAndNeverGoBack() {
        SocialManager social = SocialManager.getInstance(app);
        // 60 percent leaves achievement 3 locked; once it reaches 100 it stays unlocked even when
        // 20 is set later, and achievement 4 is unaffected.
        social.setAchievementPercentComplete(3, 60);
        assertFalse(social.isAchievementUnlocked(3));
        social.setAchievementPercentComplete(3, 100);
        social.setAchievementPercentComplete(3, 20);
        assertTrue(social.isAchievementUnlocked(3));
        assertFalse(social.isAchievementUnlocked(4));
    }

    @Test
    public void onlyPausedMusicResumesAndDestroyReleasesIt() {
        // Every data source gets a duration of 1000 ms and a delay of 0, so the shadow player can
        // start playing.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1000, 0);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> info);
        // Keeps the player that SoundManager creates, so the test can inspect it.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> music = player);
        SoundManager sound = SoundManager.getInstance(app);
        sound.playMenuMusic();
        sound.PauseMusic();
        assertFalse(music.isPlaying());
        sound.ResumeMusic();
        assertTrue(music.isPlaying());
        // After StopMusic, ResumeMusic does not restart playback, and the player ends in the END
        // state.
        sound.StopMusic();
        sound.ResumeMusic();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());

        sound.destroy();
        // destroy() drops the singleton, so getInstance returns a new manager.
        assertNotSame(sound, SoundManager.getInstance(app));
    }
}
