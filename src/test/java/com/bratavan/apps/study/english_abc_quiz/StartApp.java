/*
 * Looks up the launch intent of the app's own package, builds that activity through its full
 * setup, and prints its title and then each visible view of its window, depth first.
 */
package com.bratavan.apps.study.english_abc_quiz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: launches the activity that the manifest names as the launcher under Robolectric, the
 * app's host here, and prints what its screen shows. Run it with the command in the README.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher class is known only at run time from the manifest, so the compiler cannot
        // check the cast from Class.forName.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Title: " + activity.getTitle());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // isShown is false when the view or any ancestor is hidden, so returning here skips a
        // whole hidden subtree.
        if (!view.isShown()) {
            return;
        }
        // Buttons and edit fields extend TextView, so they print their text. Other groups only
        // recurse into their children, and any other leaf prints just its class name.
        if (view instanceof TextView) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else {
            System.out.println("  [" + view.getClass().getSimpleName() + "]");
        }
    }
}
