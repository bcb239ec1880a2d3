/*
 * Finds the stored question that matches one piece of recognised screen text, using a set of steps
 * that share static state. SearchQuestion skips repeated or non-question text, cuts away a leading
 * number, and splits the text into a title and the text of option A. searchInDb turns the text
 * into a search pattern. It then passes control down a chain of searches that trim the key from
 * either end until a database lookup gives exactly one row. searchReg runs every lookup; when
 * several rows match, it chooses one by checking option A against each row's options, and it
 * records the result in curQuestionItem.
 */
package com.talteto.answeringassistant.Utils;

import android.util.Log;

import com.talteto.answeringassistant.dbModule.QuestionItem;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class SearchUtils {
    private static String TAG = "SearchUtils";
    /**
     * Runs of Chinese characters and digits that searchInDb rebuilds from each input; generalKey
     * joins them into oriKeyString.
     */
    private static ArrayList<String> key = new ArrayList<>();
    private static String oriKeyString;
    private static int keyNum;
    /**
     * Picks the end that the next trim in twoSideSearch or twoSideAllSearch removes. The value is
     * not reset between searches, so a new search may start on either side.
     */
    private static boolean isEnd = true;
    private static List<QuestionItem> questionItemList;
    private static QuestionItem curQuestionItem = null;
    /**
     * The last text SearchQuestion accepted, used to skip repeated text and by searchReg to detect
     * pronunciation questions.
     */
    private static String lastOriKeyString = "";
    /**
     * Set by SearchQuestion. searchReg clears title and optionA after a single match or a failed
     * choice between several rows, so later steps that read them see empty strings.
     */
    private static String title = "";
    private static String optionA = "";

    /**
     * Returns the matching item, or null when the text repeats the last call, belongs to a
     * non-question screen, or finds no unique row.
     */
    public static QuestionItem SearchQuestion(String originString) {
        if (lastOriKeyString.equals(originString)) {
            Log.i(TAG, "same originString,return");
            return null;
        }
        lastOriKeyString = originString;
        if (originString.contains("优先到达100分") ||
                originString.contains("优先获得100分") ||
                originString.contains("回顾本局答题")||
                originString.contains("打错不减分")||
                originString.contains("在线对抗")||
                originString.contains("资源加载中")||
                originString.contains("首局第一名积")||
                originString.contains("四人对战你追我赶")||
                originString.contains("电力公司学习")||
                originString.contains("开启屏幕录制权限")) {
            Log.i(TAG, "not begin,return");
            return null;
        }
        // Pattern.matches must match the whole string, so this tests for a number followed by a
        // dot anywhere. With limit 2, "12.下列哪个A.长城B.黄河" splits into "" and "下列哪个A.长城B.黄河", and the
        // second part is kept.
        String regex = ".*[0-9]+\\..*";
        if (Pattern.matches(regex, originString)) {
            String[] split = originString.split("[0-9]+\\.",2);
            if (split.length == 1) {
                originString = split[0];
            }
            if (split.length == 2) {
                originString = split[1];
            }
            Log.i(TAG, "split originString:" + originString);
        }
        // 每次识别重新取题目和选项A，不沿用上一题的
        title = "";
        optionA = "";
        if (!originString.contains("A.")) {
            title = originString;
        } else if (originString.contains("A.")) {
            int indexA = originString.indexOf("A.");
            // The title counts only when at least three characters come before "A."; otherwise it
            // stays empty and the whole text is searched.
            if (indexA > 2) {
                title = originString.substring(0, indexA);
            }
        }
        if (originString.contains("A") && originString.contains("B")) {
            // The +2 skips the letter and its dot. In "下列哪个A.长城B.黄河" the first "A" is at index 4,
            // so the slice runs from 6 to the "B" at 8 and gives "长城". This looks for any "A" and
            // "B", not only "A." and "B.".
            int indexA = originString.indexOf("A") + 2;
            int indexB = originString.indexOf("B");
            if (indexB > indexA) {
                optionA = originString.substring(indexA, indexB);
            }
        }
        Log.i(TAG, "OCR title :" + title);
        Log.i(TAG, "OCR optionA :" + optionA);
        // Questions whose title holds these words are only searched when option A was read,
        // because searchReg relies on option A to choose between several rows.
        if ((title.contains("读音") || title.contains("词形")) && "".equals(optionA)) {
            Log.i(TAG, "读音|词形 没有识别到选项,return");
            return null;
        }

        if ("".equals(title))
            return searchInDb(originString);
        else
            return searchInDb(title);

    }

    private static QuestionItem searchInDb(String string) {
        Log.i(TAG, "searchInDb:" + string);
        // The trailing dot is a non-key character, so a run that reaches the end of the text still
        // gets added by the loop.
        string = string + ".";
        int start = -1;
        int end = -1;
        key = new ArrayList<>();
        keyNum = 0;
        // Collects the runs of Chinese characters and digits. For "x中国12y." the run from index 1
        // to 5 ends at "y", so key becomes ["中国12"] and keyNum becomes 1.
        for (int i = 0; i < string.length(); i++) {
            String ch = string.substring(i, i + 1);
            if (!ch.matches("[\\u4e00-\\u9fa5]") && !ch.matches("[0-9]")) {
                //不是中文且不是数字
                if (start != -1) {
                    keyNum++;
                    key.add(string.substring(start, end));
                    start = -1;
                }

            } else {
                if (start == -1) {
                    start = i;
                }
                end = i + 1;
            }

        }
        if (keyNum == 0) {
            Log.i(TAG, "keyNum == 0， return");
            return null;
        }
        oriKeyString = generalKey(0, key);
        // Puts "%" around and between every character, so "中国12" becomes "%中%国%1%2%". This matches
        // those characters in order with any text between them.
        StringBuilder searchKey = new StringBuilder();
        searchKey.append("%");
        for (int i = 0; i < oriKeyString.length(); i++) {
            searchKey.append(oriKeyString.substring(i, i + 1)).append("%");
        }
        Log.i(TAG, "oriKeyString:" + searchKey);
        // With a title, the title itself goes down the trimming chain, and the joined key is only
        // used at its last step, twoSideAllSearch.
        if ("".equals(title)) {
            return searchKey(searchKey.toString());
        } else {
            return searchTitle(title);
        }

    }

    /**
     * First step of the title chain: title, then twoSideSearch, endSideSearch, startSideSearch,
     * twoSideAllSearch, and finally null.
     */
    private static QuestionItem searchTitle(String key) {
        Log.i(TAG, "searchTitle:" + key);
        String searchKey = "%" + key + "%";
        if (!searchReg(searchKey)) {
            return twoSideSearch(key);
        } else {
            return curQuestionItem;
        }
    }


    private static QuestionItem startSideSearch(String key) {
        Log.i(TAG, "startSideSearch:" + key);
        String searchKey = "%" + key + "%";
        if (!searchReg(searchKey)) {
            // Drops two leading characters while the key is longer than 6, then hands the joined
            // key to twoSideAllSearch.
            if (key.length() > 6) {
                return startSideSearch(key.substring(2));
            } else {
                return twoSideAllSearch(oriKeyString);
            }


        } else {
            return curQuestionItem;
        }
    }

    private static QuestionItem endSideSearch(String key) {
        Log.i(TAG, "endSideSearch:" + key);
        String searchKey = "%" + key + "%";
        if (!searchReg(searchKey)) {
            // Drops two trailing characters while the key is longer than 6, then restarts from the
            // current title at the start side.
            if (key.length() > 6) {
                return endSideSearch(key.substring(0, key.length() - 2));
            } else {
                return startSideSearch(title);
            }
        } else {
            return curQuestionItem;
        }
    }

    private static QuestionItem twoSideSearch(String key) {
        Log.i(TAG, "twoSideSearch:" + key);
        String searchKey = "%" + key + "%";
        if (!searchReg(searchKey)) {
            // Trims two characters, taking them from the end and the start in turn. A 10-character
            // key that keeps failing goes to 8 and then 6, then passes to endSideSearch.
            if (key.length() > 6) {
                if (isEnd) {
                    isEnd = false;
                    return twoSideSearch(key.substring(0, key.length() - 2));
                } else {
                    isEnd = true;
                    return twoSideSearch(key.substring(2));
                }
            } else {
                return endSideSearch(title);
            }
        } else {
            return curQuestionItem;
        }
    }

    private static QuestionItem twoSideAllSearch(String key) {
        Log.i(TAG, "twoSideAllSearch:" + key);
        String searchKey = "%" + key + "%";
        if (!searchReg(searchKey)) {
            // Trims two characters from the end or one from the start, in turn, while the key is
            // longer than 12; after that the search gives up with null.
            if (key.length() > 12) {
                if (isEnd) {
                    isEnd = false;
                    return twoSideAllSearch(key.substring(0, key.length() - 2));
                } else {
                    isEnd = true;
                    return twoSideAllSearch(key.substring(1));
                }
            } else {
                return null;
            }
        } else {
            return curQuestionItem;
        }
    }

    /**
     * The argument already has "%" between its characters, so each window of 14 characters covers
     * about seven of the original characters.
     */
    private static QuestionItem searchKey(String string) {
        Log.i(TAG, "searchKey:" + string);
        String searchKey = "%" + string + "%";
        if (!searchReg(searchKey)) {

            boolean found = false;
            // The loop runs only for len 14. The inner loop starts a window at each index below
            // length minus 14, and a string of 14 characters or fewer gives no window.
            for (int len = 14; len >= 14; len -= 2) {
                for (int i = 0; i < string.length() - len; i++) {
                    String gKey = string.substring(i, i + len);
                    // Skips windows made of these common phrases, since they tend to match many
                    // questions.
                    if (!gKey.contains("中%华%人%民%共%和%国") && !gKey.contains("根%据%中%华%人%民")) {
                        Log.i(TAG, "general searchKey:" + gKey);
                        found = searchReg("%" + gKey + "%");
                        if (found) {
                            break;
                        }
                    }

                }
                if (found) {
                    return curQuestionItem;
                }
            }

            return null;

        } else {
            return curQuestionItem;
        }
    }

    /**
     * Returns true only when a single item is chosen, and leaves it in curQuestionItem; a true
     * result also clears title and optionA.
     */
    private static boolean searchReg(String searchKey) {
        questionItemList = GreenDaoUtils.queryQuestionItemsLike(searchKey);
        if (questionItemList.size() == 1) {
            curQuestionItem = questionItemList.get(0);
            Log.i(TAG, "search result with reg:" + searchKey);
            title = "";
            optionA = "";
            return true;
        } else if (questionItemList.size() == 0)

        {
            Log.i(TAG, "searchReg get size 0");
            return false;
        } else

        {
            Log.i(TAG, "search multi result with reg:" + searchKey);
            // Several rows matched. Without option A the search cannot choose and returns false,
            // and title and optionA are left as they are.
            if (!"".equals(optionA)) {
                //原始字符串含“读音”时只比较汉字
                boolean isCurrentChinese = false;
                if (lastOriKeyString.contains("读音")) {
                    isCurrentChinese = true;
                    optionA = getHanzi(optionA);
                }
                for (QuestionItem questionItem : questionItemList) {
                    String option = questionItem.getOption();
                    List<String> options = GsonUtils.stringToOptions(option);
                    // The first pass tests each two-character slice of option A against every
                    // option of every row, so "长城" matches a row whose options include "长城". The
                    // first hit wins, in list order.
                    if (optionA.length() >= 2) {
                        for (int i = 0; i < optionA.length() - 1; i++) {
                            String tempString = optionA.substring(i, i + 2);
                            if (options.size() > 0) {
                                for (String s : options) {
                                    if (isCurrentChinese) {
                                        s = getHanzi(s);
                                    }
                                    if (s.contains(tempString)) {
                                        Log.i(TAG, "match option:" + questionItem.getOption() + "and use:" + tempString);
                                        curQuestionItem = questionItem;
                                        return true;
                                    }
                                }
                            }

                        }
                    }
                }
                // The second, looser pass accepts any single character of option A found in an
                // option. It also runs when option A is one character long, which the first pass
                // skips.
                for (QuestionItem questionItem : questionItemList) {
                    String option = questionItem.getOption();
                    List<String> options = GsonUtils.stringToOptions(option);
                    for (int i = 0; i < optionA.length(); i++) {
                        String tempString = optionA.substring(i, i + 1);
                        if (options.size() > 0) {
                            for (String s : options) {
                                if (isCurrentChinese) {
                                    s = getHanzi(s);
                                }
                                if (s.contains(tempString)) {
                                    Log.i(TAG, "match option:" + questionItem.getOption() + "and use:" + tempString);
                                    curQuestionItem = questionItem;
                                    return true;
                                }
                            }
                        }

                    }
                }
                // No row could be chosen, so title and option A are cleared before the caller
                // trims the key again.
                title = "";
                optionA = "";
            }
            return false;
        }

    }

    /**
     * Keeps only characters in the range U+4E00 to U+9FA5, so punctuation, letters and digits drop
     * out of the comparison.
     */
    private static String getHanzi(String originString) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < originString.length(); i++) {
            String ch = originString.substring(i, i + 1);
            if (ch.matches("[\\u4e00-\\u9fa5]")) {
                stringBuilder.append(ch);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Joins the key parts from the start index to the end with no separator; searchInDb passes 0,
     * so every part is joined.
     */
    private static String generalKey(int start, ArrayList<String> keyList) {
        StringBuilder newKey = new StringBuilder();
        for (int i = start; i < keyList.size(); i++) {
            newKey.append(keyList.get(i));
        }
        return newKey.toString();
    }
}
