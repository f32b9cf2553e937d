/*
 * Shows a list of users, each row with a photo and the user's name. The photo is loaded by Glide
 * from a URL built by prefixing the server host to the user's file path. Row views are recycled
 * through a ViewHolder stored in the view tag, and count and items are read from the list handed
 * to the constructor.
 */
package com.misatro.cncplatform.schedule.timeline;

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

public class TimelineUserAdapter extends ArrayAdapter<UserData>{
    private Context mContext;
    private ArrayList<UserData> mUserArr;
    private LayoutInflater mInflater;
    private Globals mGlobals;

    /**
     * Holds the row's photo and name views so recycled rows skip the findViewById lookups.
     */
    public class ViewHolder{
        public ImageView iv_timeline_user_photo = null;
        public TextView tv_timeline_user_name = null;
    }

    public TimelineUserAdapter(Context context, int textViewResourceId,
                               ArrayList<UserData> userArr) {
        // The list is not passed to super, so ArrayAdapter's own storage stays empty and the
        // overrides below read mUserArr instead.
        super(context, textViewResourceId);
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mGlobals = Globals.getInstance();
        mContext = context;
        mUserArr = userArr;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.timeline_user_item, parent, false);

            holder = new ViewHolder();
            holder.iv_timeline_user_photo = (ImageView)convertView.findViewById(R.id.iv_timeline_user_photo);
            holder.tv_timeline_user_name = (TextView)convertView.findViewById(R.id.tv_timeline_user_name);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // The file path is appended straight to Const.CNC_HOST, so it must be a path relative to
        // that host. Glide loads in the background, and calling into() on a reused image view
        // replaces the request the view had before.
        Glide.with(mContext).load(Const.CNC_HOST + mUserArr.get(position).getFile_url()).into(holder.iv_timeline_user_photo);
        holder.tv_timeline_user_name.setText(mUserArr.get(position).getUserNm());
        return convertView;
    }

    @Override
    public int getCount() {
        // The count follows the list's current size, so entries added to the shared list appear
        // once the adapter is told the data changed.
        return mUserArr.size();
    }

    @Override
    public UserData getItem(int position) {
        return mUserArr.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
