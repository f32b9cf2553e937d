/*
 * Binds a list of UserData records to list rows, showing each user's photo, name and grade. For
 * the schedule and messenger choice types it also shows a checkbox that reflects each record's
 * choice flag. The adapter reads from the list passed to its constructor rather than from
 * ArrayAdapter's own storage, so getCount, getItem and getView all index that list. Row views are
 * recycled through a ViewHolder kept as the view's tag, and Glide loads each photo from the host
 * constant joined with the record's file path.
 */
package com.misatro.cncplatform.dept;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.misatro.cncplatform.R;
import com.misatro.cncplatform.property.Globals;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import com.misatro.cncplatform.property.Const;

public class UserAdapter extends ArrayAdapter<UserData> {
    private LayoutInflater inflater;
    /**
     * Holds the caller's list by reference, so changes the caller makes to it are shown once the
     * list is rebound.
     */
    private ArrayList<UserData> mUserArr;
    private Context mContext;
    private int mRes;
    /**
     * Fixed at construction; it decides both whether the checkbox is looked up and whether it is
     * filled in, so a recycled row always matches the holder built for it.
     */
    private int mType;
    private Globals mGlobals;

    public UserAdapter(Context context, int resource, ArrayList<UserData> userArr, int type) {
        // No list is handed to ArrayAdapter, which leaves its internal storage empty; the
        // overrides below supply the real count and items.
        super(context, resource);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mUserArr = userArr;
        this.mRes = resource;
        this.mType = type;
        mGlobals = Globals.getInstance();
        mContext = context;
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
        // Ids are positions, so they shift whenever the list is reordered or items are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        String encodeImageFullUrl = "";

        if (convertView == null) {
            convertView = inflater.inflate(mRes, parent, false);
            holder = new ViewHolder();

            holder.iv_user_photo = (ImageView) convertView.findViewById(R.id.iv_user_photo);
            holder.tv_listview_item_user_name = (TextView) convertView.findViewById(R.id.tv_listview_item_user_name);
            holder.tv_listview_item_grade = (TextView) convertView.findViewById(R.id.tv_listview_item_grade);

            // Selection checkbox only exists in the choice list layouts
            if (mType == Const.CHOICE_TYPE_SCHEDULE || mType == Const.CHOICE_TYPE_MESSENGER) {
                holder.iv_user_choice_checkbox = (ImageView) convertView.findViewById(R.id.iv_user_choice_checkbox);
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The file path is appended to the host as it is, with no separator or encoding added.
        encodeImageFullUrl = Const.CNC_HOST + mUserArr.get(position).getFile_url();
        Glide.with(mContext).load(encodeImageFullUrl).into(holder.iv_user_photo);

        holder.tv_listview_item_user_name.setText(mUserArr.get(position).getUserNm());
        holder.tv_listview_item_grade.setText(mUserArr.get(position).getJob_grade());

        if (mType == Const.CHOICE_TYPE_SCHEDULE || mType == Const.CHOICE_TYPE_MESSENGER) {
            holder.iv_user_choice_checkbox.setVisibility(View.VISIBLE);

            // Both branches set an image, so a recycled row never keeps the previous user's
            // checkbox state.
            if (mUserArr.get(position).getChoice() == true) {
                holder.iv_user_choice_checkbox.setImageResource(R.drawable.ic_user_choice_pre);
            } else {
                holder.iv_user_choice_checkbox.setImageResource(R.drawable.ic_user_choice_nor);
            }
        }

        return convertView;
    }

    public class ViewHolder {
        ImageView iv_user_photo;
        TextView tv_listview_item_user_name;
        TextView tv_listview_item_grade;
        ImageView iv_user_choice_checkbox;
    }
}
