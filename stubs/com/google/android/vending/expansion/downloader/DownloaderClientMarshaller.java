// Stand-in for the Play expansion-file downloader library's DownloaderClientMarshaller
// (com.google.android.vending.expansion.downloader). The local part is real: it looks for the
// main expansion file and starts the download service when it is missing.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

public class DownloaderClientMarshaller {
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int DOWNLOAD_REQUIRED = 2;

    /**
     * The main expansion file is main.<versionCode>.<package>.obb in the app's obb folder on shared storage. When it
     * is missing, the service is started and DOWNLOAD_REQUIRED returned.
     */
    public static int startDownloadServiceIfRequired(Context context, Intent notificationClient,
            Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        String pkg = context.getPackageName();
        int versionCode = context.getPackageManager().getPackageInfo(pkg, 0).versionCode;
        File obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg);
        File obb = new File(obbDir, "main." + versionCode + "." + pkg + ".obb");
        if (obb.isFile()) {
            return NO_DOWNLOAD_REQUIRED;
        }
        context.startService(new Intent(context, serviceClass));
        return DOWNLOAD_REQUIRED;
    }
}
