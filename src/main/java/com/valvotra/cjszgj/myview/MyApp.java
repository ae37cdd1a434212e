/*
 * Initializes OxSDK and then Umeng analytics, as a phone device, when the application process
 * creates its Application object.
 */
package com.valvotra.cjszgj.myview;

import android.app.Application;

import com.check.ox.sdk.OxSDK;
import com.umeng.commonsdk.UMConfigure;

public class MyApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        OxSDK.init(this);
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY"
                , "", UMConfigure.DEVICE_TYPE_PHONE, "");
    }
}
