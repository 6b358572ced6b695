/*
 * Splits requested runtime permissions into three groups. Ones the app's manifest does not request
 * count as NOT_FOUND and ones already held count as GRANTED; both are reported to the action at
 * once. The rest are asked of the system in a single request. The action then waits in
 * pendingActions until the activity forwards the system's answer to notifyPermissionsChange, which
 * offers every result to every waiting action. All state sits in one lazily built instance, and
 * both public methods lock it.
 */
package library.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import library.utils.Logger;

/**
 * Asks for the runtime permissions that are still missing and hands the results, which the
 * activity passes on through notifyPermissionsChange, to the waiting actions.
 */
public class PermissionsManager {

    private static final int REQUEST_CODE = 1;
    private static PermissionsManager instance;

    private final List<PermissionsResultAction> pendingActions = new ArrayList<>();

    private PermissionsManager() {
    }

    /**
     * Synchronized on the class, so two threads that call it first still get one instance.
     */
    public static synchronized PermissionsManager getInstance() {
        if (instance == null) {
            instance = new PermissionsManager();
        }
        return instance;
    }

    public synchronized void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions,
                                                                    PermissionsResultAction action) {
        if (activity == null || permissions == null || action == null) {
            return;
        }
        action.registerPermissions(permissions);
        List<String> declared = getDeclaredPermissions(activity);
        List<String> missing = new ArrayList<>();
        // Holds only the last reported result. The action returns true only once nothing it waits
        // on is left, so with any permission missing this stays false.
        boolean done = false;
        for (String permission : permissions) {
            Permissions state;
            if (!declared.contains(permission)) {
                state = Permissions.NOT_FOUND;
            } else if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                state = Permissions.GRANTED;
            } else {
                missing.add(permission);
                continue;
            }
            done = action.onResult(permission, state);
        }
        // An empty permissions array reaches here with done false and nothing missing, so the
        // action gets neither callback.
        if (!done && !missing.isEmpty()) {
            pendingActions.add(action);
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    public synchronized void notifyPermissionsChange(String[] permissions, int[] results) {
        // Stops at the shorter array. An action not waiting on a permission ignores it and stays
        // queued unless its set is already empty.
        for (int i = 0; i < permissions.length && i < results.length; i++) {
            Permissions state = results[i] == PackageManager.PERMISSION_GRANTED ? Permissions.GRANTED : Permissions.DENIED;
            Iterator<PermissionsResultAction> iterator = pendingActions.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().onResult(permissions[i], state)) {
                    iterator.remove();
                }
            }
        }
    }

    private static List<String> getDeclaredPermissions(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                return Arrays.asList(info.requestedPermissions);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A package that can't be found leaves the list empty, so every permission is then
            // treated as NOT_FOUND.
            Logger.debug(e);
        }
        return new ArrayList<>();
    }
}
