// Stand-in for cn.sharesdk.onekeyshare.OnekeyShare (ShareSDK one-key share sheet): show() opens a plain dialog
// listing the custom entries and the Wechat platforms. A custom entry runs its listener; a platform gets its
// parameters from the customize callback and then fails, since no Wechat client is present here.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.ArrayList;
import java.util.List;

public class OnekeyShare {

    private static final String[] PLATFORMS = {"Wechat", "WechatMoments"};
    private static final int ACTION_SHARE = 9;

    private final List<String> customLabels = new ArrayList<String>();
    private final List<View.OnClickListener> customListeners = new ArrayList<View.OnClickListener>();
    private ShareContentCustomizeCallback customizeCallback;
    private PlatformActionListener callback;
    private boolean sso = true;

    public void disableSSOWhenAuthorize() {
        // Only records the flag, which nothing here reads, whereas in ShareSDK it turns off single
        // sign-on through the client app during authorization.
        sso = false;
    }

    /**
     * The logo is dropped and the sheet shows the label alone, where ShareSDK shows the bitmap as
     * the entry's icon.
     */
    public void setCustomerLogo(Bitmap logo, String label, View.OnClickListener listener) {
        customLabels.add(label);
        customListeners.add(listener);
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        customizeCallback = callback;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        final List<String> entries = new ArrayList<String>(customLabels);
        for (String platform : PLATFORMS) {
            entries.add(platform);
        }
        new AlertDialog.Builder(context)
                .setItems(entries.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which < customListeners.size()) {
                            customListeners.get(which).onClick(null);
                        } else {
                            share(new Platform(entries.get(which)));
                        }
                    }
                })
                .show();
    }

    private void share(Platform platform) {
        Platform.ShareParams params = new Platform.ShareParams();
        if (customizeCallback != null) {
            customizeCallback.onShare(platform, params);
        }
        if (callback != null) {
            callback.onError(platform, ACTION_SHARE, new IllegalStateException(platform.getName() + " client not installed"));
        }
    }
}
