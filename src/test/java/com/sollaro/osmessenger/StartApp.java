/*
 * Builds the screen the launch intent names, optionally submits the login form, then polls the
 * application's started-activity queue. It builds whichever screen was started and finally renders
 * and lists the last screen's window. Nothing is asserted: output is the SCREEN, TEXT and PICTURE
 * lines plus the PNG file.
 */
package com.sollaro.osmessenger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sollaro.osmessenger.Activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not part of the test run): starts the server replacement, launches the
 * launcher activity under Robolectric as Android would, and, given -Duser and -Dpassword, logs in and
 * follows to the next screen. Writes a picture of the screen (-Dshot, default target/screen.png) and
 * prints the screen's texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestServer.start();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The built class is always LoginActivity; the launch intent only supplies the action and
        // extras Android would pass with it.
        Activity screen = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        String user = System.getProperty("user");
        // The form is only used when a user property is given and the built layout has a username
        // field.
        if (user != null && screen.findViewById(R.id.login_username) != null) {
            ((EditText) screen.findViewById(R.id.login_username)).setText(user);
            ((EditText) screen.findViewById(R.id.login_password)).setText(System.getProperty("password", ""));
            screen.findViewById(R.id.btn_login).performClick();
        }
        Intent next = null;
        // Polls at most 100 times, 100 ms apart, which is about 10 seconds, for the login reply to
        // start a screen. With no user given, one idle is enough, so the loop stops after the
        // first empty check.
        for (int i = 0; i < 100 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null && user == null) break;
            if (next == null) Thread.sleep(100);
        }
        if (next != null && next.getComponent() != null) {
            // The started class is loaded by its name and built with the started intent, so it
            // receives the same extras as it would on a device.
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("SCREEN " + screen.getClass().getName());
        View root = screen.getWindow().getDecorView();
        printTexts(root);
        // The decor view is drawn into an ARGB_8888 bitmap of its laid-out size, and the bitmap is
        // saved as a quality-100 PNG.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        String shot = System.getProperty("shot", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PICTURE " + shot);
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Prints the text, or the hint in brackets when the text is empty; a view with neither
            // prints nothing. Views that are not VISIBLE are skipped along with their children by
            // the check above.
            String shown = text.getText().length() > 0 ? text.getText().toString() : String.valueOf(text.getHint() == null ? "" : "[" + text.getHint() + "]");
            if (!shown.isEmpty()) System.out.println("TEXT " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
