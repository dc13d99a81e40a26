/*
 * On every broadcast it receives, asks the expansion-file downloader library to start
 * RTypeGPGSDownloaderService if a download is still required.
 */
package com.evsavex.rtype;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class RTypeGPGSAlarmReceiver extends BroadcastReceiver {
	@Override
    public void onReceive(Context context, Intent intent) {
		try {
			DownloaderClientMarshaller.startDownloadServiceIfRequired( context, intent, RTypeGPGSDownloaderService.class );
		} catch (PackageManager.NameNotFoundException e) {
			// A NameNotFoundException is only logged, so the receiver returns without starting the
			// service.
			e.printStackTrace();
		}
    }
}
