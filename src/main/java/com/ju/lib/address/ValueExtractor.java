/*
 * Finds a quoted attribute value in markup text by plain string search, either returning it or
 * cutting the whole attribute out; the first occurrence of param anywhere in the text counts.
 */
package com.ju.lib.address;

import android.text.TextUtils;

public class ValueExtractor {

    public static String extractValue(String xmlString, String param) {
        if(TextUtils.isEmpty(xmlString) || TextUtils.isEmpty(param)){
            return "";
        }
        String paramValue = "";
        try {
            int start_index = xmlString.indexOf(param);
            if (start_index != -1) {
                // Skips param and the one character after it, normally the equals sign, then takes
                // the text between the next two double quotes: in <a key="v1"> with param key this
                // gives v1.
                String str = xmlString.substring(start_index + param.length() + 1);
                int quoteIndex = str.indexOf("\"");
                if (quoteIndex != -1) {
                    str = str.substring(quoteIndex + 1);
                    quoteIndex = str.indexOf("\"");
                    if (quoteIndex != -1) {
                        paramValue = str.substring(0, quoteIndex);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Stays empty when param or either quote is not found.
        return paramValue;
    }

    public static String removeValue(String xmlString, String param) {
        if(TextUtils.isEmpty(xmlString) || TextUtils.isEmpty(param)){
            return "";
        }

		// xmlString = 111111111 <param="xxxx"> 22222222  ->  111111111> 22222222

        String xmlStringRemoved = "";
        try {
            int start_index = xmlString.indexOf(param); // param 开始位置
            if (start_index != -1) {
                // If param starts within the first two characters, this substring throws and the
                // catch returns an empty string.
                String str1 = xmlString.substring(0, start_index - 2); // 去掉 param 及其前两个字符

                String str = xmlString.substring(start_index + param.length() + 1);    // param 之后的字符串
                int quoteIndex = str.indexOf("\"");
                if (quoteIndex != -1) {
                    str = str.substring(quoteIndex + 1);     // 第一个引号之后
                    quoteIndex = str.indexOf("\"");
                    if (quoteIndex != -1) {
                        str = str.substring(quoteIndex + 1);     // 第二个引号之后

                        xmlStringRemoved = str1 + str;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Also empty when param or a quote is missing, not the unchanged text.
        return xmlStringRemoved;
    }
}
