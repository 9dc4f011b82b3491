/*
 * Runs one question in study mode. It builds a row of checkboxes or radio buttons for the
 * question's choices and colors each chosen row green or red. Once the answer is right, it reveals
 * the explanation and any images. onCreate takes the answers, the question index and the category
 * from saved state or the launching intent. The Back and Next buttons use the index and category
 * to open this same activity on the neighbouring question and then finish the current one. A
 * choice's button carries the choice id and its row that id plus 1000, which is how the answer
 * handlers find the row to color.
 */
package com.bratavan.apps.study.english_abc_quiz;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides the study mode functionality of the quiz by presenting the user
 * with a series of questions to answer. After each answer is selected, feedback
 * is provided to help the user remember the correct answer.
 */
public class StudyQuestionActivity extends QuestionActivity {

    /**
     * Dialog id passed to showDialog when Next is pressed past the last question; onCreateDialog
     * switches on it.
     */
    private static final int LAST_QUESTION_NOTIFICATION = 0;
    /**
     * True once the user has clicked or touched a choice; reset to false each time the choice list
     * is built. The explanation is only revealed while it is true, so check changes not caused by
     * a user action do not reveal it.
     */
    private boolean isOnClick;
    /**
     * Ids of the checked multiple-choice answers, cast from long to int, with no duplicates; kept
     * across state saves so the evaluation can be repeated after recreation.
     */
    private ArrayList<Integer> mUserAnswers;
    /**
     * Zero-based position of this question in the category's question cursor; Next and Back step
     * it by one.
     */
    private Integer mQuestionIndex;
    private String mCategory;
    private List<Integer> mImageItems = new ArrayList<Integer>();
    /**
     * Choice id of the radio button last handled in single-choice mode, or -1 before any
     * selection; used to uncheck and uncolor the previous choice.
     */
    private long oldId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();

        // Restore the user's answers from the saved state, if any.
        mUserAnswers = (savedInstanceState == null) ? null :
                savedInstanceState.getIntegerArrayList(Constants.USER_ANSWERS);
        if (mUserAnswers == null)
            mUserAnswers = new ArrayList<Integer>(10);

        // When saved state exists, getInt returns 0 for a missing key, so the index is never null
        // there and the intent extras are read only on first creation.
        mQuestionIndex = (savedInstanceState == null) ? null :
                savedInstanceState.getInt(Constants.QUESTION_INDEX);
        if (mQuestionIndex == null) {
            mQuestionIndex = (extras != null) ? extras.getInt(Constants.QUESTION_INDEX) : null;
        }

        // The literal key "category" must match the one written in onSaveInstanceState and in the
        // bundles built by the Back and Next handlers.
        mCategory = (savedInstanceState == null) ? null : savedInstanceState.getString("category");
        if (mCategory == null) mCategory = (extras != null) ? extras.getString("category") : null;

        TextView questionId = findViewById(R.id.questionID);
        String id = "English ABC Quiz>Study Mode>" + extras.getString("title");
        questionId.setText(id);
        //create advertise
        initAdvertise();
        // Mark this question as reviewed.
        mDbHelper.markQuestionReviewed(mQuestionId, 1);
    }

    private void initAdvertise() {

        // The child-directed tag is applied through MobileAds before initialize and before any ad
        // request, so the banner request is built under that configuration.
        RequestConfiguration.Builder builder = new RequestConfiguration.Builder();
        builder.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE);
        RequestConfiguration rc = builder.build();
        MobileAds.setRequestConfiguration(rc);
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                //Do nothing
            }
        });
        RelativeLayout rl = findViewById(R.id.main_layout);
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        // The banner fills the width and is pinned to the bottom of main_layout, underneath the
        // question content.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,  RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_BOTTOM);

        rl.addView(adView, params);

        // Start loading the ad in the background.
        adView.loadAd(new AdRequest.Builder().build());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Each value is written only when set. A missing entry then makes onCreate fall back to
        // the intent extras, or to a new empty answer list.
        if (mUserAnswers != null) {
            outState.putIntegerArrayList(Constants.USER_ANSWERS, mUserAnswers);
        }

        if (mQuestionIndex != null) {
            outState.putInt(Constants.QUESTION_INDEX, mQuestionIndex);
        }

        if (mCategory != null) {
            outState.putString("category", mCategory);
        }

    }

    @Override
    protected void initContentView() {
        // The multiple-choice layout supplies the plain container used for checkbox rows. The
        // other layout supplies the RadioGroup used in the else branch of createChoiceList.
        if (mQuestionType == Constants.QUESTION_MULTIPLE_CHOICE)
            setContentView(R.layout.study_question_multiple_choice);
        else
            setContentView(R.layout.study_question_single_choice);
    }

    @Override
    protected void createChoiceList() {

        ArrayList<Choice> choices = mDbHelper.getChoiceList(mQuestionId);
        isOnClick = false;
        // This listener is shared by every button, and clicking one only raises the user-action
        // flag. The check state itself is handled by the separate check-change listeners.
        final View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isOnClick = true;
            }
        };

        for (Choice choice : choices) {
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER);
            layout.setPadding(30, 0, 0, 0);
            // The row id is the choice id plus 1000, so the answer handlers can find a row from
            // its choice id; for example, choice 7 gets button id 7 and row id 1007.
            layout.setId((int) choice.getId() + 1000);
            if (mQuestionType == Constants.QUESTION_MULTIPLE_CHOICE) {
                // A box's click toggles it before any click listener runs, so the flag is raised
                // here, ahead of the check-change that evaluates the answer.
                final CheckBox newCheckBox = new CheckBox(this) {
                    @Override
                    public boolean performClick() {
                        isOnClick = true;
                        return super.performClick();
                    }
                };
                // The choice id is kept as a Long tag as well as the int view id; the check
                // listener reads the tag to get the full long value.
                newCheckBox.setTag(Long.valueOf(choice.getId()));
                newCheckBox.setId((int) choice.getId());
                newCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        long id = (Long) buttonView.getTag();
                        try {
                            processMultipleAnswers(id, isChecked);
                        } catch (Exception e) {

                        }
                    }
                });

                newCheckBox.setGravity(Gravity.CENTER);
                Util.setCheckBoxPadding(newCheckBox, Util.getScreenHeight(this));
                WebView answerText = new WebView(this);
                answerText.setBackgroundColor(Color.TRANSPARENT);
                answerText.loadDataWithBaseURL(null,
                        choice.getDisplayText(), "text/html", "utf-8", "about:blank");
                answerText.getSettings().setDefaultFontSize(Util.getWebViewFontSize(this));
                answerText.setBackgroundColor(Color.TRANSPARENT);
                newCheckBox.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                answerText.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                // Tapping the answer text acts like tapping the box. The flag is raised before
                // toggle so the resulting check change counts as a user action. Returning false
                // lets the WebView still handle the touch.
                answerText.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        int action = event.getAction();
                        if (action == MotionEvent.ACTION_DOWN) {
                            isOnClick = true;
                            newCheckBox.toggle();
                        }
                        return false;
                    }
                });

                newCheckBox.setOnClickListener(clickListener);

                layout.addView(newCheckBox);
                layout.addView(answerText);

                // Checkbox rows go into the plain container followed by a one-pixel gradient
                // divider; unlike radio buttons they need no group.
                mLayout.addView(layout, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                View line = new View(this);
                line.setBackgroundResource(R.drawable.gradient);
                line.setMinimumHeight(1);
                mLayout.addView(line, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
            } else {

                final RadioButton newRadioButton = new RadioButton(this);
                newRadioButton.setId((int) choice.getId());
                newRadioButton
                        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                            @Override
                            public void onCheckedChanged(
                                    CompoundButton buttonView, boolean isChecked) {
                                // This listener fires both when the button is checked and when it
                                // is unchecked; processSingleAnswer tells the two apart by
                                // comparing the id with oldId.
                                processSingleAnswer(newRadioButton.getId());
                            }
                        });
                WebView answerText = new WebView(this);
                answerText.setBackgroundColor(Color.TRANSPARENT);
                answerText.loadDataWithBaseURL(null,
                        choice.getDisplayText(), "text/html", "utf-8", "about:blank");
                answerText.setBackgroundColor(Color.TRANSPARENT);
                answerText.getSettings().setDefaultFontSize(Util.getWebViewFontSize(this));
                // Tapping the answer text checks the radio button; RadioButton.toggle only ever
                // checks, never unchecks. Returning true on ACTION_DOWN consumes the gesture, so
                // the WebView receives none of its later events.
                answerText.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        final int action = event.getAction();
                        if (action == MotionEvent.ACTION_DOWN) {
                            isOnClick = true;
                            newRadioButton.toggle();
                            return true;
                        }

                        return false;
                    }
                });
                newRadioButton.setOnClickListener(clickListener);
                newRadioButton.setTextAppearance(this,
                        android.R.style.TextAppearance);
                newRadioButton.setGravity(Gravity.CENTER);
                Util.setRadioPadding(newRadioButton, Util.getScreenHeight(this));
                newRadioButton.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT));
                answerText.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT));
                RadioGroup.LayoutParams paraRadio = new RadioGroup.LayoutParams(
                        RadioGroup.LayoutParams.WRAP_CONTENT,
                        RadioGroup.LayoutParams.WRAP_CONTENT);

                layout.addView(newRadioButton);
                layout.addView(answerText);
                // The buttons sit inside row layouts instead of being direct children of the
                // RadioGroup. The group therefore does not clear the previous button itself, and
                // processSingleAnswer does it by hand.
                mRadioGroup.addView(layout, paraRadio);
                View line = new View(this);
                line.setBackgroundResource(R.drawable.gradient);
                line.setMinimumHeight(1);
                RadioGroup.LayoutParams paraLine = new RadioGroup.LayoutParams(
                        RadioGroup.LayoutParams.WRAP_CONTENT,
                        RadioGroup.LayoutParams.WRAP_CONTENT);
                mRadioGroup.addView(line, paraLine);
            }
        }
        Button btnBack = findViewById(R.id.back_button);
        Button btnNext = findViewById(R.id.next_button);

        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    startPreviousQuestionActivity();
                } catch (Exception e) {

                }
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    startNextQuestionActivity();
                } catch (Exception e) {

                }
            }
        });


    }

    private void startNextQuestionActivity() {
        // The cursor is queried again on every press, and position counts into it in the cursor's
        // own row order. The category "All Categories" selects every question instead of
        // filtering.
        int position = mQuestionIndex + 1;

        Cursor cursor;
        if (mCategory.equals("All Categories"))
            cursor = mDbHelper.fetchAllQuestions();
        else
            cursor = mDbHelper.fetchQuestions(mCategory);

        // Past the last row the activity stays and shows the notification dialog; pressing its OK
        // button then finishes the activity.
        if (position < cursor.getCount() && cursor.moveToPosition(position)) {

            long rowId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            Bundle bundle = new Bundle();
            bundle.putLong("_id", rowId);
            bundle.putInt(Constants.QUESTION_INDEX, position);
            bundle.putString("category", mCategory);
            bundle.putString("title", cursor.getString(cursor.getColumnIndexOrThrow("title")));

            Intent i = new Intent(this, StudyQuestionActivity.class);
            // The new instance gets the next row's id, index, category and title. CLEAR_TOP plus
            // finish replaces this screen, so the back stack does not grow with each step.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtras(bundle);

            startActivity(i);
            finish();
        } else {
            showDialog(LAST_QUESTION_NOTIFICATION);
        }
        cursor.close();
    }

    private void startPreviousQuestionActivity() {
        // On the first question the position is -1, for which moveToPosition returns false, so
        // Back just finishes this activity.
        int position = mQuestionIndex - 1;
        Cursor cursor;
        if (mCategory.equals("All Categories"))
            cursor = mDbHelper.fetchAllQuestions();
        else
            cursor = mDbHelper.fetchQuestions(mCategory);
        if (position < cursor.getCount() && cursor.moveToPosition(position)) {

            long rowId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            Bundle bundle = new Bundle();
            bundle.putLong("_id", rowId);
            bundle.putInt(Constants.QUESTION_INDEX, position);
            bundle.putString("category", mCategory);
            bundle.putString("title", cursor.getString(cursor.getColumnIndexOrThrow("title")));

            Intent i = new Intent(this, StudyQuestionActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtras(bundle);
            startActivity(i);
            finish();
        } else {
            finish();
        }
        cursor.close();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        // Only the last-question id builds a dialog; any other id returns null.
        switch (id) {
            case LAST_QUESTION_NOTIFICATION:
                dialog = new AlertDialog.Builder(this)
                        .setIcon(R.drawable.alert_dialog_icon)
                        .setTitle(getString(R.string.message_title))
                        .setMessage(R.string.last_question_notification)
                        .setPositiveButton(R.string.alert_dialog_ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        finish();
                                    }
                                }).create();
                break;
            default:
                dialog = null;
        }
        return dialog;
    }

    /**
     * Updates the user's multiple-choice answers and gives feedback: the row of
     * the checkbox that was just checked is colored green or red depending on
     * whether it is a correct answer. If all correct answers (and nothing else)
     * are selected, the explanation is shown; if any wrong answer is selected,
     * an "incorrect answer" message is shown.
     *
     * @param choiceId  Id of the choice whose checkbox changed.
     * @param isChecked True if checkbox has now been checked.
     */
    protected void processMultipleAnswers(long choiceId, boolean isChecked) {

        // The list is kept free of duplicates. Removal casts to Integer so List.remove(Object)
        // runs rather than remove-by-index.
        if (isChecked) {
            if (!mUserAnswers.contains((int) choiceId))
                mUserAnswers.add((int) choiceId);
        } else {
            if (mUserAnswers.contains((int) choiceId))
                mUserAnswers.remove((Integer) (int) choiceId);

        }
        int color;
        int correctAnswerCount = 0, correctAnswersSelected = 0, wrongAnswersSelected = 0;

        boolean selectedCorrect = false;
        // From start to end of query cursor...
        Cursor choiceCursor = mDbHelper.fetchChoices(mQuestionId);

        // Counts, over all of the question's choices, the correct ones, the correct ones selected
        // and the wrong ones selected. It also notes whether the changed choice itself is correct.
        while (choiceCursor != null && choiceCursor.moveToNext()) {
            long rowId = choiceCursor.getLong(choiceCursor.getColumnIndexOrThrow("_id"));
            int answerValue = choiceCursor.getInt(choiceCursor.getColumnIndexOrThrow("answer"));
            if (answerValue == 1) {
                correctAnswerCount++;// count the correct answers
                if (mUserAnswers.contains((int) rowId))
                    correctAnswersSelected++;
                if (rowId == choiceId)
                    selectedCorrect = true;
            } else {
                if (mUserAnswers.contains((int) rowId))
                    wrongAnswersSelected++;
            }

        }
        choiceCursor.close();
        // Use the checkbox that was just checked/unchecked to set the
        // background color of the corresponding row.
        if (!isChecked)
            color = Color.TRANSPARENT;
        else
            color = (selectedCorrect) ? Color.parseColor(Constants.TRUE_CHOICE) : Color.parseColor(Constants.WRONG_CHOICE);

        final LinearLayout layout = mLayout.findViewById((int) (choiceId + 1000));

        layout.setBackgroundColor(color);
        WebView message = findViewById(R.id.info_msg);
        message.setBackgroundColor(Color.TRANSPARENT);
        // The message is cleared first, so after each change it shows either nothing, the
        // explanation or the error.
        message.loadDataWithBaseURL(null,
                "", "text/html", "utf-8", "about:blank");
        // The explanation needs every correct choice selected, nothing else selected and a user
        // action. With correct choices 1 and 2 and wrong choice 3: checking 1 gives 1 of 2 and no
        // message; adding 3 shows the error; unchecking 3 and checking 2 gives 2 of 2 with size 2,
        // so it is revealed.
        if (correctAnswersSelected == correctAnswerCount && mUserAnswers.size() == correctAnswerCount && isOnClick) {
            try {
                populateFields();
            } catch (Exception e) {

            }
        } else if (wrongAnswersSelected > 0)
            message.loadDataWithBaseURL(null,
                    "<font color=\"red\"><b>Incorrect answer. Please try again.</b></font>", "text/html", "utf-8", "about:blank");
    }

    @Override
    protected void processSingleAnswer(long choiceId) {
        // Is the selected answer correct?
        Cursor choiceCursor = mDbHelper.fetchChoice(choiceId);
        int answerValue = choiceCursor.getInt(choiceCursor
                .getColumnIndexOrThrow("answer"));
        choiceCursor.close();

        // Unchecking the old button fires its own listener, which calls back here with the old id.
        // Because oldId still equals that id, the nested call returns at once. The first selection
        // has no previous button and marks a user action.
        if (oldId != -1) {
            if (oldId != choiceId) {
                RadioButton oldChoice = mRadioGroup.findViewById((int) oldId);
                oldChoice.setChecked(false);
                LinearLayout ll = mRadioGroup.findViewById((int) (oldId + 1000));
                ll.setBackgroundColor(Color.TRANSPARENT);
            } else
                return;
        } else isOnClick = true;
        // The correct row turns green but the explanation appears only on a user action. A wrong
        // row turns red, shows the error and stays selectable, so the user can try another choice.
        oldId = choiceId;
        // We'll use this layout to signal correct or incorrect.
        final LinearLayout layout = mRadioGroup.findViewById((int) (choiceId + 1000));

        WebView message = findViewById(R.id.info_msg);
        message.setBackgroundColor(Color.TRANSPARENT);
        if (answerValue == 1) {
            message.loadDataWithBaseURL(null,
                    "", "text/html", "utf-8", "about:blank");
            layout.setBackgroundColor(Color.parseColor(Constants.TRUE_CHOICE));
            if (isOnClick) {
                try {
                    populateFields();
                } catch (Exception e) {

                }
            }
        } else {
            layout.setBackgroundColor(Color.parseColor(Constants.WRONG_CHOICE));
            message.loadDataWithBaseURL(null,
                    "<font color=\"red\"><b>Incorrect answer. Please try again.</b></font>", "text/html", "utf-8", "about:blank");
        }
    }

    private void populateFields() {

        // Does nothing unless the question id is positive. It sets the title, shows the
        // explanation in blue in the message view and fills the image gallery.
        if (mQuestionId != null && mQuestionId > 0) {
            WebView message = findViewById(R.id.info_msg);
            Cursor question = mDbHelper
                    .fetchQuestion(mQuestionId);
            setTitle(question
                    .getString(question
                            .getColumnIndexOrThrow("title")));
            String s = question.getString(question.getColumnIndexOrThrow("explanation"));
            message.loadDataWithBaseURL(null,
                    "<font color=\"blue\">" + s + "</font>", "text/html", "utf-8", "about:blank");
            question.close();
            Gallery gallery = findViewById(R.id.imgExplaination);
            // The clicked index is looked up in mImageItems, the same list the adapter draws from,
            // so it matches the tapped thumbnail.
            gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int index,
                                        long rowId) {

                    Bundle bundle = new Bundle();
                    bundle.putInt("image", mImageItems.get(index));
                    Intent i = new Intent(StudyQuestionActivity.this, ImageViewActivity.class);
                    i.putExtras(bundle);
                    startActivity(i);

                }

            });
            ImageAdapter myAdapter = new ImageAdapter(this);
            // The list is cleared before refilling, so showing the explanation a second time does
            // not duplicate the images.
            mImageItems.clear();
            Cursor imageCursor = mDbHelper.fetchImages(mQuestionId);
            if (imageCursor != null && imageCursor.getCount() != 0) {
                while (imageCursor.moveToNext()) {
                    String source = imageCursor.getString(imageCursor
                            .getColumnIndexOrThrow("source"));
                    // The stored file name loses its extension and is looked up as a drawable of
                    // this package; for example "cat.png" becomes "cat". getIdentifier returns 0
                    // when no drawable has that name.
                    int index = source.indexOf('.');
                    if (index != -1) source = source.substring(0, index);
                    myAdapter.addItem(getResources().getIdentifier(
                            source, "drawable",
                            getPackageName()));
                }
                imageCursor.close();
                gallery.setAdapter(myAdapter);
            } else {
                gallery.setAdapter(myAdapter);
                gallery.setVisibility(View.INVISIBLE);
                imageCursor.close();
            }

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Serves the outer activity's mImageItems list directly: addItem appends to it, and the
     * gallery shows thumbnails of those drawable ids.
     */
    private class ImageAdapter extends BaseAdapter {

        private Context mContext;

        private int mGalleryItemBackground;

        public ImageAdapter(Context c) {
            mContext = c;
            // Reads the gallery item background from the Gallery1 styleable of the activity theme,
            // with 0 when unset. The typed array is recycled at once because only the id is
            // needed.
            TypedArray a = obtainStyledAttributes(R.styleable.Gallery1);
            mGalleryItemBackground = a.getResourceId(R.styleable.Gallery1_android_galleryItemBackground, 0);
            a.recycle();
        }

        public void addItem(Integer i) {
            mImageItems.add(i);
        }

        @Override
        public int getCount() {
            return mImageItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mImageItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id, so the rowId given to the click handler equals
            // the index.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup vg) {

            // A new ImageView is built for every call without reusing convertView; each one is
            // stretched to a fixed 136 by 88 pixel frame.
            ImageView view = new ImageView(mContext);
            view.setImageResource(mImageItems.get(position));
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setLayoutParams(new Gallery.LayoutParams(136, 88));
            view.setBackgroundResource(mGalleryItemBackground);

            return view;
        }

    }
}
