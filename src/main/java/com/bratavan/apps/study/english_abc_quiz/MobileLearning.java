package com.bratavan.apps.study.english_abc_quiz;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

/**
 * Main menu offering study, new or resumed test, and review of the last test.
 */
public class MobileLearning extends Activity {

	private static final int RESUME_TEST_CONFIRMATION = 1;
	
    private DBAdapter mDbHelper;
    /**
     * Static so other screens can read them. After onCreate, SCREEN_WIDTH holds the shorter screen
     * side.
     */
    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;

    /**
     * Closes the database opened in onCreate.
     */
    @Override
    protected void onDestroy() {
		super.onDestroy();
		mDbHelper.close();		
	}

    /**
     * Called when the activity is first created. This function will be called each time the
     * configuration (layout) changes.
     */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobilelearning);

        Button studyButton;
        Button testButton;
        Button reviewButton;
        Button resumeButton;
        
        studyButton = findViewById(R.id.study_mode_id);
        testButton = findViewById(R.id.test_mode_id);
        reviewButton = findViewById(R.id.review_test_id);
        resumeButton = findViewById(R.id.resume_test_id);
        
        LinearLayout mainLayout = findViewById(R.id.main_screen_layout_id);
        WindowManager windowManager = ((WindowManager) getSystemService(WINDOW_SERVICE));
        Display display = windowManager.getDefaultDisplay();
        SCREEN_WIDTH = display.getWidth();
        // Side padding is 1/30 of the real width and top padding a third of the height. For
        // example, 720x1280 gives 24 px sides and 426 px top.
        int padding = SCREEN_WIDTH / 30;
        SCREEN_HEIGHT = display.getHeight();
        mainLayout.setPadding(padding, SCREEN_HEIGHT/3, padding, padding);
        // Computed after the padding so the padding uses the true width. For example, a 1280x720
        // landscape screen stores 720.
        SCREEN_WIDTH = SCREEN_WIDTH < SCREEN_HEIGHT ? SCREEN_WIDTH : SCREEN_HEIGHT;
        
        /** sets the listener for when the Study button is clicked */
        studyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	startStudyMode();
            }
        });
        
        /** sets the listener for when the Test button is clicked */
        testButton.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View view) {
        		 // Any exception here is discarded, so a failed lookup leaves the menu unchanged.
        		 try {
					startTestMode();
        		 } catch (Exception e)
        		 {
        			 
        		 }
        	}
        });
        
        reviewButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
              try {
				reviewTestPerformance();
              } catch (Exception e) { }
            }
        });
        
        resumeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
	           try {
            	resumeLastTest();
	           } catch (Exception e) { }
            }
        });
        
        /** Code to initialize and open the database */
        mDbHelper = new DBAdapter(this);
        // Opened before any button handler can query it. It is closed in onDestroy.
        mDbHelper.open();
        
        setTitle(getString(R.string.app_name));
        initAdvertise();
    }
	
	/**
	 * Called when we are about to show the dialog for the corresponding id
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case RESUME_TEST_CONFIRMATION:
				TextView tv = new TextView(this);
				tv.setText(getResources().getString(R.string.resume_test_confirmation));
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dialog_text_size));
				tv.setTextColor(Color.WHITE);			
				tv.setPadding(10, 0, 5, 0);
				
				return new AlertDialog.Builder(MobileLearning.this)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(R.string.confirmation_title)
					.setView(tv)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							resumeExistingTestSession();
						}
					})
					.setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Starting over resets the shared question counter to 1. Resuming
							// sets it from the saved index.
							Constants.countQuestion = 1;
							startNewTestSession();
						}
					})
					.create();
		}
		
		return null;
	}
	
    /** Fires off an intent to start the study activity, where the user picks a category and
     *  reviews its questions */
    private void startStudyMode() {
      Intent intent = new Intent(this, LearningSimulator.class);
      startActivity(intent);
    }
    
    /**
     * If an existing test is still in progress, ask if the user wants to resume or begin a new test.
     * If the found test is finished then a new test is started, otherwise the user is prompted. 
     */
    private void startTestMode() {
    	Cursor testSessionCursor = mDbHelper.fetchTestSession();
    	
    	if (testSessionCursor != null && testSessionCursor.moveToFirst()) {  			
    		int finished = testSessionCursor.getInt(testSessionCursor.getColumnIndexOrThrow("finished"));
    		
    		if (finished == 0) {
    			showDialog (RESUME_TEST_CONFIRMATION);
    		} else {
    			startNewTestSession();
    		}
    	} else {
    		startNewTestSession();
    	}
    	
    	testSessionCursor.close();
    }
    
    /**
     * Opens the saved question directly, with no prompt. A missing or finished session only shows
     * a toast.
     */
    private void resumeLastTest() {
    	Cursor testSessionCursor = mDbHelper.fetchTestSession();
    	
    	if (testSessionCursor != null && testSessionCursor.moveToFirst()) {  			
    		int finished = testSessionCursor.getInt(testSessionCursor.getColumnIndexOrThrow("finished"));
    		
    		if (finished == 0) {
    			resumeExistingTestSession(testSessionCursor);
    		} else {
    			Toast.makeText(MobileLearning.this, getString(R.string.no_test), Toast.LENGTH_SHORT).show();
    		}
    	} else {
    		Toast.makeText(MobileLearning.this, getString(R.string.no_test), Toast.LENGTH_SHORT).show();
    	}
    	
    	testSessionCursor.close();
    }
    
    /**
     * An unfinished session is graded now, so the results screen shows the current score. A
     * finished session is shown as stored.
     */
    private void reviewTestPerformance() {
    	Cursor testSessionCursor = mDbHelper.fetchTestSession();
    	
    	if (testSessionCursor != null && testSessionCursor.moveToFirst()) {  
    		int finished = testSessionCursor.getInt(testSessionCursor.getColumnIndexOrThrow("finished"));
    		
    		if (finished == 0) {
    			int test_id = testSessionCursor.getInt(testSessionCursor.getColumnIndexOrThrow("_id"));
    			int countCorrect = mDbHelper.getCorrectAnswers(test_id);
    			mDbHelper.updateGradedTest (countCorrect);	
    		}
    		
    		Intent intent = new Intent(this, TestPerformanceActivity.class);
          	startActivity(intent);
    	} else {
    		Toast.makeText(MobileLearning.this, getString(R.string.no_test_result), Toast.LENGTH_SHORT).show();
    	}
    	
    	testSessionCursor.close();
    }
    
   
    /**
     * Fires off an intent to start the test activity
     */
    private void startNewTestSession() {
          Intent intent = new Intent(this, TestSimulator.class);
          startActivity(intent);
    }
    
    /**
     * Resumes the last test session.
     */   
    private void resumeExistingTestSession() {
    	Cursor testSessionCursor = mDbHelper.fetchTestSession();
    	
    	testSessionCursor.moveToFirst();
    	resumeExistingTestSession(testSessionCursor);
    	testSessionCursor.close();
    }
    
    /**
     * Note to close the test session cursor thereafter. 
     * 
     * @param testSessionCursor
     */
    private void resumeExistingTestSession(Cursor testSessionCursor) {
    	int questionIndex = testSessionCursor.getInt(testSessionCursor.getColumnIndexOrThrow("question_index"));
		Cursor testQuestionsCursor = mDbHelper.fetchAllTestQuestions();
		if (questionIndex < testQuestionsCursor.getCount() && testQuestionsCursor.moveToPosition(questionIndex)) {
			long question_id = testQuestionsCursor.getLong(testQuestionsCursor.getColumnIndexOrThrow("question_id"));
			
			Bundle bundle = new Bundle();
			bundle.putLong("_id", question_id);
			Constants.countQuestion = questionIndex + 1;
			
			Intent intent = new Intent(this, TestQuestionActivity.class);
			intent.putExtras(bundle);

			startActivity(intent);
		}
		testQuestionsCursor.close();
    }
    
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-running onCreate reinflates the layout and recomputes the screen sizes and padding
		// for the new configuration. It opens a new helper, so the current one is closed first.
		mDbHelper.close();
		onCreate(null);
	}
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
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
		    RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Pins the banner to the bottom of main_layout.
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.addRule(RelativeLayout.ALIGN_BOTTOM);
		adView.setLayoutParams(lp);
		    layout.addView(adView);
		    adView.loadAd(new AdRequest.Builder().build());
    }
}
