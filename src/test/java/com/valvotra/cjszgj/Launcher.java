/*
 * Runs the app by hand rather than checking it. It sends HTTP through a StubServer that keeps
 * feedback under target/feedback, starts the screen the launcher intent names and lets it run for
 * -Dseconds, 4 by default. Each id in -Dtaps is then tapped, looked up first on the current screen
 * and then in the latest popup, and any screen a tap starts becomes the current one. At the end
 * the current window is drawn to target/screenshot.png and every visible non-empty text in it is
 * printed.
 */
package com.valvotra.cjszgj;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvotra.cjszgj.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: runs the server stand-in, launches the app through its launcher intent, lets it
 * run, saves a screenshot under target/ and prints the texts on the screen. -Dtaps=id1,id2 taps
 * those views (of the screen or its popup menu) in turn, following each screen that a tap starts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class Launcher {

    @Test
    public void start() throws Exception {
        StubServer server = new StubServer(new File("stubs/data"), new File("target/feedback")).useAsProxy();
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = start(intent);
        Wait.idle(Long.getLong("seconds", 4) * 1000);
        String taps = System.getProperty("taps", "");
        // An empty property must give no taps, because "".split(",") would yield one empty name.
        for (String name : taps.isEmpty() ? new String[0] : taps.split(",")) {
            // Resolves the id from its resource name, so taps use the names in the layouts.
            int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
            View view = activity.findViewById(id);
            if (view == null) {  // a view of the popup menu
                view = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
            }
            view.performClick();
            Wait.idle(500);
            // A tap that starts nothing leaves the same screen current; an intent without a
            // component, such as an implicit one, names no class to build and is skipped.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                activity = start(next);
            }
            Wait.idle(Long.getLong("seconds", 4) * 1000);
        }
        View root = activity.getWindow().getDecorView();
        // Native graphics mode makes draw produce real pixels; the configured 360x720dp screen at
        // xhdpi's factor of 2 is 720x1440 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File shot = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + activity.getClass().getSimpleName() + ", screenshot: " + shot.getAbsolutePath());
        print(root);
        server.stop();
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws Exception {
        // Loads the class the intent names, so any activity the app starts can be built.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Walks the tree depth first and prints each visible non-empty text, indented by two spaces; a
     * view that isn't VISIBLE is skipped along with all its children.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
