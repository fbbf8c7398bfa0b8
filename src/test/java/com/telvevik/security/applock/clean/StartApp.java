/*
 * Boots one activity, then runs the app forward on Robolectric's main looper in 100 ms steps.
 * After each step it launches the next start request recorded for the application, and that
 * activity becomes the reported screen. launch() turns an explicit intent into a set-up activity.
 * collectTexts() walks the final screen's view tree depth first, so texts print in layout order.
 */
package com.telvevik.security.applock.clean;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): boots the app as Android would, under Robolectric. The Application comes from the
 * manifest; then the launcher activity (or -Dstart.activity=class) starts, the main looper runs for
 * -Dstart.seconds (default 5), activities that the app starts on the way are followed, and at the end the screen's
 * activity and texts are printed and a PNG of it is written to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        // An empty value means the launcher activity is resolved from the manifest.
        String name = System.getProperty("start.activity", "");
        Intent intent;
        if (name.isEmpty()) {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            // The manifest must declare a launcher activity for this package. Its name is set back
            // on the same intent, so the activity still gets ACTION_MAIN and the launcher
            // category.
            ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
            intent = launcher.setClassName(app, info.activityInfo.name);
        } else {
            // The name must be a fully qualified class name; the package is taken from the
            // application.
            intent = new Intent().setClassName(app, name);
        }
        Activity current = launch(intent);
        // Ten 100 ms steps per second: the default 5 gives 50 steps, or 5000 ms of looper time.
        // Integer.getInteger falls back to 5 when the property is missing or not a number.
        int steps = Integer.getInteger("start.seconds", 5) * 10;
        for (int i = 0; i < steps; i++) {
            // Advances the looper clock by 100 ms and runs every task that falls due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Takes at most one recorded start per step; any others wait for later steps.
            Intent next = shadowOf(app).getNextStartedActivity();
            // Implicit intents are skipped because launch() needs a class name.
            if (next != null && next.getComponent() != null) {
                // Only the newest launched activity is reported; earlier ones are left as they
                // are.
                current = launch(next);
            }
        }
        System.out.println("on screen: " + current.getClass().getName());
        View root = current.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("texts:" + texts);
        File dir = new File("target/screens");
        // mkdirs() returns false when the folder already exists; that is harmless here.
        dir.mkdirs();
        // Named after the activity's simple class name, so a later run with the same screen
        // overwrites the file.
        File png = new File(dir, current.getClass().getSimpleName() + ".png");
        // Bitmap.createBitmap rejects a width or height of 0, so an unmeasured view still gets a
        // 1×1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, and Android ignores the quality argument for this format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        System.out.println("starting: " + intent.getComponent().getClassName());
        // asSubclass throws ClassCastException when the class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void collectTexts(View view, StringBuilder out) {
        // A view that is not VISIBLE is skipped together with its whole subtree, even its visible
        // children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out; each text goes on its own line, indented by two spaces.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }
}
