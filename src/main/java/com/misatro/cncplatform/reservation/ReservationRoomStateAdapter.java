/*
 * Renders reservation room rows in a list and passes taps on each row's checkbox and lock button
 * to listeners as row positions. Rows are read from the caller's list, not from ArrayAdapter's own
 * storage. getView builds each row from that list: name and floor, whether the current user is in
 * the room's member list, whether the current time falls inside the room's close window,
 * availability, and checked state. Each tappable view carries its row position as a tag, and
 * onClick reads that tag to call the matching listener. Both listeners are expected to be set
 * before any row is tapped.
 */
package com.misatro.cncplatform.reservation;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misatro.cncplatform.R;
import com.misatro.cncplatform.property.Globals;
import com.misatro.cncplatform.utils.PreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ReservationRoomStateAdapter extends ArrayAdapter<ReservationRoomData> implements View.OnClickListener {

	/**
	 * The caller shares this list with the adapter, which reads it directly, so the caller's
	 * changes appear when rows are next drawn.
	 */
	private ArrayList<ReservationRoomData> mRoomArr = null;
	private Context mContext = null;
	private PreferenceUtil mPref;
	private Globals mGlobals;

	/**
	 * These listeners receive row positions from onClick and are set through the setters below.
	 */
	private OnItemCheckedListener onItemCheckedListener = null;
	private OnItemLockedListener onItemLockedListener = null;
	
	public void setOnItemCheckedListener(OnItemCheckedListener onItemCheckedListener) {
	    this.onItemCheckedListener = onItemCheckedListener;
    }
	
	public void setOnItemLockedListener(OnItemLockedListener onItemLockedListener) {
	    this.onItemLockedListener = onItemLockedListener;
    }
	
	/**
	 * super gets no item list, so ArrayAdapter's internal storage stays empty. getCount and
	 * getItem read roomArr instead, so items added through inherited ArrayAdapter methods would
	 * not be shown.
	 */
	public ReservationRoomStateAdapter(Context c, int resource, ArrayList<ReservationRoomData> roomArr) {
		super(c, resource);
		this.mContext = c;
		this.mRoomArr = roomArr;
        mPref = PreferenceUtil.getInstance(mContext);
        mGlobals = Globals.getInstance();
	}

	@Override
	public int getCount() {
		return mRoomArr.size();
	}

	@Override
	public ReservationRoomData getItem(int position) {
		return mRoomArr.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public static interface OnItemCheckedListener {
        public void onCheckItem(int value);
    }
	
	public static interface OnItemLockedListener {
        public void onLockItem(int value);
    }

	/**
	 * Caches a row's child views on the row's tag so that recycled rows skip findViewById.
	 */
	private static class ViewHolder {
	    public RelativeLayout rl_room = null;
	    public TextView tv_reservation_item_room = null;
	    public TextView tv_reservation_item_loc = null;
	    public TextView tv_reservation_state = null;
	    public ImageView iv_room_checkbox = null;
	    public Button btn_reservation_item_lock = null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder h;
		if (convertView == null) {
			// Inflated without a parent, so the layout_* attributes on the row's root element are
			// not applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.reservation_room_list_item, null);
			h = new ViewHolder();
			h.rl_room = (RelativeLayout)convertView.findViewById(R.id.rl_room);
			h.tv_reservation_item_room = (TextView) convertView.findViewById(R.id.tv_reservation_item_room);
			h.tv_reservation_item_loc = (TextView) convertView.findViewById(R.id.tv_reservation_item_loc);
			h.tv_reservation_state = (TextView) convertView.findViewById(R.id.tv_reservation_state);
			h.iv_room_checkbox = (ImageView) convertView.findViewById(R.id.iv_room_checkbox);
			h.btn_reservation_item_lock = (Button) convertView.findViewById(R.id.btn_reservation_item_lock);
			h.iv_room_checkbox.setOnClickListener(this);
			// A focusable button inside a list row would take focus and block clicks on the row
			// itself, so the button is made non-focusable.
			h.btn_reservation_item_lock.setFocusable(false);
			h.btn_reservation_item_lock.setOnClickListener(this);
			convertView.setTag(h);
		} else
			h = (ViewHolder) convertView.getTag();
		// 재사용된 뷰도 현재 위치를 가리키도록 매번 태그를 갱신한다.
		h.iv_room_checkbox.setTag(position);
		h.btn_reservation_item_lock.setTag(position);
		h.tv_reservation_item_room.setText(mRoomArr.get(position).getRoomName());
		// The floor is shown as the raw location value with the Korean floor suffix appended.
		h.tv_reservation_item_loc.setText(mRoomArr.get(position).getRoomLoc() + "층");
		
		
		// member is a comma-separated id list, and an exact match with the stored user id marks
		// the user as a member. The shared Globals flag is reset and recomputed for every row
		// drawn, so after getView returns it reflects the last row rendered.
		final String[] personList = mRoomArr.get(position).getMember().split(",");
		String userId = mPref.getUserId();
		mGlobals.isMasterMember = false;
		for(int i = 0; i < personList.length; i++) {
            if(personList[i].equals(userId)) {
                mGlobals.isMasterMember = true;
            }
        }
		
		// Members see the lock button labelled lock. The label is switched to unlock below when
		// the room is inside its close window.
		if(mGlobals.isMasterMember) {
            h.btn_reservation_item_lock.setVisibility(View.VISIBLE);
            h.btn_reservation_item_lock.setText("잠금");
        }else{
            h.btn_reservation_item_lock.setVisibility(View.GONE);
        }
		
		// Recycled rows may still carry another row's dimmed background or hidden checkbox, so
		// both are reset before the lock check.
		h.iv_room_checkbox.setVisibility(View.VISIBLE);
		h.rl_room.setBackgroundResource(R.drawable.selector_btn_schedule_list);
		//현재시간이 잠금 구간 안이면 예약 불가능으로 뜨게끔 한다.
		SimpleDateFormat timeFormat = new SimpleDateFormat("HHmm");
		Date date_now = new Date(System.currentTimeMillis());
		
		String curTime = timeFormat.format(date_now);
		// The close window applies only when a close end day is present.
		if(!TextUtils.isEmpty(mRoomArr.get(position).getCloseEndDay())){
			String lockStartTime = mRoomArr.get(position).getCloseStartDay() + mRoomArr.get(position).getCloseStartTime();
			
			String lockEndTime = mRoomArr.get(position).getCloseEndDay() + mRoomArr.get(position).getCloseEndTime();
			
		
			// Both bounds are inclusive. The current key is Globals.lockDay followed by the HHmm
			// clock time, such as day digits then 0930. It is compared numerically with start and
			// end keys built as day plus time, so all three must share one digit layout for the
			// ordering to hold.
			if(Long.parseLong(mGlobals.lockDay + curTime) <= Long.parseLong(lockEndTime) && Long.parseLong(mGlobals.lockDay + curTime) >= Long.parseLong(lockStartTime)){
				// Inside the window the row is dimmed and marked unavailable, the button offers
				// unlock, and the checkbox is hidden so the room cannot be selected.
				h.rl_room.setBackgroundResource(R.drawable.bg_schedule_list_dim);
				h.tv_reservation_state.setBackgroundResource(R.drawable.bg_reservation_room_state_lock);
				h.tv_reservation_state.setText("불가능");
				h.btn_reservation_item_lock.setText("잠금해제");
				h.iv_room_checkbox.setVisibility(View.INVISIBLE);
			}else{
				// Outside the window, roomState chooses between available and in use.
				if(mRoomArr.get(position).getRoomState()){
					h.tv_reservation_state.setBackgroundResource(R.drawable.bg_reservation_room_state_true);
					h.tv_reservation_state.setText("가능");
				}else{
					h.tv_reservation_state.setBackgroundResource(R.drawable.bg_reservation_room_state_false);
					h.tv_reservation_state.setText("사용중");
				}
			}
		}else{
			if(mRoomArr.get(position).getRoomState()){
				h.tv_reservation_state.setBackgroundResource(R.drawable.bg_reservation_room_state_true);
				h.tv_reservation_state.setText("가능");
			}else{
				h.tv_reservation_state.setBackgroundResource(R.drawable.bg_reservation_room_state_false);
				h.tv_reservation_state.setText("사용중");
			}
		}
		
		
		// roomCheck chooses the pressed or normal checkbox drawable.
		if (mRoomArr.get(position).getRoomCheck()) {
			h.iv_room_checkbox.setBackgroundResource(R.drawable.cb_reservation_checkbox_pre);
		}
		else{
			h.iv_room_checkbox.setBackgroundResource(R.drawable.cb_reservation_checkbox_nor);
		}
		
		// Room seq 8 never shows a checkbox, whatever its lock or check state.
		if(mRoomArr.get(position).getRoomSeq().equals("8")){
			h.iv_room_checkbox.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}

	@Override
	public void onClick(View v) {
	      // Only the checkbox and the lock button register this listener, so the default branch
	      // handles checkbox taps. The position tag set in getView is what gets passed on.
	      switch (v.getId()) {
          case R.id.btn_reservation_item_lock:
              Log.e("SONG", "잠금 = " + v.getTag() + " 째 아이템이 눌렸음");
              onItemLockedListener.onLockItem((Integer)v.getTag());
              break;
      
          default:
              Log.e("SONG", "체크박스 = " + v.getTag() + " 째 아이템이 눌렸음");
              onItemCheckedListener.onCheckItem((Integer)v.getTag());
              break;
          }
		
	}
}
