/*
 * Drives the app as a launcher would and makes no assertions. It resolves the app package's
 * MAIN/LAUNCHER activity and builds it through Robolectric. For up to 20 screens, it idles the
 * main looper until the current activity asks to start another, then dumps the screen it reached
 * before building the next one. Each dump prints the visible, non-empty TextView texts in
 * view-tree order and draws the decor view into a PNG under shots/.
 */
package com.ralbenia.elcloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test: does the host's part under Robolectric and no more. It launches the
 * manifest's MAIN/LAUNCHER activity, runs the main looper, starts each activity the app asks to
 * start, and for each screen it reaches saves a PNG in shots/ and prints the texts shown. Run it as
 * the README says; the surefire patterns leave it out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Both are prepared before the launcher activity's setup runs.
        app.Wait.mainThreadReplies();
        app.DeviceKeyStore.install();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes the first match, so a manifest with no launcher activity fails here with an
        // index exception.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Intent next = launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        new File("shots").mkdirs();
        // The counter caps the walk at 20 screens, so an app that keeps starting activities still
        // ends.
        for (int screen = 1; next != null && screen <= 20; screen++) {
            Activity activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            next = null;
            // Waits at most 500 rounds of 10 ms looper time plus 10 ms real sleep, about 5 s each
            // way. If nothing is started, next stays null and the walk ends after this screen is
            // shown.
            for (int i = 0; i < 500 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(10);
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                // An intent with no component is not a screen to follow, so it is dropped and the
                // wait goes on.
                if (next != null && next.getComponent() == null) next = null;
            }
            show(activity, screen);
        }
    }

    private static void show(Activity activity, int screen) throws Exception {
        View root = activity.getWindow().getDecorView();
        String name = screen + "-" + activity.getClass().getSimpleName();
        System.out.println("== " + name);
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        texts.forEach(text -> System.out.println("   " + text));
        // A view that was never laid out has zero size, and createBitmap would throw on it, so the
        // PNG is written only when both sides are positive.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(new File("shots", name + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    private static void collect(View view, List<String> texts) {
        // Subtrees that are invisible or gone are skipped whole, so their texts are never printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
