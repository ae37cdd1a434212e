// Stand-in for the Tuia ad SDK (com.check.ox.sdk.*): a plain view that loads no ad.
package com.check.ox.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class OxWallView extends View {

    public OxWallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(int slotId) {
    }
}
