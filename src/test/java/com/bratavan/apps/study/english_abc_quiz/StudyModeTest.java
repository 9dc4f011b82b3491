/*
 * Robolectric tests of study mode. The LearningSimulator list has a category filter and reviewed
 * check boxes, and each StudyQuestionActivity screen shows one question with choice feedback, Next
 * and Back, images and a banner. Before each test, openStudyMode starts the menu and adds an
 * eleventh question with two choices, then opens the list. The helpers read the state the screens
 * leave behind: the reviewed flag in the database, the row color behind each choice button, and
 * the HTML last loaded into the feedback WebView.
 */
package com.bratavan.apps.study.english_abc_quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StudyModeTest extends QuizTestBase {

    /**
     * Both fields are set before each test. mList is the opened list screen and mAddedId is the id
     * of the question added there.
     */
    private LearningSimulator mList;

    private long mAddedId;

    @Before
    public void openStudyMode() {
        startApp();
        // The added question is in category Extra. Its choices are B with description O, marked
        // correct with flag 1, and A with description T, flag 0; getChoiceList returns them
        // ordered A then B.
        mAddedId = mDb.createQuestion(0, "added", "Added question", "Which letter is a vowel?", "Extra", "O is a vowel.");
        mDb.createChoice(mAddedId, "B", "O", 1);
        mDb.createChoice(mAddedId, "A", "T", 0);
        click(mMain, R.id.study_mode_id);
        mList = follow(mMain, LearningSimulator.class);
    }

    private ListView list() {
        return mList.findViewById(R.id.question_list);
    }

    /**
     * Asks the adapter for a fresh row with no convertView, so the row's listeners work without
     * the list being laid out or scrolled.
     */
    private View row(int position) {
        ListView list = list();
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Reads the column straight from the fetch cursor, which must already be on the row; only the
     * value 1 counts as reviewed.
     */
    private boolean reviewed(long questionId) {
        Cursor question = mDb.fetchQuestion(questionId);
        boolean reviewed = question.getInt(question.getColumnIndexOrThrow("reviewed")) == 1;
        question.close();
        return reviewed;
    }

    /** Taps the title of the list row at the position and opens the question it starts. */
    private StudyQuestionActivity openQuestion(int position) {
        row(position).findViewById(R.id.question_title_text).performClick();
        return follow(mList, StudyQuestionActivity.class);
    }

    /**
     * The row around each choice button has the view id choiceId + 1000, and its background must
     * be a ColorDrawable, or the cast fails.
     */
    private static int rowColor(QuestionActivity screen, long choiceId) {
        return ((ColorDrawable) screen.findViewById((int) choiceId + 1000).getBackground()).getColor();
    }

    /**
     * Returns only the HTML most recently given to loadDataWithBaseURL on info_msg. It is the
     * empty string when the screen last loaded empty feedback.
     */
    private static String message(QuestionActivity screen) {
        WebView message = screen.findViewById(R.id.info_msg);
        return shadowOf(message).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void listShowsEveryQuestionAndFiltersByCategory() {
        // The ten shipped questions plus the added one make 11 rows. The order text is the 1-based
        // row position followed by a period.
        assertEquals(11, list().getAdapter().getCount());
        assertEquals("1.", ((TextView) row(0).findViewById(R.id.question_order_text)).getText().toString());
        assertEquals("First letter", ((TextView) row(0).findViewById(R.id.question_title_text)).getText().toString());

        Spinner spinner = mList.findViewById(R.id.category_spinner);
        // The spinner lists All Categories and then the four categories: position 2 is Extra and
        // position 3 is Grammar. After a filter is applied, the row numbers start again at 1.
        assertEquals(5, spinner.getCount());
        assertEquals("All Categories", spinner.getItemAtPosition(0));
        spinner.setSelection(3);
        // The selection callback runs on the main looper, so idle lets the list filter itself
        // before it is read.
        idle();
        assertEquals("Grammar", spinner.getSelectedItem());
        assertEquals(3, list().getAdapter().getCount());
        assertEquals("1.", ((TextView) row(0).findViewById(R.id.question_order_text)).getText().toString());
        assertEquals("A or an", ((TextView) row(0).findViewById(R.id.question_title_text)).getText().toString());
        spinner.setSelection(2);
        idle();
        assertEquals(1, list().getAdapter().getCount());
        assertEquals("Added question", ((TextView) row(0).findViewById(R.id.question_title_text)).getText().toString());
    }

    @Test
    public void reviewedMarksAreStored() throws InterruptedException {
        // Row 1 is question 2. Each tap on its box writes the flag at once, with no idling needed.
        CheckBox box = row(1).findViewById(R.id.question_checkbox_text);
        box.performClick();
        assertTrue(reviewed(2));
        box.performClick();
        assertFalse(reviewed(2));

        CheckBox all = mList.findViewById(R.id.question_checkbox_all);
        for (boolean checked : new boolean[] {true, false}) {
            // The all box writes every question's flag. It is tapped once to check all and once to
            // clear all.
            all.performClick();
            // The writes run on a worker thread behind a progress dialog that their end dismisses.
            Dialog progress = ShadowDialog.getLatestDialog();
            // idleUntil polls up to 500 times, 10 ms apart; the assert after it fails if the
            // dialog still shows.
            idleUntil(() -> !progress.isShowing());
            assertFalse(progress.isShowing());
            // The loop expects question ids to run without gaps from 1 up to the added question.
            for (long id = 1; id <= mAddedId; id++) {
                assertEquals(checked, reviewed(id));
            }
        }
    }

    @Test
    public void questionShowsTitleChoicesAndMarksItselfReviewed() {
        Spinner spinner = mList.findViewById(R.id.category_spinner);
        // With Grammar selected, row 0 is question 8, titled "A or an".
        spinner.setSelection(3);
        idle();
        StudyQuestionActivity question = openQuestion(0);

        assertEquals("English ABC Quiz>Study Mode>A or an",
                ((TextView) question.findViewById(R.id.questionID)).getText().toString());
        // Opening a question marks only that question as reviewed; question 1 stays unmarked.
        assertTrue(reviewed(8));
        assertFalse(reviewed(1));
        ViewGroup choices = question.findViewById(R.id.choice_menu);
        // The first child of choice_menu is a row whose first child is a RadioButton. That
        // button's view id is the id of choice A, the first choice in name order.
        assertEquals(8, choices.getChildCount());
        View firstButton = ((ViewGroup) choices.getChildAt(0)).getChildAt(0);
        assertTrue(firstButton instanceof RadioButton);
        assertEquals("A", mDb.getChoiceList(8).get(0).getName());
        assertEquals(mDb.getChoiceList(8).get(0).getId(), firstButton.getId());
    }

    @Test
    public void singleChoiceFeedback() {
        StudyQuestionActivity question = openQuestion(0);
        // For question 1, choice 0 is the correct one and choice 1 is wrong. Each radio button's
        // view id is its choice id cast to int.
        long right = mDb.getChoiceList(1).get(0).getId();
        long wrong = mDb.getChoiceList(1).get(1).getId();

        RadioButton wrongButton = question.findViewById((int) wrong);
        wrongButton.performClick();
        assertEquals(Color.parseColor(Constants.WRONG_CHOICE), rowColor(question, wrong));
        assertTrue(message(question).contains("Incorrect answer. Please try again."));

        RadioButton rightButton = question.findViewById((int) right);
        // Picking the right choice unchecks the wrong radio and clears that row to transparent. It
        // then colors its own row TRUE_CHOICE and loads the explanation in place of the retry
        // message.
        rightButton.performClick();
        assertFalse(wrongButton.isChecked());
        assertEquals(Color.TRANSPARENT, rowColor(question, wrong));
        assertEquals(Color.parseColor(Constants.TRUE_CHOICE), rowColor(question, right));
        assertTrue(message(question).contains("The alphabet starts A, B, C."));
    }

    @Test
    public void multipleChoiceExplainsOnlyTheExactCorrectSet() {
        // Row 2 is question 3, which has several correct choices and shows check boxes; its
        // correct set is {a, c}. Feedback comes only when the checked set is complete.
        StudyQuestionActivity question = openQuestion(2);
        long a = mDb.getChoiceList(3).get(0).getId();
        long b = mDb.getChoiceList(3).get(1).getId();
        long c = mDb.getChoiceList(3).get(2).getId();
        CompoundButton boxA = question.findViewById((int) a);
        assertTrue(boxA instanceof CheckBox);

        boxA.performClick();
        assertEquals(Color.parseColor(Constants.TRUE_CHOICE), rowColor(question, a));
        // With only a checked, the set is incomplete but nothing in it is wrong, so the row turns
        // TRUE_CHOICE and the message stays empty.
        assertEquals("", message(question));

        ((CompoundButton) question.findViewById((int) b)).performClick();
        assertEquals(Color.parseColor(Constants.WRONG_CHOICE), rowColor(question, b));
        // Once b is checked, the set holds a wrong choice, so the message says incorrect. It still
        // says so after c is added, because b stays checked.
        assertTrue(message(question).contains("Incorrect answer"));

        ((CompoundButton) question.findViewById((int) c)).performClick();
        assertTrue(message(question).contains("Incorrect answer"));

        ((CompoundButton) question.findViewById((int) b)).performClick();
        // Unchecking b clears its color and leaves exactly {a, c}, which brings up the
        // explanation.
        assertEquals(Color.TRANSPARENT, rowColor(question, b));
        assertTrue(message(question).contains("A, E, I, O and U are vowels"));
    }

    @Test
    public void firstTapThatCompletesTheCheckedSetExplains() {
        // A second question in category Extra, with one correct choice, E, and one wrong choice,
        // K.
        long questionId = mDb.createQuestion(1, "one", "One vowel", "Which is a vowel?", "Extra", "E is a vowel.");
        long right = mDb.createChoice(questionId, "A", "E", 1);
        mDb.createChoice(questionId, "B", "K", 0);
        ((Spinner) mList.findViewById(R.id.category_spinner)).setSelection(2);
        idle();
        // In Extra this question is row 1, after the one added before each test. Its correct set
        // has one member, so the first tap already completes it and must bring up the explanation.
        StudyQuestionActivity question = openQuestion(1);
        ((CompoundButton) question.findViewById((int) right)).performClick();
        assertTrue(message(question).contains("E is a vowel."));
    }

    @Test
    public void studyScreensShowOneBannerAtTheBottom() {
        ViewGroup listLayout = mList.findViewById(R.id.main_layout);
        int banners = 0;
        // Counts only the direct children of the list layout; exactly one banner must be found.
        for (int i = 0; i < listLayout.getChildCount(); i++) {
            if (listLayout.getChildAt(i) instanceof AdView) {
                banners++;
            }
        }
        assertEquals(1, banners);

        ViewGroup questionLayout = openQuestion(0).findViewById(R.id.main_layout);
        View banner = questionLayout.getChildAt(questionLayout.getChildCount() - 1);
        assertTrue(banner instanceof AdView);
        // On the question screen the banner must be the last child, with ALIGN_PARENT_BOTTOM set
        // to TRUE in its RelativeLayout parameters.
        assertEquals(RelativeLayout.TRUE,
                ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
    }

    @Test
    public void nextAndBackMoveThroughTheList() {
        StudyQuestionActivity first = openQuestion(0);
        // Next opens the following question in a new screen and finishes the current one.
        click(first, R.id.next_button);
        StudyQuestionActivity second = follow(first, StudyQuestionActivity.class);
        assertTrue(first.isFinishing());
        assertEquals("English ABC Quiz>Study Mode>After C",
                ((TextView) second.findViewById(R.id.questionID)).getText().toString());

        // Back from the second question opens the first again. Back on the first, which has no
        // earlier question, only finishes that screen.
        click(second, R.id.back_button);
        StudyQuestionActivity again = follow(second, StudyQuestionActivity.class);
        click(again, R.id.back_button);
        assertTrue(again.isFinishing());

        // Row 10 is the added question, the last in the list. Its choice at index 1 is B, the
        // correct one, so its explanation shows.
        StudyQuestionActivity last = openQuestion(10);
        assertTrue(reviewed(mAddedId));
        ((RadioButton) last.findViewById((int) mDb.getChoiceList(mAddedId).get(1).getId())).performClick();
        assertTrue(message(last).contains("O is a vowel."));
        click(last, R.id.next_button);
        // Next on the last question opens an alert with last_question_notification instead of a
        // new screen, and its positive button finishes the screen.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(last.getString(R.string.last_question_notification), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(last.isFinishing());
    }

    @Test
    public void questionImagesShowAndOpen() {
        StudyQuestionActivity plain = openQuestion(0);
        // Question 1 has no images, so its gallery is invisible. Row 4 is question 5, whose
        // gallery lists the apple drawable's resource id.
        assertEquals(View.INVISIBLE, plain.findViewById(R.id.gallery).getVisibility());

        StudyQuestionActivity pictured = openQuestion(4);
        Gallery gallery = pictured.findViewById(R.id.gallery);
        assertEquals(View.VISIBLE, gallery.getVisibility());
        assertEquals(R.drawable.apple, gallery.getAdapter().getItem(0));

        // Tapping item 0 starts ImageViewActivity with that drawable id in the "image" extra. peek
        // leaves the intent queued so that follow can still take it.
        gallery.performItemClick(gallery.getAdapter().getView(0, null, gallery), 0, 0);
        Intent open = shadowOf(pictured).peekNextStartedActivity();
        assertEquals(R.drawable.apple, open.getIntExtra("image", 0));
        ImageViewActivity viewer = follow(pictured, ImageViewActivity.class);
        ImageSwitcher switcher = viewer.findViewById(R.id.switcher);
        ImageView shown = (ImageView) switcher.getCurrentView();
        // getCreatedFromResId shows the switcher's current image was loaded from that same
        // resource.
        assertEquals(R.drawable.apple, shadowOf(shown.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void explanationShowsEachPictureOnceAfterRightWrongRight() {
        // Question 5 is answered right, then wrong, then right again. The explanation gallery must
        // hold the apple picture exactly once, not once per right pick.
        StudyQuestionActivity pictured = openQuestion(4);
        RadioButton right = pictured.findViewById((int) mDb.getChoiceList(5).get(0).getId());
        right.performClick();
        ((RadioButton) pictured.findViewById((int) mDb.getChoiceList(5).get(1).getId())).performClick();
        right.performClick();
        Gallery explanation = pictured.findViewById(R.id.imgExplaination);
        assertEquals(1, explanation.getAdapter().getCount());
        assertEquals(R.drawable.apple, explanation.getAdapter().getItem(0));
    }
}
