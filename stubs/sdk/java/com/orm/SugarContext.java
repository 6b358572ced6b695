// Stand-in for com.orm.SugarContext (Sugar ORM): the app declares no Sugar models, so init/terminate only
// keep the context.
package com.orm;

import android.content.Context;

public class SugarContext {

    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static void terminate() {
        context = null;
    }
}
