/*
 * Converts Chinese text to lowercase, toneless pinyin with pinyin4j, either as the full spelling
 * of at most three characters or as the first letter of each character. The singleton's
 * constructor fills a static map from a raw resource pairing words with a reading, and both
 * conversion methods use it to choose one reading for characters that have several. Characters
 * from space to '}' pass through unchanged, characters without pinyin are dropped, and a
 * polyphonic character matching no dictionary entry is dropped with a warning log.
 */
package com.talrovan.robot.common.utils.comutils;

import android.content.Context;
import android.util.Log;

import com.talrovan.robot.R;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 将中文转拼音
 *
 */
public class PinyinUtils {

    private static final String TAG = "PinyinUtils";
    private static volatile PinyinUtils pUtil = null;
    /**
     * Maps each word listed in the resource to its pinyin; filled by the constructor, and a word
     * listed on several lines keeps the reading from the last one.
     */
    public static Map<String, String> dictionary = new HashMap<String, String>();

    private PinyinUtils(Context context) {
        Context appContext = context.getApplicationContext();
        BufferedReader input = null;
        try {
            InputStream fis = appContext.getResources().openRawResource(R.raw.duoyinzi_pinyin);
            input = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
            String data = null;
            while ((data = input.readLine()) != null) {
                // A line reads as the pinyin, a '#', then space-separated words; "x#ab cd" maps
                // both "ab" and "cd" to "x", and empty words are skipped.
                String[] strs = data.split("#");
                if (isEmpty(strs[1]))
                    continue;
                String[] strKey = strs[1].split(" ");
                int size = strKey.length;
                for (int i = 0; i < size; i++) {
                    String key = strKey[i];
                    if (isEmpty(key))
                        continue;
                    dictionary.put(key, strs[0]);
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (input != null)
                    input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Double-checked locking on the volatile field creates the instance once; only the first
     * caller's context is used to read the resource.
     */
    public static PinyinUtils getInstance(Context context) {
        if (pUtil == null) {
            synchronized (PinyinUtils.class) {
                if (pUtil == null) {
                    pUtil = new PinyinUtils(context);
                }
            }
        }
        return pUtil;
    }

    /**
     * 将字符转成拼音，ASCII可见字符原样返回
     *
     * @return String[]
     */
    public String[] chineseToPinYin(char ch) throws BadHanyuPinyinOutputFormatCombination {
        String[] args;

        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        // Readings come back lowercase, without tone marks, with ü written as v; dropping tones
        // can make two readings of one character identical strings.
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        // Characters 0x20 through 0x7D are returned as a one-element array holding the character
        // itself; others go to pinyin4j, which may return null or several readings.
        if (ch >= 0x20 && ch <= 0x7D) {
            args = new String[1];
            args[0] = String.valueOf(ch);
        } else {
            args = PinyinHelper.toHanyuPinyinStringArray(ch, format);
        }

        return args;
    }

    /**
     * 将汉字转成拼音,最多仅转换前三个汉字
     */
    public String chineseToPinYinF(String words) throws BadHanyuPinyinOutputFormatCombination {
        if (isEmpty(words)) {
            return null;
        }
        // Only the first three characters are converted, whatever they are, so "Abcd" becomes
        // "abc" after lowercasing.
        if (words.length() > 3) {
            words = words.substring(0, 3);
        }
        char[] chars = words.toCharArray();
        StringBuilder sb = new StringBuilder();
        String[] args;
        String pinyinAll;
        for (int i = 0; i < chars.length; i++) {
            args = chineseToPinYin(chars[i]);
            if (null == args) {
// 无拼音的字符忽略
                sb.append("");
                continue;
            }
            if (args.length == 1) {
// 单音字
                sb.append(args[0]);
            } else {
// 同音字多音
                if (args[0].equals(args[1])) {
// 同音字，使用第一个
                    sb.append(args[0]);
                } else {
// 多音字
// 判断前面或后面相邻的汉字
                    String curWord = words.substring(i, i + 1);
                    String nextWords = null;
                    // nextWords pairs this character with the next and lastWords with the
                    // previous; in a three-character string, index 0 has only nextWords, index 1
                    // has both, and index 2 has only lastWords.
                    if (i <= (words.length() - 2)) {
                        nextWords = words.substring(i, i + 2);
                    }
                    String lastWords = null;
                    if (i >= 1 && (i + 1) <= words.length()) {
                        lastWords = words.substring(i - 1, i + 1);
                    }
                    pinyinAll = null;
                    // Per candidate, a match on the previous pair wins and stops the search, then
                    // a match on the next pair; a single-character match is only remembered, so a
                    // later candidate matching a pair overrides it, and among single matches the
                    // last wins.
                    for (String py : args) {
                        if (isEmpty(py)) {
                            continue;
                        }
                        if (null != lastWords &&
                                py.equals(dictionary.get(lastWords))) {
                            pinyinAll = py;
                            break;
                        }
                        if (null != nextWords &&
                                py.equals(dictionary.get(nextWords))) {
                            pinyinAll = py;
                            break;
                        }
                        if (py.equals(dictionary.get(curWord)))
                            pinyinAll = py;
                    }
                    if (null != pinyinAll) {
                        sb.append(pinyinAll);
                    } else {
                        // Nothing is appended for this character, so the output has fewer
                        // syllables than the input.
                        Log.w(TAG, "no answer ch=" + chars[i]);
                    }
                }
            }
        }

        // Lowercasing also applies to passed-through ASCII, so "AB1" yields "ab1".
        return sb.toString().toLowerCase();
    }

    /**
     * 将汉字转成拼音首字母，所有汉字
     */
    public String chineseToPinYinS(String words) throws BadHanyuPinyinOutputFormatCombination {
        if (isEmpty(words)) {
            return null;
        }
        char[] chars = words.toCharArray();
        StringBuilder sb = new StringBuilder();
        String[] args;
        String pinyinAll;
        for (int i = 0; i < chars.length; i++) {
            args = chineseToPinYin(chars[i]);
            if (null == args) {
// 无拼音的字符忽略
                sb.append("");
                continue;
            }
            if (args.length == 1) {
// 单音字
                sb.append(args[0].charAt(0));
            } else {
// 同音字多音
                if (args[0].equals(args[1])) {
// 同音字，使用第一个
                    sb.append(args[0].charAt(0));
                } else {
// 多音字
// 判断前面或后面相邻的汉字
                    String curWord = words.substring(i, i + 1);
                    String nextWords = null;
                    if (i <= (words.length() - 2)) {
                        nextWords = words.substring(i, i + 2);
                    }
                    String lastWords = null;
                    if (i >= 1 && (i + 1) <= words.length()) {
                        lastWords = words.substring(i - 1, i + 1);
                    }
                    pinyinAll = null;
                    for (String py : args) {
                        if (isEmpty(py)) {
                            continue;
                        }
                        if (null != lastWords &&
                                py.equals(dictionary.get(lastWords))) {
                            pinyinAll = py;
                            break;
                        }
                        if (null != nextWords &&
                                py.equals(dictionary.get(nextWords))) {
                            pinyinAll = py;
                            break;
                        }
                        if (py.equals(dictionary.get(curWord)))
                            pinyinAll = py;
                    }
                    if (null != pinyinAll) {
                        sb.append(pinyinAll.charAt(0));
                    } else {
                        Log.w(TAG, "no answer ch=" + chars[i]);
                    }
                }
            }
        }

        // Characters dropped above leave no letter, so the result can be shorter than the input.
        return sb.toString().toLowerCase();
    }

    /**
     * Treats null and zero-length text alike as empty.
     */
    private boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
