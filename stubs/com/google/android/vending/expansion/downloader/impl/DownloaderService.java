// Stand-in for the Play expansion-file downloader library's DownloaderService
// (com.google.android.vending.expansion.downloader.impl). There is no store to ask: when
// started, it hands the licence key, salt and alarm receiver to its download logic, which only
// schedules its watchdog alarm to that receiver.
package com.google.android.vending.expansion.downloader.impl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class DownloaderService extends Service {
    private static final long WATCHDOG_WAKE_TIMER = 60 * 1000;

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        download(getPublicKey(), getSALT(), getAlarmReceiverClassName());
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The licence check needs the key and the salt: without them nothing is asked and no alarm
     * is set. Otherwise the alarm wakes the receiver to check again later.
     */
    private void download(String publicKey, byte[] salt, String alarmReceiverClassName) {
        if (publicKey == null || publicKey.length() == 0 || salt == null || salt.length == 0) {
            return;
        }
        Intent alarm = new Intent();
        alarm.setClassName(this, alarmReceiverClassName);
        PendingIntent pending = PendingIntent.getBroadcast(this, 0, alarm,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarms = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + WATCHDOG_WAKE_TIMER, pending);
    }
}
