/*
 * Builds a fresh 48-slot list for each room every time getView runs. All slots start free,
 * reservations are painted over them, and the room's lock is painted over those. Three per-cell
 * arrays captured by the click listener decide what a tap does: the slots, the reservation
 * covering each slot, and the locked flags, with the lock checked first. Lock data is read from
 * ReservationRoomStateFragment.mArrData. The user id from preferences picks the color for the
 * user's own reservations. Delete and unlock events from the detail dialogs are passed up through
 * the two listener interfaces.
 */
package com.misatro.cncplatform.reservation.timeline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.misatro.cncplatform.R;
import com.misatro.cncplatform.property.Globals;
import com.misatro.cncplatform.reservation.LockDetailDialog;
import com.misatro.cncplatform.reservation.ReservationRoomData;
import com.misatro.cncplatform.reservation.ReservationRoomStateFragment;
import com.misatro.cncplatform.reservation.ReservationSubmitActivity;
import com.misatro.cncplatform.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * One grid cell per room, each holding a ListView of 48 half-hour slots of the day: the room's
 * reservations (the user's own in another color) and its lock period. Tapping a free slot asks
 * to reserve it, a reserved one shows the reservation, a locked one shows the lock.
 */
public class ReservationTimelineTimeAdapter extends ArrayAdapter<ReservationTimelineData> {

    public interface OnItemDeleteListener {
        void onDeleteItem(String reserveSeq);
    }

    public interface OnItemUnLockListener {
        void onUnLockItem(String roomSeq);
    }

    private static final String COLOR_FREE = "#ffffff";
    private static final String COLOR_RESERVED = "#93baf5";
    private static final String COLOR_MY_RESERVED = "#ffce55";
    private static final String COLOR_LOCK = "#cccccc";
    /** Title code the item adapter shows as "잠금" */
    private static final String TITLE_LOCK = "99";

    private Activity mActivity;
    private LayoutInflater mInflater;
    private ArrayList<ReservationTimelineData> mTimelineArr;
    private String mDate;
    private String mUserId;

    private OnItemDeleteListener onItemDeleteListener = null;
    private OnItemUnLockListener onItemUnLockListener = null;

    public ReservationTimelineTimeAdapter(Context context, int resource, ArrayList<ReservationTimelineData> arr, String date) {
        // No objects go to the ArrayAdapter, so its own list stays empty; getCount and getItem
        // below read mTimelineArr instead.
        super(context, resource);
        mActivity = (Activity) context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The caller's list is held by reference, so changes to it show after
        // notifyDataSetChanged.
        mTimelineArr = arr;
        mDate = date;
        // Read once; it decides which reservations get the own-reservation color.
        mUserId = PreferenceUtil.getInstance(context).getUserId();
    }

    public void setOnItemDeleteListener(OnItemDeleteListener onItemDeleteListener) {
        this.onItemDeleteListener = onItemDeleteListener;
    }

    public void setOnItemUnLockListener(OnItemUnLockListener onItemUnLockListener) {
        this.onItemUnLockListener = onItemUnLockListener;
    }

    @Override
    public int getCount() {
        return mTimelineArr.size();
    }

    @Override
    public ReservationTimelineData getItem(int position) {
        return mTimelineArr.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.timeline_schedule_item, parent, false);
            holder = new ViewHolder();
            holder.lv_timeline_schedule = (ListView) convertView.findViewById(R.id.lv_timeline_schedule);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ReservationTimelineData data = mTimelineArr.get(position);
        final ArrayList<ReservationTimelineScheduleData> slots = new ArrayList<ReservationTimelineScheduleData>();
        // Holds, for each slot, the reservation covering it or null; the click handler reads it to
        // pick what to show.
        final ReservationData[] reservations = new ReservationData[48];
        for (int i = 0; i < 48; i++) {
            slots.add(new ReservationTimelineScheduleData("", false, COLOR_FREE));
        }

        // A reservation covers its start slot up to, not including, its end slot: 0900-1030 is
        // slots 18 to 20. The first slot shows the purpose code, the second the holder's name.
        for (ReservationData reservation : data.getReservationData()) {
            int start = getSlot(reservation.getStartTime());
            int end = getSlot(reservation.getEndTime());
            // Own reservations are recognised only by an equal user id.
            String color = reservation.getUserId().equals(mUserId) ? COLOR_MY_RESERVED : COLOR_RESERVED;
            for (int i = start; i < end; i++) {
                // A one-slot reservation shows only its title. Where reservations overlap, the
                // later one in the list overwrites the shared slots.
                String title = i == start ? reservation.getTitle() : i == start + 1 ? reservation.getUserName() : "";
                slots.set(i, new ReservationTimelineScheduleData(title, true, color));
                reservations[i] = reservation;
            }
        }

        // The lock comes from the room list, which the activity clears after an unlock.
        final ReservationRoomData room = findRoom(data.getRoomSeq());
        final boolean[] locked = new boolean[48];
        final String lockStart;
        final String lockEnd;
        // A room with an empty close end day counts as unlocked.
        if (room != null && !TextUtils.isEmpty(room.getCloseEndDay())) {
            // Day and time strings are joined and compared as numbers, so every part must be all
            // digits and of a fixed width for the order to hold; Long.parseLong throws otherwise.
            lockStart = room.getCloseStartDay() + room.getCloseStartTime();
            lockEnd = room.getCloseEndDay() + room.getCloseEndTime();
            for (int i = 0; i < 48; i++) {
                // For example, slot 19 gives mDate followed by 0930 as one number. The lock start
                // is inclusive and the lock end exclusive.
                long time = Long.parseLong(mDate + getSlotTime(i));
                locked[i] = time >= Long.parseLong(lockStart) && time < Long.parseLong(lockEnd);
                if (locked[i]) {
                    // Only the first slot of each locked run shows TITLE_LOCK. The lock is painted
                    // after the reservations, so it hides any it overlaps.
                    slots.set(i, new ReservationTimelineScheduleData(i == 0 || !locked[i - 1] ? TITLE_LOCK : "", true, COLOR_LOCK));
                }
            }
        } else {
            // With no lock, empty strings rather than null are passed on to the submit screen.
            lockStart = "";
            lockEnd = "";
        }

        // A new inner adapter and listener are set on every getView call, even for a recycled
        // cell.
        holder.lv_timeline_schedule.setAdapter(new ReservationTimelineTimeItemAdapter(mActivity, 0, slots));
        holder.lv_timeline_schedule.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int slot, long id) {
                // The lock outranks a reservation in the same slot, in the same order as the
                // painting above.
                if (locked[slot]) {
                    showLock(room);
                } else if (reservations[slot] != null) {
                    showReservation(reservations[slot]);
                } else {
                    // For a free slot, the lock bounds are passed along so the submit screen
                    // receives them too.
                    askReservation(data, slot, lockStart, lockEnd);
                }
            }
        });
        return convertView;
    }

    private ReservationRoomData findRoom(String roomSeq) {
        // Linear search by roomSeq. If the room isn't in the shared list, null is returned and its
        // slots show no lock.
        for (ReservationRoomData room : ReservationRoomStateFragment.mArrData) {
            if (roomSeq.equals(room.getRoomSeq())) {
                return room;
            }
        }
        return null;
    }

    private void showLock(ReservationRoomData room) {
        // The unlock button is for this room's managers only.
        Globals.getInstance().isMasterMember = Arrays.asList(room.getMember().split(",")).contains(mUserId);
        LockDetailDialog dialog = new LockDetailDialog(mActivity, room);
        dialog.setOnItemUnLockListener(new LockDetailDialog.OnItemUnLockListener() {
            @Override
            public void onUnLockItem(String seq) {
                // Forwards the unlock to this adapter's listener, which must be set before a
                // locked slot is tapped.
                onItemUnLockListener.onUnLockItem(seq);
            }
        });
        dialog.show();
    }

    private void showReservation(ReservationData reservation) {
        // The dialog shows the holder from the user list and cannot show an unknown one.
        if (Globals.getInstance().getUserDataMap().get(reservation.getUserId()) == null) {
            return;
        }
        ReservationDetailDialog dialog = new ReservationDetailDialog(mActivity, reservation);
        dialog.setOnItemDeleteListener(new ReservationDetailDialog.OnItemDeleteListener() {
            @Override
            public void onDeleteItem(String reserve) {
                // Forwards the delete to this adapter's listener, which must be set before a
                // reserved slot is tapped.
                onItemDeleteListener.onDeleteItem(reserve);
            }
        });
        dialog.show();
    }

    private void askReservation(final ReservationTimelineData data, int slot, final String lockStart, final String lockEnd) {
        final String startTime = getSlotTime(slot);
        // mDate is cut into four, two and two characters, so it needs at least eight; a slot start
        // of 0930 shows as 09:30.
        String msg = data.getRoomName() + " " + mDate.substring(0, 4) + "." + mDate.substring(4, 6) + "." + mDate.substring(6, 8)
                + " " + startTime.substring(0, 2) + ":" + startTime.substring(2, 4) + "\n예약하시겠습니까?";
        ReservationSelectTimeDialog dialog = new ReservationSelectTimeDialog(mActivity, msg);
        dialog.setOnSelectTimeListener(new ReservationSelectTimeDialog.OnSelectTimeListener() {
            @Override
            public void onSelectTime(boolean state) {
                // false means the user declined, and nothing happens.
                if (state) {
                    Intent intent = new Intent(mActivity, ReservationSubmitActivity.class);
                    intent.putExtra("roomName", data.getRoomName());
                    intent.putExtra("roomSeq", data.getRoomSeq());
                    intent.putExtra("day", mDate);
                    intent.putExtra("startTime", startTime);
                    intent.putExtra("lockStartTime", lockStart);
                    intent.putExtra("lockEndTime", lockEnd);
                    mActivity.startActivity(intent);
                    mActivity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }
            }
        });
        dialog.show();
    }

    /**
     * Maps "HHmm..." to its half-hour slot, 0 to 48: "0930" gives 19 and "2400" gives 48.
     */
    private static int getSlot(String time) {
        // Minutes of 30 or more fall into the hour's second slot: "0945" gives 19 and "0915" gives
        // 18.
        return Integer.parseInt(time.substring(0, 2)) * 2 + (Integer.parseInt(time.substring(2, 4)) >= 30 ? 1 : 0);
    }

    /** Start of a slot as "HHmm": 19 gives "0930". */
    private static String getSlotTime(int slot) {
        // slot / 2 is the hour, and an odd slot adds 30 minutes.
        return String.format(Locale.US, "%02d%02d", slot / 2, slot % 2 * 30);
    }

    /**
     * Kept in the cell's tag, so a recycled cell reuses its inner ListView without another
     * findViewById.
     */
    public class ViewHolder {
        public ListView lv_timeline_schedule = null;
    }
}
