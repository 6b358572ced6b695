/*
 * Starts JpushService with the userId extra as text. unbind reuses bind with -1, so the service
 * receives the string "-1".
 */
package cn.com.braviria.smartcity.sco_citizen_platform.jpush;

import android.content.Context;
import android.content.Intent;

public class JPush {

    public static void bind(Context context, Object userId) {
        Intent intent = new Intent();
        intent.setClass(context, JpushService.class);
        intent.putExtra("userId", String.valueOf(userId));
        context.startService(intent);
    }

    public static void unbind(Context context) {
        bind(context, -1);
    }

}
