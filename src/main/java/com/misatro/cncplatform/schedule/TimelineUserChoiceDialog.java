/*
 * Shows a title-less dialog listing the given users and lets the user toggle up to five of them
 * before opening the timeline for a date. The constructor stores the date and user ids. initView
 * resolves each id through the shared user map from Globals, puts the logged-in account first,
 * clears every choice flag and hands the list to TimelineUserChoiceDialogAdapter. Item taps flip a
 * UserData choice flag and redraw the list. OK counts the flags and, for one to five, passes the
 * chosen ids and the date to TimelineActivity. The flags live on the UserData objects themselves,
 * which is why they are reset on open and after a successful OK.
 */
package com.misatro.cncplatform.schedule;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.misatro.cncplatform.R;
import com.misatro.cncplatform.dept.UserData;
import com.misatro.cncplatform.property.Globals;
import com.misatro.cncplatform.schedule.timeline.TimelineActivity;
import com.misatro.cncplatform.utils.PreferenceUtil;

import java.util.ArrayList;

public class TimelineUserChoiceDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Activity mActivity;
    private Globals mGlobals;
    private PreferenceUtil mPreference;

    private String mDate;
    /**
     * User ids from the caller. Each must have an entry in the Globals user map, because every
     * looked-up UserData is dereferenced when the choices are cleared.
     */
    private ArrayList<String> mUserList;
    private ArrayList<UserData> mUserDataArr;
    private ListView lv_timeline_user;
    private Button btn_dialog_timeline_ok, btn_dialog_timeline_cancel;
    private TimelineUserChoiceDialogAdapter mAdapter;

    public TimelineUserChoiceDialog(Activity activity, String date, ArrayList<String> userList) {
        super(activity);

        // The no-title feature has to be requested before setContentView, which follows. The
        // transparent background lets the layout draw its own frame.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);

        setContentView(R.layout.dialog_timeline_user_choice);

        this.mActivity = activity;
        this.mGlobals = Globals.getInstance();
        this.mPreference = PreferenceUtil.getInstance(mActivity);
        this.mDate = date;
        this.mUserList = userList;

        initView();
    }

    private void initView() {
        lv_timeline_user = (ListView)findViewById(R.id.lv_timeline_user);
        btn_dialog_timeline_ok = (Button)findViewById(R.id.btn_dialog_timeline_ok);
        btn_dialog_timeline_cancel = (Button)findViewById(R.id.btn_dialog_timeline_cancel);

        btn_dialog_timeline_ok.setOnClickListener(this);
        btn_dialog_timeline_cancel.setOnClickListener(this);

        mUserDataArr = new ArrayList<>();

        // 현재 로그인 계정을 첫번째 아이템으로 삽입
        for (int i = 0; i < mUserList.size(); i++) {
            // An id equal to the stored login id is inserted at index 0, so the logged-in account
            // heads the list while the rest keep the caller's order.
            if (mUserList.get(i).equals(mPreference.getUserId())) {
                mUserDataArr.add(0, mGlobals.getUserDataMap().get(mUserList.get(i)));
            } else {
                mUserDataArr.add(mGlobals.getUserDataMap().get(mUserList.get(i)));
            }
        }

        // Choice set false
        for (int i = 0; i < mUserDataArr.size(); i++) {
            // Choice flags sit on shared UserData objects, so any selection left from an earlier
            // dialog is cleared here.
            mUserDataArr.get(i).setChoice(false);
        }

        mAdapter = new TimelineUserChoiceDialogAdapter(mActivity, mUserDataArr);
        lv_timeline_user.setAdapter(mAdapter);
        lv_timeline_user.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_dialog_timeline_cancel:
                dismiss();
                break;

            case R.id.btn_dialog_timeline_ok:
                int choiceCount = 0;

                for (int i = 0; i < mUserDataArr.size(); i++) {
                    if (mUserDataArr.get(i).getChoice()) {
                        choiceCount++;
                    }
                }

                // One to five users may be chosen. Six or more shows the current count, none shows
                // a separate message, and in both cases the dialog stays open.
                if (choiceCount > 5) {
                    Toast.makeText(mActivity, "선택 가능 대상 초과 (현재 선택 = " + choiceCount + ")", Toast.LENGTH_SHORT).show();
                } else {
                    if (choiceCount > 0) {
                        // Add choice users
                        ArrayList<String> choiceList = new ArrayList<>();
                        choiceList.clear();
                        // Ids are collected in list order, and each flag is reset so the shared
                        // objects carry no selection once the activity opens.
                        for (int i = 0; i < mUserDataArr.size(); i++) {
                            if (mUserDataArr.get(i).getChoice()) {
                                choiceList.add(mUserDataArr.get(i).getUserId());
                                // Reset choice value
                                mUserDataArr.get(i).setChoice(false);
                            }
                        }

                        dismiss();

                        Intent intent = new Intent(mActivity, TimelineActivity.class);
                        intent.putExtra("date", mDate);
                        intent.putStringArrayListExtra("userList", choiceList);
                        // TimelineActivity receives the date under "date" and the chosen ids under
                        // "userList". The dialog is dismissed before the new screen slides in.
                        mActivity.startActivity(intent);
                        mActivity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    } else {
                        Toast.makeText(mActivity, "선택 된 대상이 없습니다.", Toast.LENGTH_SHORT).show();
                    }
                }

                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The position indexes mUserDataArr directly because the adapter draws from that same list.
        if (mUserDataArr.get(position).getChoice()) {
            mUserDataArr.get(position).setChoice(false);
        } else {
            mUserDataArr.get(position).setChoice(true);
        }

        // Redraws the rows; the adapter reads this same list, so each row's checkbox image follows
        // the toggled flag.
        mAdapter.notifyDataSetChanged();
    }
}
