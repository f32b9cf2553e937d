/*
 * Shows a one-day timeline of several users' schedules side by side, with buttons to step a day
 * back or forward. onCreate reads a yyyyMMdd date and a list of user ids from the intent. initData
 * resolves the ids to UserData through Globals. getScheduleData posts the date and ids to the
 * server and hands the reply to scheduleJsonParser. The parser builds one TimelineData per user in
 * id-list order, then installs fresh adapters on two grids: one for names, one for each user's 48
 * half-hour slots, each with one column per user. A ListView beside them, fed by TimeAdapter,
 * labels the rows with hours.
 */
package com.misatro.cncplatform.schedule.timeline;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.misatro.cncplatform.R;
import com.misatro.cncplatform.dept.UserData;
import com.misatro.cncplatform.http.HttpMultipartSender;
import com.misatro.cncplatform.property.Globals;
import com.misatro.cncplatform.schedule.ScheduleData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import com.misatro.cncplatform.property.Const;

public class TimelineActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private ScrollView sv_timeline;
    private ListView lv_timeline_time;
    private GridView gv_timeline_user_list;
    private GridView gv_timeline_user_data;
    private ImageButton ib_timeline_last_day;
    private ImageButton ib_timeline_next_day;
    private Button btn_timeline_complet;

    private TextView tv_timeline_title_date;

    /**
     * Built once in onCreate and reused for every day fetched.
     */
    private String mUrl;
    /**
     * Shown day as yyyyMMdd. After onCreate it is rebuilt from mCalendar on each day step, so the
     * two stay equal.
     */
    private String mDate;
    /**
     * Comma-joined ids sent as request_member. It is computed once, so stepping days keeps the
     * same users.
     */
    private String mUserIds;

    private Globals mGlobals;
    /**
     * Holds the shown day. Only its year, month and day are set, and the day buttons add to it.
     */
    private Calendar mCalendar;
    private ArrayList<String> mUserList;
    /**
     * UserData for each id, in mUserList order. This order fixes the column order of both grids.
     */
    private ArrayList<UserData> mUserDataArr;
    /**
     * Rebuilt by every parse, with one entry per user whose schedules were read.
     */
    private ArrayList<TimelineData> mTimelineArr;
    private ArrayList<TimelineScheduleData> mTimelineScheduleArr;

    private TimeAdapter mTimeAdapter;
    private TimelineUserAdapter mTimelineUserAdapter;
    private TimelineTimeAdapter mTimelineTimeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_timeline);
        Globals.mActivityList.add(this);

        mUrl = Const.CNC_HOST + "/sys/calendar/mobile/calendarMultiList.do";

        // Both extras must be present: initData slices the date as yyyyMMdd and walks userList
        // without a null check.
        mDate = getIntent().getStringExtra("date");
        mUserList = getIntent().getStringArrayListExtra("userList");

        initView();
    }

    //	화면 초기화
    private void initView() {
        ib_timeline_last_day = (ImageButton) findViewById(R.id.ib_timeline_last_day);
        ib_timeline_next_day = (ImageButton) findViewById(R.id.ib_timeline_next_day);
        tv_timeline_title_date = (TextView) findViewById(R.id.tv_timeline_title_date);
        sv_timeline = (ScrollView) findViewById(R.id.sv_timeline);
        lv_timeline_time = (ListView) findViewById(R.id.lv_timeline_time);
        gv_timeline_user_list = (GridView) findViewById(R.id.gv_timeline_user_list);
        gv_timeline_user_data = (GridView) findViewById(R.id.gv_timeline_user_data);
        btn_timeline_complet = (Button) findViewById(R.id.btn_timeline_complet);

        ib_timeline_last_day.setOnClickListener(this);
        ib_timeline_next_day.setOnClickListener(this);
        btn_timeline_complet.setOnClickListener(this);
        gv_timeline_user_list.setOnItemClickListener(this);
        gv_timeline_user_data.setOnItemClickListener(this);

        // TimeAdapter builds its 48 labels in its constructor, so the hour column is filled before
        // any schedule data arrives.
        mTimeAdapter = new TimeAdapter(this, 0);
        lv_timeline_time.setAdapter(mTimeAdapter);

        initData();
    }

    private void initData() {
        mCalendar = Calendar.getInstance();
        mGlobals = Globals.getInstance();
        mUserDataArr = new ArrayList<UserData>();
        mTimelineScheduleArr = new ArrayList<TimelineScheduleData>();

        for (int i = 0; i < mUserList.size(); i++) {
            // Looks each id up in the shared user map, so this list stays index-aligned with
            // mUserList.
            mUserDataArr.add(mGlobals.getUserDataMap().get(mUserList.get(i)));
        }
        // The date needs at least eight characters or substring throws; a yyyyMMdd value shows as
        // yyyy.MM.dd.
        tv_timeline_title_date.setText(mDate.substring(0, 4) + "." + mDate.substring(4, 6) + "." + mDate.substring(6, 8));

        mCalendar.set(Calendar.YEAR, Integer.parseInt(mDate.substring(0, 4)));
        // Calendar months count from zero, so text month 01 becomes 0.
        mCalendar.set(Calendar.MONTH, Integer.parseInt(mDate.substring(4, 6)) - 1);
        mCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(mDate.substring(6, 8)));

        for (int i = 0; i < 48; i++) {
            mTimelineScheduleArr.add(new TimelineScheduleData("", false, "#ffffff"));
        }

        // ArrayList.toString gives "[a, b]"; dropping the brackets and the spaces after commas
        // yields "a,b". An empty list yields an empty string.
        mUserIds = mUserList.toString().substring(1, mUserList.toString().length() - 1).replace(", ", ",");

        getScheduleData(mDate, mUserIds);
    }

    //	서버에서 스케줄정보 받아오는 함수
    private void getScheduleData(String date, String userIds) { //	스케줄정보 서버로부터 받아오는 함수
        HttpMultipartSender httpMultipartSender = null;
        HashMap<String, String> param = new HashMap<String, String>();

        // The server receives the ids under request_member and the day under START_DAY.
        param.put("request_member", userIds);
        param.put("START_DAY", date);


        Log.e("Timeline", "mUrl = " + mUrl);

        try {
            httpMultipartSender = new HttpMultipartSender(
                    this,
                    mUrl,
                    param,
                    null);
            // The string returned by get() goes straight to the parser. Any exception here skips
            // parsing, so the grids keep their previous adapters while the title may already show
            // the new day.
            String response = httpMultipartSender.execute(null, null, null).get();
            scheduleJsonParser(response);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The scroll target comes from the device clock's current hour, not the shown day:
            // hour times 2 half-hour rows times 30 dp, so 14 o'clock gives 14*2*30 = 840 dp.
            final int scrollDp = Integer.parseInt(new SimpleDateFormat("HH").format(new Date(System.currentTimeMillis()))) * 2 * 30;

            // This sits in finally, so the timeline scrolls even when the request or parse failed.
            // The scroll is posted with a 100 ms delay rather than run at once.
            sv_timeline.postDelayed(new Runnable() {
                public void run() {
                    int scrollPosition = getDpToPixel(TimelineActivity.this, scrollDp);
                    sv_timeline.smoothScrollTo(0, scrollPosition);
                }
            }, 100);
        }
    }


    /**
     * Converts dp to pixels with the screen's display metrics, and returns 0 if the conversion
     * throws.
     */
    public static int getDpToPixel(Context context, int dp) {
        float px = 0;

        try {
            px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        } catch (Exception e) {

        }

        // The cast drops the fraction, e.g. 10 dp at density 1.75 gives 17.5 and returns 17.
        return (int) px;
    }


    //	스케줄정보 json파서
    public void scheduleJsonParser(String result) {
        // Emptied before the reply is read, so a failed request shows no schedules of the day before.
        mTimelineArr = new ArrayList<TimelineData>();
        mTimelineArr.clear();
        try {
            JSONObject schedulesByUser = new JSONObject(result == null ? "" : result); // none, after a failed request, reads as no JSON

            // Walks users in mUserDataArr order, so each TimelineData lands in the same column as
            // that user's name.
            for (int i = 0; i < mUserDataArr.size(); i++) {
                ArrayList<ScheduleData> userSchedules = new ArrayList<ScheduleData>();
                userSchedules.clear();

                // Each user id must be a key holding a JSON array. A missing key throws
                // JSONException, which ends the loop and keeps only the users read so far.
                for (int j = 0; j < schedulesByUser.getJSONArray(mUserDataArr.get(i).getUserId()).length(); j++) {
                    // JSON nulls become empty strings. Values go in the ScheduleData constructor's
                    // positional order, so adding or moving a field must change both sides
                    // together.
                    ScheduleData scheduleData = new ScheduleData(
                            schedulesByUser.getJSONArray(mUserDataArr.get(i).getUserId()).getJSONObject(j).isNull("CALENDAR") ? "" :
                                    schedulesByUser.getJSONArray(mUserDataArr.get(i).getUserId()).getJSONObject(j).getString("CALENDAR"),
                            schedulesByUser.getJSONArray(mUserDataArr.get(i).getUserId()).getJSONObject(j).isNull("TITLE") ? "" :
                                    schedulesByUser.getJSONArray(mUserDataArr.get(i).getUserId()).getJSONObject(j).getString("TITLE"),
                            schedulesByUser.getJSONArray(mUserDataArr.get(i).getUserId()).getJSONObject(j).isNull("START_DAY") ? "" :
                                    schedulesByUser.getJSONArray(mUserDataArr.get(i).getUserId()).getJSONObject(j).getString("START_DAY"),
                            schedulesByUser.getJSONArray(mUserDataArr.get(i).getUserId()).getJSONObject(j).isNull("START_TIME") ? "" :
                                    schedulesByUser.getJSONArray(mUserDataArr.get(i).getUserId()).getJSONObject(j).getString("START_TIME"),
                            schedulesByUser.getJSONArray(mUserDataArr.get(i).getUserId()).getJSONObject(j).isNull("END_DAY") ? "" :
                                    schedulesByUser.getJSONArray(mUserDataArr.get(i).getUserId()).getJSONObject(j).getString("END_DAY"),
                            schedulesByUser.getJSONArray(mUserDataArr.get(i).getUserId()).getJSONObject(j).isNull("END_TIME") ? "" :
                                    schedulesByUser.getJSONArray(mUserDataArr.get(i).getUserId()).getJSONObject(j).getString("END_TIME"),
                            schedulesByUser.getJSONArray(mUserDataArr.get(i).getUserId()).getJSONObject(j).isNull("MASTER_MEMBER") ? "" :
                                    schedulesByUser.getJSONArray(mUserDataArr.get(i).getUserId()).getJSONObject(j).getString("MASTER_MEMBER"),
                            schedulesByUser.getJSONArray(mUserDataArr.get(i).getUserId()).getJSONObject(j).isNull("MEMO") ? "" :
                                    schedulesByUser.getJSONArray(mUserDataArr.get(i).getUserId()).getJSONObject(j).getString("MEMO"),
                            schedulesByUser.getJSONArray(mUserDataArr.get(i).getUserId()).getJSONObject(j).isNull("LOCATION") ? "" :
                                    schedulesByUser.getJSONArray(mUserDataArr.get(i).getUserId()).getJSONObject(j).getString("LOCATION"),
                            schedulesByUser.getJSONArray(mUserDataArr.get(i).getUserId()).getJSONObject(j).isNull("LPURPOSE") ? "" :
                                    schedulesByUser.getJSONArray(mUserDataArr.get(i).getUserId()).getJSONObject(j).getString("LPURPOSE"),
                            schedulesByUser.getJSONArray(mUserDataArr.get(i).getUserId()).getJSONObject(j).isNull("SPURPOSE") ? "" :
                                    schedulesByUser.getJSONArray(mUserDataArr.get(i).getUserId()).getJSONObject(j).getString("SPURPOSE"),
                            schedulesByUser.getJSONArray(mUserDataArr.get(i).getUserId()).getJSONObject(j).isNull("CLIENT") ? "" :
                                    schedulesByUser.getJSONArray(mUserDataArr.get(i).getUserId()).getJSONObject(j).getString("CLIENT"),
                            schedulesByUser.getJSONArray(mUserDataArr.get(i).getUserId()).getJSONObject(j).isNull("JOIN_MEMBER") ? "" :
                                    schedulesByUser.getJSONArray(mUserDataArr.get(i).getUserId()).getJSONObject(j).getString("JOIN_MEMBER"),
                            schedulesByUser.getJSONArray(mUserDataArr.get(i).getUserId()).getJSONObject(j).isNull("ATTACH_GRP_NO") ? "" :
                                    schedulesByUser.getJSONArray(mUserDataArr.get(i).getUserId()).getJSONObject(j).getString("ATTACH_GRP_NO"),
                            schedulesByUser.getJSONArray(mUserDataArr.get(i).getUserId()).getJSONObject(j).isNull("FILE_URL") ? "" :
                                    schedulesByUser.getJSONArray(mUserDataArr.get(i).getUserId()).getJSONObject(j).getString("FILE_URL"),
                            schedulesByUser.getJSONArray(mUserDataArr.get(i).getUserId()).getJSONObject(j).isNull("CALENDAR_DIV") ? "" :
                                    schedulesByUser.getJSONArray(mUserDataArr.get(i).getUserId()).getJSONObject(j).getString("CALENDAR_DIV")
                    );

                    userSchedules.add(scheduleData);
                }
                mTimelineArr.add(new TimelineData(mUserDataArr.get(i).getUserId(), userSchedules));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Shown for any JSON failure, including an empty or malformed reply.
            Toast.makeText(this, "네트워크 상태를 확인 해 주세요.", Toast.LENGTH_SHORT).show();
        } finally {
            // Runs even after a failure, so the grids always get new adapters over whatever was
            // parsed.
            mTimelineUserAdapter = new TimelineUserAdapter(this, 0, mUserDataArr);
            mTimelineTimeAdapter = new TimelineTimeAdapter(this, 0, mTimelineArr);
            // Both grids use one column per user, so the name and data columns line up.
            gv_timeline_user_list.setNumColumns(mUserDataArr.size());
            gv_timeline_user_data.setNumColumns(mUserDataArr.size());
            gv_timeline_user_list.setAdapter(mTimelineUserAdapter);
            gv_timeline_user_data.setAdapter(mTimelineTimeAdapter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Globals.mActivityList.remove(this); // added in onCreate; a closed screen leaves the list
        // Also empties two shared collections on Globals; mGlobals is set during onCreate through
        // initData.
        mGlobals.getTimelineUser().clear();
        mGlobals.getScheduleTimeline().clear();
    }

    //	화면에 버튼 클릭 이벤트 발생시 해당되는 버튼 동작함수 적용
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_timeline_last_day:
                // Calendar.add rolls over month and year ends, so stepping back from the first of
                // a month lands on the previous month's last day.
                mCalendar.add(Calendar.DATE, -1);
                // Rebuilds yyyyMMdd with zero padding, e.g. month index 0 and day 5 give a string
                // ending in 0105.
                mDate = String.valueOf(mCalendar.get(Calendar.YEAR)) + String.format("%02d", mCalendar.get(Calendar.MONTH) + 1) + String.format("%02d", mCalendar.get(Calendar.DAY_OF_MONTH));
                tv_timeline_title_date.setText(mDate.substring(0, 4) + "." + mDate.substring(4, 6) + "." + mDate.substring(6, 8));

                getScheduleData(mDate, mUserIds);
                break;

            case R.id.ib_timeline_next_day:
                // Same steps as the previous-day case, one day forward; the user ids stay
                // unchanged.
                mCalendar.add(Calendar.DATE, 1);
                mDate = String.valueOf(mCalendar.get(Calendar.YEAR)) + String.format("%02d", mCalendar.get(Calendar.MONTH) + 1) + String.format("%02d", mCalendar.get(Calendar.DAY_OF_MONTH));
                tv_timeline_title_date.setText(mDate.substring(0, 4) + "." + mDate.substring(4, 6) + "." + mDate.substring(6, 8));

                getScheduleData(mDate, mUserIds);
                break;

            case R.id.btn_timeline_complet:
                finish();
                break;
        }
    }

    /**
     * Both grids register this listener, but a tap does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    //	타임라인 시간 어댑터
    public class TimeAdapter extends ArrayAdapter<String> {

        private Context mContext;
        /**
         * 48 row labels, one per half hour: even rows hold their own index as text, and odd rows
         * are blank.
         */
        private ArrayList<String> mTimeArr;

        /**
         * getView inflates its own layout and getCount reads mTimeArr, so neither relies on the
         * superclass list or resource.
         */
        public TimeAdapter(Context context, int resource) {
            super(context, resource);
            this.mContext = context;

            mTimeArr = new ArrayList<String>();

            for (int i = 0; i < 48; i++) {
                if (i % 2 == 0) {
                    mTimeArr.add(i + "");
                } else {
                    mTimeArr.add("");
                }
            }
        }

        public ArrayList<String> getTimeArr() {
            return mTimeArr;
        }

        @Override
        public int getCount() {
            return mTimeArr.size();
        }

        @Override
        public String getItem(int position) {
            return mTimeArr.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.timeline_time_list, null);

                holder = new ViewHolder();
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Odd rows keep an empty label.
            if (TextUtils.isEmpty(mTimeArr.get(position))) {
                holder.tv_time.setText(mTimeArr.get(position));
            } else {
                // The even row index halved is the hour: row 18 shows "09" and row 0 shows "00".
                holder.tv_time.setText(String.format("%02d", Integer.parseInt(mTimeArr.get(position)) / 2));
            }

            return convertView;
        }

        private class ViewHolder {
            public TextView tv_time = null;
        }
    }
}
