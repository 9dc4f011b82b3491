/*
 * Shows the graded review of one test question: its title and HTML text, any attached images, and
 * each choice with the correct ones pre-checked and shaded green, all inputs disabled. onCreate
 * takes the question id from saved state or the intent and loads the test session from DBAdapter.
 * It then picks a checkbox or radio layout from the question type and fills the choices, the
 * gallery, the text and an ad banner. Previous and Next move the session index through the ordered
 * test question list, store the new index and relaunch this activity for that question while
 * finishing the current one.
 */
package com.bratavan.apps.study.english_abc_quiz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.List;

public class GradedQuestionActivity extends Activity {


    private RadioGroup mRadioGroup;
    private LinearLayout mLayout;
    private WebView mQuestionText;
    private LinearLayout mLayoutDescription;
    private Gallery mGallery;
    private DBAdapter mDbHelper;
    /**
     * Drawable resource ids shown in the gallery; ImageAdapter appends to it and the gallery click
     * listener reads it by position, so both share this list.
     */
    private List<Integer> mImageItems = new ArrayList<Integer>();
    /**
     * Boxed so that null can mean no id came from saved state or extras.
     */
    private Long mQuestionId;
    private Integer mQuestionType;
    private String mTitle;
    /**
     * Holds the current question index and the total count; the navigation buttons read it.
     */
    private TestSession mTestSession;
    private int mScreenHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Screen height that the Util padding helpers use to size rows.
        mScreenHeight = Util.getScreenHeight(this);

        mDbHelper = new DBAdapter(this);

        Bundle bundle = this.getIntent().getExtras();

        // Saved state is checked before the intent, so a recreated activity shows the same
        // question that onSaveInstanceState stored.
        mQuestionId = (savedInstanceState != null) ? savedInstanceState
                .getLong("_id") : null;

        if (mQuestionId == null)
            mQuestionId = (bundle != null) ? bundle.getLong("_id")
                    : null;

        if (mQuestionId != null) {
            // The session is loaded only when an id exists; the button setup further down reads
            // it.
            mTestSession = mDbHelper.fetchTestSessionDetails();
        }

        // The type is also restored first, and the question row is queried for it only when there
        // is no saved state.
        mQuestionType = (savedInstanceState != null) ? savedInstanceState
                .getInt("type") : null;

        if (mQuestionType == null) {

            Cursor question = mDbHelper.fetchQuestion(mQuestionId);
            mQuestionType = question.getInt(question
                    .getColumnIndexOrThrow("type"));
            question.close();
        }

        // Type 1 allows several correct choices and so uses a LinearLayout of checkboxes; any
        // other type uses a RadioGroup. Each layout has its own container id, so only one of
        // mLayout and mRadioGroup is set.
        if (mQuestionType == Constants.QUESTION_MULTIPLE_CHOICE) {
            this.setContentView(R.layout.graded_question_multiple_choice);
            mLayout = findViewById(R.id.layout);

        } else {
            this.setContentView(R.layout.graded_question_single_choice);
            mRadioGroup = findViewById(R.id.choice_menu);
        }

        mGallery = findViewById(R.id.gallery);

        // A tap on a thumbnail sends the drawable id at the same position in mImageItems to
        // ImageViewActivity under the "image" key.
        mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putInt("image",
                        mImageItems.get(position));
                Intent intent = new Intent(GradedQuestionActivity.this,
                        ImageViewActivity.class);
                intent.putExtras(bundle);

                startActivity(intent);
            }
        });

        mLayoutDescription = findViewById(R.id.layout_description);
        Util.setLinearLayoutPadding(mLayoutDescription, mScreenHeight);

        mQuestionText = findViewById(R.id.question_description);

        // Each choice becomes a horizontal row holding an input and a WebView with its display
        // text, followed by a one-pixel gradient separator.
        ArrayList<Choice> choices = mDbHelper.getChoiceList(mQuestionId);

        if (choices != null) {

            for (Choice choice : choices) {

                LinearLayout linear = new LinearLayout(this);
                linear.setOrientation(LinearLayout.HORIZONTAL);
                linear.setGravity(Gravity.CENTER);
                linear.setPadding(30, 0, 0, 0);


                if (mQuestionType == Constants.QUESTION_MULTIPLE_CHOICE) {

                    CheckBox checkBox = new CheckBox(this);
                    checkBox.setTag(choice.getId());
                    WebView text = new WebView(this);

                    text.loadDataWithBaseURL(null, choice.getDisplayText(), "text/html", "utf-8", "about:blank");
                    text.setBackgroundColor(Color.TRANSPARENT);

                    checkBox.setLayoutParams(new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));

                    text.setLayoutParams(new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));

                    linear.addView(checkBox);
                    linear.addView(text);

                    // An answer of 1 marks a correct choice: its box starts checked and its row
                    // gets the TRUE_CHOICE green. Other rows stay unchecked and unshaded.
                    if (choice.getAnswer() == 1) {
                        checkBox.setChecked(true);
                        linear.setBackgroundColor(Color
                                .parseColor(Constants.TRUE_CHOICE));
                    }

                    // Disabled so the reviewed answers cannot be changed.
                    checkBox.setEnabled(false);
                    checkBox.setGravity(Gravity.CENTER);

                    Util.setCheckBoxPadding(checkBox, mScreenHeight);

                    mLayout.addView(linear, new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));

                    View separator = new View(this);
                    separator.setBackgroundResource(R.drawable.gradient);
                    separator.setMinimumHeight(1);

                    mLayout.addView(separator, new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));

                } else {

                    // Need to set the id because the answer will be checked
                    // based on the radiobuttonId
                    RadioButton radioButton = new RadioButton(this);
                    radioButton.setId((int) choice.getId());
                    WebView text = new WebView(this);
                    text.loadDataWithBaseURL(null, choice.getDisplayText(), "text/html", "utf-8", "about:blank");
                    text.setBackgroundColor(Color.TRANSPARENT);

                    text.getSettings().setDefaultFontSize(Util.getWebViewFontSize(this));

                    radioButton.setLayoutParams(new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));

                    text.setLayoutParams(new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));

                    linear.addView(radioButton);
                    linear.addView(text);

                    // Same marking as in the checkbox branch: the correct choice's button is
                    // checked and its row shaded green.
                    if (choice.getAnswer() == 1) {
                        radioButton.setChecked(true);
                        linear.setBackgroundColor(Color
                                .parseColor(Constants.TRUE_CHOICE));
                    }

                    radioButton.setEnabled(false);
                    radioButton.setTextAppearance(this, android.R.style.TextAppearance);
                    radioButton.setGravity(Gravity.CENTER);

                    Util.setRadioPadding(radioButton, mScreenHeight);

                    RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                    // The row and the separator after it share one params object.
                    mRadioGroup.addView(linear, params);

                    View separator = new View(this);
                    separator.setBackgroundResource(R.drawable.gradient);
                    separator.setMinimumHeight(1);

                    mRadioGroup.addView(separator, params);

                }

            }

        }

        Button previous = findViewById(R.id.previous);

        previous.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    startPreviousQuestionActivity();
                } catch (Exception e) {
                }
            }
        });

        // Previous is disabled at index 0 and Next at index total - 1; with 10 questions, Next is
        // disabled at index 9.
        if (mTestSession.getQuestionIndex() == 0)
            previous.setEnabled(false);

        Button next = findViewById(R.id.next);

        if (mTestSession.getQuestionIndex() == mTestSession.getTotalQuestions() - 1)
            next.setEnabled(false);

        next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    startNextQuestionActivity();
                } catch (Exception e) {
                }
            }
        });

        try {
            fillGallery();
            populateFields();
        } catch (Exception e) {
        }

        initAdvertise();

    }

    /**
     * Marks ad requests as child-directed, starts the Mobile Ads SDK with an empty completion
     * callback, then adds a full-width banner to main_layout and loads an ad into it.
     */
    private void initAdvertise() {

        // For COPPA, tag your requests with the set call.
        RequestConfiguration.Builder builder = new RequestConfiguration.Builder();
        builder.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE);
        // The configuration is set before initialize so that it applies to every request made
        // later.
        MobileAds.setRequestConfiguration(builder.build());
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });


        RelativeLayout layout = findViewById(R.id.main_layout);
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(Constants.PUBLISHER_ID);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        adView.setLayoutParams(params);
        // Added without placement rules, so the RelativeLayout puts the banner at its top-left
        // corner.
        layout.addView(adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

    }

    /**
     * Writes the "_id" and "type" keys that onCreate reads first, so recreation skips the database
     * lookup of the type.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mQuestionId != null)
            outState.putLong("_id", mQuestionId);

        if (mQuestionType != null)
            outState.putInt("type", mQuestionType);

    }

    /**
     * Fills the gallery from the question's image rows, turning each "source" file name into a
     * drawable resource id. With no rows, the gallery gets an empty adapter and is made INVISIBLE,
     * which hides it but keeps its space.
     */
    private void fillGallery() {

        ImageAdapter adapter = new ImageAdapter(this);

        Cursor images = mDbHelper.fetchImages(mQuestionId);
        if (images == null || images.getCount() == 0) {

            mGallery.setAdapter(adapter);
            mGallery.setVisibility(View.INVISIBLE);
            images.close();
            return;
        }

        while (images.moveToNext()) {

            String imageName = images.getString(images
                    .getColumnIndexOrThrow("source"));
            // The name is cut at the first dot, so "map.png" becomes "map" and "a.b.png" becomes
            // "a".
            int pos = imageName.indexOf('.');
            if (pos != -1)
                imageName = imageName.substring(0, pos);

            // getIdentifier looks up a drawable by that bare name in this package and returns 0
            // when none exists.
            adapter.addItem(getResources().getIdentifier(imageName, "drawable",
                    getPackageName()));
        }

        images.close();
        mGallery.setAdapter(adapter);

    }

    /**
     * Only runs for a positive id: sets the window title from "title" and loads the "description"
     * HTML into the header WebView.
     */
    private void populateFields() {
        if (mQuestionId != null && mQuestionId > 0) {
            Cursor question = mDbHelper.fetchQuestion(mQuestionId);

            mTitle = question.getString(question
                    .getColumnIndexOrThrow("title"));
            setTitle(mTitle);

            String questionText = question.getString(question.getColumnIndexOrThrow("description"));
            mQuestionText.loadDataWithBaseURL(null, questionText, "text/html", "utf-8", "about:blank");
            mQuestionText.setBackgroundColor(Color.TRANSPARENT);
            // This header_bar drawable is the background the view ends up with.
            mQuestionText.setBackgroundResource(R.drawable.header_bar);
            mQuestionText.getSettings().setDefaultFontSize(Util.getWebViewFontSize(this));

            question.close();
        }

    }

    /**
     * Looks up the question at index + 1 in the order of fetchAllTestQuestions; at index 3, for
     * example, it reads row 4's question_id. Nothing happens when the next index is past the last
     * row.
     */
    private void startNextQuestionActivity() {
        int index = mTestSession.getQuestionIndex() + 1;
        Cursor questions = mDbHelper.fetchAllTestQuestions();
        if (index < questions.getCount()) {
            if (questions.moveToPosition(index)) {
                long id = questions.getLong(questions
                        .getColumnIndexOrThrow("question_id"));
                questions.close();

                // The new index is saved so that the next instance's fetchTestSessionDetails sees
                // it and enables its buttons to match.
                mDbHelper.updateTestSession(index);

                Bundle bundle = new Bundle();
                bundle.putLong("_id", id);

                Intent intent = new Intent(this,
                        GradedQuestionActivity.class);
                intent.putExtras(bundle);

                startActivity(intent);
                // Finishing keeps the back stack from growing with every question viewed.
                finish();

            }
        }

    }

    /**
     * Mirrors the Next step with index - 1; from index 0 the index would be -1, so nothing
     * happens.
     */
    private void startPreviousQuestionActivity() {
        int index = mTestSession.getQuestionIndex() - 1;
        Cursor questions = mDbHelper.fetchAllTestQuestions();
        if (index >= 0) {
            if (questions.moveToPosition(index)) {
                long id = questions.getLong(questions
                        .getColumnIndexOrThrow("question_id"));
                questions.close();

                mDbHelper.updateTestSession(index);

                Bundle bundle = new Bundle();
                bundle.putLong("_id", id);

                Intent intent = new Intent(this,
                        GradedQuestionActivity.class);
                intent.putExtras(bundle);

                startActivity(intent);
                finish();

            }
        }
    }

    /**
     * Backs the gallery with the outer mImageItems list. getView builds a new 136 by 88 pixel
     * ImageView on every call without reusing convertView, stretches the image with FIT_XY, and
     * applies the theme's gallery item background.
     */
    private class ImageAdapter extends BaseAdapter {

        private int mGalleryItemBackground;
        private Context mContext;

        public ImageAdapter(Context c) {
            mContext = c;
            // Reads galleryItemBackground from the Gallery1 styleable, with 0 when it is not set;
            // recycle hands the TypedArray back once it has been read.
            TypedArray a = obtainStyledAttributes(R.styleable.Gallery1);
            mGalleryItemBackground = a.getResourceId(R.styleable.Gallery1_android_galleryItemBackground, 0);
            a.recycle();

        }

        public void addItem(Integer item) {
            mImageItems.add(item);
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
            // The position itself serves as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = new ImageView(mContext);
            imageView.setImageResource(mImageItems.get(position));

            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setLayoutParams(new Gallery.LayoutParams(136, 88));
            imageView.setBackgroundResource(mGalleryItemBackground);

            return imageView;
        }
    }

}
