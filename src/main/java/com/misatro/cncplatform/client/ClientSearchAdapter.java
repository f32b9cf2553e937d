/*
 * Binds the fragment's member search results to a ListView, reading straight from the list it was
 * given; the caller refills that list and calls notifyDataSetChanged. Each row shows a company
 * logo that Glide loads from Const.CNC_HOST plus the entry's file URL, along with the member's
 * name, position and company name.
 */
package com.misatro.cncplatform.client;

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

public class ClientSearchAdapter extends ArrayAdapter<ClientData> {

    private LayoutInflater mInflater;
    private Context mContext;
    private Globals mGlobals;
    private ArrayList<ClientData> mClientArr;

    public ClientSearchAdapter(Context c, ArrayList<ClientData> arr){
        // Only the row layout is passed to ArrayAdapter, so the superclass holds no items;
        // getCount and getItem are overridden to read mClientArr instead.
        super(c, R.layout.client_search_listview_item);
        mInflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mClientArr = arr;
        mGlobals = Globals.getInstance();
        mContext = c;
    }

    @Override
    public int getCount() {
        return mClientArr.size();
    }

    @Override
    public ClientData getItem(int position) {
        return mClientArr.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not stay tied to an entry once the list is refilled.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        if (view == null) {
            // If convertView is null, then a layout is initialized for this row.
            view = mInflater.inflate(R.layout.client_search_listview_item, parent, false);
            holder = new ViewHolder();
            holder.iv_client_company_logo = (ImageView) view.findViewById(R.id.iv_client_company_logo);
            holder.tv_search_client_name = (TextView) view.findViewById(R.id.tv_search_client_name);
            holder.tv_search_client_grade = (TextView) view.findViewById(R.id.tv_search_client_grade);
            holder.tv_search_client_company = (TextView) view.findViewById(R.id.tv_search_client_company);
            view.setTag(holder);
        } else {
            // if convertView exists, the viewHolder is taken from its tag
            holder = (ViewHolder) view.getTag();
        }

        // Glide is started on every bind, including recycled rows, so the reused ImageView is
        // pointed at the current row's logo.
        Glide.with(mContext).load(Const.CNC_HOST + mClientArr.get(position).getFileUrl()).into(holder.iv_client_company_logo);
        holder.tv_search_client_name.setText(mClientArr.get(position).getClientMemberName());
        holder.tv_search_client_grade.setText(mClientArr.get(position).getPosition());
        holder.tv_search_client_company.setText(mClientArr.get(position).getCompanyName());

        return view;
    }

    /**
     * Keeps the four child views in the row's tag, so findViewById runs only when a row is first
     * inflated.
     */
    public class ViewHolder {
        ImageView iv_client_company_logo;
        TextView tv_search_client_name;
        TextView tv_search_client_grade;
        TextView tv_search_client_company;
    }

}
