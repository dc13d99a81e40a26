package com.evsavex.rtype;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class RTypeGPGSDownloaderService extends DownloaderService {
    // You must use the public key belonging to your publisher account
    public static String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
    // You should also modify this salt
    public static byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    
    
    /**
     * The downloader library reads the key and salt through these getters, so reassigning the
     * static fields changes what it gets.
     */
    @Override
    public String getPublicKey() {
        return BASE64_PUBLIC_KEY;
    }
    
    @Override
    public byte[] getSALT() {
        return SALT;
    }
    
    @Override
    public String getAlarmReceiverClassName() {
        // The service schedules its alarms against this class name, so it must stay in step with
        // RTypeGPGSAlarmReceiver.
        return RTypeGPGSAlarmReceiver.class.getName();
    }
}
