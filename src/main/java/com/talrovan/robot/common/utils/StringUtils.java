/*
 * Joins a list of strings into one comma-separated string with no leading or trailing comma; null
 * input gives null.
 */
package com.talrovan.robot.common.utils;

import java.util.List;

public class StringUtils {

    /**
     * 数组转成字符串
     */
    public static String listToString(List<String> list) {
        // An empty list gives an empty string, and null elements appear as "null".
        if (list == null) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        boolean first = true;

        //第一个前面不拼接","
        for (String string : list) {
            if (first) {
                first = false;
            } else {
                result.append(",");
            }
            result.append(string);
        }
        return result.toString();
    }

}
