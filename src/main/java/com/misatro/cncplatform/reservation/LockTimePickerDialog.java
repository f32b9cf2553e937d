/*
 * Shows a 12-hour time picker dialog whose minute spinner is cut down to the two choices 00 and
 * 30. A start bound is recorded only for the end-time type. On OK, onClick compares the chosen
 * time against that bound and either shows a toast or passes a label such as PM plus "01:30" and
 * the raw hour and minute to the OnTimeListener, then closes. Cancel just closes.
 * setOnTimeListener must be called before OK is pressed.
 */
package com.misatro.cncplatform.reservation;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TimePicker;
import android.widget.Toast;

import com.misatro.cncplatform.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class LockTimePickerDialog extends Dialog implements View.OnClickListener {

    /**
     * Only 1001 and 1002 change the title and the start bound. These constants are private, so
     * callers must pass the same literal numbers.
     */
    private final int TYPE_START_TIME = 1001; // 시작시간
    private final int TYPE_END_TIME = 1002; // 종료시간
    private final int TYPE_RESERVATION = 1003;

    private Button btn_timepicker_ok, btn_timepicker_cancel;
    private TimePicker tp_timeline;
    private NumberPicker minutePicker;
    private List<String> displayedValues;

    private Context mContext;
    private int mHour;
    /**
     * Step between minute choices; with 30 the loop in setTimePickerInterval produces "00" and
     * "30".
     */
    private int TIME_PICKER_INTERVAL = 30;

    /**
     * -1 means there is no lower bound; it is replaced only for the end-time type.
     */
    private int mStartHour = -1;     //시작시간
    private int mStartMinute = 0;   //시작분
    private int mReservationStartHour = -1;
    private int mReservationStartMinute = 0;

    public interface OnTimeListener {
        public abstract void onTime(String title, int selectTimeType, int hour, int minute, boolean closeDay);
    }

    private OnTimeListener onTimeListener = null;

    public void setOnTimeListener(OnTimeListener onTimeListener) {
        this.onTimeListener = onTimeListener;
    }

    /**
     * For TYPE_END_TIME, hour and minute become the start hour and start minute that the chosen
     * end time must exceed. Any other selectType leaves mStartHour at -1, which skips the check.
     */
    public LockTimePickerDialog(Context context, int selectType, int hour, int minute) {
        super(context);
        this.setCanceledOnTouchOutside(false);
        this.setContentView(R.layout.dialog_timepicker);
        mContext = context;
        // The picker opens one hour after this value.
        mHour = hour;

        // For the end-time type, the given hour and minute become the bound that the chosen time
        // must pass.
        if (selectType == TYPE_START_TIME) {
            setTitle(mContext.getResources().getString(R.string.start_time_setting));
        } else if (selectType == TYPE_END_TIME) {
            setTitle(mContext.getResources().getString(R.string.end_time_setting));
            mStartHour = mHour;
            mStartMinute = minute;
        }

        initView();
    }

    private void initView() {
        tp_timeline = (TimePicker) findViewById(R.id.tp_timeline);
        btn_timepicker_cancel = (Button) findViewById(R.id.btn_timepicker_cancel);
        btn_timepicker_ok = (Button) findViewById(R.id.btn_timepicker_ok);

        tp_timeline.setIs24HourView(false);
        // Shows one hour after the given hour, with the minute at its first choice.
        tp_timeline.setCurrentHour(mHour+1);
        tp_timeline.setCurrentMinute(0);
        // Stops the spinners' inner fields from taking focus, so values cannot be typed in and
        // must come from the two-choice spinner.
        tp_timeline.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        btn_timepicker_cancel.setOnClickListener(this);
        btn_timepicker_ok.setOnClickListener(this);

        setTimePickerInterval(tp_timeline);
    }

    // 분 선택을 TIME_PICKER_INTERVAL 단위(00, 30)로 제한
    private void setTimePickerInterval(TimePicker timePicker) {
        try {
            // Finds the TimePicker's internal minute NumberPicker through the platform's internal
            // id class, since TimePicker exposes no interval setting.
            Class<?> classForId = Class.forName("com.android.internal.R$id");
            Field field = classForId.getField("minute");

            minutePicker = (NumberPicker) timePicker.findViewById(field.getInt(null));
            // The spinner now holds only index 0 or 1, so getCurrentMinute() returns 0 or 1, and
            // displayedValues maps those to "00" and "30".
            minutePicker.setMinValue(0);
            minutePicker.setMaxValue(1);

            displayedValues = new ArrayList<String>();
            for (int i = 0; i < 60; i += TIME_PICKER_INTERVAL) {
                displayedValues.add(String.format("%02d", i));
            }

            minutePicker.setDisplayedValues(displayedValues.toArray(new String[0]));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a 12-hour label. For example, hour 13 with minute 1 becomes the PM string plus
     * "01:30", hour 0 becomes the AM string plus "12", and hour 12 stays 12 with PM.
     */
    private String getTimeLabel(int hour, int minute) {
        String dialogTitle = "";
        int mm = minute;

        if (hour > 12) {
            hour = hour - 12;
            dialogTitle = mContext.getResources().getString(R.string.pm_str);
        } else {
            if (hour == 0) {
                dialogTitle = mContext.getResources().getString(R.string.am_str);
                hour = 12;
            } else if (hour == 12) {
                dialogTitle = mContext.getResources().getString(R.string.pm_str);
            } else {
                dialogTitle = mContext.getResources().getString(R.string.am_str);
            }
        }
        // The minute is the spinner index 0 or 1, so any value above zero is labelled 30.
        if (minute > 0) {
            mm = 30;
        }

        dialogTitle += String.format("%02d", hour) + ":" + String.format("%02d", mm);

        return dialogTitle;
    }

    private void sendResult() {
        // Passes the label plus the raw hour and spinner minute (0 or 1) to the listener, then
        // closes the dialog.
        onTimeListener.onTime(getTimeLabel(tp_timeline.getCurrentHour(), tp_timeline.getCurrentMinute()), TYPE_START_TIME, tp_timeline.getCurrentHour(), tp_timeline.getCurrentMinute(), false);
        this.dismiss();
    }

    private void showFailTimeMsg() {
        Toast.makeText(mContext, mContext.getResources().getString(R.string.next_time_setting), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_timepicker_cancel:
                this.dismiss();
                break;
            case R.id.btn_timepicker_ok:
                // With a bound set, an earlier hour fails and a later hour passes. The same hour
                // passes only if the minute is greater than mStartMinute. For example, with the
                // bound 14 and 0, choosing 14 with index 1 passes, but index 0 shows the toast.
                if (mStartHour > -1) {
                    if (mStartHour > tp_timeline.getCurrentHour()) {

                        showFailTimeMsg();
                        break;

                    } else if (mStartHour == tp_timeline.getCurrentHour()) {
                        if (tp_timeline.getCurrentMinute() > mStartMinute) {
                            sendResult();
                        } else {
                            showFailTimeMsg();
                        }
                        break;
                    }
                    sendResult();
                } else {
                    sendResult();
                }
                break;
            default:
                break;
        }
    }
}
