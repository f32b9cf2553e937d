/*
 * Lets the user pick a start time, an end time or a reservation end time on a 12-hour picker whose
 * minutes are cut to 30-minute slots. One of the two constructors records the mode and the lower
 * bound, then initView presets the picker and installs the slots through a reflective lookup of
 * the internal minute spinner. On OK, onClick checks the chosen time against the recorded start
 * and either shows a toast or calls sendResult. sendResult formats a label with getTimeLabel,
 * passes it and the raw picker values to the OnTimeListener, and dismisses. Cancel reports
 * isCancel true instead.
 */
package com.misatro.cncplatform.schedule;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TimePicker;
import android.widget.Toast;

import com.misatro.cncplatform.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class TimelinePickerDialog extends Dialog implements View.OnClickListener {
    /**
     * Request kinds for the first constructor. Only the start and end kinds change its behavior;
     * any other value leaves the title unset and no lower bound.
     */
    private final int TYPE_START_TIME = 1001;
    private final int TYPE_END_TIME = 1002;
    private final int TYPE_RESERVATION = 1003;

    /**
     * Minutes per slot in the minute spinner. It must divide 60 evenly, or the label count built
     * in setTimePickerInterval won't match the spinner's range.
     */
    private int TIME_PICKER_INTERVAL = 30;
    private TimePicker tp_timeline;
    private NumberPicker minutePicker;
    private List<String> displayedValues;

    private Activity mActivity;
    private Button btn_timepicker_cancel, btn_timepicker_ok;

    private OnTimeListener onTimeListener = null;
    /**
     * An mStartHour of -1 means there is no lower bound, so OK accepts any time. The end-time and
     * reservation constructors set it from their hour argument.
     */
    private int mHour, mStartHour = -1, mStartMinute = 0;
    private int mReservationStartHour = -1, mReservationStartMinute = 0;
    private boolean isReservation = false;

    // 시작/종료 시간 선택
    public TimelinePickerDialog(Activity activity, int type, int hour,
                                int minute) {
        super(activity);

        // Outside taps don't dismiss the dialog, which leaves the two buttons as the way to report
        // a result.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_timepicker);

        this.mActivity = activity;

        mHour = hour;
        if (type == TYPE_START_TIME) {
            setTitle("시작 시간 설정");
        } else if (type == TYPE_END_TIME) {
            setTitle("종료 시간 설정");
            mStartHour = mHour;
            mStartMinute = minute;
        }

        initView();
    }

    // 예약 종료 시간 선택
    public TimelinePickerDialog(Activity activity, int reservationStartHour, int reservationStartMinute, int hour,
                                int minute) {
        super(activity);

        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_timepicker);

        this.mActivity = activity;

        mHour = hour;
        setTitle("예약 종료 시간 설정");

        // Here the passed hour and minute fill mStartHour and mStartMinute only to mark a bound as
        // present. The actual comparison in onClick uses the reservation start values.
        mStartHour = mHour;
        mStartMinute = minute;

        mReservationStartHour = reservationStartHour;
        mReservationStartMinute = reservationStartMinute;
        isReservation = true;

        initView();
    }

    public void setOnTimeListener(OnTimeListener onTimeListener) {
        this.onTimeListener = onTimeListener;
    }

    private void initView() {
        tp_timeline = (TimePicker) findViewById(R.id.tp_timeline);
        btn_timepicker_cancel = (Button) findViewById(R.id.btn_timepicker_cancel);
        btn_timepicker_ok = (Button) findViewById(R.id.btn_timepicker_ok);

        // set default hour and minute
        tp_timeline.setIs24HourView(false);
        if (isReservation) {
            tp_timeline.setCurrentHour(mHour);
            tp_timeline.setCurrentMinute(mStartMinute);
        } else {
            // Start and end pickers open one hour after the given hour at minute 0, so hour 9
            // shows 10:00. A reservation picker opens at the given hour and minute.
            tp_timeline.setCurrentHour(mHour + 1);
            tp_timeline.setCurrentMinute(0);
        }

        // Blocking descendant focus keeps the spinners' inner fields from taking focus, so values
        // change by scrolling rather than typing.
        tp_timeline.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);

        btn_timepicker_cancel.setOnClickListener(this);
        btn_timepicker_ok.setOnClickListener(this);

        // This runs after the current values are set and replaces the minute spinner's range. From
        // here on, the minute reading is a slot index.
        setTimePickerInterval(tp_timeline);
    }

    private void setTimePickerInterval(TimePicker timePicker) {
        try {
            // The minute spinner has no public id, so the platform's internal id named "minute" is
            // read by reflection. If that lookup fails, the exception is printed and the spinner
            // keeps its default minutes.
            Class<?> classForID = Class.forName("com.android.internal.R$id");
            Field field = classForID.getField("minute");

            minutePicker = (NumberPicker) timePicker.findViewById(field.getInt(null));

            minutePicker.setMinValue(0);
            // With a 30-minute interval this gives values 0 and 1, which the loop below labels
            // "00" and "30". setDisplayedValues needs exactly one label per value in the range.
            minutePicker.setMaxValue((60 / TIME_PICKER_INTERVAL) - 1);
            displayedValues = new ArrayList<String>();
            for (int i = 0; i < 60; i += TIME_PICKER_INTERVAL) {
                displayedValues.add(String.format("%02d", i));
            }

            minutePicker.setDisplayedValues(displayedValues.toArray(new String[0]));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnTimeListener {
        /**
         * Receives isCancel true with empty values on Cancel. Otherwise it receives the formatted
         * label and the picker's hour and minute slot.
         */
        void onTime(String time, int type, int startHour, int startMinute, boolean isCancel);
    }

    /**
     * Builds a 12-hour label with a morning or afternoon prefix: hour 0 becomes 12 morning, 12
     * stays afternoon, and 15 becomes 03 afternoon. Any minute above 0 prints as 30, matching slot
     * 1, so (15, 1) gives the afternoon prefix and "03:30".
     */
    private String getTimeLabel(int hour, int minute) {
        String amPm = "오전 ";
        if (hour > 12) {
            hour = hour - 12;
            amPm = "오후 ";
        } else if (hour == 0) {
            hour = 12;
        } else if (hour == 12) {
            amPm = "오후 ";
        }

        if (minute > 0) {
            minute = 30;
        }

        return amPm + String.format("%02d", hour) + ":" + String.format("%02d", minute);
    }

    /**
     * Reads the picker for both the label and the raw values, then dismisses. onTimeListener must
     * be set before OK is pressed, since it is called without a null check.
     */
    private void sendResult() {
        String timeSetting = getTimeLabel(tp_timeline.getCurrentHour(),
                tp_timeline.getCurrentMinute());

        onTimeListener.onTime(timeSetting, TYPE_START_TIME, tp_timeline.getCurrentHour(),
                tp_timeline.getCurrentMinute(), false);
        dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_timepicker_cancel:
                // Cancel reports isCancel true with placeholder zeros. This call also needs a
                // listener to be set.
                onTimeListener.onTime("", 0, 0,
                        0, true);
                dismiss();
                break;
            case R.id.btn_timepicker_ok:

                if (isReservation) {    // 예약 종료 시간
                    if (mStartHour > -1) {
                        // A reservation end must come after the reservation start, so an earlier
                        // hour is rejected outright.
                        if (mReservationStartHour > tp_timeline.getCurrentHour()) {
                            Toast.makeText(mActivity, "시작 이후 시간을 설정해 주세요.", Toast.LENGTH_SHORT).show();

                        } else if (mReservationStartHour == tp_timeline.getCurrentHour()) {
                            // On the same hour, the start minute is turned into a slot (30 becomes
                            // 1, anything else 0) and compared with the slot-valued minute. For
                            // example, a 10:00 start accepts 10:30 (slot 1 > 0) and rejects 10:00.
                            int startSlot = 0;

                            if (mReservationStartMinute == 30) {
                                startSlot = 1;
                            }

                            if (tp_timeline.getCurrentMinute() > startSlot) {
                                sendResult();
                            } else {
                                Toast.makeText(mActivity, "시작 이후 시간을 설정해 주세요.", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            sendResult();
                        }
                    } else {
                        sendResult();
                    }

                } else {
                    // Only the end-time request has a bound here. A start-time request keeps -1
                    // and is sent as chosen.
                    if (mStartHour > -1) {
                        if (mStartHour > tp_timeline.getCurrentHour()) {
                            Toast.makeText(mActivity, "시작 이후 시간을 설정해 주세요.", Toast.LENGTH_SHORT).show();
                        } else if (mStartHour == tp_timeline.getCurrentHour()) {
                            // On the same hour, an end time passes only when the minute reading
                            // exceeds the stored start minute.
                            if (tp_timeline.getCurrentMinute() > mStartMinute) {
                                sendResult();
                            } else {
                                Toast.makeText(mActivity, "시작 이후 시간을 설정해 주세요.", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            sendResult();
                        }

                    } else {
                        sendResult();
                    }
                }

                break;
        }
    }
}
