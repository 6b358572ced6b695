// Stand-in for com.mob.MobSDK (MobTech SDK registration used by ShareSDK): keeps the application context;
// nothing is registered with any server.
package com.mob;

import android.content.Context;

public class MobSDK {

    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
