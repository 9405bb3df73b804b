// Stand-in for the Umeng push SDK's com.umeng.message.UmengRegistrar. The device token is made
// once per app install and kept in the app's SharedPreferences ("umeng_stub").
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public class UmengRegistrar {

    private static final String KEY_DEVICE_TOKEN = "device_token";

    private UmengRegistrar() {
    }

    /** Returns this install's device token, making and storing it on the first call. */
    public static synchronized String getRegistrationId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PushAgent.PREFS_NAME, Context.MODE_PRIVATE);
        String token = sp.getString(KEY_DEVICE_TOKEN, "");
        if (token.length() == 0) {
            String chars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
            SecureRandom random = new SecureRandom();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 44; i++) {
                sb.append(chars.charAt(random.nextInt(chars.length())));
            }
            token = sb.toString();
            sp.edit().putString(KEY_DEVICE_TOKEN, token).commit();
        }
        return token;
    }
}
