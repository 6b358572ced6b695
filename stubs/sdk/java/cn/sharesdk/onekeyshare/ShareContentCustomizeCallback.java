// Stand-in for cn.sharesdk.onekeyshare.ShareContentCustomizeCallback (ShareSDK one-key share): fills the share
// parameters per platform before sharing.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
