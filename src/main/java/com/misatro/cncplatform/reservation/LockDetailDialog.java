/*
 * Shows a modal, untitled dialog with a transparent background built on the logout dialog layout,
 * in one of two forms. The room form formats a room's closed period, and when Globals marks the
 * user as a master member it also shows an unlock button. That button hands the room sequence to
 * an OnItemUnLockListener before the dialog closes. The message form shows plain text with only an
 * OK button.
 */
package com.misatro.cncplatform.reservation;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misatro.cncplatform.R;
import com.misatro.cncplatform.property.Globals;

/**
 * The two buttons from the reused layout serve as OK (btn_pofile_logout_ok) and unlock
 * (btn_pofile_logout_cancel).
 */
public class LockDetailDialog extends Dialog implements View.OnClickListener {

    private Activity mActivity;

    private Button btn_pofile_logout_cancel, btn_pofile_logout_ok;
    private TextView tv_dialog_msg;
    private ReservationRoomData mData;
    private Globals mGlobals;

    /**
     * Receives the room sequence of the room the dialog describes when the unlock button is
     * pressed.
     */
    public interface OnItemUnLockListener {
        void onUnLockItem(String seq);
    }

    private OnItemUnLockListener onItemUnLockListener = null;

    public void setOnItemUnLockListener(OnItemUnLockListener onItemUnLockListener) {
        this.onItemUnLockListener = onItemUnLockListener;
    }

    /**
     * Builds the room form. data must supply the close start and end days and times, the room name
     * and the room sequence.
     */
    public LockDetailDialog(Activity activity, ReservationRoomData data) {
        super(activity);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setCanceledOnTouchOutside(false);
        this.setContentView(R.layout.dialog_logout);
        this.mActivity = activity;
        mGlobals = Globals.getInstance();
        mData = data;
        tv_dialog_msg = (TextView) findViewById(R.id.tv_dialog_msg);
        btn_pofile_logout_ok = (Button) findViewById(R.id.btn_pofile_logout_ok);
        btn_pofile_logout_cancel = (Button) findViewById(R.id.btn_pofile_logout_cancel);
        // Only master members get the unlock button, relabelled from cancel.
        if(mGlobals.isMasterMember){
            btn_pofile_logout_cancel.setVisibility(View.VISIBLE);
            btn_pofile_logout_cancel.setText("잠금해제");
        }else{
            btn_pofile_logout_cancel.setVisibility(View.GONE);
            // With the second button hidden, the OK button's left margin is zeroed so it is not
            // offset. The cast requires the button's parent to be a LinearLayout, or a
            // ClassCastException is thrown.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btn_pofile_logout_ok.getLayoutParams();
            layoutParams.leftMargin = 0;
            btn_pofile_logout_ok.setLayoutParams(layoutParams);
        }
        // Splits the day at characters 0–4, 4–6 and 6–8 and joins them with dots, then appends the
        // time split at 0–2 and 2–4 with a colon; for example, time "0930" becomes "09:30". A day
        // shorter than 8 characters or a time shorter than 4 throws
        // StringIndexOutOfBoundsException.
        String startDay = mData.getCloseStartDay().substring(0, 4) + "." + mData.getCloseStartDay().substring(4, 6) + "." + mData.getCloseStartDay().substring(6, 8)  + " " + mData.getCloseStartTime().substring(0,2) + ":" + mData.getCloseStartTime().substring(2,4);
        String endDay = mData.getCloseEndDay().substring(0, 4) + "." + mData.getCloseEndDay().substring(4, 6) + "." + mData.getCloseEndDay().substring(6, 8) + " " + mData.getCloseEndTime().substring(0,2) + ":" + mData.getCloseEndTime().substring(2,4);
        tv_dialog_msg.setText("회의실을 아래 기간동안 사용하실 수 없으며, 해당시간 이후에 예약이 가능합니다.\n\n회의실명 : "+mData.getRoomName()+"\n시작일시 : "+startDay+"\n종료일시 : "+endDay+"\n문의 : 경영관리팀");
        btn_pofile_logout_ok.setOnClickListener(this);
        btn_pofile_logout_cancel.setOnClickListener(this);
    }

    /**
     * Builds the message form. mData and mGlobals stay null here, and the unlock button is hidden,
     * so only the OK path of onClick can be reached by tapping.
     */
    public LockDetailDialog(Activity activity,String message) {
        super(activity);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setCanceledOnTouchOutside(false);
        this.setContentView(R.layout.dialog_logout);
        this.mActivity = activity;
        tv_dialog_msg = (TextView) findViewById(R.id.tv_dialog_msg);
        btn_pofile_logout_ok = (Button) findViewById(R.id.btn_pofile_logout_ok);
        btn_pofile_logout_cancel = (Button) findViewById(R.id.btn_pofile_logout_cancel);
        btn_pofile_logout_cancel.setVisibility(View.GONE);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btn_pofile_logout_ok.getLayoutParams();
        layoutParams.leftMargin = 0;
        btn_pofile_logout_ok.setLayoutParams(layoutParams);
        tv_dialog_msg.setText(message);
        btn_pofile_logout_ok.setOnClickListener(this);
        btn_pofile_logout_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The unlock case has no break, so it falls through to dismiss() after notifying the
        // listener.
        switch (view.getId()) {
            case R.id.btn_pofile_logout_cancel:
                // Calls the listener without a null check, so setOnItemUnLockListener must be
                // called before a master member can tap unlock.
                onItemUnLockListener.onUnLockItem(mData.getRoomSeq());
            case R.id.btn_pofile_logout_ok:
                dismiss();
                break;
            default:
                break;
        }
    }
}
