package com.valvotra.cjszgj;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private MainActivity launch() throws Exception {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void countUpReachesSavedSize() throws Exception {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        context.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putLong("ljwj", 150000).commit();
        MainActivity home = launch();
        TextView txt1 = home.findViewById(R.id.txt1);
        TextView txt2 = home.findViewById(R.id.txt2);
        Wait.until(() -> home.findViewById(R.id.yjyh).isEnabled(), 5000);
        assertEquals("146", txt1.getText().toString());
        assertEquals("MB", txt2.getText().toString());
    }
}
