/*
 * Robolectric tests of the main menu activity MobileLearning and of the DBAdapter calls behind it.
 * Each test starts the menu through startApp, which builds and sets up the activity and opens a
 * DBAdapter on it. The test then checks the menu's buttons, toasts and started intents, or the
 * questions.db file on the app's database path. Some tests must prepare that file before the first
 * start: leaving it absent, writing to it from an earlier run, or creating it with an older
 * version number.
 */
package com.bratavan.apps.study.english_abc_quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest extends QuizTestBase {

    /**
     * Builds only the path of questions.db under the application's database directory and opens
     * nothing, so a test can check whether the file exists before and after a start.
     */
    private static File databaseFile() {
        return RuntimeEnvironment.getApplication().getDatabasePath("questions.db");
    }

    @Test
    public void startShowsTheMenuAndCopiesTheQuestionBank() {
        // The file must be absent here so that its existence after startApp proves the start
        // created it.
        assertFalse(databaseFile().exists());
        startApp();

        assertEquals("English ABC Quiz", mMain.getTitle().toString());
        assertEquals("Study", ((Button) mMain.findViewById(R.id.study_mode_id)).getText().toString());
        assertEquals("Test", ((Button) mMain.findViewById(R.id.test_mode_id)).getText().toString());
        assertEquals("Review", ((Button) mMain.findViewById(R.id.review_test_id)).getText().toString());
        assertEquals("Resume", ((Button) mMain.findViewById(R.id.resume_test_id)).getText().toString());
        RelativeLayout mainLayout = mMain.findViewById(R.id.main_layout);
        // The ad banner must be the last child of the main layout, read at index getChildCount() -
        // 1.
        assertTrue(mainLayout.getChildAt(mainLayout.getChildCount() - 1) instanceof AdView);

        assertTrue(databaseFile().exists());
        Cursor questions = mDb.fetchAllQuestions();
        // After a first start the bank holds ten questions; the cursor is closed by hand because
        // the test owns it.
        assertEquals(10, questions.getCount());
        questions.close();
    }

    @Test
    public void secondStartKeepsWhatTheFirstWrote() {
        // This first menu is built apart from the base-class fields, so the later startApp runs
        // against the same database file.
        ActivityController<MobileLearning> first = Robolectric.buildActivity(MobileLearning.class).setup();
        DBAdapter db = new DBAdapter(first.get());
        // createQuestion returns the new row id, which is kept so the row can be fetched again
        // after the restart.
        long questionId = db.createQuestion(0, "new", "New question", "Which?", "Extra", "Because.");
        // The first activity is fully destroyed before the second start, so the check below shows
        // that a restart keeps the existing file and its added question.
        first.pause().stop().destroy();

        startApp();
        Cursor question = mDb.fetchQuestion(questionId);
        // The cursor from fetchQuestion is read without moveToFirst, so it must already sit on the
        // row.
        assertEquals("New question", question.getString(question.getColumnIndexOrThrow("title")));
        question.close();
    }

    @Test
    public void anOlderBankIsReplacedByTheShippedOne() {
        File file = databaseFile();
        // The databases directory does not exist before any start, so it is created for
        // openOrCreateDatabase to succeed.
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The stale file has a one-column question table and user version 3, and the start must
        // replace it; the count of 10 at the end confirms the full bank is in place.
        old.execSQL("CREATE TABLE question (_id INTEGER PRIMARY KEY, title TEXT)");
        old.setVersion(3);
        old.close();

        startApp();
        Cursor questions = mDb.fetchAllQuestions();
        assertEquals(10, questions.getCount());
        questions.close();
    }

    @Test
    public void menuWithNoTestYet() {
        startApp();
        // With no test ever run, Review and Resume start no screen and only show the
        // no_test_result and no_test toasts.
        click(mMain, R.id.review_test_id);
        assertEquals(mMain.getString(R.string.no_test_result), ShadowToast.getTextOfLatestToast());
        click(mMain, R.id.resume_test_id);
        assertEquals(mMain.getString(R.string.no_test), ShadowToast.getTextOfLatestToast());

        click(mMain, R.id.study_mode_id);
        // follow checks that the next started intent names the given class and builds that screen.
        follow(mMain, LearningSimulator.class);
        click(mMain, R.id.test_mode_id);
        follow(mMain, TestSimulator.class);
    }

    @Test
    public void rotationLaysTheMenuOutAgain() {
        // The controller is kept so that configurationChange can be applied to this same activity.
        ActivityController<MobileLearning> controller = Robolectric.buildActivity(MobileLearning.class).setup();
        MobileLearning portrait = controller.get();
        int portraitTop = portrait.findViewById(R.id.main_screen_layout_id).getPaddingTop();

        // The plus prefix adds landscape to the current qualifiers, so the configuration read next
        // reports landscape.
        RuntimeEnvironment.setQualifiers("+land");
        Configuration landscape = controller.get().getResources().getConfiguration();
        controller.configurationChange(landscape);

        // The activity must survive the change without being recreated, and the top padding of
        // main_screen_layout_id must differ, which shows the menu laid itself out again for
        // landscape.
        assertSame(portrait, controller.get());
        assertNotEquals(portraitTop, portrait.findViewById(R.id.main_screen_layout_id).getPaddingTop());
    }

    @Test
    public void questionBankDataCalls() {
        startApp();
        // Runs create, update, fetch and delete once for each table. Each update and delete
        // returns true when a row was changed.
        long questionId = mDb.createQuestion(1, "q", "Title", "Text", "Extra", "Why");
        assertTrue(mDb.updateQuestion(questionId, 0, "q", "Changed", "Text", "Extra", 1, 0, "Why"));
        Cursor question = mDb.fetchQuestion(questionId);
        assertEquals("Changed", question.getString(question.getColumnIndexOrThrow("title")));
        question.close();
        Cursor extra = mDb.fetchQuestions("Extra");
        assertEquals(1, extra.getCount());
        extra.close();

        long choiceId = mDb.createChoice(questionId, "A", "first", 1);
        assertTrue(mDb.updateChoice(choiceId, questionId, "A", "second", 0));
        // The question has only one choice here, so index 0 is the one just updated.
        assertEquals("second", mDb.getChoiceList(questionId).get(0).getDescription());
        assertTrue(mDb.deleteChoice(choiceId));
        assertTrue(mDb.getChoiceList(questionId).isEmpty());

        long imageId = mDb.createImage(questionId, "apple.png");
        assertTrue(mDb.updateImage(imageId, questionId, "other.png"));
        Cursor image = mDb.fetchImage(imageId);
        assertEquals("other.png", image.getString(image.getColumnIndexOrThrow("source")));
        image.close();
        assertTrue(mDb.deleteImage(imageId));

        long userId = mDb.createUser("ann", "secret", "Ann", "Lee");
        assertTrue(mDb.updateUser(userId, "ann", "secret", "Anne", "Lee"));
        Cursor user = mDb.fetchUser(userId);
        assertEquals("Anne", user.getString(user.getColumnIndexOrThrow("firstname")));
        user.close();
        assertTrue(mDb.deleteUser(userId));

        long appId = mDb.createAppInfo("Quiz");
        assertTrue(mDb.updateAppInfo(appId, "Quiz 2"));
        assertTrue(mDb.deleteAppInfo(appId));
        assertTrue(mDb.deleteQuestion(questionId));
        Cursor gone = mDb.fetchQuestion(questionId);
        assertEquals(0, gone.getCount());
        gone.close();

        // Each create call with a null or empty required argument returns 0 instead of a row id.
        // The null or empty fields are the question title, the choice name, the image source, the
        // user name and the app name.
        assertEquals(0, mDb.createQuestion(0, "", null, "", "Extra", "Why"));
        assertEquals(0, mDb.createChoice(1, null, "", 1));
        assertEquals(0, mDb.createImage(1, ""));
        assertEquals(0, mDb.createUser(null, "p", "f", "l"));
        assertEquals(0, mDb.createAppInfo(""));
    }

    @Test
    public void categoriesAreCountedOncePerCategory() {
        startApp();
        // fetchAllCategories returns one row per category, with the name in column 1 and its
        // question count in column 2. The joined string fixes both the order and the counts: 4 + 3
        // + 3 = 10, the whole shipped bank.
        Cursor categories = mDb.fetchAllCategories();
        assertEquals(3, categories.getCount());
        StringBuilder seen = new StringBuilder();
        while (categories.moveToNext()) {
            seen.append(categories.getString(1)).append('=').append(categories.getInt(2)).append(' ');
        }
        categories.close();
        assertEquals("Alphabet=4 Grammar=3 Vocabulary=3 ", seen.toString());
    }
}
