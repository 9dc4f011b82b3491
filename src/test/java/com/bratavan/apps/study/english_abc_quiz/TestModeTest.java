/*
 * Robolectric tests of test mode. The TestSimulator setup screen sets limits and categories, then
 * draws a random session on a worker thread. TestQuestionActivity handles answers, paging, the
 * counter and the minute timer, and grading; TestPerformanceActivity and GradedQuestionActivity
 * show the review. The state these screens share lives in the database: the ordered test
 * questions, an answer per choice in user_answer, and a session row with the current index, time
 * left, finished flag and correct count. The menu's Resume and Review buttons read that session
 * row. The helpers open the setup, start a test and wait for its first question, and read those
 * tables back.
 */
package com.bratavan.apps.study.english_abc_quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class TestModeTest extends QuizTestBase {

    private TestSimulator openSetup() {
        startApp();
        click(mMain, R.id.test_mode_id);
        return follow(mMain, TestSimulator.class);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Searches only the direct children of R.id.layout for a box whose tag equals the category
     * name. "All Categories" has its own box, and an AssertionError is thrown if no tag matches.
     */
    private static CheckBox categoryBox(TestSimulator setup, String category) {
        LinearLayout layout = setup.findViewById(R.id.layout);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (category.equals(layout.getChildAt(i).getTag())) {
                return (CheckBox) layout.getChildAt(i);
            }
        }
        throw new AssertionError("no box for " + category);
    }

    /** Sets the question count and duration, presses Start and opens the first question. */
    private TestQuestionActivity startTest(TestSimulator setup, String questions, String duration)
            throws InterruptedException {
        ((EditText) setup.findViewById(R.id.input_num_questions)).setText(questions);
        ((EditText) setup.findViewById(R.id.input_duration)).setText(duration);
        // Start first checks its inputs. On bad input it shows a dialog and starts nothing, so the
        // wait below would use its full 5 s and follow would fail.
        click(setup, R.id.button_start);
        // The session is drawn on a worker thread, which hands the first question to the main one.
        idleUntil(() -> shadowOf(setup).peekNextStartedActivity() != null);
        // Once a session starts, the setup screen finishes itself.
        assertTrue(setup.isFinishing());
        return follow(setup, TestQuestionActivity.class);
    }

    /** Starts a test of five questions drawn from one category, which holds three. */
    private TestQuestionActivity startTestOn(String category, String duration) throws InterruptedException {
        TestSimulator setup = openSetup();
        // Unchecking All Categories clears every box, so checking one category afterwards leaves
        // only that one. Asking for 5 questions from a category of 3 checks that the draw stops at
        // 3.
        categoryBox(setup, "All Categories").performClick();
        categoryBox(setup, category).performClick();
        return startTest(setup, "5", duration);
    }

    private List<Long> testQuestionIds() {
        List<Long> ids = new ArrayList<Long>();
        // Rows come back in session order, so list index i is the question shown at position i +
        // 1.
        Cursor cursor = mDb.fetchAllTestQuestions();
        while (cursor.moveToNext()) {
            ids.add(cursor.getLong(cursor.getColumnIndexOrThrow("question_id")));
        }
        cursor.close();
        return ids;
    }

    private static long shownQuestion(Activity screen) {
        // Question screens carry the question id in the "_id" extra; 0 means the extra is missing.
        return screen.getIntent().getLongExtra("_id", 0);
    }

    /** The first choice of the question whose answer flag is the given one. */
    private long choiceWithAnswer(long questionId, int answer) {
        // Takes the first match in getChoiceList order and throws if no choice has that flag.
        for (Choice choice : mDb.getChoiceList(questionId)) {
            if (choice.getAnswer() == answer) {
                return choice.getId();
            }
        }
        throw new AssertionError();
    }

    private int userAnswer(long choiceId) {
        Cursor answer = mDb.fetchTestAnswerByChoiceId(choiceId);
        // A user_answer of 1 means the choice is picked; 0 means it is not.
        int value = answer.getInt(answer.getColumnIndexOrThrow("user_answer"));
        answer.close();
        return value;
    }

    private TestSession session() {
        return mDb.fetchTestSessionDetails();
    }

    /** A column of the stored test session, read as the main menu reads it. */
    private int storedSession(String column) {
        Cursor stored = mDb.fetchTestSession();
        // Unlike fetchQuestion, this cursor starts before its first row and must be moved onto it.
        stored.moveToFirst();
        int value = stored.getInt(stored.getColumnIndexOrThrow(column));
        stored.close();
        return value;
    }

    /** The button of a choice: a check box carries the choice id as its tag, a radio button as its id. */
    private static CompoundButton choiceButton(Activity screen, long choiceId) {
        // findViewWithTag compares with equals, so the boxed Long choice id matches only a Long
        // tag. Radio buttons carry no such tag and fall back to the view id cast to int.
        View box = screen.getWindow().getDecorView().findViewWithTag(choiceId);
        return (CompoundButton) (box != null ? box : screen.findViewById((int) choiceId));
    }

    /** Returns the view of the latest dialog that shows the text. */
    private static View assertLatestDialogSays(String text) {
        ArrayList<View> found = new ArrayList<View>();
        ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()
                .findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertFalse(text, found.isEmpty());
        return found.get(0);
    }

    private static AlertDialog pressOkOnLatestDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main looper so that work posted by the click has run before the caller checks
        // the result.
        idle();
        return dialog;
    }

    @Test
    public void setupLimitsAndCategories() {
        TestSimulator setup = openSetup();
        // The defaults are a maximum of 10 questions with 5 entered, and a 10-minute duration with
        // a maximum of 20.
        assertEquals("10", text(setup, R.id.max_questions));
        assertEquals("5", text(setup, R.id.input_num_questions));
        assertEquals("10", text(setup, R.id.input_duration));
        assertEquals("20", text(setup, R.id.max_duration));

        ((EditText) setup.findViewById(R.id.input_num_questions)).setText("50");
        // A value above the maximum is replaced as it is typed: 50 becomes 10 and 99 becomes 20.
        assertEquals("10", text(setup, R.id.input_num_questions));
        ((EditText) setup.findViewById(R.id.input_duration)).setText("99");
        assertEquals("20", text(setup, R.id.input_duration));

        SeekBar questions = setup.findViewById(R.id.total_questions);
        questions.setProgress(3);
        // A seek bar updates its field only when tracking stops, so the listener's
        // onStopTrackingTouch is called directly after moving it to 3, and later to 7.
        shadowOf(questions).getOnSeekBarChangeListener().onStopTrackingTouch(questions);
        assertEquals("3", text(setup, R.id.input_num_questions));
        SeekBar duration = setup.findViewById(R.id.test_duration);
        duration.setProgress(7);
        shadowOf(duration).getOnSeekBarChangeListener().onStopTrackingTouch(duration);
        assertEquals("7", text(setup, R.id.input_duration));

        CheckBox all = categoryBox(setup, "All Categories");
        CheckBox alphabet = categoryBox(setup, "Alphabet");
        // All boxes start checked. Unchecking one category unchecks All but leaves the others
        // checked; checking All checks every box, and unchecking it clears every box.
        assertTrue(all.isChecked() && alphabet.isChecked() && categoryBox(setup, "Grammar").isChecked());
        alphabet.performClick();
        assertFalse(all.isChecked());
        assertTrue(categoryBox(setup, "Vocabulary").isChecked());
        all.performClick();
        assertTrue(alphabet.isChecked());
        all.performClick();
        assertFalse(alphabet.isChecked() || categoryBox(setup, "Grammar").isChecked());

        click(setup, R.id.button_start);
        // With no category checked, Start shows must_choose_category.
        assertLatestDialogSays(setup.getString(R.string.must_choose_category));

        all.performClick();
        ((EditText) setup.findViewById(R.id.input_num_questions)).setText("0");
        click(setup, R.id.button_start);
        // A count of 0 shows check_zero_question_and_duration, and the setup screen stays open.
        assertLatestDialogSays(setup.getString(R.string.check_zero_question_and_duration));
        assertFalse(setup.isFinishing());
    }

    @Test
    public void startDrawsDistinctQuestionsFromTheCheckedCategories() throws InterruptedException {
        TestQuestionActivity first = startTestOn("Grammar", "10");
        List<Long> drawn = testQuestionIds();
        // Grammar holds questions 8, 9 and 10. A request for 5 draws all three, each once, and the
        // first one shown is the first one stored.
        assertEquals(new HashSet<Long>(Arrays.asList(8L, 9L, 10L)), new HashSet<Long>(drawn));
        assertEquals(3, drawn.size());
        assertEquals(3, session().getTotalQuestions());
        assertEquals((long) drawn.get(0), shownQuestion(first));
    }

    @Test
    public void randomTestQuestionsAreDistinctClampedAndFiltered() {
        startApp();
        // Returns the number drawn. A request for 50 from Grammar and Vocabulary, which hold 3 + 3
        // questions, gives 6: ids 5 to 10.
        assertEquals(6, mDb.randomTestQuestions(50, new ArrayList<String>(Arrays.asList("Grammar", "Vocabulary"))));
        Set<Long> ids = new HashSet<Long>(testQuestionIds());
        assertEquals(new HashSet<Long>(Arrays.asList(5L, 6L, 7L, 8L, 9L, 10L)), ids);

        mDb.deleteTestQuestions();
        // The earlier draw is cleared first. A null list draws from all ten questions, here 4
        // distinct ones.
        assertEquals(4, mDb.randomTestQuestions(4, null));
        assertEquals(4, new HashSet<Long>(testQuestionIds()).size());
    }

    @Test
    public void answersAreStoredAndShownAgain() throws InterruptedException {
        TestQuestionActivity first = startTestOn("Grammar", "10");
        long questionId = shownQuestion(first);
        List<Choice> choices = mDb.getChoiceList(questionId);
        long a = choices.get(0).getId();
        long b = choices.get(1).getId();

        // Each radio pick is stored at once. Picking b unchecks a, stores 0 for a and stores 1 for
        // b.
        choiceButton(first, a).performClick();
        assertEquals(1, userAnswer(a));
        choiceButton(first, b).performClick();
        assertFalse(choiceButton(first, a).isChecked());
        assertEquals(0, userAnswer(a));
        assertEquals(1, userAnswer(b));

        click(first, R.id.next);
        // Going Next and then Previous builds the first question's screen anew, and it restores
        // both buttons' states from the stored answers.
        TestQuestionActivity second = follow(first, TestQuestionActivity.class);
        click(second, R.id.previous);
        TestQuestionActivity again = follow(second, TestQuestionActivity.class);
        assertTrue(choiceButton(again, b).isChecked());
        assertFalse(choiceButton(again, a).isChecked());

        // Closing the menu closes the shared database handle; the lookup by choice opens it again.
        mMenu.pause().stop().destroy();
        assertEquals(1, userAnswer(b));
    }

    @Test
    public void multipleChoiceAnswersAreStoredPerBox() throws InterruptedException {
        TestSimulator setup = openSetup();
        // All categories with 10 questions includes question 6. updateTestSession saves question
        // 6's position as the current index, so Resume opens that question.
        startTest(setup, "10", "20");
        mDb.updateTestSession(testQuestionIds().indexOf(6L));
        click(mMain, R.id.resume_test_id);
        TestQuestionActivity animals = follow(mMain, TestQuestionActivity.class);
        assertEquals(6, shownQuestion(animals));

        List<Choice> choices = mDb.getChoiceList(6);
        CompoundButton cat = choiceButton(animals, choices.get(1).getId());
        CompoundButton dog = choiceButton(animals, choices.get(3).getId());
        // Question 6 uses check boxes, and each box stores its own answer. Choices 1 and 3 are its
        // correct set, so checking both grades it correct; unchecking 3 stores 0 again.
        assertTrue(cat instanceof CheckBox);
        cat.performClick();
        dog.performClick();
        assertEquals(1, userAnswer(choices.get(1).getId()));
        assertEquals(1, userAnswer(choices.get(3).getId()));
        assertEquals(0, userAnswer(choices.get(0).getId()));
        assertTrue(mDb.gradeQuestion(6).isAnsweredCorrectly());
        dog.performClick();
        assertEquals(0, userAnswer(choices.get(3).getId()));
    }

    @Test
    public void gradingNeedsExactlyTheCorrectSet() {
        startApp();
        // Adds question 3 to the test so its answers can be set directly. gradeQuestion counts a
        // question as answered once any choice is picked. It counts it as correct only when the
        // picks equal choices 0 and 2; picking choice 1 as well makes it wrong again.
        mDb.createTestItem(3);
        List<Choice> choices = mDb.getChoiceList(3);
        GradedQuestion nothing = mDb.gradeQuestion(3);
        assertFalse(nothing.isAnswered());
        assertFalse(nothing.isAnsweredCorrectly());

        mDb.updateTestAnswer(choices.get(0).getId(), 1);
        assertTrue(mDb.gradeQuestion(3).isAnswered());
        assertFalse(mDb.gradeQuestion(3).isAnsweredCorrectly());
        mDb.updateTestAnswer(choices.get(2).getId(), 1);
        assertTrue(mDb.gradeQuestion(3).isAnsweredCorrectly());
        mDb.updateTestAnswer(choices.get(1).getId(), 1);
        assertFalse(mDb.gradeQuestion(3).isAnsweredCorrectly());
    }

    @Test
    public void nextPreviousCounterAndTimer() throws InterruptedException {
        TestQuestionActivity first = startTestOn("Grammar", "10");
        // The counter shows position/total. Previous is disabled on the first question and Next on
        // the last.
        assertEquals("1/3", text(first, R.id.question_remain));
        assertFalse(first.findViewById(R.id.previous).isEnabled());
        assertTrue(first.findViewById(R.id.next).isEnabled());

        click(first, R.id.next);
        TestQuestionActivity second = follow(first, TestQuestionActivity.class);
        assertEquals("2/3", text(second, R.id.question_remain));
        assertEquals((long) testQuestionIds().get(1), shownQuestion(second));
        click(second, R.id.next);
        TestQuestionActivity third = follow(second, TestQuestionActivity.class);
        assertEquals("3/3", text(third, R.id.question_remain));
        assertFalse(third.findViewById(R.id.next).isEnabled());
        click(third, R.id.previous);
        TestQuestionActivity back = follow(third, TestQuestionActivity.class);
        assertEquals("2/3", text(back, R.id.question_remain));
        // Going back from the third question to the second stores index 1, which is zero-based.
        assertEquals(1, session().getQuestionIndex());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After 1 s of a 10-minute test the label still reads 10. After 61 s in all it reads 9,
        // and 9 is also stored in the session.
        assertEquals("10 min. left", text(back, R.id.timer));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("9 min. left", text(back, R.id.timer));
        assertEquals(9, session().getTimeLeft());
    }

    @Test
    public void timeUpGradesTheTest() throws InterruptedException {
        TestQuestionActivity question = startTestOn("Grammar", "1");
        // In a 1-minute test the label reads 0 after 61 s and the session stores 0. The time-up
        // dialog appears only after a further 60 s; it grades the three unanswered questions as 0
        // correct and marks the session finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("0 min. left", text(question, R.id.timer));
        assertEquals(0, session().getTimeLeft());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));

        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(result.isShowing());
        assertEquals("0 correct out of 3 total questions", shadowOf(result).getMessage().toString());
        assertEquals(1, storedSession("finished"));
    }

    @Test
    public void gradeShowsTheScoreAndOpensThePerformance() throws InterruptedException {
        TestQuestionActivity first = startTestOn("Grammar", "10");
        // The first answer is right, the second wrong and the third left blank, which gives 1 of
        // 3. Pressing OK on the result finishes the screen and opens the performance view.
        choiceButton(first, choiceWithAnswer(shownQuestion(first), 1)).performClick();
        click(first, R.id.next);
        TestQuestionActivity second = follow(first, TestQuestionActivity.class);
        choiceButton(second, choiceWithAnswer(shownQuestion(second), 0)).performClick();

        click(second, R.id.grade);
        AlertDialog result = pressOkOnLatestDialog();
        assertEquals("1 correct out of 3 total questions", shadowOf(result).getMessage().toString());
        assertTrue(second.isFinishing());
        follow(second, TestPerformanceActivity.class);
    }

    @Test
    public void reviewCountsTheQuestionLeftWithBack() throws InterruptedException {
        TestQuestionActivity first = startTestOn("Grammar", "10");
        // Both answers are correct, but the second screen is left with the back key instead of
        // Next or Grade. The key is sent as a down then an up event, and the screen is destroyed
        // so that its lifecycle callbacks run. Review then counts 2 correct, including the answer
        // given on the screen left with Back.
        choiceButton(first, choiceWithAnswer(shownQuestion(first), 1)).performClick();
        click(first, R.id.next);
        ActivityController<TestQuestionActivity> second = Robolectric.buildActivity(
                TestQuestionActivity.class, shadowOf(first).getNextStartedActivity()).setup();
        choiceButton(second.get(), choiceWithAnswer(shownQuestion(second.get()), 1)).performClick();
        second.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        second.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(second.get().isFinishing());
        second.pause().stop().destroy();

        click(mMain, R.id.review_test_id);
        follow(mMain, TestPerformanceActivity.class);
        assertEquals(2, storedSession("correct_count"));
    }

    @Test
    public void resumeOpensTheSavedQuestionAtItsPosition() throws InterruptedException {
        TestQuestionActivity first = startTestOn("Grammar", "10");
        click(first, R.id.next);
        TestQuestionActivity second = follow(first, TestQuestionActivity.class);

        click(mMain, R.id.resume_test_id);
        // While a session is in progress, Resume reopens the question at the saved index, here the
        // second.
        assertEquals(shownQuestion(second), shownQuestion(follow(mMain, TestQuestionActivity.class)));

        click(mMain, R.id.test_mode_id);
        // With a session in progress, Test asks resume_test_confirmation. OK reopens the saved
        // question, and the negative button opens the setup screen instead.
        assertLatestDialogSays(mMain.getString(R.string.resume_test_confirmation));
        pressOkOnLatestDialog();
        assertEquals(shownQuestion(second), shownQuestion(follow(mMain, TestQuestionActivity.class)));

        click(mMain, R.id.test_mode_id);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        follow(mMain, TestSimulator.class);

        // Starting over reset the shared counter; resuming shows the saved question's position.
        click(mMain, R.id.resume_test_id);
        TestQuestionActivity resumed = follow(mMain, TestQuestionActivity.class);
        // Even after the setup screen is opened, Resume still shows the saved second question as
        // 2/3, and Next then shows 3/3.
        assertEquals("2/3", text(resumed, R.id.question_remain));
        click(resumed, R.id.next);
        assertEquals("3/3", text(follow(resumed, TestQuestionActivity.class), R.id.question_remain));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void textKeepsItsSizeOnADenseScreen() throws InterruptedException {
        TestQuestionActivity first = startTestOn("Grammar", "10");
        click(mMain, R.id.test_mode_id);
        TextView confirmation = (TextView) assertLatestDialogSays(mMain.getString(R.string.resume_test_confirmation));
        // On a dense xhdpi screen, the dialog text size must equal the dialog_text_size dimension
        // from resources. The WebView beside a graded choice button must keep a default font size
        // of 16.
        assertEquals(mMain.getResources().getDimension(R.dimen.dialog_text_size), confirmation.getTextSize(), 0f);

        click(mMain, R.id.review_test_id);
        TestPerformanceActivity performance = follow(mMain, TestPerformanceActivity.class);
        ListView list = performance.findViewById(R.id.graded_question_list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        GradedQuestionActivity graded = follow(performance, GradedQuestionActivity.class);
        View row = (View) choiceButton(graded, choiceWithAnswer(shownQuestion(first), 1)).getParent();
        assertEquals(16, ((WebView) ((ViewGroup) row).getChildAt(1)).getSettings().getDefaultFontSize());
    }

    @Test
    public void reviewGradesAndShowsThePieAndTheGradedQuestions() throws InterruptedException {
        TestQuestionActivity first = startTestOn("Vocabulary", "10");
        // Vocabulary holds questions 5, 6 and 7. Every correct choice of the first one shown is
        // checked and the other two are left blank, so Review, which also grades the unfinished
        // session, counts 1 correct.
        for (Choice choice : mDb.getChoiceList(shownQuestion(first))) {
            if (choice.getAnswer() == 1) {
                choiceButton(first, choice.getId()).performClick();
            }
        }
        click(first, R.id.next);
        follow(first, TestQuestionActivity.class);

        click(mMain, R.id.review_test_id);
        TestPerformanceActivity performance = follow(mMain, TestPerformanceActivity.class);
        assertEquals(1, storedSession("finished"));
        assertEquals(1, storedSession("correct_count"));

        View pie = ((ViewGroup) performance.findViewById(R.id.pie_layout)).getChildAt(0);
        final List<String> texts = new ArrayList<String>();
        // This Canvas records each drawText string instead of drawing, so the pie's labels are
        // captured in drawing order. 1 of 3 is shown as 33% and 2 of 3 as 67%.
        pie.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        assertEquals(Arrays.asList("Correct: 33%", "Wrong: 67%", "1 correct out of", "3 total questions"), texts);

        ListView list = performance.findViewById(R.id.graded_question_list);
        assertEquals(3, list.getAdapter().getCount());
        List<String> answers = new ArrayList<String>();
        int pictured = -1;
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            answers.add(((TextView) row.findViewById(R.id.question_correct_answer_text)).getText().toString());
            if ("A is for...".equals(((TextView) row.findViewById(R.id.question_title_text)).getText().toString())) {
                pictured = i;
            }
        }
        assertEquals(1, Collections.frequency(answers, "Yes"));
        // The correct-answer column reads "Yes" for one row and " No", with a leading space, for
        // the other two.
        assertEquals(2, Collections.frequency(answers, " No"));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        GradedQuestionActivity firstGraded = follow(performance, GradedQuestionActivity.class);
        // Graded screens page like test screens. Previous is disabled on the first, and Next
        // finishes the current screen and opens the next question in stored order.
        assertFalse(firstGraded.findViewById(R.id.previous).isEnabled());
        click(firstGraded, R.id.next);
        GradedQuestionActivity secondGraded = follow(firstGraded, GradedQuestionActivity.class);
        assertTrue(firstGraded.isFinishing());
        assertEquals((long) testQuestionIds().get(1), shownQuestion(secondGraded));
        click(secondGraded, R.id.previous);
        assertEquals((long) testQuestionIds().get(0), shownQuestion(follow(secondGraded, GradedQuestionActivity.class)));

        // The row titled "A is for..." is question 5. Its graded screen shows the apple in its
        // gallery, and its correct choice was picked, so that choice shows checked, disabled and
        // on a TRUE_CHOICE background.
        list.performItemClick(list.getAdapter().getView(pictured, null, list), pictured, pictured);
        GradedQuestionActivity graded5 = follow(performance, GradedQuestionActivity.class);
        Gallery gallery = graded5.findViewById(R.id.gallery);
        assertEquals(R.drawable.apple, gallery.getAdapter().getItem(0));
        CompoundButton apple = choiceButton(graded5, choiceWithAnswer(5, 1));
        assertTrue(apple.isChecked());
        assertFalse(apple.isEnabled());
        assertEquals(Color.parseColor(Constants.TRUE_CHOICE),
                ((ColorDrawable) ((View) apple.getParent()).getBackground()).getColor());
    }
}
