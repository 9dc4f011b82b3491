/*
 * Runs one question of a timed test as its own activity: each question gets a fresh instance,
 * launched with the question id and the carried-over millisecond count, and moving between
 * questions goes through the stored test session index and the ordered test-question cursor.
 * Choices are drawn as rows of a radio button or check box beside a WebView showing the choice
 * HTML, and every change is written to the test answer table straight away. A Handler ticks once a
 * second and turns each 60000 ms into one minute off the session's time left, which is saved to
 * the database. Once that drops below zero, or the user grades or runs past the last question, the
 * result dialog grades the session and hands off to the performance screen. The static
 * Constants.countQuestion counter drives the "n/total" label and is kept in step by the navigation
 * buttons.
 */
package com.bratavan.apps.study.english_abc_quiz;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class TestQuestionActivity extends QuestionActivity {

	/**
	 * Loaded from the database in onCreate; its question index and time left drive navigation, the
	 * button states and the timer.
	 */
	private TestSession mTestSession;
	private TextView mQuestionRemain, mTimer;

	private static final int TEST_RESULT_NOTIFICATION = 0;

	/**
	 * Every radio button of the current question, in choice order; needed because each button sits
	 * inside its own LinearLayout row, so the RadioGroup does not uncheck siblings itself.
	 */
	protected ArrayList<RadioButton> rbArr = new ArrayList<RadioButton>();

	/**
	 * Set by onPause so onResume knows to restart the timer; stays false on the first resume, when
	 * onCreate has already started it.
	 */
	private boolean isPausing = false;
	private Handler mHandler = null;
	/**
	 * Milliseconds counted toward the next whole minute; passed to the next question's activity
	 * and kept across recreation so a partial minute is not lost.
	 */
	private long mCurrentMillis = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		// Saved state wins; the intent extra is used only when no nonzero value was saved, since
		// onSaveInstanceState skips zero.
		if (savedInstanceState != null) {
			mCurrentMillis = savedInstanceState.getLong(Constants.CURRENT_MILLIS);
		}
		if (mCurrentMillis == 0) {
			mCurrentMillis = extras != null ? extras.getLong(Constants.CURRENT_MILLIS) : 0;
		}

		mTimer = findViewById(R.id.timer);

		if (mQuestionId != null) {
			mTestSession = mDbHelper.fetchTestSessionDetails();
		}

		mQuestionRemain = findViewById(R.id.question_remain);
		// Shows the shared static counter, e.g. "3/20", not the session index.
		mQuestionRemain.setText(Constants.countQuestion + "/" + mTestSession.getTotalQuestions());
		Button previous = findViewById(R.id.previous);
		previous.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Failures while moving are ignored, and the counter below is changed even then.
				try {
					startPreviousQuestionActivity();
				} catch (Exception e) {
				}
				Constants.countQuestion--;

			}
		});
		// On the first question Previous is disabled and the counter reset to 1, so the label
		// matches index 0.
		if (mTestSession.getQuestionIndex() == 0) {
			previous.setEnabled(false);
			Constants.countQuestion = 1;
			previous.setTextColor(0xFF007900);
		}
		Button grade = findViewById(R.id.grade);
		grade.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Constants.countQuestion = 1;
				showDialog(TEST_RESULT_NOTIFICATION);
			}
		});

		Button next = findViewById(R.id.next);
		// Next is disabled on the last question; with 20 questions that is index 19.
		if (mTestSession.getQuestionIndex() == mTestSession.getTotalQuestions() - 1) {
			next.setEnabled(false);
		}
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				try {
					startNextQuestionActivity();
				} catch (Exception e) {
				}
				Constants.countQuestion++;
			}
		});

		startTimer();
		

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Stops the tick so it does not keep running and saving time after the activity is
			// left.
			mHandler.removeCallbacks(mUpdateTimeTask);
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mCurrentMillis != 0) {
			outState.putLong(Constants.CURRENT_MILLIS, mCurrentMillis);
		}
	}

	@Override
	protected void initContentView() {

		// The first visit to a question creates its test item and marks it in the test; revisits
		// keep the stored answers.
		if (!mDbHelper.checkIfAnswered(mQuestionId)) {
			// Register the question as a test item
			mDbHelper.createTestItem(mQuestionId);
			mDbHelper.updateTestQuestion(mQuestionId, true);
		}

		// initialize content view
		if (mQuestionType == Constants.QUESTION_MULTIPLE_CHOICE) {
			setContentView(R.layout.question_multiple_choice);
		} else {
			setContentView(R.layout.question_single_choice);
		}
	}

	@Override
	protected void createChoiceList() {
		ArrayList<Choice> choicesList = mDbHelper.getChoiceList(mQuestionId);
		if (choicesList != null) {
			for (Choice c : choicesList) {
				// Get user's previous answer for current test question choice

				Cursor tempAnswerCursor = mDbHelper.fetchTestAnswerByChoiceId(c.getId());
				// The stored user_answer decides whether the control starts checked.
				int currentAnswer = tempAnswerCursor.getInt(tempAnswerCursor
						.getColumnIndexOrThrow("user_answer"));
				tempAnswerCursor.close();

				// Single-choice rows go into mRadioGroup, multiple-choice rows into mLayout.
				if (mQuestionType != Constants.QUESTION_MULTIPLE_CHOICE) {
					LinearLayout layout = new LinearLayout(this);
					layout.setOrientation(LinearLayout.HORIZONTAL);
					layout.setGravity(Gravity.CENTER);
					layout.setPadding(30, 0, 0, 0);

					final WebView wView = new WebView(this);
					wView.loadDataWithBaseURL(null, c.getDisplayText(), "text/html", "utf-8", "about:blank");
					wView.setBackgroundColor(Color.TRANSPARENT);
					wView.getSettings().setDefaultFontSize(Util.getWebViewFontSize(this));

					final RadioButton rb = new RadioButton(this);
					rb.setId((int) c.getId());

					rb.setOnClickListener(new RadioButton.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Clears every other radio button by hand, then records this choice as
							// the only selected one.
							for (int k = 0; k < rbArr.size(); k++) {
								if (rbArr.get(k).getId() != rb.getId()) {
									RadioButton rbk = findViewById(rbArr.get(k).getId());
									rbk.setChecked(false);
								}
							}
							processSingleAnswer(rb.getId());
						}
					});

					wView.setId((int) c.getId());

					// Touching the choice text selects its radio button; this runs on every touch
					// event, not only ACTION_DOWN, and returns false so the WebView still handles
					// the touch.
					wView.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							for (int i = 0; i < rbArr.size(); i++) {
								RadioButton rbi = findViewById(rbArr.get(i).getId());

								if (rbArr.get(i).getId() != wView.getId()) {
									rbi.setChecked(false);
								} else {
									rbi.setChecked(true);
								}
							}
							processSingleAnswer(wView.getId());
							return false;
						}
					});

					rb.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT));
					wView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT));
					layout.addView(rb);
					layout.addView(wView);

					// setChecked does not trigger the click listener, so restoring the saved
					// answer writes nothing back.
					rb.setChecked(currentAnswer == Constants.CHOICE_SELECTED);

					rb.setTextAppearance(this, android.R.style.TextAppearance);
					rb.setGravity(Gravity.CENTER);

					Util.setRadioPadding(rb, mScreenHeight);

					RadioGroup.LayoutParams rp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,
							RadioGroup.LayoutParams.WRAP_CONTENT);

					mRadioGroup.addView(layout, rp);

					View separator = new View(this);
					separator.setBackgroundResource(R.drawable.gradient);
					separator.setMinimumHeight(1);
					mRadioGroup.addView(separator, rp);

					rbArr.add(rb);

				} else {

					LinearLayout layout = new LinearLayout(this);
					layout.setOrientation(LinearLayout.HORIZONTAL);
					layout.setGravity(Gravity.CENTER);
					layout.setPadding(30, 0, 0, 0);

					WebView wView = new WebView(this);
					wView.loadDataWithBaseURL(null, c.getDisplayText(), "text/html", "utf-8", "about:blank");
					wView.setBackgroundColor(Color.TRANSPARENT);
					wView.getSettings().setDefaultFontSize(Util.getWebViewFontSize(this));

					final CheckBox cb = new CheckBox(this);
					// The tag holds the choice id as a Long, which the listener unboxes to know
					// which answer to save.
					cb.setTag(c.getId());
					cb.setChecked(currentAnswer == Constants.CHOICE_SELECTED);
					cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							long choiceId = (Long) buttonView.getTag();
							processMultipleAnswers(choiceId, isChecked);
						}
					});

					wView.setId((int) c.getId());
					wView.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {

							// default action.
							if (event.getAction() != MotionEvent.ACTION_DOWN) {
								return false;
							}

							// Toggling fires onCheckedChanged, so a tap on the text saves the
							// answer just like a tap on the box.
							cb.toggle();

							// return true for no other action.
							return true;

						}
					});

					cb.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT));
					wView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT));
					layout.addView(cb);
					layout.addView(wView);
					// Same value as set above, so no change event fires and nothing is saved.
					cb.setChecked(currentAnswer == Constants.CHOICE_SELECTED);
					cb.setTextAppearance(this, android.R.style.TextAppearance);
					cb.setGravity(Gravity.CENTER);

					Util.setCheckBoxPadding(cb, mScreenHeight);

					mLayout.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));

					View separator = new View(this);
					separator.setBackgroundResource(R.drawable.gradient);
					separator.setMinimumHeight(1);
					mLayout.addView(separator, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
				}
			}
		}
	}

	/**
	 * Writes one choice's state on its own; the other choices of the question are left as they
	 * are.
	 */
	protected void processMultipleAnswers(long choiceId, boolean isChecked) {
		if (isChecked) {
			mDbHelper.updateTestAnswer(choiceId, Constants.CHOICE_SELECTED);
		} else {
			mDbHelper.updateTestAnswer(choiceId, Constants.CHOICE_UNSELECTED);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After a pause the old Handler is dropped so startTimer builds and posts a new one.
		if (isPausing) {
			isPausing = false;
			mHandler = null;
			startTimer();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isPausing = true;
		if (mHandler != null)
			mHandler.removeCallbacks(mUpdateTimeTask);
		// Grades the question being left, so Review counts it.
		mDbHelper.updateTestQuestion(mQuestionId);

	}

	@Override
	protected void processSingleAnswer(long choiceId) {
		// Clears all answers of the question before marking the chosen one, keeping at most one
		// selected.
		mDbHelper.clearTestAnswers(mQuestionId);
		mDbHelper.updateTestAnswer(choiceId, Constants.CHOICE_SELECTED);
	}

	/**
	 * Does nothing while a Handler exists, so repeated calls never post the tick twice. Before the
	 * first tick, 100 ms is added and 1000 taken off above 1000, e.g. 950 becomes 1050 then 50;
	 * the tick then runs 100 ms later.
	 */
	private void startTimer() {
		if (mHandler == null) {
			mHandler = new Handler();
			mCurrentMillis += 100;
			if (mCurrentMillis > 1000)
				mCurrentMillis -= 1000;
			mHandler.removeCallbacks(mUpdateTimeTask);
			mHandler.postDelayed(mUpdateTimeTask, 100);
		}
	}

	/**
	 * Adds a second per run; reaching 60000 ms takes one minute off the session and saves it. With
	 * 1 minute left, that boundary gives 0, still shown as "0 min. left"; the next boundary gives
	 * -1 and opens the result dialog instead of reposting.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			mCurrentMillis += 1000;
			if (mCurrentMillis >= 60000) {
				int timeLeft = mTestSession.getTimeLeft() - 1;
				mTestSession.setTimeLeft(timeLeft);
				mDbHelper.updateTestTimeLeft(timeLeft);
				mCurrentMillis = 0;
			}
			if (mTestSession.getTimeLeft() >= 0) {
				mTimer.setTextColor(Color.BLACK);
				mTimer.setText(mTestSession.getTimeLeft() + " min. left");
				// Reposting itself one second ahead keeps the tick going until removeCallbacks is
				// called or the time runs out.
				mHandler.postAtTime(this, SystemClock.uptimeMillis() + 1000);
			} else {
				showDialog(TEST_RESULT_NOTIFICATION);
			}
		}
	};

	private void startNextQuestionActivity() {

		// Question indexes are positions in the ordered test-question cursor; past the end, the
		// test is graded instead.
		int seq = mTestSession.getQuestionIndex() + 1;
		Cursor testQuestionsCursor = mDbHelper.fetchAllTestQuestions();

		if (seq < testQuestionsCursor.getCount() && testQuestionsCursor.moveToPosition(seq)) {
			long questionId = testQuestionsCursor
					.getLong(testQuestionsCursor.getColumnIndexOrThrow("question_id"));
			testQuestionsCursor.close();
			startQuestionActivity(questionId, seq);
		} else {
			showDialog(TEST_RESULT_NOTIFICATION);
		}
	}

	private void startPreviousQuestionActivity() {

		int seq = mTestSession.getQuestionIndex() - 1;
		Cursor testQuestionsCursor = mDbHelper.fetchAllTestQuestions();

		// On the first question nothing happens.
		if (seq >= 0) {
			if (testQuestionsCursor.moveToPosition(seq)) {
				long questionId = testQuestionsCursor
						.getLong(testQuestionsCursor.getColumnIndexOrThrow("question_id"));
				testQuestionsCursor.close();
				startQuestionActivity(questionId, seq);
			}
		}

	}

	private void startCurrentQuestionActivity() {

		// Relaunches the question already shown; used after a configuration change.
		int seq = mTestSession.getQuestionIndex();
		Cursor testQuestionsCursor = mDbHelper.fetchAllTestQuestions();

		if (seq >= 0) {
			if (testQuestionsCursor.moveToPosition(seq)) {
				long questionId = testQuestionsCursor
						.getLong(testQuestionsCursor.getColumnIndexOrThrow("question_id"));
				testQuestionsCursor.close();
				startQuestionActivity(questionId, seq);
			}
		}

	}

	/**
	 * The index is stored before launch so the new instance reads it in onCreate;
	 * FLAG_ACTIVITY_CLEAR_TOP keeps question screens from piling up on the back stack, and the
	 * question being left is graded afterwards.
	 */
	private void startQuestionActivity(long questionId, int seq) {
		// Store the new question index in the test session
		mDbHelper.updateTestSession(seq);

		Bundle bundle = new Bundle();
		bundle.putLong("_id", questionId);
		// Carries the partial minute to the next screen.
		bundle.putLong(Constants.CURRENT_MILLIS, mCurrentMillis);

		Intent i = new Intent(this, TestQuestionActivity.class);
		i.putExtras(bundle);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		startActivity(i);

		// Update the current test question record
		mDbHelper.updateTestQuestion(mQuestionId);
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		switch (id) {

		// showDialog creates this dialog only once per activity instance, so grading runs once: it
		// grades the current question, counts correct answers for the session, stops the timer and
		// saves the score.
		case TEST_RESULT_NOTIFICATION:

			mDbHelper.updateTestQuestion(mQuestionId);

			int correctAnswers = mDbHelper.getCorrectAnswers(mTestSession.getId());
			mHandler.removeCallbacks(mUpdateTimeTask);
			mDbHelper.updateGradedTest(correctAnswers);
			// Not cancelable, so OK is the only way out: it opens the performance screen and
			// finishes this one.
			return new AlertDialog.Builder(TestQuestionActivity.this).setTitle(getString(R.string.message_title))
					.setMessage(correctAnswers + " correct out of " + mTestSession.getTotalQuestions() + " total questions")
					.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							Intent i = new Intent(TestQuestionActivity.this, TestPerformanceActivity.class);
							startActivity(i);
							TestQuestionActivity.this.finish();
						}
					}).setCancelable(false).create();

		}
		return null;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Relaunches the current question so its layout is rebuilt for the new configuration, with
		// the timer value carried over.
		startCurrentQuestionActivity();
	}
}
