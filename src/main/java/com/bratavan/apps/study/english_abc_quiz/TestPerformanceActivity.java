/*
 * Shows the result of the latest test as a two-slice pie of correct versus wrong answers, with a
 * list of every question and whether it was answered correctly. onCreate builds the views, then
 * fillPie reads the test session and fillData reads the questions, both through DBAdapter, and
 * finally a banner ad is attached. Tapping a row writes its position to the test session and opens
 * GradedQuestionActivity with that question's id. The rows come from an inner BaseAdapter of
 * Question objects, and the pie is a custom View whose sizes scale with
 * MobileLearning.SCREEN_WIDTH.
 */
package com.bratavan.apps.study.english_abc_quiz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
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

public class TestPerformanceActivity extends Activity {

	/**
	 * Database access shared by fillPie, fillData and startQuestionActivity; it is created in
	 * onCreate before any of them run.
	 */
	private DBAdapter mDbHelper;

	private ListView mGradedQuestionList;

	private Pie mPie;
	private LinearLayout mLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.performance);

		mDbHelper = new DBAdapter(this);

		mLayout = findViewById(R.id.pie_layout);
		mLayout.setBackgroundColor(Color.TRANSPARENT);

		// The pie is inserted at index 0 so it sits before any children the layout already has,
		// filling the parent in both directions.
		mPie = new Pie(this);
		mLayout.addView(mPie, 0, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		mGradedQuestionList = findViewById(R.id.graded_question_list);
		mGradedQuestionList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> a, View v,
							int position, long id) {
						// An exception while opening the question is caught and dropped, so a
						// failed tap leaves this screen as it is.
						try {
							startQuestionActivity(position);
						} catch (Exception ex) {
						}
					}
				});
		// List rows hold no focusable children, so a tap reaches the item click listener.
		mGradedQuestionList.setItemsCanFocus(false);

		// Both fills share one try block: if fillPie throws, fillData is skipped, but
		// initAdvertise still runs because the exception is caught here.
		try {
			fillPie();
			fillData();
		} catch (Exception e) {
		}
		initAdvertise();
	}
	/**
	 * Attaches a banner ad to the main layout. The child-directed tag is set before
	 * MobileAds.initialize so it applies to the requests that follow.
	 */
	private void initAdvertise() {
		// Child Directed
		RequestConfiguration requestConfiguration
				= new RequestConfiguration.Builder()
				.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
				.build();
		MobileAds.setRequestConfiguration(requestConfiguration);
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});

		RelativeLayout rl = findViewById(R.id.main_layout);
						AdView adView = new AdView(this);
						adView.setAdSize(AdSize.BANNER);
						adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT
						);
						adView.setLayoutParams(params);

						// The banner is added to the RelativeLayout at full width and wrapped
						// height; no position rule is set, so it uses the layout's default
						// placement.
						rl.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().build();
                     adView.loadAd(adRequest);

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Counts stay 0 and 0 unless the first session row exists and its finished column is 1. With 7
	 * correct of 10 the pie gets values {7, 3} labelled Correct and Wrong.
	 */
	private void fillPie() {
		Cursor c = mDbHelper.fetchTestSession();

		int correct = 0, total = 0;
		if (c.moveToFirst()
				&& c.getInt(c
						.getColumnIndexOrThrow("finished")) == 1) {
			correct = c
					.getInt(c
							.getColumnIndexOrThrow("correct_count"));
			total = c.getInt(c
					.getColumnIndexOrThrow("total_questions"));
		}
		c.close();

		int[] values = { correct, total - correct };
		String[] labels = { "Correct", "Wrong" };
		mPie.setData(values, labels);
	}

	/**
	 * Builds a fresh adapter from the question cursor and replaces whatever adapter the list had.
	 * Numbering follows cursor order starting at 1, and an answered_correctly value of 1 shows
	 * "Yes" while any other value shows " No".
	 */
	private void fillData() {
		Cursor c = mDbHelper.fetchAllQuestionsForTest();

		GradedTestListAdapter gta = new GradedTestListAdapter(this);
		Question question;
		long aId;
		String aTitle;
		int aOrder = 1, aCorrect;
		while (c != null && c.moveToNext()) {
			aId = c.getLong(c.getColumnIndexOrThrow("_id"));
			aTitle = c.getString(c
					.getColumnIndexOrThrow("title"));
			aCorrect = c.getInt(c
					.getColumnIndexOrThrow("answered_correctly"));
			question = new Question(aId, // id
					aOrder++, // number
					aTitle, // title
					aCorrect == 1 ? "Yes" : " No" // user answer
			);
			gta.addItem(question);
		}
		c.close();

		mGradedQuestionList.setAdapter(gta);

	}

	/**
	 * Position maps straight into the adapter's list, since rows are added in cursor order and
	 * getItemId returns the position.
	 */
	private Question getModel(int position) {
		return (Question) (((GradedTestListAdapter) mGradedQuestionList.getAdapter())
				.getItem(position));
	}

	/**
	 * The session is updated with the list position before the question is looked up, and the next
	 * activity receives only the question's database id, under the key "_id".
	 */
	private void startQuestionActivity(int position) {
		mDbHelper.updateTestSession(position);
		Question q = getModel(position);
		Bundle data = new Bundle();
		data.putLong("_id", q.getId());
		Intent i = new Intent(this, GradedQuestionActivity.class);
		i.putExtras(data);
		startActivity(i);
	}

	/**
	 * 
	 * <p>
	 * The adapter class for the list view.
	 * </p>
	 * 
	 * 
	 */
	private class GradedTestListAdapter extends BaseAdapter {

		/** List of items data */
		private List<Question> mItems = new ArrayList<Question>();

		/** Inflater for the list item layout */
		private LayoutInflater mInflater;

		public GradedTestListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Add an item to the list.
		 * 
		 * @param item
		 *            Question.
		 */
		public void addItem(Question item) {
			mItems.add(item);
		}

		public int getCount() {
			return mItems.size();
		}

		/**
		 * Throws IndexOutOfBoundsException for a position outside 0 to getCount() - 1.
		 */
		public Object getItem(int i) {
			return mItems.get(i);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Set the reviewed status on the level of data.
		 * 
		 * @param val
		 *            Reviewed status.
		 * @param position
		 *            Position in the list of the item for which the status is
		 *            to be changed.
		 */
		public void setChecked(boolean val, int position) {
			mItems.get(position).setReviewed(val);
		}

		/**
		 * Fill the list item information for a given view in the list.
		 * 
		 * @param position
		 *            Position in the list of the item for which a view is
		 *            returned.
		 * @param convertView
		 *            View to update with information.
		 * @param parent
		 *            Not used.
		 * 
		 * @return List item view updated with contents from the data.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			View view;
			ViewHolder holder;

			// A recycled row already carries its ViewHolder as a tag, so the three lookups run
			// once per inflated row, not on every bind.
			if (convertView == null) {
				view = mInflater.inflate(R.layout.graded_question_item, null);

				// cache view fields into holder
				holder = new ViewHolder();
				holder.orderText = view.findViewById(R.id.question_order_text);
				holder.titleText = view.findViewById(R.id.question_title_text);
				holder.correctAnswerText = view.findViewById(R.id.question_correct_answer_text);

				// associate holder with view
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}

			// Each text view is tagged with the current position, so the tag is overwritten
			// whenever a recycled row is bound again.
			holder.orderText.setText(String.valueOf(mItems.get(position)
					.getNumber())
					+ ".");
			holder.orderText.setTag(position);
			holder.titleText.setText(mItems.get(position).getTitle());
			holder.titleText.setTag(position);
			holder.correctAnswerText.setTag(position);
			holder.correctAnswerText.setText(mItems.get(position).getUserAnswer());

			return view;
		}
	}

	/**
	 * 
	 * <p>
	 * Holder for all the views in a list item.
	 * </p>
	 * 
	 * 
	 */
	private class ViewHolder {
		TextView orderText;
		TextView titleText;
		TextView correctAnswerText;
	}

	/**
	 * Draws the pie on the left inside a square from (6,6) to (x_max,y_max), with a legend of
	 * colour squares and percentages to its right and two summary lines below them.
	 */
	private static class Pie extends View {

		private int[] mValues;
		private String[] mLabels;
		private Paint[] mPaints;
		private Paint[] mTextPaints;
		/**
		 * Computed once when the class loads, from whatever SCREEN_WIDTH holds then. For a width
		 * of 720 this gives 48-pixel legend squares, 31-pixel text and a pie ending at 240.
		 */
		private final static int ITEM_HEIGHT = MobileLearning.SCREEN_WIDTH / 15;
		private final static int ITEM_WIDTH = ITEM_HEIGHT;
		private final static int TEXT_SIZE = MobileLearning.SCREEN_WIDTH / 23;

		private int x_min = 6;
		private int x_max = MobileLearning.SCREEN_WIDTH / 3;
		private int y_min = 6;
		private int y_max = x_max;

		public Pie(Context context) {
			super(context);
			initView();
		}

		public Pie(Context context, AttributeSet attrs) {
			super(context, attrs);
			initView();
		}

		/**
		 * Arrays are kept by reference, not copied; labels must be at least as long as values,
		 * because onDraw reads mLabels[i] for each value.
		 */
		public void setData(int[] values, String[] labels) {
			mValues = values;
			mLabels = labels;

			// requestLayout lets onMeasure run again and invalidate schedules a redraw with the
			// new data.
			requestLayout();
			invalidate();
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);

			final int w_mode = MeasureSpec.getMode(widthMeasureSpec);
			final int w_size = MeasureSpec.getSize(widthMeasureSpec);
			final int h_mode = MeasureSpec.getMode(heightMeasureSpec);
			final int h_size = MeasureSpec.getSize(heightMeasureSpec);
			final int w_spec;
			final int h_spec;
			// An EXACTLY spec is taken as given; otherwise the width falls back to a fixed 318
			// pixels and the height to the pie square plus its top margin, 246 for a 720 screen
			// width.
			if (w_mode == MeasureSpec.EXACTLY) {
				w_spec = w_size;
			} else {
				w_spec = 318;
			}
			if (h_mode == MeasureSpec.EXACTLY) {
				h_spec = h_size;
			} else {
				h_spec = y_max + y_min;
			}
			setMeasuredDimension(w_spec, h_spec);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			canvas.drawColor(Color.WHITE);
			int percent = 0;
			float currentAngle = 0f;
			// onDraw expects setData to have run first, since mValues and mLabels start null and
			// mValues[0] is read after the loop.
			for (int i = 0; i < mValues.length; i++) {
				RectF r = new RectF();
				// Each slice's angle is its share of the total, so 7 and 3 give sweeps of 252 and
				// 108 degrees.
				float portion = ((float) mValues[i]) / sum(mValues);
				final float sweepAngle = portion * 360f;
				if (i == 0) {
					// no answers yet: avoid dividing by zero
					percent = sum(mValues) == 0 ? 0 : mValues[i] * 100 / sum(mValues);
				} else {
					// The second label takes the remainder, so both percentages add up to 100
					// unless there are no questions. For 7 correct out of 10, the first slice reads
					// 70% and the second 30%. Integer division truncates: 2 of 3 gives 66% and 34%.
					percent = sum(mValues) == 0 ? 0 : 100 - percent;
				}
				r.set(x_min, y_min, x_max, y_max);
				canvas.drawArc(r, currentAngle, sweepAngle, true, mPaints[i
						% mPaints.length]);

				// Legend row i is a colour square one ITEM_WIDTH right of the pie, stepping down
				// ITEM_HEIGHT+2 pixels per row.
				r.set(x_max + ITEM_WIDTH, y_min + (ITEM_HEIGHT+2) * i, x_max
						+ ITEM_WIDTH * 2, y_min + ITEM_HEIGHT + (ITEM_HEIGHT * i));
				canvas.drawRect(r, mPaints[i % mPaints.length]);

				// The percentage text shares the slice's paint, so it is drawn in the slice
				// colour, two ITEM_WIDTHs right of the legend square.
				canvas.drawText(mLabels[i]+ ": " + percent + "%", x_max + ITEM_WIDTH
						* 3, y_min + ITEM_HEIGHT -6+ (ITEM_HEIGHT+2) * i, mPaints[i
						% mPaints.length]);
				// The next slice starts where this one's sweep ends, which with two values places
				// the Wrong slice right after Correct.
				currentAngle = sweepAngle;
			}
			// The summary lines use legend rows 2 and 3, directly under the two legend entries, in
			// the larger black text paint.
			String str = mValues[0] +" correct out of";
			canvas.drawText( str, x_max + ITEM_WIDTH, y_min + ITEM_HEIGHT -4+ (ITEM_HEIGHT+2) * 2, mTextPaints[2]);
			canvas.drawText( sum(mValues) +" total questions", x_max + ITEM_WIDTH, y_min + ITEM_HEIGHT -4+ (ITEM_HEIGHT+2) * 3, mTextPaints[2]);
		}

		private final void initView() {
			mPaints = new Paint[2];
			mTextPaints = new Paint[3];

			mPaints[0] = new Paint();
			mPaints[0].setAntiAlias(true);
			mPaints[0].setStyle(Paint.Style.FILL);
			mPaints[0].setColor(Color.parseColor("#32FF32"));
			mPaints[0].setTextSize(TEXT_SIZE);
			mPaints[0].setTypeface(Typeface.SERIF);
			
			// Copying the first paint keeps anti-aliasing, fill style, text size and typeface, so
			// the two slices differ only in colour.
			mPaints[1] = new Paint(mPaints[0]);
			mPaints[1].setColor(Color.parseColor("#d71821"));
			
			mTextPaints[0] = new Paint();
			mTextPaints[0].setAntiAlias(true);
			mTextPaints[0].setColor(Color.BLACK);
			mTextPaints[0].setTextSize(TEXT_SIZE);
			mTextPaints[0].setTypeface(Typeface.SERIF);
			
			mTextPaints[1] = new Paint( mPaints[0] );
			mTextPaints[1].setColor(Color.BLACK);
			
			// Based on the second slice paint but black and two pixels larger; onDraw uses it for
			// the summary lines.
			mTextPaints[2] = new Paint( mPaints[1] );
			mTextPaints[2].setColor(Color.BLACK);
			mTextPaints[2].setTextSize(TEXT_SIZE+2);
		}

		/**
		 * Sums the values with plain int addition; with the two counts from fillPie this equals
		 * total_questions.
		 */
		private static int sum(int[] array) {
			int sum = 0;
			for (int value : array) {
				sum += value;
			}
			return sum;
		}
	}
}
