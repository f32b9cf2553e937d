/*
 * Renders each UserData in the list it is given as a row with a profile photo, a name and a
 * checkbox image. getView inflates the row layout only when no recycled view is offered and caches
 * the three child views in a ViewHolder tag. It then refills all of them on every call, so a
 * reused row never shows another user's state. Count, items and ids all come from the list passed
 * to the constructor, so changes to that list appear after notifyDataSetChanged.
 */
package com.misatro.cncplatform.schedule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.misatro.cncplatform.R;
import com.misatro.cncplatform.dept.UserData;
import com.misatro.cncplatform.property.Globals;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import com.misatro.cncplatform.property.Const;

public class TimelineUserChoiceDialogAdapter extends ArrayAdapter<UserData> {
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<UserData> mUserArr;
    private Globals mGlobals;

    public TimelineUserChoiceDialogAdapter(Context context, ArrayList<UserData> userArr) {
        // Only the row layout goes to the superclass and no items are given to it, which is why
        // getCount and getItem read mUserArr instead.
        super(context, R.layout.timeline_user_choice_listview_item);

        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mGlobals = Globals.getInstance();

        this.mContext = context;
        this.mUserArr = userArr;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.timeline_user_choice_listview_item, parent, false);

            holder = new ViewHolder();

            holder.iv_timeline_user_photo = (ImageView) convertView.findViewById(R.id.iv_timeline_user_photo);
            holder.tv_timeline_user_name = (TextView) convertView.findViewById(R.id.tv_timeline_user_name);
            holder.iv_timeline_user_checkbox = (ImageView) convertView.findViewById(R.id.iv_timeline_user_checkbox);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Load profile picture
        Glide.with(mContext)
                .load(Const.CNC_HOST + mUserArr.get(position).getFile_url())
                .into(holder.iv_timeline_user_photo);

        // Set user name
        holder.tv_timeline_user_name.setText(mUserArr.get(position).getUserNm());

        // User choice check box
        if (mUserArr.get(position).getChoice()) {
            holder.iv_timeline_user_checkbox.setImageResource(R.drawable.ic_user_choice_pre);
        } else {
            holder.iv_timeline_user_checkbox.setImageResource(R.drawable.ic_user_choice_nor);
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return mUserArr.size();
    }

    @Override
    public UserData getItem(int position) {
        return mUserArr.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a row slot rather than a particular user.
        return position;
    }

    public class ViewHolder {
        public ImageView iv_timeline_user_photo, iv_timeline_user_checkbox;
        public TextView tv_timeline_user_name;
    }
}
