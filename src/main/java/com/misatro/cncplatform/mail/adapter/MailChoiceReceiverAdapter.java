/*
 * Binds a list of UserData entries to rows showing each user's photo and name, reusing the
 * schedule detail user row layout. The list passed in is kept as the adapter's own backing data,
 * and getView, getCount and getItem all read it by position, so callers change rows by changing
 * that list and then notifying the adapter.
 */
package com.misatro.cncplatform.mail.adapter;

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

public class MailChoiceReceiverAdapter extends ArrayAdapter<UserData> {

    private ArrayList<UserData> mUserArr;
    private LayoutInflater mInflater;
    private Context mContext;
    private Globals mGlobals;

    public class ViewHolder {
        public ImageView iv_schedule_detail_user_photo;
        public TextView tv_schedule_detail_user_name;
    }

    /**
     * The super constructor receives only the layout id and no items, so the base adapter's own
     * list stays empty; the overrides below read mUserArr instead.
     */
    public MailChoiceReceiverAdapter(Context context, ArrayList<UserData> userArr) {
        super(context, R.layout.schedule_detail_user_listview_item);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mGlobals = Globals.getInstance();
        mContext = context;
        mUserArr = userArr;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Inflates and caches the two child views only for a new row; recycled rows reuse the
        // holder stored in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.schedule_detail_user_listview_item, parent, false);
            holder.iv_schedule_detail_user_photo = (ImageView)convertView.findViewById(R.id.iv_schedule_detail_user_photo);
            holder.tv_schedule_detail_user_name = (TextView)convertView.findViewById(R.id.tv_schedule_detail_user_name);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Photos come from the server: a relative file url is joined to the global host url. The
        // name is set the same way in both branches.
        if(mUserArr.get(position).getFile_url() == null) {
            Glide.with(mContext).load("").into(holder.iv_schedule_detail_user_photo);
            holder.tv_schedule_detail_user_name.setText(mUserArr.get(position).getUserNm());
        }
        else {
            Glide.with(mContext).load(mGlobals.hostUrl + mUserArr.get(position).getFile_url()).into(holder.iv_schedule_detail_user_photo);
            holder.tv_schedule_detail_user_name.setText(mUserArr.get(position).getUserNm());
        }

        return convertView;
    }

    @Override
    public int getCount() {return mUserArr.size();}

    @Override
    public UserData getItem(int i) {return mUserArr.get(i);}

    @Override
    public long getItemId(int i) {return i;}
}
