/*
 * Checks that the alarm receiver keeps starting the downloader service while the expansion file is
 * absent, and stops once the file exists. alarmRings delivers a broadcast and reports the service
 * it started, and download runs that service and reports the alarm it scheduled. The test chains
 * them: a first broadcast starts the service, the service sets its alarm, and that alarm is fired
 * again before and after the file is created.
 */
package com.evsavex.rtype;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RTypeGPGSAlarmReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Sends the receiver its broadcast (the alarm's, once one is set) and returns the service it started, or null. */
    private Intent alarmRings(PendingIntent alarm) throws Exception {
        if (alarm == null)
            app.sendBroadcast(new Intent(app, RTypeGPGSAlarmReceiver.class));
        else
            alarm.send();
        // Delivery happens on the main looper, so the looper is idled before asking which service
        // was started.
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the next queued start, so each call sees only the starts made since the previous
        // call.
        return shadowOf(app).getNextStartedService();
    }

    /** Runs the downloader service as started and returns the alarm it set, or null. */
    private ScheduledAlarm download(Intent started) {
        // Runs create and then one start command (flags 0, start id 1) with the intent the
        // receiver used.
        Robolectric.buildService(RTypeGPGSDownloaderService.class, started).create().startCommand(0, 1);
        return shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
    }

    @Test
    public void alarmStartsTheDownloaderUntilTheExpansionFileIsThere() throws Exception {
        Intent started = alarmRings(null);
        assertEquals(RTypeGPGSDownloaderService.class.getName(), started.getComponent().getClassName());
        ScheduledAlarm alarm = download(started);
        assertEquals(RTypeGPGSAlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        assertNotNull(alarmRings(alarm.operation));
        // Android's expansion-file location under external storage,
        // obb/<package>/main.<version>.<package>.obb.
        File obb = new File(Environment.getExternalStorageDirectory(),
                "Android/obb/com.evsavex.rtype/main.1.com.evsavex.rtype.obb");
        obb.getParentFile().mkdirs();
        assertTrue(obb.createNewFile());
        assertNull(alarmRings(alarm.operation));
    }
}
