/*
 * Launches the splash activity and hands each activity to next as soon as it has started another,
 * printing every screen reached. It stops when a screen starts nothing within five seconds of real
 * time, and reports that last screen as waiting for input.
 */
package in.draroria.wearables;

import static in.draroria.wearables.AppHost.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import in.draroria.wearables.activities.SplashActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test (kept out of the normal run by its name): the stand-in backend, then the
 * launcher activity, following each screen the app opens and printing what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * Each round only peeks at the started activity, so the check after the polling loop still
     * sees it. The outer loop ends only when that check finds nothing once the 5 s wall-clock
     * deadline has passed.
     */
    @Test
    public void start() throws Exception {
        server();
        System.out.println("Backend stand-in at " + org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.server_url));
        Activity screen = launch(SplashActivity.class);
        print(screen);
        idleFor(2000);
        while (true) {
            Activity current = screen;
            long deadline = System.currentTimeMillis() + 5_000;
            while (shadowOf(current).peekNextStartedActivity() == null && System.currentTimeMillis() < deadline) {
                // idleFor advances the main looper's clock, while the 2 ms real sleep leaves time
                // for work on other threads.
                idleFor(10);
                Thread.sleep(2);
            }
            if (shadowOf(current).peekNextStartedActivity() == null) {
                break;
            }
            screen = next(current);
            print(screen);
        }
        System.out.println("== " + screen.getClass().getSimpleName() + " waits for input");
    }

    private static void print(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + String.join(" | ", texts));
    }

    /**
     * Depth-first walk that drops an invisible or gone view together with its whole subtree. An
     * EditText is also a TextView, so an empty one yields its hint in brackets ("[null]" if it has
     * none) and a filled one falls to the text branch. Empty plain text views add nothing.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText && ((EditText) view).getText().length() == 0) {
            texts.add("[" + ((EditText) view).getHint() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
