/*
 * Empty abstract BroadcastReceiver that serves as a common parent type for the app's receivers.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.parent;

import android.content.BroadcastReceiver;

public abstract class ParentReceiver extends BroadcastReceiver {
}
