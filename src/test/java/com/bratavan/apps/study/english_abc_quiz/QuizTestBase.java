package com.bratavan.apps.study.english_abc_quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/** Starts the app from its main menu and follows the intents one screen fires to the next. */
abstract class QuizTestBase {

    protected ActivityController<MobileLearning> mMenu;
    protected MobileLearning mMain;
    protected DBAdapter mDb;

    protected MobileLearning startApp() {
        mMenu = Robolectric.buildActivity(MobileLearning.class).setup();
        mMain = mMenu.get();
        mDb = new DBAdapter(mMain);
        return mMain;
    }

    /** Clicks the view of the given id on the screen. */
    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Builds the activity that the screen started last, checking that it is of the given class. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until work handed over from a worker thread is done, for up to 5 s. */
    protected static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }
}
