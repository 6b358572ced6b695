package library.permission;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * What to do once requested permissions are settled: onGranted when every one is granted (or not
 * declared by the app, so never asked), onDenied with the first one refused.
 */
public abstract class PermissionsResultAction {

    private final Set<String> permissions = new HashSet<>();

    public abstract void onGranted();

    public abstract void onDenied(String permission);

    synchronized void registerPermissions(String[] perms) {
        Collections.addAll(permissions, perms);
    }

    /**
     * @return true when this action is done and can be dropped
     */
    synchronized boolean onResult(String permission, Permissions result) {
        if (!permissions.remove(permission)) {
            return permissions.isEmpty();
        }
        if (result == Permissions.DENIED) {
            permissions.clear();
            onDenied(permission);
            return true;
        }
        if (permissions.isEmpty()) {
            onGranted();
            return true;
        }
        return false;
    }
}
