// Stand-in for the Umeng push SDK's com.umeng.message.PushAgent. There is no push service here:
// enable()/disable() only record the switch in the app's own SharedPreferences ("umeng_stub").
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

public class PushAgent {

    static final String PREFS_NAME = "umeng_stub";

    private static final String KEY_ENABLED = "push_enabled";

    private static PushAgent instance;

    private final Context context;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    /** Turns push on; the device is registered (its id made) on first use. */
    public void enable() {
        UmengRegistrar.getRegistrationId(context);
        prefs().edit().putBoolean(KEY_ENABLED, true).apply();
    }

    public void disable() {
        prefs().edit().putBoolean(KEY_ENABLED, false).apply();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
