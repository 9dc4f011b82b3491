/*
 * Shows a category-filtered list of questions, each with a reviewed checkbox, for study mode.
 * Picking a spinner category reloads rows from DBAdapter into a new ListCheckBoxAdapter. Tapping a
 * row's number or title opens StudyQuestionActivity for that question. Ticking a row's box writes
 * its reviewed flag to the database at once. The check-all box sets every loaded item's flag, then
 * a background thread writes them all while a progress dialog shows, and a handler message
 * dismisses that dialog on the main thread.
 */
package com.bratavan.apps.study.english_abc_quiz;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.util.ArrayList;
import java.util.List;

public class LearningSimulator extends Activity {

	private String TAG = "LearningSimulator";
	private DBAdapter mDbHelper;
	private CheckBox mCheckall;
	private Spinner mCategorySpinner;
	private ListView mQuestionList;
	/**
	 * Replaced on each fillData and onResume, so getModel reads through the list's current adapter
	 * rather than this field.
	 */
	ListCheckBoxAdapter cbListAdapter = null;
	private ProgressDialog mProgressDialog;
	/**
	 * Item count captured when check-all is toggled; saveData loops over exactly this many items
	 * on its background thread.
	 */
	private int mCountItem;
	
    /**
     * Caches a row's views and is stored as the row view's tag, so recycled rows skip
     * findViewById.
     */
    private class ViewHolder
    {
    	TextView orderText;
    	TextView titleText;
    	CheckBox checkbox;
    }
    /**
     * Holds the Question models from one load; its own DBAdapter lets the row checkbox listener
     * write each toggle straight to the database.
     */
    private class ListCheckBoxAdapter extends BaseAdapter
    {
    	private LayoutInflater mInflater;
        private List<Question> mItems = new ArrayList<Question>();
        private DBAdapter mDbHelper;
        public ListCheckBoxAdapter(Context c)
        {
            mInflater = LayoutInflater.from(c);
            mDbHelper = new DBAdapter(c);
        }
        @Override
        public void notifyDataSetChanged ()
        {
        	super.notifyDataSetChanged ();
        }
        public void addItem(Question item){
            this.mItems.add(item);
        }
        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Listeners are wired only when a row is first inflated. Each one reads the position from
         * its view's tag, which is reset on every bind below, so a recycled row acts on the item
         * it currently shows.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            CompoundButton.OnCheckedChangeListener checkListener;
            if(convertView == null){
                convertView = mInflater.inflate(R.layout.multiple_action_item, null);
                holder = new ViewHolder();
                holder.orderText = convertView.findViewById(R.id.question_order_text);
                holder.orderText.setOnClickListener(new View.OnClickListener() {
        			public void onClick(View v) {
        				Integer pos = (Integer) v.getTag();
        				startQuestionActivity(pos,mItems.get(pos).getTitle());
        			}
        		});
                holder.titleText= convertView.findViewById(R.id.question_title_text);
                holder.titleText.setOnClickListener(new View.OnClickListener() {
        			public void onClick(View v) {
        				Integer pos = (Integer) v.getTag();
        				startQuestionActivity(pos,mItems.get(pos).getTitle());
        			}
        		});
                holder.checkbox = convertView.findViewById(R.id.question_checkbox_text);
                checkListener = new CompoundButton.OnCheckedChangeListener() {

    				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    					// The tag is set before setChecked during binding, so if binding fires
    					// this listener it sees the new position and writes back that item's own
    					// flag unchanged.
    					final Integer pos = (Integer) buttonView.getTag();
    					final Question model = getModel(pos);
    					model.setReviewed(isChecked);
    					notifyDataSetChanged();
    					mDbHelper.markQuestionReviewed(model.getId(),model.isReviewed() ? 1 : 0);
    				}
    			};
    			holder.checkbox.setOnCheckedChangeListener(checkListener);
    			final ViewHolder holders = holder;
    			// Every newly inflated row registers this listener again, replacing the previous
    			// one, so holders refers to the most recently inflated row.
    			mCheckall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The static flag keeps the latest state; saveData writes it for every
                        // item, and onCreate restores the box from it.
                        checkAll = isChecked;
                        mCountItem = mItems.size();
                        for(int i=0; i<mCountItem;i++)
                        {
                        	// Unchecking clears every item, while checking touches only items not
                        	// yet reviewed. Either way, every flag ends equal to isChecked. For
                        	// example, [true, false, true] checked changes only item 1.
                        	if(!isChecked)
                 			{
                        		Question question = getModel(i);
                        		question.setReviewed(isChecked);
                        		// The tag goes on before setChecked so that the row listener,
                        		// which reads the tag, updates item i and writes it to the
                        		// database.
                        		holders.checkbox.setTag(i);
                        		holders.checkbox.setChecked(mItems.get(i).isReviewed());                        		
                 			}
                        	else
                        	{
                        		Question question = getModel(i);
                        		if(question.isReviewed()==false)
                        		{
                        			question.setReviewed(isChecked);
                            		holders.checkbox.setTag(i);
                            		holders.checkbox.setChecked(mItems.get(i).isReviewed());    
                        		}
                        	}
                        }
                        // The database write runs off the UI thread; notifyDataSetChanged then
                        // rebinds the visible rows from the updated models.
                        onSaveDataThread ();
                        notifyDataSetChanged();    
                    }
                });
                convertView.setTag(holder);
            }
            else{
                holder = (ViewHolder)convertView.getTag();
            }
            // Shows the number with a trailing dot, for example 3 becomes "3.".
            holder.orderText.setText(mItems.get(position).getNumber() + ".");
            holder.orderText.setTag(Integer.valueOf(position));
            holder.titleText.setText(mItems.get(position).getTitle());
            holder.titleText.setTag(Integer.valueOf(position));
            holder.checkbox.setTag(Integer.valueOf(position));
            holder.checkbox.setChecked(mItems.get(position).isReviewed());
            return convertView;
        }
    }

    /**
     * Static, so it is shared by all instances and survives recreation of the activity within the
     * same process.
     */
    private static boolean checkAll = false;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Failures in list or spinner setup are only logged, and the rest of onCreate still runs.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_mode);
        mDbHelper = new DBAdapter(this.getApplicationContext());
        cbListAdapter = new ListCheckBoxAdapter(this);
        try {
	        
			mQuestionList = findViewById(R.id.question_list);
			// fillData reads both the spinner and mQuestionList, so both are looked up before the
			// first load.
			initSpinner();
			fillSpinner();
			fillData();
		} catch (Exception e) {
			Log.i(TAG, "Error description at: " + e+"1");
		}
		// mCheckall is assigned after the adapter is set; getView reads it only when rows are
		// built during layout.
		mQuestionList.setItemsCanFocus(false);
        mCheckall = findViewById(R.id.question_checkbox_all);
        // No check-all listener exists yet on this new view, so restoring its state here does not
        // start a save.
        if(checkAll == false)
        {
        	mCheckall.setChecked(false);
        }
        else
        {
        	mCheckall.setChecked(true);
        }
        initAdvertise();
    }
	/**
	 * Each new selection reloads the list for the chosen category.
	 */
	private void initSpinner() {
		mCategorySpinner = findViewById(R.id.category_spinner);
		mCategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				fillData();
			}

			public void onNothingSelected(AdapterView<?> arg0) {}
		});
	}
	/**
	 * Marks ad requests as child-directed, then adds a full-width banner to main_layout and loads
	 * it.
	 */
	private void initAdvertise(){
    	MobileAds.setRequestConfiguration(new RequestConfiguration.Builder()
                .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
                .build());

    	MobileAds.initialize(this, initializationStatus -> {});
    	
		//find the main layout in layout.xml
		RelativeLayout layout = findViewById(R.id.main_layout);
		//instantiate and initialize the adView
		AdView adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(Constants.PUBLISHER_ID);
		adView.setLayoutParams(new RelativeLayout.LayoutParams(
		   RelativeLayout.LayoutParams.MATCH_PARENT,
		   RelativeLayout.LayoutParams.WRAP_CONTENT));
		    layout.addView(adView);
		    adView.loadAd(new AdRequest.Builder().build());
    }

	/**
	 * Use the DBAdapter to fetch the categories of questions and use them to fill the spinner
	 */
	private void fillSpinner() {
		// The first spinner entry is "All Categories", followed by one entry per category row. A
		// null cursor leaves the spinner without an adapter; fillData then gets a null selection
		// and loads every question.
		Cursor categoriesCursor = mDbHelper.fetchAllCategories();

		if (categoriesCursor != null) {
			ArrayList<String> categoriesArray = new ArrayList<String>();
			categoriesArray.add("All Categories");    // to display all questions

			while (categoriesCursor.moveToNext()) {
				categoriesArray.add(categoriesCursor
						.getString(categoriesCursor.getColumnIndexOrThrow("category")));
			}
			categoriesCursor.close();

			ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, categoriesArray);

			spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			mCategorySpinner.setAdapter(spinnerArrayAdapter);
		}
	}
    
    /**
     * A null selection or "All Categories" fetches every question; otherwise only that category is
     * fetched. Rows are numbered 1, 2, … in cursor order, and reviewed is true only when the
     * column is 1. For example, rows with ids 7 and 12 get numbers 1 and 2.
     */
    private void fillData() {
        // Get the rows of the selected category from the question table
    	
        String category = (String) mCategorySpinner.getSelectedItem();
        Cursor questionsCursor;

        if(category == null || category.equals("All Categories")) {
        	questionsCursor = mDbHelper.fetchAllQuestions();
        } else {
        	questionsCursor = mDbHelper.fetchQuestions(category);
        }

        // start from an empty list so a reload does not append to the previous one
        cbListAdapter = new ListCheckBoxAdapter(this);
        if (questionsCursor != null) {
			int i=1;
			
			while (questionsCursor.moveToNext()) {
				long id = questionsCursor.getLong(questionsCursor.getColumnIndexOrThrow("_id"));
				String title = questionsCursor.getString(questionsCursor.getColumnIndexOrThrow
						("title"));
				int reviewed = questionsCursor.getInt(questionsCursor.getColumnIndexOrThrow
						("reviewed"));
				
				cbListAdapter.addItem(new Question(id, i++,title,reviewed == 1));
			}
			// Every row has been copied into the adapter, so the cursor is closed here.
			questionsCursor.close();
		}
        // Setting a new adapter drops the rows of the previous load.
        mQuestionList.setAdapter(cbListAdapter);
    }
    
    /**
     * Follows the ListView's latest adapter; the position must be within that adapter's item
     * count.
     */
    private Question getModel(int position) {
		return (Question) ((ListCheckBoxAdapter)mQuestionList.getAdapter()).getItem(position);
	}
    /**
     * Passes the question's database id, its position in the filtered list, the selected category
     * and the title to StudyQuestionActivity.
     */
    private void startQuestionActivity(int pos, String title)
    {
    	Question model = getModel(pos);
    	Bundle bundle = new Bundle();
    	bundle.putLong("_id", model.getId());
    	bundle.putInt(Constants.QUESTION_INDEX, pos);
    	bundle.putString("category", (String) mCategorySpinner.getSelectedItem());
		bundle.putString("title", title);

    	Intent intent = new Intent(LearningSimulator.this, StudyQuestionActivity.class);
		intent.putExtras(bundle);

		startActivity(intent);
    }
    
    /**
     * The dialog is indeterminate and not cancelable, so it stays until message 1 reaches
     * mHandler.
     */
    private void createProgressBar () {
		mProgressDialog = ProgressDialog.show(this, 
				"Processing data...",
				"Please wait for awhile...",
				true, false);
	}
    /**
     * The dialog is shown on the UI thread before the thread starts; saveData then runs off the UI
     * thread.
     */
    private void onSaveDataThread () {
  	  createProgressBar ();
  	  Thread thread = new Thread (saveRunnable);
  	  thread.start ();
  	}
    private Runnable saveRunnable = new Runnable(){
  	  public void run(){
  		Log.i("QuizDev","loading data");
  		saveData();
  	  }
  	};
  	/**
  	 * Writes checkAll as 1 or 0 for the first mCountItem items of the current adapter, then
  	 * reports back so the dialog is closed.
  	 */
  	private void saveData (){
  	  for(int i=0; i<mCountItem;i++)
        {
      	  Question question = getModel(i);
  		  mDbHelper.markQuestionReviewed(question.getId(), (checkAll) ? 1 : 0);
        }
  	  report ();
  	}
    /**
     * Created without a Looper argument, so it binds to the thread that builds the activity, and
     * the dismiss runs there. Any message other than 1 throws.
     */
    private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what ){
				case 1:
					if (mProgressDialog != null){
						mProgressDialog.dismiss ();
					}
					break;
				default:
					throw new IllegalArgumentException ("Unknown message id "
							+ msg.what );
			}
		}
	} ;

	  private void report(){
		  mHandler.sendMessage(android.os.Message.obtain(mHandler, 1));
	  }
	  
	  /**
	   * Reloads from the database so flags changed on other screens are shown. fillData replaces
	   * cbListAdapter, so the adapter set at the end is the one it filled.
	   */
	  @Override
	  protected void onResume() {
	        super.onResume();
	        Log.v(TAG,"onResume");
	        cbListAdapter = new ListCheckBoxAdapter(this);
	        try {
				mQuestionList = findViewById(R.id.question_list);
				
				fillData();
			} catch (Exception e) {
				Log.v(TAG, "onResume: Error description: " + e);
			}
	        cbListAdapter.notifyDataSetChanged();
	        mQuestionList.setAdapter(cbListAdapter);
	    }
}
