/*
 * Builds the launch activity and checks that the first view in its content is the logo image. It
 * then waits for the activity to start the game activity and finish, and checks what it unpacked
 * into its files directory.
 */
package com.evsavex.rtype;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RTypeLaunchTest {

	@Test
	public void showsLogoUnpacksGameThenOpensIt() throws Exception {
		RTypeLaunchActivity a = Robolectric.buildActivity(RTypeLaunchActivity.class).setup().get();
		ImageView logo = (ImageView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(R.drawable.logo_rtype, shadowOf(logo.getDrawable()).getCreatedFromResId());

		Intent next = null;
		// Waits at most 500 rounds of 10 ms, about 5 s, and idles the main looper each round; if
		// nothing starts, next stays null and the check below fails.
		for (int i = 0; i < 500 && next == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(a).getNextStartedActivity();
		}
		assertEquals(RTypeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(a.isFinishing());
		// Only the zip's file: the APK entry is queued but not unpacked.
		assertArrayEquals(new String[] { "rtype.txt" }, a.getFilesDir().list());
		assertEquals("R-Type game data (placeholder).\n",
				new String(Files.readAllBytes(new File(a.getFilesDir(), "rtype.txt").toPath()), "UTF-8"));
	}
}
