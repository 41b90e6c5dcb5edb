package com.briviria.volumeman;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README): launches the activity that the manifest names as the launcher, as the
 * launcher would, follows the activities it hands on to, and prints the one that shows with its
 * visible texts; it writes a screenshot to target/start-<activity>.png. With -Dstart.accept=true it
 * scrolls the privacy policy to its end and taps Agree, as a user would, and shows the main screen.
 * Not a test: surefire runs it only by name (-Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity shown = follow(launch);
        // The accept path runs only on a screen that has the positive message button, which is the
        // policy screen.
        if (Boolean.getBoolean("start.accept") && shown.findViewById(R.id.message_positive_btn) != null) {
            ScrollView scroll = shown.findViewById(R.id.scroll_view_msg);
            // The child's bottom minus the viewport height is the largest scroll offset. For
            // example, 2000 px of content in an 800 px view scrolls to 1200.
            scroll.scrollTo(0, scroll.getChildAt(0).getBottom() - scroll.getHeight());
            // A scroll made by hand draws no frame, so listeners on the tree observer are told
            // about the scroll by calling the hidden method through reflection.
            ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
            shown.findViewById(R.id.message_positive_btn).performClick();
            shown = follow(shadowOf(shown).getNextStartedActivity());
        }
        System.out.println("Showing: " + shown.getClass().getName() + " (" + shown.getTitle() + ")");
        printTexts(shown.getWindow().getDecorView());
        View root = shown.getWindow().getDecorView();
        // createBitmap throws if the decor view was never laid out and has width or height 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // The first draw starts the screen's animations; a drawing by hand has no frame clock, so
        // they are ended before the second draw.
        root.draw(new Canvas(bitmap));
        endAnimations(root);
        // Clears the first drawing to transparent so the second draw does not land on top of it.
        bitmap.eraseColor(0);
        root.draw(new Canvas(bitmap));
        File out = new File("target", "start-" + shown.getClass().getSimpleName() + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    /** Starts the intent's activity and each activity that a finishing one hands on to. */
    private static Activity follow(Intent intent) throws ClassNotFoundException {
        // The intent must name an explicit component, otherwise getComponent() returns null and
        // this throws.
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        // Work posted to the main looper, such as a start made after onCreate, runs before the
        // next started activity is read.
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The chain is followed only while each activity is finishing and has started another. The
        // first one that stays, or starts nothing, is the result.
        return activity.isFinishing() && next != null ? follow(next) : activity;
    }

    private static void endAnimations(View view) {
        view.clearAnimation();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) endAnimations(((ViewGroup) view).getChildAt(i));
        }
    }

    private static void printTexts(View view) {
        // Hidden views are skipped together with their whole subtree.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String text = ((TextView) view).getText().toString();
            // Each text is cut to 120 characters and flattened to one line.
            System.out.println("  " + (text.length() > 120 ? text.substring(0, 120) + "..." : text).replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
