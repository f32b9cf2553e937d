/*
 * Shows a popup with the details of one reservation's owner and an action that depends on who owns
 * it. The constructor copies values from the ReservationData, compares the owner id with the
 * logged-in id from PreferenceUtil, then builds the views. setData fetches the owner's profile
 * from the global user map and keeps its member sequence. When the reservation is the user's own,
 * the right button hands the reserve value to the delete listener; otherwise it opens the owner's
 * profile screen.
 */
package com.misatro.cncplatform.reservation.timeline;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.misatro.cncplatform.R;
import com.misatro.cncplatform.dept.UserData;
import com.misatro.cncplatform.dept.detail.UserDetailActivity;
import com.misatro.cncplatform.property.Globals;
import com.misatro.cncplatform.utils.PreferenceUtil;

/**
 *  If you select a user or your registered time, it's shown
 */
public class ReservationDetailDialog extends Dialog implements View.OnClickListener{

    private Activity mActivity;
    private TextView tv_dialog_msg;
    private Button btn_pofile_logout_cancel, btn_pofile_logout_ok;
    private String mMemberSeq;
    private String mUserId;
    private String mPurpose;
    private String mReserve;
    private String mPersonCount;
    private String mSubject;

    /**
     * Read by both initView and onClick, so the button label and its action always match.
     */
    private boolean mIsMine = false;

    private OnItemDeleteListener onItemDeleteListener = null;

    public interface OnItemDeleteListener {
        void onDeleteItem(String reserve);
    }

    public void setOnItemDeleteListener (OnItemDeleteListener onItemDeleteListener) {
        this.onItemDeleteListener = onItemDeleteListener;
    }

    public ReservationDetailDialog(Activity activity, ReservationData data){
        super(activity);
        // requestWindowFeature has to run before setContentView. The layout is shared with
        // ReservationSelectTimeDialog, and initView relabels its buttons.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_logout);

        mActivity = activity;
        mUserId = data.getUserId();
        mPurpose = data.getTitle();
        mReserve = data.getReserve();
        mPersonCount = data.getPersonCount();
        // Concatenating with an empty string yields a String even when the subject is null, which
        // then shows as the text null.
        mSubject = "" + data.getSubject();

        PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(mActivity);
        String loginId = preferenceUtil.getUserId();
        // Because the logged-in id is the receiver of equals, a null reservation user id just
        // counts as someone else's reservation.
        mIsMine = loginId.equals(mUserId);

        initView();
    }

    private void initView(){
        tv_dialog_msg = (TextView)findViewById(R.id.tv_dialog_msg);
        btn_pofile_logout_cancel = (Button)findViewById(R.id.btn_pofile_logout_cancel);
        btn_pofile_logout_ok = (Button)findViewById(R.id.btn_pofile_logout_ok);

        btn_pofile_logout_cancel.setText("닫기");
        if (mIsMine) {
            btn_pofile_logout_ok.setText("예약취소");
        } else {
            btn_pofile_logout_ok.setText("연락처");
        }

        btn_pofile_logout_cancel.setOnClickListener(this);
        btn_pofile_logout_ok.setOnClickListener(this);
        
        setData();
    }


    private void setData(){
        String userInfoString;
        UserData data = Globals.getInstance().getUserDataMap().get(mUserId);
        // Stored here because the contact branch of onClick passes it to UserDetailActivity as
        // member_seq.
        mMemberSeq = data.getMember_seq();
        userInfoString = "이름 : " + data.getUserNm() + "\n"
                + "직급 : " + data.getJob_grade() + "\n"
                + "부서 : " + data.getName() + "\n"
                + "사용목적 : " + getPurpose() + "\n"
                + "사용인원 : " + mPersonCount + " 명\n"
                + "회의주제 : " + mSubject;
        tv_dialog_msg.setText(userInfoString);
    }

    /**
     * Turns the purpose code held in the title into a label. 0 gives an empty string, 1 to 6 each
     * give a fixed label, and anything else gives null, which the concatenation in setData shows
     * as null.
     */
    private String getPurpose() {
        String purpose;
        if (mPurpose.equals("0")) {
            purpose = "";
        } else if (mPurpose.equals("1")) {
            purpose = "내부회의";
        } else if (mPurpose.equals("2")) {
            purpose = "내부교육";
        } else if (mPurpose.equals("3")) {
            purpose = "공동작업";
        } else if (mPurpose.equals("4")) {
            purpose = "고객미팅";
        } else if (mPurpose.equals("5")) {
            purpose = "면접";
        } else if (mPurpose.equals("6")) {
            purpose = "워크샵";
        } else {
            purpose = null;
        }
        return purpose;
    }

    @Override
    public void onClick(View v){
        switch(v.getId()){
            case R.id.btn_pofile_logout_cancel:
                dismiss();
                break;
            case R.id.btn_pofile_logout_ok:
                if (mIsMine) {
                    // The listener is called before dismiss, and it must have been set through
                    // setOnItemDeleteListener because this line dereferences it.
                    onItemDeleteListener.onDeleteItem(mReserve);
                    dismiss();
                } else {
                    Intent intent = new Intent(mActivity, UserDetailActivity.class);
                    intent.putExtra("member_seq", mMemberSeq);
                    intent.putExtra("search_flag", "all");
                    mActivity.startActivity(intent);
                    mActivity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    dismiss();
                }

                break;
        }
    }
}
