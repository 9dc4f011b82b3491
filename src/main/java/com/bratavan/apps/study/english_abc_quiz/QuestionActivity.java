/*
 * Builds one quiz question screen. It takes the question id and type from saved state or the
 * launching intent, then has the subclass set its layout. Depending on the type, it binds a
 * multiple-choice layout or a single-answer radio group, then fills an image gallery and the HTML
 * description from the database. Subclasses supply initContentView, createChoiceList and
 * processSingleAnswer; the first runs before any view lookup and the second after the views are
 * bound. Tapping a gallery image opens a separate screen showing that drawable.
 */
package com.bratavan.apps.study.english_abc_quiz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class QuestionActivity extends Activity {

    protected LinearLayout mLayout;
    protected int mScreenHeight;
    protected LinearLayout mLayoutDescription;
    protected RadioGroup mRadioGroup;
    protected Gallery mGallery;
    protected Long mQuestionId;
    protected String mTitle;
    protected WebView mQuestionText;
    protected Integer mQuestionType;
    protected DBAdapter mDbHelper;
    /**
     * Holds drawable resource ids in gallery order; both ImageAdapter and the click handler index
     * into this one list by position.
     */
    private List<Integer> mImageItems = new ArrayList<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mScreenHeight = Util.getScreenHeight(this);
        mDbHelper = new DBAdapter(this);

        Bundle extras = getIntent().getExtras();

        // The intent extra is consulted only when there is no saved state, because a saved Bundle
        // always yields a non-null boxed value here.
        mQuestionId = savedInstanceState != null ? savedInstanceState.getLong("_id") : null;
        if (mQuestionId == null) {
            mQuestionId = extras != null ? extras.getLong("_id") : null;
        }

        // After recreation the saved type is reused, so the database lookup runs only on first
        // creation.
        mQuestionType = savedInstanceState != null ? savedInstanceState.getInt("type") : null;
        if (mQuestionType == null) {
            Cursor question = mDbHelper.fetchQuestion(mQuestionId);
            mQuestionType = question.getInt(question.getColumnIndexOrThrow("type"));
            question.close();
        }

        initContentView();

        // The Integer unboxes for this comparison, so mQuestionType must be non-null by this
        // point.
        if (mQuestionType == Constants.QUESTION_MULTIPLE_CHOICE) {

            mLayout = findViewById(R.id.layout);

        } else {
            mRadioGroup = findViewById(R.id.choice_menu);
            mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // RadioGroup reports -1 when the selection is cleared, so only a real check
                    // reaches processSingleAnswer, with the button's view id as the choice id.
                    if (checkedId != -1) {
                        processSingleAnswer(checkedId);
                    }
                }
            });
        }

        mGallery = findViewById(R.id.gallery);

        mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                Bundle bundle = new Bundle();
                // Position maps directly to an index in mImageItems, which is the list the adapter
                // displays.
                bundle.putInt("image", mImageItems.get(position));

                Intent intent = new Intent(QuestionActivity.this, ImageViewActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }

        });

        mQuestionText = findViewById(R.id.question_description);
        // The 0xff alpha byte makes the background fully opaque.
        mQuestionText.setBackgroundColor(0xff72b131);
        mQuestionText.getSettings().setDefaultFontSize(Util.getWebViewFontSize(this));
        mLayoutDescription = findViewById(R.id.layout_description);

        Util.setLinearLayoutPadding(mLayoutDescription, mScreenHeight);

        createChoiceList();

        // An exception from either call is discarded, so the screen keeps whatever the calls had
        // set before the failure.
        try {
            fillGallery();
            populateFields();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mQuestionId != null) {
            outState.putLong("_id", mQuestionId);
        }
        if (mQuestionType != null) {
            outState.putInt("type", mQuestionType);
        }
    }

    /**
     * With no image rows, the gallery still gets an empty adapter and is hidden with INVISIBLE,
     * which keeps its layout space. Otherwise each source name becomes a drawable id, for example
     * "cat.png" gives "cat".
     */
    private void fillGallery() {
        ImageAdapter ia = new ImageAdapter(this);

        Cursor images = mDbHelper.fetchImages(mQuestionId);
        if (images == null || images.getCount() == 0) {
            mGallery.setAdapter(ia);
            mGallery.setVisibility(View.INVISIBLE);

            if (images != null) {
                images.close();
            }
            return;
        }

        while (images.moveToNext()) {

            String imageSource = images.getString(images.getColumnIndexOrThrow("source"));

            // Strip the file extension to get the drawable resource name
            int index = imageSource.indexOf('.');
            if (index != -1) {
                imageSource = imageSource.substring(0, index);
            }

            int resId = getResources().getIdentifier(imageSource, "drawable", getPackageName());

            ia.addItem(resId);
        }
        images.close();

        mGallery.setAdapter(ia);
    }

    private void populateFields() {
        // Ids of 0 or below are skipped; 0 is what getLong returns when the key is absent.
        if (mQuestionId != null && mQuestionId > 0) {
            Cursor question = mDbHelper.fetchQuestion(mQuestionId);

            mTitle = question.getString(question.getColumnIndexOrThrow("title"));
            setTitle(mTitle);

            String textDescription = question.getString(question.getColumnIndexOrThrow("description"));

            // The description is rendered as HTML with no base URL, so relative links or images in
            // it have nothing to resolve against.
            mQuestionText.loadDataWithBaseURL(null, textDescription, "text/html", "utf-8", "about:blank");

            question.close();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // call super's method first
        super.onConfigurationChanged(newConfig);

        // Re-reads the height so mScreenHeight matches the new configuration.
        mScreenHeight = Util.getScreenHeight(this);
    }

    /**
     * Must set a layout containing gallery, question_description, layout_description, and either
     * layout or choice_menu to match the question type.
     */
    protected abstract void initContentView();
    /**
     * Called with the checked radio button's view id, which is its choice id narrowed to int.
     */
    protected abstract void processSingleAnswer(long choiceId);
    /**
     * Runs after the views are bound and before the gallery and description are filled.
     */
    protected abstract void createChoiceList();

    /**
     * Keeps no items itself; it reads and appends to the outer activity's mImageItems.
     */
    private class ImageAdapter extends BaseAdapter {

        private Context mContext;
        private int mGalleryItemBackground;

        public ImageAdapter(Context c) {
            mContext = c;
            TypedArray a = obtainStyledAttributes(R.styleable.Gallery1);
            // Falls back to 0 when the theme lacks the attribute, and setBackgroundResource(0)
            // then leaves the item with no background.
            mGalleryItemBackground = a.getResourceId(R.styleable.Gallery1_android_galleryItemBackground, 0);
            a.recycle();
        }

        public void addItem(Integer resId) {
            mImageItems.add(resId);
        }

        public int getCount() {
            return mImageItems.size();
        }

        public Object getItem(int position) {
            return mImageItems.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A new ImageView is created on every call, and convertView is ignored.
            ImageView i = new ImageView(mContext);

            i.setImageResource(mImageItems.get(position));
            i.setScaleType(ImageView.ScaleType.FIT_XY);
            // Gallery.LayoutParams sizes are in pixels, and FIT_XY stretches each image to fill
            // 136 by 88 without keeping its aspect ratio.
            i.setLayoutParams(new Gallery.LayoutParams(136, 88));
            i.setBackgroundResource(mGalleryItemBackground);

            return i;
        }
    }
}
