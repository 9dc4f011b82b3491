/*
 * Shared values for the quiz: flags for choice selection and question type, bundle keys, hex
 * colour strings for the header and for right or wrong choices, and ad unit identifiers.
 */
package com.bratavan.apps.study.english_abc_quiz;

public class Constants {

    final static public int CHOICE_SELECTED = 1;
    final static public int CHOICE_UNSELECTED = 0;
    /**
     * GradedQuestionActivity uses the checkbox layout for this type; every other type value gets
     * radio buttons.
     */
    final static public int QUESTION_MULTIPLE_CHOICE = 1;
    public final static String USER_ANSWERS = "USER_ANSWERS";
    public final static String QUESTION_INDEX = "QUESTION_INDEX";
    public final static String CURRENT_MILLIS = "CURRENT_MILLIS";
    public static final String COLOR_BLUE_HEADER = "#4e81bd";
    public static final String TRUE_CHOICE = "#009E00";
    public static final String WRONG_CHOICE = "#CC0000";
    /**
     * Not final, so any class can change this shared count at run time.
     */
    public  static int countQuestion = 1;

    public static final String TEST_ADS_ID = "ca-app-pub-3940256099942544/6300978111";
    public static final String PUBLISHER_ID = "ca-app-pub-0000000000000000/0000000000";

}
