/*
 * Binds the reservation list owned by ReservationMyStateFragment to ListView rows and reports
 * delete-button taps back by position. getCount, getItem and getView all read the list passed to
 * the constructor rather than ArrayAdapter's own storage. The owner therefore changes that list
 * and then calls notifyDataSetChanged to refresh the rows. Each row's button carries its current
 * position as a tag, and onClick hands that position to the registered OnItemDeleteListener.
 */
package com.misatro.cncplatform.reservation;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.misatro.cncplatform.R;

import java.util.ArrayList;

public class ReservationMyStateAdapter extends ArrayAdapter<ReservationMyData>
    implements View.OnClickListener {

    private Context mContext = null;
    private ArrayList<ReservationMyData> mMyReservationArr = null;
    private OnItemDeleteListener onItemDeleteListener = null;
    
    /**
     * The resource argument only goes to the superclass; rows are always inflated from
     * reservation_my_list_item. The list is held by reference, so later changes by its owner show
     * up here.
     */
    public ReservationMyStateAdapter(Context context, int resource, ArrayList<ReservationMyData> arr) {
        super(context, resource);
        mContext = context;
        mMyReservationArr = arr;
    }

    public void setOnItemDeleteListener(OnItemDeleteListener listener) {
        onItemDeleteListener = listener;
    }
    
    @Override
    public int getCount() {
        return mMyReservationArr.size();
    }

    @Override
    public ReservationMyData getItem(int position) {
        return mMyReservationArr.get(position);
    }

    /**
     * Row ids are just positions, so they shift when an item is removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    private static class ViewHolder {
        public Button btn_my_room_delete = null;
        public TextView tv_my_reservation_item_date = null;
        public TextView tv_my_reservation_item_room = null;
        public TextView tv_my_reservation_item_purpose = null;
        public TextView tv_my_reservation_item_time = null;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated only when the ListView has none to recycle. Its child views are
        // looked up once and kept in a ViewHolder tag, so recycled rows skip findViewById.
        if(convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.reservation_my_list_item, null);
            holder = new ViewHolder();
            
            holder.tv_my_reservation_item_date = (TextView) convertView.findViewById(R.id.tv_my_reservation_item_date);
            holder.tv_my_reservation_item_room = (TextView) convertView.findViewById(R.id.tv_my_reservation_item_room);
            holder.tv_my_reservation_item_purpose = (TextView) convertView.findViewById(R.id.tv_my_reservation_item_purpose);
            holder.tv_my_reservation_item_time = (TextView) convertView.findViewById(R.id.tv_my_reservation_item_time);
            holder.btn_my_room_delete = (Button) convertView.findViewById(R.id.btn_my_room_delete);
            // The adapter itself is the single listener for every row's button; the row is
            // identified by the button tag set below.
            holder.btn_my_room_delete.setOnClickListener(this);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 재사용된 뷰도 현재 위치를 가리키도록 매번 갱신
        holder.btn_my_room_delete.setTag(position);
        holder.tv_my_reservation_item_date.setText(mMyReservationArr.get(position).getDate());
        holder.tv_my_reservation_item_room.setText(mMyReservationArr.get(position).getRoomName());
        holder.tv_my_reservation_item_purpose.setText(getRoomPurpose(mMyReservationArr.get(position).getRoomTitle()));
        holder.tv_my_reservation_item_time.setText(mMyReservationArr.get(position).getRoomTime());
        
        return convertView;
    }
    
    /**
     * Turns the purpose code from the server's TITLE field into a display label. "0" gives an
     * empty string, "1" through "6" give fixed Korean labels, and any other code gives null.
     */
    private String getRoomPurpose(String title) {
        if(title.equals("0")) {
            return "";
        } else if(title.equals("1")) {
            return "내부회의";
        } else if(title.equals("2")) {
            return "내부교육";
        } else if(title.equals("3")) {
            return "공동작업";
        } else if(title.equals("4")) {
            return "고객미팅";
        } else if(title.equals("5")) {
            return "면접";
        } else if(title.equals("6")) {
            return "워크샵";
        }
        
        return null;
    }

    /*
     * 삭제 버튼 클릭시 이벤트 처리
     */
    @Override
    public void onClick(View v) {
        // The tag is the position set in getView. The listener must be registered before any
        // button is tapped, because it is called without a null check.
        onItemDeleteListener.onDeleteItem((Integer) v.getTag());
        Log.e("DEV", "삭제버튼 = " + v.getTag() + " 째 아이템이 눌렸음");
    }
    
    //삭제 버튼 Interface
    public interface OnItemDeleteListener {      
        /**
         * Receives the adapter position of the row whose delete button was tapped.
         */
        void onDeleteItem(int position);
    }
}
