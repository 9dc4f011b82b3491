/*
 * Holds one answer option of a question (id, label, text, correctness flag and selection flag) and
 * sorts options by their label.
 */
package com.bratavan.apps.study.english_abc_quiz;

public class Choice implements Comparable<Choice> {

    private long mId;
    private String mName;
    private String mDescription;
    /**
     * Callers compare this to 1 to find a correct option, as GradedQuestionActivity does when it
     * highlights rows.
     */
    private int mAnswer;
    private boolean mSelected;

    public Choice(long id, String name, String description, int answer, boolean selected) {
        this.mId = id;
        this.mName = name;
        this.mDescription = description;
        this.mAnswer = answer;
        this.mSelected = selected;
    }

    public long getId() {
        return this.mId;
    }

    /**
     * Joins label and text with a period and five spaces, so "A" and "cat" give "A.     cat"; the
     * activity renders this string as HTML, where the spaces collapse to one.
     */
    public String getDisplayText() {
        return this.mName + ".     " + this.mDescription;
    }

    public String getName() {
        return this.mName;
    }

    public String getDescription() {
        return this.mDescription;
    }

    public int getAnswer() {
        return this.mAnswer;

    }

    public void setSelected(boolean selected) {
        this.mSelected = selected;
    }

    public boolean isSelected() {
        return this.mSelected;
    }

    /**
     * Orders by label with String.compareTo, so "A" sorts before "B"; a null label on this side
     * throws IllegalArgumentException.
     */
    @Override
    public int compareTo(Choice another) {
        if (this.mName != null)
            return this.mName.compareTo(another.getName());
        else
            throw new IllegalArgumentException();
    }

}
