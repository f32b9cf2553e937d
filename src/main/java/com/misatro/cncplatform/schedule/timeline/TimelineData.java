/*
 * Pairs one user id with that user's schedules for the shown day; the list is kept as passed, not
 * copied.
 */
package com.misatro.cncplatform.schedule.timeline;

import com.misatro.cncplatform.schedule.ScheduleData;

import java.util.ArrayList;

public class TimelineData {

    private String mUserId = null;
    private ArrayList<ScheduleData> mScheduleData;

    public TimelineData(String userId, ArrayList<ScheduleData> scheduleData) {
        this.mUserId = userId;
        this.mScheduleData = scheduleData;
    }

    public String getUserId() {
        return mUserId;
    }

    public ArrayList<ScheduleData> getScheduleData() {
        return mScheduleData;
    }
}
