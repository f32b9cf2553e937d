/*
 * Renders a fixed run of 48 time-slot cells from a list of schedule entries, painting each cell
 * with its entry's color and showing the title only for entries whose check flag is set. Row views
 * are recycled through a ViewHolder kept in the view tag. Count, item and id all come from the
 * overrides below, so the list passed to the constructor, not ArrayAdapter's own storage, drives
 * the view.
 */
package com.misatro.cncplatform.schedule.timeline;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.misatro.cncplatform.R;

import java.util.ArrayList;

public class TimelineTimeItemAdapter extends ArrayAdapter<TimelineScheduleData> {

    private LayoutInflater mInflater;
    private ArrayList<TimelineScheduleData> mScheduleArr;
    /**
     * Caches the cell's text view so a recycled view skips the findViewById lookup.
     */
    public class ViewHolder{
        public TextView tv_timeline_schedule = null;
    }

    public TimelineTimeItemAdapter(Context context, int textViewResourceId, ArrayList<TimelineScheduleData> scheduleArr) {
        // The list is not passed to super, so ArrayAdapter's internal list stays empty and every
        // lookup must go through mScheduleArr.
        super(context, textViewResourceId);
        this.mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mScheduleArr = scheduleArr;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.timeline_schedule_time_item, parent, false);

            holder = new ViewHolder();
            holder.tv_timeline_schedule = (TextView)convertView.findViewById(R.id.tv_timeline_schedule);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // Unchecked entries get an explicit empty title because a recycled view may still hold the
        // previous cell's title.
        if (mScheduleArr.get(position).getCheck())
        {
            holder.tv_timeline_schedule.setText(mScheduleArr.get(position).getTitle());
            // Color.parseColor throws IllegalArgumentException when the stored color string cannot
            // be parsed.
            holder.tv_timeline_schedule.setBackgroundColor(Color.parseColor(mScheduleArr.get(position).getColor()));
        }
        else
        {
            holder.tv_timeline_schedule.setText("");
            holder.tv_timeline_schedule.setBackgroundColor(Color.parseColor(mScheduleArr.get(position).getColor()));
        }

        return convertView;
    }

    @Override
    public int getCount() {
        // The count is fixed at 48 whatever the list size, so the list must hold at least 48
        // entries or getView and getItem throw IndexOutOfBoundsException.
        return 48;
    }

    @Override
    public TimelineScheduleData getItem(int position) {
        return mScheduleArr.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
