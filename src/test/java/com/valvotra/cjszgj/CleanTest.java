/*
 * Robolectric tests for RubbishCleanActivity and the WebActivity it opens, with network traffic
 * going through a StubServer set as proxy for each test. The first test starts a clean from home
 * with a stored size and checks the progress panel, the reset preferences and the result header;
 * the others start the activity directly with a size extra to check the countdown's end and the
 * news list mixed with ads. Rows are read through the ListView's adapter, where row 0 is the
 * result header.
 */
package com.valvotra.cjszgj;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qq.e.ads.nativ.NativeExpressADView;
import com.valvotra.cjszgj.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One-key clean, its result page with news and ads, and the news page. */
@RunWith(RobolectricTestRunner.class)
public class CleanTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // Built from the stubs/data and target/feedback directories; stopped in stopServer after
        // every test.
        server = new StubServer(new File("stubs/data"), new File("target/feedback")).useAsProxy();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void cleanOfAGivenSizeEndsOnTheResult() throws Exception {
        SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
        File junk = new File(Environment.getExternalStorageDirectory(), "cache/junk.log");
        junk.getParentFile().mkdirs();
        junk.createNewFile();
        // ljwj in the "user" preferences is the size home hands to the clean; junk.log gives the
        // cleaner one path to show.
        preferences.edit().putLong("ljwj", 150000).commit();
        MainActivity home = HomeTest.launch();
        // The clean is started only after yjyh becomes enabled.
        Wait.until(() -> home.findViewById(R.id.yjyh).isEnabled(), 5000);
        home.findViewById(R.id.yjyh).performClick();
        RubbishCleanActivity clean = HomeTest.follow(home, RubbishCleanActivity.class);
        // The size extra equals the stored ljwj.
        assertEquals(150000L, clean.getIntent().getLongExtra("size", 0));
        assertEquals(View.VISIBLE, clean.findViewById(R.id.parent).getVisibility());
        // zzql names the file being cleaned, here the junk file.
        Wait.until(() -> ((TextView) clean.findViewById(R.id.zzql)).getText().toString().equals("正在清理：" + junk.getAbsolutePath()), 3000);
        // When the clean ends, the result panel parent2 replaces the progress panel parent.
        Wait.until(() -> clean.findViewById(R.id.parent2).getVisibility() == View.VISIBLE, 10000);
        assertEquals(View.GONE, clean.findViewById(R.id.parent).getVisibility());
        // The clean resets ljwj to 0 and stores its time in t1, checked to be under 10 seconds
        // old.
        assertEquals(0, preferences.getLong("ljwj", -1));
        assertTrue(System.currentTimeMillis() - preferences.getLong("t1", 0) < 10000);
        ListView list = clean.findViewById(R.id.listview);
        Wait.until(() -> list.getAdapter() != null, 5000);
        TextView head = list.getAdapter().getView(0, null, list).findViewById(R.id.yjsf);
        // 150000 / 1024 = 146.48, shown with no decimals because it is 100 or more.
        assertEquals("已经释放146MB空间", head.getText().toString());

        // home now shows the clean state, and a new clean has nothing to do
        home.onResume();
        // With ljwj at 0 home shows 0, and the next clean is started with size 0.
        assertEquals("0", ((TextView) home.findViewById(R.id.txt1)).getText().toString());
        home.findViewById(R.id.yjyh).performClick();
        assertEquals(0, shadowOf(home).getNextStartedActivity().getLongExtra("size", -1));
    }

    @Test
    public void sizeBelowOneTickEndsTheCountdownAtOnce() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RubbishCleanActivity.class).putExtra("size", 50000L);
        RubbishCleanActivity clean = Robolectric.buildActivity(RubbishCleanActivity.class, intent).setup().get();
        Wait.until(() -> clean.findViewById(R.id.parent2).getVisibility() == View.VISIBLE, 5000);
    }

    @Test
    public void sizeZeroShowsCleanAndNewsMixedWithAdsOpenTheirPage() throws Exception {
        // Size 0 skips the clean, so parent2 is visible straight after setup.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RubbishCleanActivity.class).putExtra("size", 0L);
        RubbishCleanActivity clean = Robolectric.buildActivity(RubbishCleanActivity.class, intent).setup().get();
        ListView list = clean.findViewById(R.id.listview);
        assertEquals(View.VISIBLE, clean.findViewById(R.id.parent2).getVisibility());
        // a tap on the header before news or ads arrive opens nothing
        list.performItemClick(null, 0, 0);
        assertNull(shadowOf(clean).getNextStartedActivity());
        // 20 news items and 10 ads: ads at 0, 3, 6, 12, 16, 20, 24; the rest don't fit
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 + 27, 10000);
        View head = list.getAdapter().getView(0, null, list);
        assertEquals("手机已经很干净了", ((TextView) head.findViewById(R.id.yjsf)).getText().toString());
        int news = 0, ads = 0;
        // Row 0 is the header, so counting starts at 1; a row whose "type" holds an ad view is an
        // ad.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            Object type = ((Map<?, ?>) list.getAdapter().getItem(i)).get("type");
            if (type instanceof NativeExpressADView) ads++; else news++;
        }
        assertEquals(20, news);
        assertEquals(7, ads);

        // an ad row recycled as a news row gives its ad up to the next row that shows it
        NativeExpressADView ad = (NativeExpressADView) ((Map<?, ?>) list.getAdapter().getItem(1)).get("type");
        View adRow = list.getAdapter().getView(1, null, list);
        list.getAdapter().getView(2, adRow, list);
        View next = list.getAdapter().getView(1, null, list);
        // The ad view itself moves, not a copy: the new row's layout2 holds the same instance.
        assertSame(ad, ((ViewGroup) next.findViewById(R.id.layout2)).getChildAt(0));

        // the rows' pictures come from the stand-in through ImageLoader
        Wait.until(() -> {
            // Waits until the ImageView tagged "11" holds a bitmap 160 pixels wide, showing
            // ImageLoader delivered to a row found by tag.
            ImageView image = list.findViewWithTag("11");
            return image != null && image.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 160;
        }, 5000);

        // Row 1 is an ad, so a click opens nothing.
        list.performItemClick(null, 1, 1);
        assertNull(shadowOf(clean).getNextStartedActivity());

        Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(2);
        View view = list.getAdapter().getView(2, null, list);
        assertEquals(row.get("title"), ((TextView) view.findViewById(R.id.txt_title)).getText().toString());
        // A news row click opens WebActivity with the row's address and title.
        list.performItemClick(view, 2, 2);
        WebActivity web = HomeTest.follow(clean, WebActivity.class);
        assertEquals("http://newswifiapi.dfshurufa.com/article/1.html", web.getIntent().getStringExtra("url"));
        assertEquals(row.get("title"), ((TextView) web.findViewById(R.id.txt_title)).getText().toString());
        // WebActivity loads the row's "url" value into its WebView.
        assertEquals(row.get("url"), shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
