/*
 * Holds one option row for HomeActionOptionAdapter: an id, display texts, and whether the row ends
 * in a radio button or an arrow.
 */
package com.teltario.zhenaudi.adapter;

public class HomeActionOptionItem {

    public enum OperatorType {
        Arrow, Radio
    }

    public long id;
    public String title;
    public String title2;
    public String message;
    public OperatorType operator = OperatorType.Arrow;

    public HomeActionOptionItem(long id, OperatorType operator, String title, String message) {
        this.id  = id;
        // Radio items store the title in title and all others in title2, so the adapter shows it
        // in a different TextView.
        if (operator == OperatorType.Radio) {
            this.title = title;
        } else {
            this.title2 = title;
        }
        this.message = message;
        this.operator = operator;
    }
}
