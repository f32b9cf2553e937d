/*
 * Holds a background color and a text, both set in the constructor and only read afterward through
 * two getters.
 */
package com.misatro.cncplatform.dept.choice;

public class DeptChoiceData {
    private int mBackgroundColor;
    private String mText;

    public DeptChoiceData(int backgroundColor, String text) {
        mBackgroundColor = backgroundColor;
        mText = text;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public String getText() {
        return mText;
    }
}
