/*
 * Turns the activity's list of chosen users into rows of the horizontal strip, each with a photo,
 * a name and a cancel icon. It reads the caller's list directly instead of ArrayAdapter's own
 * storage, so the caller edits that list and then calls notifyDataSetChanged. The cancel icon is
 * hidden for users who cannot be removed: the signed-in user, the fixed member, and in messenger
 * mode anyone whose id is in the passed id list.
 */
package com.misatro.cncplatform.dept.choice;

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
import com.misatro.cncplatform.utils.PreferenceUtil;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import com.misatro.cncplatform.property.Const;

/**
 * 부서조직도에서 선택된 유저를 보여줄 때 사용하는 어댑터 (키 화면 안에 들어오는 부분)
 * @LayoutInflater mInflater layout infalter
 * @Context mContext context
 * @PreferenceUtil mPreference sharedPreference
 * @Globals mGlobals 전역변수
 * @ArrayList<String> mIngChatterList 이미 들어있는 유저 리스트
 * @ArrayList<UserData> mUserArr 선택된 유저 리스트
 * @int mType 액티비티타입
 * @String mOther 기존에 존재하는 멤버 -> 이 멤버는 삭제 불가
 */
public class DeptChoiceAdapter extends ArrayAdapter<UserData> {
    private LayoutInflater mInflater;
    private Context mContext;
    private Globals mGlobals;
    private ArrayList<String> mIngChatterList;
    private ArrayList<UserData> mUserArr;
    private int mType;
    private String mOther;
    private PreferenceUtil mPreference;

    /**
     * Super gets only the row layout and no items, so getCount and getItem are overridden to read
     * userArr, which is kept by reference.
     */
    public DeptChoiceAdapter(Context context, ArrayList<UserData> userArr, ArrayList<String> ingChatterList, int type, String other) {
        super(context, R.layout.choice_user_listview_item);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mGlobals = Globals.getInstance();
        mContext = context;
        mUserArr = userArr;
        mIngChatterList = ingChatterList;
        mType = type;
        mOther = other;
        mPreference = PreferenceUtil.getInstance(context);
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.choice_user_listview_item, parent, false);
            holder = new ViewHolder();
            holder.iv_choice_user_photo = (ImageView) convertView.findViewById(R.id.iv_choice_user_photo);
            holder.tv_choice_user_name = (TextView) convertView.findViewById(R.id.tv_choice_user_name);
            holder.iv_choice_cancel = (ImageView) convertView.findViewById(R.id.iv_choice_cancel);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A recycled row may have hidden the icon for someone else.
        holder.iv_choice_cancel.setVisibility(View.VISIBLE);

        if (mPreference.getUserId().equals(getItem(position) != null) && mPreference.getUserId().equals(getItem(position).getUserId())) {
            holder.iv_choice_cancel.setVisibility(View.GONE);
        }

        // && binds tighter than ||, so this hides the icon for the signed-in user, or for mOther
        // when it is set.
        if (mPreference.getUserId().equals(getItem(position).getUserId())
                || mOther != null && mOther.equals(getItem(position).getUserId())) {
            holder.iv_choice_cancel.setVisibility(View.GONE);
        }

        // Only in messenger mode does ingChatterList mark ids as fixed; in other modes that list
        // does not affect the icon.
        if (mIngChatterList != null && mType == Const.CHOICE_TYPE_MESSENGER) {
            for (int i = 0; i < mIngChatterList.size(); i++) {
                if (mIngChatterList.get(i).equals(mUserArr.get(position).getUserId())) {
                    holder.iv_choice_cancel.setVisibility(View.GONE);
                }
            }
        }

        // Users without a file url get the fixed UnKnown label instead of their name; otherwise
        // the photo is loaded from Const.CNC_HOST joined with the url.
        if (mUserArr.get(position).getFile_url() == null) {
            Glide.with(mContext).load("").into(holder.iv_choice_user_photo);
            holder.tv_choice_user_name.setText("UnKnown");
        }
        else {
            Glide.with(mContext).load(Const.CNC_HOST + mUserArr.get(position).getFile_url()).into(holder.iv_choice_user_photo);
            holder.tv_choice_user_name.setText(mUserArr.get(position).getUserNm());
        }

        return convertView;
    }

    /**
     * Holds a row's three views and is stored as the row's tag, so recycled rows skip
     * findViewById.
     */
    public class ViewHolder {
        public ImageView iv_choice_user_photo;
        public TextView tv_choice_user_name;
        public ImageView iv_choice_cancel;
    }
}
