/*
 * Records how one test question was graded: the id of the question, whether it was answered, and
 * whether the answer was correct. Both flags start false until their setters run.
 */
package com.bratavan.apps.study.english_abc_quiz;

/***
 * This class stores the graded entry for each question on the test.
 */

public class GradedQuestion {

    private long mQuestionId;
    private boolean mAnswered;
    private boolean mAnsweredCorrectly;

    public GradedQuestion(long questionId) {
        mQuestionId = questionId;
    }

    public long getQuestionId() {
        return mQuestionId;
    }

    public void setQuestionId(long questionId) {
        this.mQuestionId = questionId;
    }

    public boolean isAnswered() {
        return mAnswered;
    }

    public void setAnswered(boolean answered) {
        mAnswered = answered;
    }

    public boolean isAnsweredCorrectly() {
        return mAnsweredCorrectly;
    }

    public void setAnsweredCorrectly(boolean answeredCorrectly) {
        mAnsweredCorrectly = answeredCorrectly;
     }

}
