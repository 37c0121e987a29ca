/*
 * Provides an Android InputFilter for name fields that rejects any insertion containing characters
 * outside an allowed set and limits how many CJK ideographs the field may hold.
 * getFilterWithLength also caps the total length.
 */
package com.teltario.zhenaudi.common;

import android.text.InputFilter;
import android.text.Spanned;

public class EditInputFilter {
    private InputFilter mFilter = new InputFilter() {

        public CharSequence filter(CharSequence source, int start, int end,
                Spanned dest, int dstart, int dend) {
            int iMaxNum = 10;
            int iChineseLength = 0;

            iChineseLength = getChineseCharLength(dest.toString());

            if (source == null || source == "")
                return null;
            int length = source.length();

            for (int i = 0; i < length; i++) {
                char c = source.charAt(i);
                // Accepted characters are ASCII letters and digits, 0x4E00–0x9FA5 ideographs,
                // 0x3040–0x30FF kana, space, '-' and '_'. Any other character rejects the whole
                // inserted text by returning "".
                if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
                        || (c >= '0' && c <= '9') || (c >= 0x4e00 && c <= 0x9FA5)
                        || (c >= 0x3040 && c <= 0x30ff) || c == ' '
                        || c == '-' || c == '_') {
                    if (c >= 0x4e00) {
                        // The limit adds the full inserted length to the ideographs already in the
                        // field: with 8 present, inserting "ab中" gives 8 + 3 = 11 > 10, so the
                        // insertion is rejected.
                        if (iChineseLength + length > iMaxNum)
                            return "";
                    }
                } else {
                    return "";
                }
            }
            // Null tells the framework to keep the source text unchanged.
            return null;
        }

    };

    public InputFilter[] getFilter() {
        return new InputFilter[] {
                mFilter
        };
    }

    public InputFilter[] getFilterWithLength(int number) {
        return new InputFilter[] {
                mFilter, new InputFilter.LengthFilter(number)
        };
    }

    /**
     * Counts characters in 0x4E00–0x9FA5; null or empty input gives 0.
     */
    private int getChineseCharLength(String str) {
        int number = 0;
        if (str != null && !str.equals("")) {
            int length = str.length();
            for (int i = 0; i < length; i++) {
                char temp = str.charAt(i);
                if (temp >= 0x4e00 && temp <= 0x9FA5) {
                    number++;
                }
            }
        }

        return number;
    }
}
