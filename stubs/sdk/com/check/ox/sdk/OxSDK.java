// Stand-in for the Tuia ad SDK (com.check.ox.sdk.*): there is no ad network to set up.
package com.check.ox.sdk;

import android.content.Context;

public class OxSDK {
    public static void init(Context context) {
    }
}
