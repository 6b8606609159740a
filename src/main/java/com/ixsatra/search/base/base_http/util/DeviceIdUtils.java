/*
 * Produces one device identifier per app install and keeps it in three places: a volatile field,
 * SharedPreferences and a file written through FileStore. getDeviceId looks in memory, then prefs,
 * then the file, and only then generates a new id. Whatever it finds is written back to both the
 * file and prefs, so an id found in one store is copied into the other. A generated id is the MD5
 * hex of the Android ID joined with the build serial, falling back to the IMEI and then to a
 * random UUID.
 */
package com.ixsatra.search.base.base_http.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ixsatra.search.base.kLog.api.KLog;
import com.ixsatra.search.utils.FileStore;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * 设备id管理类
 */
public class DeviceIdUtils {

    private volatile static String deviceId;

    /**
     * 从文件读取保存的设备id
     */
    private static String loadStoredId() {
        String storedId = FileStore.read(".systemId.so");
        KLog.log(storedId);
        return storedId;
    }

    /**
     * Example: Android ID "abc" with an unknown serial gives "abc", which is hashed to a
     * 32-character hex string. If both parts are missing, the IMEI is tried, and if that is also
     * empty a random UUID is used, which means a new id on every generation.
     */
    private static String generateDeviceId(Context context) {
        String androidId = getAndroidId(context);
        String serial = getSerial();
        // Missing parts add nothing, so that a device without either falls back below.
        String id = (androidId == null ? "" : androidId)
                + (serial == null || Build.UNKNOWN.equals(serial) ? "" : serial);
        if (TextUtils.isEmpty(id)) {
            id = getImei(context);
        }
        if (TextUtils.isEmpty(id)) {
            id = randomUuid();
        }
        return md5(id);
    }

    private static String readPrefsId(Context context) {
        // Reads the id saved by savePrefsId under the same key. The file name depends on the
        // package name, so each app keeps its own entry.
        String prefsId = context.getSharedPreferences(prefsName(context), Context.MODE_PRIVATE).getString("", null);
        KLog.log(prefsId);
        return prefsId;
    }

    private static void saveStoredId() {
        FileStore.write(".systemId.so", deviceId);
    }

    /**
     * Uses double-checked locking on the volatile field, so only the first caller does the lookup
     * and later calls return the cached value without locking. Any exception is logged and
     * swallowed, and whatever deviceId holds at that moment, possibly null, is returned.
     */
    public static String getDeviceId(Context context) {
        try {
            if (deviceId == null) {
                synchronized (DeviceIdUtils.class) {
                    if (deviceId == null) {
                        // 1st read prefs
                        deviceId = readPrefsId(context);
                        if (TextUtils.isEmpty(deviceId)) {
                            deviceId = loadStoredId();
                        }
                        if (TextUtils.isEmpty(deviceId)) {
                            deviceId = generateDeviceId(context);
                        }
                        // Both stores are rewritten even when the id came from one of them, which
                        // keeps prefs and the file in step.
                        saveStoredId();
                        savePrefsId(context);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            KLog.error("DeviceIdUtils:" + e.getMessage());
        }
        KLog.log(deviceId);
        return deviceId;
    }

    private static String prefsName(Context context) {
        return "device_id" + context.getPackageName();
    }

    private static void savePrefsId(Context context) {
        //保存到sharePrefs里
        context.getSharedPreferences(prefsName(context), Context.MODE_PRIVATE)
                .edit()
                .putString("", deviceId)
                .apply();
    }

    private static String imei;

    /**
     * Returns null without querying on Android Q and later, and also when there is no telephony
     * service. Any exception, for example from missing permission, is caught and the cached value
     * is returned. A null result is not cached, so the next call queries again.
     */
    public static String getImei(Context context) {
        try {
            if (imei == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    return imei;
                }
                TelephonyManager manager = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                if (manager == null) {
                    return imei;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    imei = manager.getImei();
                } else {
                    imei = manager.getDeviceId();
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return imei;
    }

    public static String getAndroidId(Context context) {
        String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        KLog.log(androidID+"");
        return androidID;
    }

    public static String randomUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * Returns "" for empty input or when MD5 is unavailable. Otherwise each digest byte is written
     * as two lowercase hex digits.
     */
    private static String md5(String string) {
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(string.getBytes());
            StringBuilder result = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff stops negative bytes from sign-extending. For example, byte -1
                // becomes 255, which gives "ff", and byte 10 gives "a", which is padded to "0a"
                // below.
                String temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                result.append(temp);
            }
            return result.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    private static String getSerial() {
        String serial = Build.SERIAL;
        KLog.log(serial+"");
        return serial;
    }
}
