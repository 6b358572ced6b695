package cn.com.braviria.smartcity.sco_citizen_platform;

import com.tencent.smtt.sdk.QbSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * MainApplication as the tests and the start run it (Robolectric takes a class named Test + the
 * manifest's application in its place): before MainApplication sets up the X5 SDK, the SDK is told
 * to send no request and upload nothing, so no run reaches the network.
 */
public class TestMainApplication extends MainApplication {

    @Override
    public void onCreate() {
        Map<String, Object> settings = new HashMap<>();
        settings.put(QbSdk.KEY_SET_SENDREQUEST_AND_UPLOAD, "false");
        QbSdk.initTbsSettings(settings);
        super.onCreate();
    }
}
