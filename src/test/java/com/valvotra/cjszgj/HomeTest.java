/*
 * Robolectric tests of the home screen and what it opens: the saved-size count-up, the state
 * shortly after a clean, the back-button exit dialog, the popup menu's feedback and About entries,
 * and sending feedback. Each test starts the app through launch, which checks that the package's
 * launcher intent resolves to MainActivity. follow moves to whatever screen was just started, and
 * other test classes call both helpers. Preferences are written before launch so the home screen
 * reads them when it is created. The feedback test sends HTTP through a StubServer that writes the
 * suggestions it receives into a temporary folder.
 */
package com.valvotra.cjszgj;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valvotra.cjszgj.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home, exit, the settings menu, About us and feedback. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Gives each test a fresh directory, deleted afterwards, for the files the StubServer writes.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Resolving the launcher intent, rather than building MainActivity directly, also checks that
     * the manifest marks it as the start screen; setup() takes it through create, start and resume
     * so its views are laid out.
     */
    static MainActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Takes the intent that from started most recently, which removes it from the shadow's queue,
     * checks that it targets type and brings that activity up; if no screen was started, the
     * intent is null and the test fails here.
     */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    @Test
    public void countUpReachesSavedSize() throws Exception {
        // The saved value is shown as whole megabytes: 150000 / 1024 = 146.48 is displayed as 146
        // with the unit MB, which matches the value being read as kilobytes.
        context.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putLong("ljwj", 150000).commit();
        MainActivity home = launch();
        // The button stays disabled while the number counts up and is enabled only once the count
        // reaches the saved size, so the wait of up to five seconds ends with the final text in
        // place.
        assertFalse(home.findViewById(R.id.yjyh).isEnabled());
        Wait.until(() -> home.findViewById(R.id.yjyh).isEnabled(), 5000);
        assertEquals("146", ((TextView) home.findViewById(R.id.txt1)).getText().toString());
        assertEquals("MB", ((TextView) home.findViewById(R.id.txt2)).getText().toString());
    }

    @Test
    public void withinTenMinutesOfACleanHomeShowsZero() {
        // A last clean nine minutes ago falls inside the ten-minute window, so the home screen
        // shows 0 on the main colour background.
        context.getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putLong("t1", System.currentTimeMillis() - 9 * 60000).commit();
        MainActivity home = launch();
        assertEquals("0", ((TextView) home.findViewById(R.id.txt1)).getText().toString());
        assertEquals(context.getResources().getColor(R.color.mainColor),
                ((ColorDrawable) home.findViewById(R.id.parent).getBackground()).getColor());
    }

    @Test
    public void backAsksAndConfirmCloses() throws Exception {
        MainActivity home = launch();
        home.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets posted work run, so a finish scheduled by the cancel button would show up before
        // the check.
        Wait.idle(100);
        assertFalse(home.isFinishing());
        // After a cancel, a second back press must open the dialog again.
        home.onBackPressed();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(home::isFinishing, 1000);
    }

    @Test
    public void menuOpensFeedbackAndAbout() {
        MainActivity home = launch();
        home.findViewById(R.id.tcmenu).performClick();
        // Robolectric records the last popup the application showed; the same instance is checked
        // after the second menu tap, so the menu reuses one window.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.yjfk).performClick();
        assertFalse(popup.isShowing());
        follow(home, YjfkActivity.class);
        home.findViewById(R.id.tcmenu).performClick();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.gywm).performClick();
        AboutUsActivity about = follow(home, AboutUsActivity.class);
        assertEquals("版本：1.0", ((TextView) about.findViewById(R.id.txt2)).getText().toString());
        // The back arrow finishes About.
        about.findViewById(R.id.image_back).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void feedbackReachesTheServerAndEmptyTextSendsNothing() throws Exception {
        File dir = folder.newFolder();
        // Received suggestions are expected in suggestions.txt under dir; the server is stopped in
        // finally so that a failed assertion doesn't leave it running.
        StubServer server = new StubServer(new File("stubs/data"), dir).useAsProxy();
        try {
            YjfkActivity yjfk = Robolectric.buildActivity(YjfkActivity.class).setup().get();
            yjfk.findViewById(R.id.fk).performClick();
            // Empty text is refused with a toast, and 300 ms later no suggestions file exists, so
            // nothing was sent.
            assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
            Wait.idle(300);
            assertFalse(new File(dir, "suggestions.txt").exists());

            ((EditText) yjfk.findViewById(R.id.yjfk_content)).setText("清理后还是很卡");
            yjfk.findViewById(R.id.fk).performClick();
            Wait.until(yjfk::isFinishing, 5000);
            assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
            String kept = new String(Files.readAllBytes(new File(dir, "suggestions.txt").toPath()), StandardCharsets.UTF_8);
            // Only the end of the last line is checked: tab-separated fields ending with a package
            // name, the version, a 1 and the typed text, followed by a newline.
            assertTrue(kept, kept.endsWith("\tcom.znyjjs.qlds\t1.0\t1\t清理后还是很卡\n"));
        } finally {
            server.stop();
        }
    }
}
