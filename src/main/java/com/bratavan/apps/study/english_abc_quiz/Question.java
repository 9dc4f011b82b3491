/*
 * Holds one list row's data: the database id, the display number, the title, and either a reviewed
 * flag or the user's answer. The constructor used decides which of the last two is set; the other
 * keeps its default of false or null.
 */
package com.bratavan.apps.study.english_abc_quiz;

public class Question {

	private long mId;
	private int mNumber;
	private String mTitle;
	private String mUserAnswer;
	private boolean mReviewed;
	
	public Question(long id, int number, String title,boolean reviewed) {
		mId = id;
		mNumber = number;
		mTitle = title;
		mReviewed = reviewed;
	}
	
	public Question(long id, int number, String title,String userAnswer) {
		mId = id;
		mNumber = number;
		mTitle = title;
		mUserAnswer = userAnswer;
	}
	
	public long getId() {
		return mId;
	}
	
	public void setId(long id) {
		mId = id;
	}
	
	public int getNumber() {
		return mNumber;
	}
	
	public void setNumber(int number) {
		mNumber =  number;
	}

	public String getTitle() {
		return mTitle;
	}
	
	public void setTitle(String title) {
		mTitle =  title;
	}

	/**
	 * Pads the number to exactly five characters: 7 gives "7.   " followed by the title. From five
	 * digits on, the dot is cut off.
	 */
	public String getDisplayText() {
		String displayNumber = mNumber + ".          ";
		
		return displayNumber.substring(0, 5) + mTitle;
	}
	public String getUserAnswer() {
		return mUserAnswer;
	}
	
	public boolean isReviewed() {
		return mReviewed;
	}
	
	public void setReviewed(boolean reviewed) {
		mReviewed = reviewed;
	}
}
