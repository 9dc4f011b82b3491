/*
 * Holds one test session's values as plain fields with getters and setters; TestQuestionActivity
 * reads the question index and total to navigate and takes one off the time left each minute.
 */
package com.bratavan.apps.study.english_abc_quiz;

public class TestSession {

	private long mId;
	private String mCategory;
	private int mDuration;
	private int mTotalQuestions;
	/**
	 * Zero-based position of the current question in the test question list; 0 disables Previous.
	 */
	private int mQuestionIndex;
	/**
	 * Minutes remaining; a value below zero ends the test.
	 */
	private int mTimeLeft;
	private int mFinished;

	public long getId() {
		return mId;
	}

	public void setId(long mId) {
		this.mId = mId;
	}

	public String getCategory() {
		return mCategory;
	}

	public void setCategory(String mCategory) {
		this.mCategory = mCategory;
	}

	public int getDuration() {
		return mDuration;
	}

	public void setDuration(int mDuration) {
		this.mDuration = mDuration;
	}

	public int getTotalQuestions() {
		return mTotalQuestions;
	}

	public void setTotalQuestions(int mTotalQuestions) {
		this.mTotalQuestions = mTotalQuestions;
	}

	public int getQuestionIndex() {
		return mQuestionIndex;
	}

	public void setQuestionIndex(int mQuestionIndex) {
		this.mQuestionIndex = mQuestionIndex;
	}

	public int getTimeLeft() {
		return mTimeLeft;
	}

	public void setTimeLeft(int mTimeLeft) {
		this.mTimeLeft = mTimeLeft;
	}

	public int getFinished() {
		return mFinished;
	}

	public void setFinished(int mFinished) {
		this.mFinished = mFinished;
	}
}
