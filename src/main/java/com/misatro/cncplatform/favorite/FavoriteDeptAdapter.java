/*
 * Renders the favorite-department list rows from a list the caller supplies. The fragment keeps
 * changing that list and then refreshes the adapter with notifyDataSetChanged. Each row shows a
 * photo loaded with Glide from the host plus the item's photo path, the name, grade and team
 * texts, and a sort handle that is visible only while the item's mode flag is true. Views are
 * recycled through a ViewHolder stored as the row's tag, so every bind rewrites all five widgets.
 */
package com.misatro.cncplatform.favorite;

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

public class FavoriteDeptAdapter extends ArrayAdapter<FavoriteDeptData> {

    private ArrayList<FavoriteDeptData> mFavoriteArr = null;
    private Context mContext = null;

    private Globals mGlobals;

    /**
     * Keeps a reference to arr rather than a copy. The base ArrayAdapter receives no items, so the
     * count and item lookups come from arr through the overrides below.
     */
    public FavoriteDeptAdapter(Context context, int resource, ArrayList<FavoriteDeptData> arr) {
        super(context, resource);

        mContext = context;
        mFavoriteArr = arr;

        mGlobals = Globals.getInstance();
    }

    @Override
    public int getCount() {
        return mFavoriteArr.size();
    }

    @Override
    public FavoriteDeptData getItem(int position) {
        return mFavoriteArr.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when rows are reordered or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        // Only a freshly inflated view needs its widgets looked up; a recycled one already carries
        // its holder in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.favorite_dept_listview_item, null);

            holder = new ViewHolder();
            holder.iv_favorite_dept_user_photo = (ImageView) convertView.findViewById(R.id.iv_favorite_dept_user_photo);
            holder.tv_favorite_dept_user_name = (TextView) convertView.findViewById(R.id.tv_favorite_dept_user_name);
            holder.tv_favorite_dept_user_grade = (TextView) convertView.findViewById(R.id.tv_favorite_dept_user_grade);
            holder.tv_favorite_dept_user_dept = (TextView) convertView.findViewById(R.id.tv_favorite_dept_user_dept);
            holder.iv_favorite_dept_user_sort = (ImageView) convertView.findViewById(R.id.iv_favorite_dept_user_sort);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        Glide.with(mContext).load(Const.CNC_HOST + mFavoriteArr.get(position).getPhoto())
                .into(holder.iv_favorite_dept_user_photo);

        holder.tv_favorite_dept_user_name.setText(mFavoriteArr.get(position).getName());
        holder.tv_favorite_dept_user_grade.setText(mFavoriteArr.get(position).getGrade());
        holder.tv_favorite_dept_user_dept.setText(mFavoriteArr.get(position).getTeam());

        // A true mode means the list is being reordered, and this icon is the drag handle the
        // fragment registers with its controller.
        if(mFavoriteArr.get(position).getMode()){
            holder.iv_favorite_dept_user_sort.setVisibility(View.VISIBLE);
        }else{
            holder.iv_favorite_dept_user_sort.setVisibility(View.GONE);
        }

        return convertView;
    }

    private static class ViewHolder {
        public ImageView iv_favorite_dept_user_photo = null;
        public ImageView iv_favorite_dept_user_sort = null;
        public TextView tv_favorite_dept_user_name = null;
        public TextView tv_favorite_dept_user_grade = null;
        public TextView tv_favorite_dept_user_dept = null;

    }
}
