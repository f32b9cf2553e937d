/*
 * One half-hour slot of a user's timeline column: a title, which TimelineTimeAdapter fills only in
 * a schedule's first slot, a flag set on every slot a schedule covers, and a colour string.
 */
package com.misatro.cncplatform.schedule.timeline;

public class TimelineScheduleData {

    private String mTitle = null;
    private boolean mCheck = false;
    private String mColor = null;

    public TimelineScheduleData(String title, boolean check, String color) {
        this.mTitle = title;
        this.mCheck = check;
        this.mColor = color;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public boolean getCheck() {
        return mCheck;
    }

    public void setCheck(boolean check) {
        this.mCheck = check;
    }

    public String getColor() {
        return mColor;
    }

    public void setColor(String color) {
        this.mColor = color;
    }
}
