/*
 * Lets the user set up a quiz test (how many questions, a duration and which categories), then
 * builds the test in the database and opens its first question. The question count from DBAdapter
 * sets the limits. Each EditText and its SeekBar keep each other in step through a text watcher
 * and a seek bar listener. The category checkboxes share the mSelectAllCategories flag with the
 * "All Categories" master box. Pressing start checks the categories, then runs mCreateTestSession
 * on a worker thread behind a progress dialog; that runnable messages mHandler, which opens
 * TestQuestionActivity on the main thread.
 */
package com.bratavan.apps.study.english_abc_quiz;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;

public class TestSimulator extends Activity {

	/**
	 * Opened in onCreate and used from both the main thread and the session worker thread.
	 */
	private DBAdapter mDbHelper;
	/**
	 * Row count of fetchAllQuestions; it caps the question count and, doubled, the duration.
	 */
	private int mMaxQuestions;
	private SeekBar mTotalQuestions, mDuration;
	private EditText mInputNumberQuestionsText, mInputDurationText;
	/**
	 * Hold a seek bar's value during a drag; it is copied to the matching EditText only when the
	 * drag ends.
	 */
	private String mInputQuestiontemp = "", mInputDurationtemp = "";
	private TextView mMaxQuestionsText, mMaxDurationText;
	private LinearLayout mLayout;
	/**
	 * True while every category is meant to be used, in which case mCreateTestSession passes no
	 * category list. Each addCategory call sets it, and the box listeners change it.
	 */
	private boolean mSelectAllCategories;
	/**
	 * Shown by startTestSession and dismissed by either mHandler or the worker's error path, so it
	 * has to exist before the worker thread starts.
	 */
	private ProgressDialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_mode);
	    
		mDbHelper = new DBAdapter(this);
		Cursor cursor = mDbHelper.fetchAllQuestions();
		// With zero questions both bars get a max of 0, and startTestSession then refuses to
		// start.
		mMaxQuestions = cursor.getCount();
		cursor.close();
		
		mInputNumberQuestionsText = findViewById(R.id.input_num_questions);
		// Defaults to half the questions by integer division: 41 questions give 20. The text is
		// set before the watcher is attached, because the watcher writes to mTotalQuestions, which
		// is still null at this point.
		mInputNumberQuestionsText.setText(mMaxQuestions/2 + "");
		mInputNumberQuestionsText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Focus is asked for explicitly so the focus listener below runs and shows the
				// keyboard.
				mInputNumberQuestionsText.setFocusable(true);
				mInputNumberQuestionsText.requestFocus(View.FOCUS_DOWN);
				mInputNumberQuestionsText.requestFocusFromTouch();
			}
		});
		// Show Soft Keyboard when the View gains focus, hide it when focus is lost
		mInputNumberQuestionsText.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				InputMethodManager inputManager = (InputMethodManager) 
						getSystemService(Context.INPUT_METHOD_SERVICE);
				if (hasFocus) {
					if (inputManager != null) {
						inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 
								InputMethodManager.HIDE_IMPLICIT_ONLY);
					}
				} else {
					if (inputManager != null) {
						inputManager.hideSoftInputFromWindow(mInputNumberQuestionsText.getWindowToken(), 0);
					}
				}
			}
		});
		mInputNumberQuestionsText.addTextChangedListener(mTextWatcher);

		mMaxQuestionsText = findViewById(R.id.max_questions);
		mMaxQuestionsText.setText(mMaxQuestions + "");
		
		mInputDurationText = findViewById(R.id.input_duration);
		// Duration defaults to the question count and is capped at twice that: 40 questions give
		// 40 out of 80. As above, the text goes in before the watcher is attached.
		mInputDurationText.setText(mMaxQuestions + "");
		mMaxDurationText = findViewById(R.id.max_duration);
		mMaxDurationText.setText(mMaxQuestions*2 + "");
		mInputDurationText.addTextChangedListener(mDurationTextWatcher);
		// Request focus when click on View
		mInputDurationText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mInputDurationText.setFocusable(true);
				mInputDurationText.requestFocus(View.FOCUS_DOWN);
				mInputDurationText.requestFocusFromTouch();
			}
		});
		// Dismiss SoftKeyboard after pressing Enter
		mInputDurationText.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Matches ENTER on both key down and key up; returning false leaves the event to
				// the EditText's normal handling.
				if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					InputMethodManager imm = (InputMethodManager) 
							getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mInputDurationText.getApplicationWindowToken(), 0);
				}
				return false;
			}
		});
		mInputDurationText.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				InputMethodManager inputManager = (InputMethodManager) 
						getSystemService(Context.INPUT_METHOD_SERVICE);
				if (hasFocus) {
					if (inputManager != null) {
						inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 
								InputMethodManager.HIDE_IMPLICIT_ONLY);
					}
				} else {
					if (inputManager != null) {
						inputManager.hideSoftInputFromWindow(mInputDurationText.getWindowToken(), 0);
					}
				}
			}
		});

		mTotalQuestions = findViewById(R.id.total_questions);
		// The bar's limits mirror the EditText's. setProgress clamps to 0..max, so typed values
		// above the max land at the max.
		mTotalQuestions.setMax(mMaxQuestions);
		mTotalQuestions.setProgress(mMaxQuestions/2);
		mTotalQuestions.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				mInputQuestiontemp = progress + "";
				if (progress > mMaxQuestions) {
					mInputQuestiontemp = mMaxQuestions + "";
				}
			}

			// Seeds the held value so a tap without movement still writes the current progress on
			// release.
			public void onStartTrackingTouch(SeekBar seekBar) { mInputQuestiontemp = seekBar.getProgress() + ""; }

			public void onStopTrackingTouch(SeekBar seekBar) {
				// Setting the text fires mTextWatcher, which sets the same progress back on the
				// bar.
				mInputNumberQuestionsText.setText(mInputQuestiontemp);
			}
		});

		mDuration = findViewById(R.id.test_duration);
		mDuration.setMax(mMaxQuestions*2);
		mDuration.setProgress(mMaxQuestions);
		mDuration.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				mInputDurationtemp = progress + "";
				if (progress > mMaxQuestions*2) {
					mInputDurationtemp = mMaxQuestions*2 + "";
				}
			}

			public void onStartTrackingTouch(SeekBar seekBar) { mInputDurationtemp = seekBar.getProgress() + ""; }

			public void onStopTrackingTouch(SeekBar seekBar) {
				// Fires mDurationTextWatcher, which sets the same progress back on the duration
				// bar.
				mInputDurationText.setText(mInputDurationtemp);
			}
		});

		mLayout = findViewById(R.id.layout);
		// This row is always added first. Every loop over mLayout treats the box whose tag is
		// "All Categories" as the master switch, not a real category.
		addCategory("All Categories");
		// Each category row is appended after the master row, in cursor order.
		Cursor categoriesCursor = mDbHelper.fetchAllCategories();
		while (categoriesCursor.moveToNext()) {
			addCategory(categoriesCursor.getString(categoriesCursor.getColumnIndexOrThrow("category")));
		}
		categoriesCursor.close();

		Button buttonStart = findViewById(R.id.button_start);
		buttonStart.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// The master box alone does not count; at least one real category must be checked.
				if (checkSelectedCategories()) {
					// Reset to 1 before every new session is started.
					Constants.countQuestion = 1;
					startTestSession();
				} else {
					showWarning();
				}
			}
		});
		
		initAdvertise();
    }
    
    /**
     * Sets the child-directed tag before the SDK is initialized and before the request is built.
     * It then adds a banner pinned to the bottom of main_layout and starts loading it. The
     * suppression covers the deprecated FILL_PARENT constant.
     */
    @SuppressWarnings("deprecation")
	private void initAdvertise() {
		// Tag ad requests for child-directed treatment
		RequestConfiguration configuration = new RequestConfiguration.Builder()
				.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
				.build();
		MobileAds.setRequestConfiguration(configuration);
		// Initialize the Mobile Ads SDK.
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});
		// Add banner to the relative layout
		RelativeLayout layout = findViewById(R.id.main_layout);
		AdView adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(Constants.PUBLISHER_ID);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_BOTTOM);
		layout.addView(adView, params);
		// Start loading the ad in the background.
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}
    
    /**
     * Only calls the superclass; no field of this activity is written to the bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
    /**
     * Appends one checkbox tagged with its category name, followed by a one-pixel divider View.
     * Because of those dividers, every loop over mLayout skips children that are not CheckBoxes.
     * Each call sets mSelectAllCategories to true to match the new box's checked state.
     */
    protected void addCategory(String category) {
		CheckBox checkBox = new CheckBox(this);
		checkBox.setTag(category);
		checkBox.setText("  " + category);
		// Checked before the listener is attached, so no change event fires here.
		checkBox.setChecked(true);
		mSelectAllCategories = true;
		checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				String category = (String)buttonView.getTag();
				// Checking a real box changes nothing else, so the master stays unchecked even if
				// every real box ends up checked.
				if (isChecked) {
					// Checking the master checks every real box. Each of those fires this listener
					// with isChecked true and a non-master tag, which does nothing.
					if (category.equals("All Categories")) {
						mSelectAllCategories = true;
						for (int i = 0; i < mLayout.getChildCount(); i++) {
							if (!(mLayout.getChildAt(i) instanceof CheckBox)) {
								continue;
							} else if (!mLayout.getChildAt(i).getTag().equals("All Categories")) {
								((CheckBox)mLayout.getChildAt(i)).setChecked(true);
							}
						}
					}
				} else if (mSelectAllCategories && category.equals("All Categories")) {
					// Unchecking the master while the flag is set clears every box. The flag is
					// still true during the loop, so each real box's event reaches the last
					// branch, where the master is already unchecked and nothing more happens.
					for (int i = 0; i < mLayout.getChildCount(); i++) {
						if (mLayout.getChildAt(i) instanceof CheckBox) {
							((CheckBox)mLayout.getChildAt(i)).setChecked(false);
						}
					}
					mSelectAllCategories = false;
				} else {
					// Reached when a real box is unchecked, or when the master is unchecked while
					// the flag is already false. If the master is still checked, it is unchecked
					// too.
					for (int i = 0; i < mLayout.getChildCount(); i++) {
						if (!(mLayout.getChildAt(i) instanceof CheckBox)) {
							continue;
						} else {
							CheckBox allCategories = (CheckBox)mLayout.getChildAt(i);
							if (allCategories.getTag().equals("All Categories") && allCategories.isChecked()) {
								// The flag is cleared before the master is unchecked, so the
								// master's own event falls through to this branch instead of
								// clearing every box.
								mSelectAllCategories = false;
								allCategories.setChecked(false);
								break;
							}						
						}
					}
				}
			}
		});
		checkBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.test_view_text_size));
		mLayout.addView(checkBox, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT));
		View gradientView = new View(this);
		gradientView.setBackgroundResource(R.drawable.white_black_gradient);
		gradientView.setMinimumHeight(1);
		mLayout.addView(gradientView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}
    
	/**
	 * Returns true at the first checked real category; with none checked, or only the master
	 * checked, it returns false.
	 */
	private Boolean checkSelectedCategories() {
		for (int i = 0; i < mLayout.getChildCount(); i++) {
			// Look for any checked category other than "All Categories"
			if (!(mLayout.getChildAt(i) instanceof CheckBox)) {
				continue;
			} else if (!mLayout.getChildAt(i).getTag().equals("All Categories")){
				if (((CheckBox)mLayout.getChildAt(i)).isChecked()) {
					return true;
				}
			}
		}
		return false;
	}
	
	private void showWarning() {
		// The message goes in a white TextView so it uses dialog_text_size; the OK button only
		// closes the dialog.
		TextView warningView = new TextView(this);
		warningView.setText(getResources().getString(R.string.must_choose_category));
		warningView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dialog_text_size));
		warningView.setTextColor(Color.WHITE);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		AlertDialog dialog = dialogBuilder.create();
		dialog.setTitle(getResources().getString(R.string.warn));
		dialog.setView(warningView, 10, 0, 5, 0);
		dialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dialog.show();
	}

	/**
	 * Runs on the worker thread started by startTestSession. It clears the previous test session,
	 * questions and answers, then reads both bars' progress and asks randomTestQuestions for that
	 * many questions.
	 */
	private Runnable mCreateTestSession = new Runnable() {
		public void run() {
			mDbHelper.deleteTestSession();
			mDbHelper.deleteTestQuestions();
			mDbHelper.deleteTestAnswers();
			int totalQuestions = mTotalQuestions.getProgress();
			int duration = mDuration.getProgress();
			try {
				String selectedCategories = "";
				ArrayList<String> listCategories = null;
				// When not all categories are selected, the checked real categories are gathered
				// both as a list and as one comma-joined string: checking A and C gives "A,C".
				// Otherwise the list stays null and the string stays as initialized.
				if (!mSelectAllCategories) {
					listCategories = new ArrayList<String>();
					for (int i = 0; i < mLayout.getChildCount(); i++) {
						if (!(mLayout.getChildAt(i) instanceof CheckBox)) {
							continue;
						} else if (!mLayout.getChildAt(i).getTag().equals("All Categories")) {
							if (((CheckBox)mLayout.getChildAt(i)).isChecked()) {
								String category = (String) mLayout.getChildAt(i).getTag();
								listCategories.add(category);
								String temp = "";
								if (selectedCategories.length() != 0) {
									temp = ",";
								}
								temp += category;
								selectedCategories += temp;
							}
						}
					}
				}
				int numberQuestions = mDbHelper.randomTestQuestions(totalQuestions, listCategories);
				// The session records the smaller of the requested and returned counts: asking for
				// 30 when 25 come back stores 25.
				if (numberQuestions < totalQuestions) {
					mDbHelper.createTestSession(selectedCategories, duration, numberQuestions, 0);
				} else {
					mDbHelper.createTestSession(selectedCategories, duration, totalQuestions, 0);
				}
			} catch (final IllegalArgumentException ex) {
				// This runs on the worker thread, so the dialog and the toast are handed to the
				// main one.
				runOnUiThread(new Runnable() {
					public void run() {
						mProgressDialog.dismiss();
						Toast.makeText(TestSimulator.this, ex.getMessage(), Toast.LENGTH_LONG).show();
					}
				});
				// Returning here skips mHandler, so the activity stays open for another try.
				return;
			}
	        // The message content is ignored; mHandler does the rest on the main thread.
	        mHandler.sendEmptyMessage(0);
		}
	};
	
	/**
	 * Built with the activity on the main thread, so handleMessage runs there. It dismisses the
	 * progress dialog, finishes this activity and opens TestQuestionActivity at the id of the
	 * first stored test question. If no test question was stored, the activity simply stays open.
	 */
	private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            mProgressDialog.dismiss();
            Cursor cursor = mDbHelper.fetchAllTestQuestions();
			if (cursor.moveToFirst()) {
				long questionId = cursor.getLong(cursor.getColumnIndexOrThrow("question_id"));
				finish();
				Bundle bundle = new Bundle();
				bundle.putLong("_id", questionId);
				Intent intent = new Intent(TestSimulator.this, TestQuestionActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			cursor.close();
        }
    };
    
    private void startTestSession() {
		// Either bar at zero blocks the start with a message dialog. Otherwise the progress dialog
		// is indeterminate and can't be cancelled, and it is assigned before the thread starts
		// because the worker's paths dismiss it.
		if (mTotalQuestions.getProgress() != 0 && mDuration.getProgress() != 0) {
			mProgressDialog = ProgressDialog.show(this, 
					getString(R.string.load_question), getString(R.string.please_wait), true, false);
			Thread thread = new Thread(mCreateTestSession);
			thread.start();
		} else {
			TextView messageView = new TextView(this);
			messageView.setText(getResources().getString(R.string.check_zero_question_and_duration));
			messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dialog_text_size));
			messageView.setTextColor(Color.WHITE);
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			AlertDialog dialog = dialogBuilder.create();
			dialog.setTitle(getResources().getString(R.string.message_title));
			dialog.setView(messageView, 10, 0, 5, 0);
			dialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dialog.show();
		}
	}

	/**
	 * Keeps mTotalQuestions in step with the typed text. Text that doesn't parse, including an
	 * empty field, sets progress 0. With 40 questions, typing 55 puts the bar at 40 (setProgress
	 * clamps) and rewrites the text to "40". That rewrite re-enters this watcher once with an
	 * in-range value.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			try {
				mTotalQuestions.setProgress(Integer.parseInt(s.toString()));
				if (Integer.parseInt(s.toString()) > mMaxQuestions) {
					s = String.valueOf(mMaxQuestions);
					mInputNumberQuestionsText.setText(s);
				}
			} catch (Exception e) {
				mTotalQuestions.setProgress(0);
			}
		}
		
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		public void afterTextChanged(Editable s) {
		}
	};
	
	/**
	 * Same scheme for the duration, capped at twice the question count: with 40 questions, typing
	 * 100 becomes 80.
	 */
	private TextWatcher mDurationTextWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			try {
				mDuration.setProgress(Integer.parseInt(s.toString()));
				if (Integer.parseInt(s.toString()) > mMaxQuestions*2) {
					s = String.valueOf(mMaxQuestions*2);
					mInputDurationText.setText(s);
				}
			} catch (Exception e) {
				mDuration.setProgress(0);
			}
		}
		
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		public void afterTextChanged(Editable s) {
		}
	};
	
	/**
	 * Defers entirely to the superclass.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
}
