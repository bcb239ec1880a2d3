/*
 * Holds the app-wide state of a practice test in static fields: the current question and option
 * text as LiveData, the current position, the answers chosen so far and the test's question list.
 * Every answer edit acts on the entry at the current position, so setCurTestPos must have given
 * curTestPos a value before any of them runs. nextTestPos appends an empty answer for a position
 * left without one. calcRightNum then compares each stored answer with the question's answer key.
 * Letters A to F map to option indexes 0 to 5 in both directions.
 */
package com.talteto.answeringassistant.Utils;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.talteto.answeringassistant.dbModule.Question;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CurrentQuestionUtils {
    private static String TAG = "CurrentQuestionUtils";

    /**
     * Observers of these two LiveData fields see question and option text changes; the setters use
     * setValue, which LiveData only allows on the main thread.
     */
    private static MutableLiveData<String> curQustion = new MutableLiveData<>();

    private static MutableLiveData<String> curOption = new MutableLiveData<>();

    /**
     * Index of the question being answered. It has no value until setCurTestPos runs, and the
     * answer methods unbox it.
     */
    private static MutableLiveData<Integer> curTestPos = new MutableLiveData<>();

    /**
     * One string of chosen option letters per test position, indexed by curTestPos.
     */
    private static List<String> answerList = new ArrayList<String>();

    private static List<Question> testQuestionItemList = new ArrayList<>();

    private static String curFloatText = "";

    public static List<Question> getTestQuestionItemList() {
        return testQuestionItemList;
    }

    public static String getCurFloatText() {
        return curFloatText;
    }

    public static void setCurFloatText(String curFloatText) {
        CurrentQuestionUtils.curFloatText = curFloatText;
    }

    public static void setTestQuestionItemList(List<Question> testQuestionItemList) {
        CurrentQuestionUtils.testQuestionItemList = testQuestionItemList;
    }

    /**
     * Kept apart from the question list; nothing in this class derives it from that list.
     */
    private static int curTestQuestionListSize = 0;

    public static int getCurTestQuestionListSize() {
        return curTestQuestionListSize;
    }

    public static void setCurTestQuestionListSize(int curTestQuestionListSize) {
        CurrentQuestionUtils.curTestQuestionListSize = curTestQuestionListSize;
    }

    /**
     * Maps option index 0 to 5 onto letters A to F; any other index yields an empty string. The
     * switch unboxes num, so it must not be null.
     */
    public static String optionIntToString(Integer num) {
        String option = "";
        switch (num) {
            case 0:
                option = "A";
                break;
            case 1:
                option = "B";
                break;
            case 2:
                option = "C";
                break;
            case 3:
                option = "D";
                break;
            case 4:
                option = "E";
                break;
            case 5:
                option = "F";
                break;
        }
        return option;
    }

    /**
     * Inverse of optionIntToString: A to F give 0 to 5, and anything else, including null or
     * lowercase letters, gives -1.
     */
    public static int optionStringToInt(String str) {
        int option = -1;
        if ("A".equals(str)) {
            option = 0;
        } else if ("B".equals(str)) {
            option = 1;
        } else if ("C".equals(str)) {
            option = 2;
        } else if ("D".equals(str)) {
            option = 3;
        } else if ("E".equals(str)) {
            option = 4;
        } else if ("F".equals(str)) {
            option = 5;
        }
        return option;
    }

    /**
     * Guards answerList in the methods that edit or return it.
     */
    private static Object lock = new Object();

    /**
     * Adds a letter to the current answer, keeping the letters unique and sorted: an existing "AC"
     * plus "B" becomes "ABC". With no entry yet for the position, the result is appended, which
     * lands at the current index only when the list size equals it.
     */
    public static void addSelectedAnswer(String str) {
        synchronized (lock) {
            String oldStr = "";
            boolean isNewAnswer = true;
            if (answerList.size() > curTestPos.getValue()) {
                oldStr = answerList.get(curTestPos.getValue());
                isNewAnswer = false;
            }
            // A letter that is already chosen is not added again, so each letter appears at most
            // once.
            if (oldStr.contains(str)) {
                return;
            }
            oldStr += str;
            // Splits into single characters and sorts them, so selection order does not matter:
            // "C" then "A" is stored as "AC".
            List<String> strList = new ArrayList<String>();
            for (int i = 0; i < oldStr.length(); i++) {
                strList.add(oldStr.substring(i, i + 1));
            }
            Collections.sort(strList);
            StringBuilder stringBuilder = new StringBuilder("");
            for (String s : strList) {
                stringBuilder.append(s);
            }
            if (isNewAnswer)
                answerList.add(stringBuilder.toString());
            else answerList.set(curTestPos.getValue(), stringBuilder.toString());
        }
    }

    /**
     * Replaces the current answer with str, dropping earlier letters, and appends it when the
     * position has no entry yet.
     */
    public static void clearAndSelectAnswer(String str) {
        synchronized (lock) {
            if (answerList.size() > curTestPos.getValue()) {
                answerList.set(curTestPos.getValue(), str);
            } else {
                answerList.add(str);
            }
        }
    }

    /**
     * Removes every occurrence of str from the current answer; does nothing when no answer was
     * recorded at this position.
     */
    public static void decSelectedAnswer(String str) {
        synchronized (lock) {
            if (answerList.size() <= curTestPos.getValue()) {
                return;
            }
            String oldStr = answerList.get(curTestPos.getValue());
            String s = oldStr.replace(str, "");
            answerList.set(curTestPos.getValue(), s);
        }
    }

    public static void clearAnswerList() {
        synchronized (lock) {
            answerList.clear();
        }
    }

    /**
     * Returns the list field itself, so callers see later changes.
     */
    public static List<String> getAnswerList() {
        synchronized (lock) {
            return answerList;
        }
    }

    public static MutableLiveData<Integer> getCurTestPos() {
        return curTestPos;
    }

    public static void setCurTestPos(Integer pos) {
        curTestPos.setValue(pos);
    }

    /**
     * Moves forward but not past position 30, the same count the random test queries in
     * GreenDaoUtils draw. A position left without an answer gets an empty one, so a skipped
     * question counts as blank.
     */
    public static void nextTestPos() {
        if (curTestPos.getValue() >= 30) return;
        if (answerList.size() <= curTestPos.getValue()) {
            answerList.add("");
        }
        curTestPos.setValue(curTestPos.getValue() + 1);
    }

    /**
     * Steps back, stopping at position 0.
     */
    public static void prevTestPos() {
        if (curTestPos.getValue() <= 0) return;
        curTestPos.setValue(curTestPos.getValue() - 1);
    }

    public static String getCurQustionText() {
        return curQustion.getValue();
    }

    public static void setCurQustionText(String string) {
        curQustion.setValue(string);
    }

    public static MutableLiveData<String> getCurQustion() {
        return curQustion;
    }

    public static MutableLiveData<String> getCurOption() {
        return curOption;
    }

    public static void setCurOptionText(String string) {
        curOption.setValue(string);
    }

    /**
     * Counts questions whose answer key, with commas removed, equals the stored answer: key "A,C"
     * becomes "AC" and matches a stored "AC". It reads answerList at every question index, so the
     * list must have at least as many entries as testQuestionItemList.
     */
    public static int calcRightNum() {
        int num = 0;
        for (int i = 0; i < testQuestionItemList.size(); i++) {
            String s = testQuestionItemList.get(i).getAnswer().replaceAll(",", "");
            Log.i(TAG, "RIGHT:" + s + " YOUR:" + answerList.get(i));
            if (answerList.get(i).equals(s)) {
                num++;
            }
        }
        return num;
    }

    /**
     * Converts each letter to its index: "ACD" gives [0, 2, 3], and any unknown character gives
     * -1.
     */
    public static List<Integer> optionStringToIntList(String string) {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < string.length(); i++) {
            list.add(optionStringToInt(string.substring(i, i + 1)));
        }
        return list;
    }
}
