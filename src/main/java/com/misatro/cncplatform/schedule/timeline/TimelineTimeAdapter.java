/*
 * Fills the data grid with one cell per user, each holding a ListView of 48 half-hour slots built
 * through TimelineTimeItemAdapter. getView turns a user's schedules into slots.
 * getTimelinePosition maps the first four characters of each start and end time to slot indexes.
 * Each slot from the start up to, but not including, the end gets the check flag and a colour, and
 * only the start slot gets the title. Colours come from an 11-entry palette whose index advances
 * after each schedule's last slot and is kept in the adapter, so colours run on across cells and
 * rebinds. Where schedules overlap, the later one in the list takes the slot.
 */
package com.misatro.cncplatform.schedule.timeline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.misatro.cncplatform.R;

import java.util.ArrayList;

public class TimelineTimeAdapter extends ArrayAdapter<TimelineData> {

    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Palette index from 0 to 10. It is kept across getView calls, so a schedule's colour depends
     * on how many schedules were drawn before it.
     */
    private int mColorPosition = 0;
    /**
     * Replaced on every getView call.
     */
    private TimelineTimeItemAdapter mAdapter;

    private ArrayList<TimelineScheduleData> mScheduleData;
    /**
     * Shares the activity's mTimelineArr by reference, with one cell per entry.
     */
    private ArrayList<TimelineData> mScheduleArr;

    public TimelineTimeAdapter(Context context, int resource, ArrayList<TimelineData> timelineArr) {
        super(context, resource);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.mScheduleArr = timelineArr;

        this.mContext = context;
        this.mColorPosition = 0;
    }

    @Override
    public int getCount() {
        return mScheduleArr.size();
    }

    @Override
    public TimelineData getItem(int position) {
        return mScheduleArr.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // A new slot list on each call, so each cell's inner adapter gets its own 48 slots.
        mScheduleData = new ArrayList<TimelineScheduleData>();

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.timeline_schedule_item, parent, false);

            holder = new ViewHolder();
            holder.lv_timeline_schedule = (ListView) convertView.findViewById(R.id.lv_timeline_schedule);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        mScheduleData.clear();

        // For each slot, every schedule of this user is tested, and a later schedule covering the
        // slot replaces an earlier one.
        for (int i = 0; i < 48; i++) {
            mScheduleData.add(new TimelineScheduleData("", false, "#ffffff"));
            for (int j = 0; j < mScheduleArr.get(position).getScheduleData().size(); j++) {
                // Start and end times need at least four characters (HHmm first); an empty string
                // makes substring throw.
                int startTimePosition = getTimelinePosition(mScheduleArr.get(position).getScheduleData().get(j).getStartTime().substring(0, 4));
                int endTimePosition = getTimelinePosition(mScheduleArr.get(position).getScheduleData().get(j).getEndTime().substring(0, 4));

                // Covers slots from start through end minus one: 0930 to 1100 gives slots 19 to
                // 21. An end slot at or before the start fills nothing and leaves the colour
                // unchanged.
                if (startTimePosition <= i && endTimePosition - 1 >= i) {
                    if (startTimePosition == i) {
                        mScheduleData.set(i, new TimelineScheduleData(mScheduleArr.get(position).getScheduleData().get(j).getTitle(), true, getBackgroundColor(mColorPosition)));
                    } else {
                        mScheduleData.set(i, new TimelineScheduleData("", true, getBackgroundColor(mColorPosition)));
                    }

                    // The colour advances once per schedule, in its last slot, and wraps from 10
                    // back to 0.
                    if (endTimePosition - 1 == i) {
                        if (mColorPosition == 10) {
                            mColorPosition = 0;
                        } else {
                            mColorPosition++;
                        }
                    }
                }
            }
        }

        mAdapter = new TimelineTimeItemAdapter(mContext, 0, mScheduleData);
        // Each bind sets a fresh adapter on the recycled ListView, replacing the slots of the cell
        // it showed before.
        holder.lv_timeline_schedule.setAdapter(mAdapter);

        return convertView;
    }

    public class ViewHolder {
        public ListView lv_timeline_schedule = null;
    }

    /**
     * Palette lookup. The position must lie in 0 to 10, which the wrap in getView keeps.
     */
    private String getBackgroundColor(int position) {
        String[] colorArray = new String[11];
        colorArray[0] = "#93baf5";
        colorArray[1] = "#b692f3";
        colorArray[2] = "#c1e062";
        colorArray[3] = "#76d8dc";
        colorArray[4] = "#6d6ea0";
        colorArray[5] = "#4fc0e8";
        colorArray[6] = "#36bc9b";
        colorArray[7] = "#5a9cf5";
        colorArray[8] = "#886cd2";
        colorArray[9] = "#ef86be";
        colorArray[10] = "#ffce55";

        return colorArray[position];
    }

    /**
     * Maps an HHmm string to its half-hour slot: "0000" is 0, "1330" is 27 and "2400" is 48. A
     * time off the half hour, such as "0945", matches nothing and yields 0.
     */
    private int getTimelinePosition(String time) {
        String[] timeArray = new String[49];
        timeArray[0] = "0000";
        timeArray[1] = "0030";
        timeArray[2] = "0100";
        timeArray[3] = "0130";
        timeArray[4] = "0200";
        timeArray[5] = "0230";
        timeArray[6] = "0300";
        timeArray[7] = "0330";
        timeArray[8] = "0400";
        timeArray[9] = "0430";
        timeArray[10] = "0500";
        timeArray[11] = "0530";
        timeArray[12] = "0600";
        timeArray[13] = "0630";
        timeArray[14] = "0700";
        timeArray[15] = "0730";
        timeArray[16] = "0800";
        timeArray[17] = "0830";
        timeArray[18] = "0900";
        timeArray[19] = "0930";
        timeArray[20] = "1000";
        timeArray[21] = "1030";
        timeArray[22] = "1100";
        timeArray[23] = "1130";
        timeArray[24] = "1200";
        timeArray[25] = "1230";
        timeArray[26] = "1300";
        timeArray[27] = "1330";
        timeArray[28] = "1400";
        timeArray[29] = "1430";
        timeArray[30] = "1500";
        timeArray[31] = "1530";
        timeArray[32] = "1600";
        timeArray[33] = "1630";
        timeArray[34] = "1700";
        timeArray[35] = "1730";
        timeArray[36] = "1800";
        timeArray[37] = "1830";
        timeArray[38] = "1900";
        timeArray[39] = "1930";
        timeArray[40] = "2000";
        timeArray[41] = "2030";
        timeArray[42] = "2100";
        timeArray[43] = "2130";
        timeArray[44] = "2200";
        timeArray[45] = "2230";
        timeArray[46] = "2300";
        timeArray[47] = "2330";
        timeArray[48] = "2400";

        int position = 0;

        for (int i = 0; i < timeArray.length; i++) {
            if (timeArray[i].equals(time)) {
                position = i;
            }
        }

        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

        // Reaches only the adapter of the most recently built cell, if any cell was built yet.
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }
}
