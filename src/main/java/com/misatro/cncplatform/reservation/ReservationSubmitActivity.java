/*
 * Collects the details of one room reservation and posts them to the reservation insert endpoint.
 * The launching intent supplies the room, day, start time and optional lock window. initView fills
 * the header, sets the end one hour after the start, and wires the time, purpose and person
 * pickers. reservationSubmit checks the slot against the lock window, requires a purpose and a
 * person count, builds the request fields and sends them; the JSON reply either closes the screen
 * or shows the server's message. Room seq 8 skips the form: onCreate sets a 30-minute slot with a
 * fixed purpose and count and submits at once.
 */
package com.misatro.cncplatform.reservation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.misatro.cncplatform.R;
import com.misatro.cncplatform.http.HttpMultipartSender;
import com.misatro.cncplatform.property.Globals;
import com.misatro.cncplatform.schedule.TimelinePickerDialog;
import com.misatro.cncplatform.utils.PreferenceUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import com.misatro.cncplatform.property.Const;

public class ReservationSubmitActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	private LinearLayout ll_reservation_submit_person;
	private LinearLayout ll_reservation_submit_purpose;
	private LinearLayout ll_reservation_submit_time;
	private RelativeLayout rl_person_list;
	private RelativeLayout rl_purpose_list;
	private View dialog_purpose_bg;
	private TextView tv_reservation_submit_title;
	private TextView tv_reservation_submit_person;
	private TextView tv_reservation_submit_date;
	private TextView tv_reservation_submit_start_time;
	private TextView tv_reservation_submit_end_time;
	private TextView tv_reservation_submit_purpose;
	private ListView lv_person;
	private ListView lv_purpose;
	private EditText et_reservation_submit_subject;
	private Button btn_reservation_submit_save;
	
	/**
	 * mDay is a yyyyMMdd string and the times are HHmm strings, as the substring parsing in
	 * initView and reservationSubmit assumes.
	 */
	private String mRoomName;
	private String mRoomSeq;
	private String mDay;
	private String mStartTime;
	private String mEndTime;
	/**
	 * Lock bounds are yyyyMMddHHmm strings, so they compare numerically with mDay followed by an
	 * HHmm time.
	 */
	private String mLockStartTime;
	private String mLockEndTime;
	private Globals mGlobals;
	
	private final String RESERVATION_INSERT_URL = "/sys/reserve/mobile/conferenceInsert.do";
	/**
	 * These stay null and 0 until the user picks from the person and purpose lists, and
	 * reservationSubmit treats those values as not chosen.
	 */
	private String mPersonCount = null;
	private int mPurposeType = 0;
	private String[] personList = null;
	private String[] purposeList = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_reservation_submit);
	    mGlobals = Globals.getInstance();
        mGlobals.mActivityList.add(this);
	    
	    Intent intent = getIntent();
	    mRoomName = intent.getStringExtra("roomName");
	    mRoomSeq = intent.getStringExtra("roomSeq");
	    mDay = intent.getStringExtra("day");
	    mStartTime = intent.getStringExtra("startTime");
	    // Either lock bound may be absent; the overlap check runs only when both are non-empty.
	    mLockStartTime = intent.getStringExtra("lockStartTime");
        mLockEndTime = intent.getStringExtra("lockEndTime");
	    personList = getResources().getStringArray(R.array.reservation_person);
	    purposeList = getResources().getStringArray(R.array.reservation_purpose);
	    
	    initView();
	    
	    if(mRoomSeq.equals("8")){
	    	// 8번 시설은 시작시간부터 30분으로 바로 예약한다.
	    	Log.e("SONG", "mStartTime = " + mStartTime);
	    	
	    	// Only hour and minute are parsed, so adding 30 minutes works on the clock time alone:
	    	// 1345 becomes 1415.
	    	Calendar endTime = Calendar.getInstance();
	    	SimpleDateFormat endTimeFormat = new SimpleDateFormat("HHmm");
	        try {
                endTime.setTime(endTimeFormat.parse(mStartTime));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            endTime.add(Calendar.MINUTE, 30);
            Log.e("SONG", "endTime = " + endTimeFormat.format(endTime.getTime()));
            
            mEndTime = endTimeFormat.format(endTime.getTime());
            // Purpose 0 and count 1 are sent as they are, because reservationSubmit skips both
            // checks for seq 8.
            mPurposeType = 0;
            mPersonCount = "1";
            reservationSubmit();
	    }else{
	    	initView();
	    }
	}
	
	private void initView(){
		ll_reservation_submit_time = (LinearLayout)findViewById(R.id.ll_reservation_submit_time);
		ll_reservation_submit_purpose = (LinearLayout)findViewById(R.id.ll_reservation_submit_purpose);
		ll_reservation_submit_person = (LinearLayout)findViewById(R.id.ll_reservation_submit_person);
		rl_purpose_list = (RelativeLayout)findViewById(R.id.rl_purpose_list);
        rl_person_list = (RelativeLayout)findViewById(R.id.rl_person_list);
        tv_reservation_submit_title = (TextView)findViewById(R.id.tv_reservation_submit_title);
        tv_reservation_submit_person = (TextView)findViewById(R.id.tv_reservation_submit_person);
        tv_reservation_submit_date = (TextView)findViewById(R.id.tv_reservation_submit_date);
        tv_reservation_submit_start_time = (TextView)findViewById(R.id.tv_reservation_submit_start_time);
        tv_reservation_submit_end_time = (TextView)findViewById(R.id.tv_reservation_submit_end_time);
        tv_reservation_submit_purpose = (TextView)findViewById(R.id.tv_reservation_submit_purpose);
        et_reservation_submit_subject = (EditText)findViewById(R.id.et_reservation_submit_subject);
        lv_person = (ListView)findViewById(R.id.lv_person);
        lv_purpose = (ListView)findViewById(R.id.lv_purpose);
        btn_reservation_submit_save = (Button)findViewById(R.id.btn_reservation_submit_save);
        dialog_purpose_bg = findViewById(R.id.dialog_purpose_bg);
        
        ll_reservation_submit_time.setOnClickListener(this);
        ll_reservation_submit_purpose.setOnClickListener(this);
        ll_reservation_submit_person.setOnClickListener(this);
        btn_reservation_submit_save.setOnClickListener(this);
        
        // mDay is split as yyyyMMdd and mStartTime as HHmm. Calendar months are zero-based, hence
        // month - 1, and the calendar is used only to find the weekday for the date label.
        Calendar cal = Calendar.getInstance();
        int year = Integer.parseInt(mDay.substring(0, 4));
        int month = Integer.parseInt(mDay.substring(4, 6));
        int day = Integer.parseInt(mDay.substring(6, 8));
        int startHour = Integer.parseInt(mStartTime.substring(0, 2));
        int startMin = Integer.parseInt(mStartTime.substring(2, 4));
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month - 1);
        cal.set(Calendar.DAY_OF_MONTH, day);
        
        
        String date = year + "." + String.format("%02d", month) + "." + String.format("%02d", day) + getDayOfWeek(cal.get(Calendar.DAY_OF_WEEK));
        // The default end is one hour later with the same minutes, so 0930 becomes 1030.
        mEndTime = String.format("%02d", startHour + 1) + String.format("%02d", startMin);
        
        tv_reservation_submit_title.setText(mRoomName);
        tv_reservation_submit_date.setText(date);
        tv_reservation_submit_start_time.setText(getTimeSet(startHour, startMin));
        tv_reservation_submit_end_time.setText(getTimeSet(startHour + 1, startMin));
        ArrayAdapter<String> personAdapter = new ArrayAdapter<String>(this, R.layout.reservation_person_listview_item, personList);
        lv_person.setAdapter(personAdapter);
        lv_person.setOnItemClickListener(this);
        
        ArrayAdapter<String> purposeAdapter = new ArrayAdapter<String>(this, R.layout.reservation_person_listview_item, purposeList);
        lv_purpose.setAdapter(purposeAdapter);
        lv_purpose.setOnItemClickListener(this);
	}
	
	/**
	 * Formats a 24-hour time as a 12-hour label with a Korean AM or PM prefix. Hour 0 shows as AM
	 * 12 and hour 12 stays PM 12. Any nonzero minute is shown as 30, so (13, 15) gives PM 01:30.
	 */
	private String getTimeSet(int hour, int min){
	    String time = "";
	    if (hour >= 12) {
            time = "오후 ";
        }else if(hour == 0){
            hour = 12;
            time = "오전 ";
        }else{
            time = "오전 ";
        }
        
        time += String.format("%02d", (hour > 12 ? hour - 12 : hour))+ ":" + String.format("%02d", (min > 0 ? 30 : min));
        
        return time;
	}
	
	private void reservationSubmit() {
	    // The overlap test uses strict bounds. With a same-day lock from 1200 to 1300, a 1230 to
	    // 1330 booking overlaps and is refused, while 1300 to 1400 passes because it starts
	    // exactly when the lock ends.
	    if(!TextUtils.isEmpty(mLockStartTime) && !TextUtils.isEmpty(mLockEndTime)) {
            if((Long.parseLong(mLockStartTime) < Long.parseLong(mDay + mEndTime)) && (Long.parseLong(mLockEndTime) > Long.parseLong(mDay + mStartTime))) {
                // The yyyyMMddHHmm bounds are split into readable date and time text for the
                // dialog.
                String lockStartTime = mLockStartTime.substring(0, 4) + "." + mLockStartTime.substring(4, 6) + "." + mLockStartTime.substring(6, 8) + " " + mLockStartTime.substring(8, 10) + ":" + mLockStartTime.substring(10, 12);
                String lockEndTime = mLockEndTime.substring(0, 4) + "." + mLockEndTime.substring(4, 6) + "." + mLockEndTime.substring(6, 8) + " " + mLockEndTime.substring(8, 10) + ":" + mLockEndTime.substring(10, 12);
                String date = mDay.substring(0, 4) + "." + mDay.substring(4, 6) + "." + mDay.substring(6, 8);
                String startTime = mStartTime.substring(0, 2) + ":" + mStartTime.substring(2, 4);
                String endTime = mEndTime.substring(0, 2) + ":" + mEndTime.substring(2, 4);
                String msg = "예약하신 시간이 회의실 잠금 시간과 중복됩니다. \n\n잠금시간을 확인 바랍니다.\n\n예약시간 : \n" +
                        date + " " + startTime + " ~ " + endTime +
                        "\n\n잠금시간 : \n" + lockStartTime +
                        "\n ~ " + lockEndTime;
                LockDetailDialog dialog = new LockDetailDialog(this, msg);
                dialog.show();
                // Returning here sends nothing, and the form stays open.
                return;
            }
        }
	    
	    // Purpose 0 or a null count means nothing was picked; room seq 8 is exempt from both
	    // checks.
	    if(mPurposeType == 0 && !mRoomSeq.equals("8")){
	        Toast.makeText(this, "사용목적을 선택해주세요.", Toast.LENGTH_SHORT).show();
	    }else if(mPersonCount == null && !mRoomSeq.equals("8")){
	        Toast.makeText(this, "사용인원을 선택해주세요.", Toast.LENGTH_SHORT).show();
	    }else{
	        HashMap<String, String> reserveMap = new HashMap<String, String>();
	        reserveMap.put("MEMBER", PreferenceUtil.getInstance(this).getUserId());
	        reserveMap.put("FACILITY", mRoomSeq);
	        reserveMap.put("START_DAY", mDay);
	        // Seconds are appended, so both times go out as HHmmss. Start and end use the same
	        // day, so a booking never spans two days.
	        reserveMap.put("START_TIME", mStartTime + "00");
	        reserveMap.put("END_DAY", mDay);
	        reserveMap.put("END_TIME", mEndTime + "00");
	        // TITLE carries the purpose number, a 1-based index into the purpose list, rather than
	        // text.
	        reserveMap.put("TITLE", String.valueOf(mPurposeType));
	        reserveMap.put("MEET_CNT", mPersonCount);
	        // The memo is sent URL-encoded as UTF-8 only when something was typed; otherwise the
	        // field is left out.
	        if(!TextUtils.isEmpty(et_reservation_submit_subject.getText().toString())){
	            String memo = "";
	            try {
	                memo = URLEncoder.encode(et_reservation_submit_subject.getText().toString(), "UTF-8");
	            } catch (UnsupportedEncodingException e) {
	                e.printStackTrace();
	            }
	            reserveMap.put("MEMO", memo);
	            
	        }
	        sendReservationData(RESERVATION_INSERT_URL, reserveMap);
	    }
	}
	
	private void sendReservationData(String url, HashMap<String, String> reserveMap){
        try {
            HttpMultipartSender task = new HttpMultipartSender(this, 
                    Const.CNC_HOST + url, reserveMap, null);
            // get() waits for the task to finish before the reply is parsed, so this method pauses
            // until the response arrives. Any exception, including a failed wait, is only printed,
            // and the screen stays open.
            String response = task.execute(null, null, null).get();
            reservationJsonParser(response);
        } catch (Exception e) {
            e.printStackTrace();
        }       
    }
	
	private void reservationJsonParser(String json){
        try {
            JSONObject jsonObj = new JSONObject(json);
            //에러 메세지, 코드 확인
            if(jsonObj.getString("resCd").equals("0000")){
                // resCd 0000 means success: the static refresh flag on ReservationFragment is
                // raised before the screen closes. Any other code shows resMsg and keeps the form
                // open.
                ReservationFragment.isRefresh = true;
                Toast.makeText(this, "예약이 완료되었습니다.", Toast.LENGTH_SHORT).show();
                ReservationSubmitActivity.this.finish();
            }else{
                Toast.makeText(this, jsonObj.getString("resMsg"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }   
    }
	
	
	@Override
	public void onBackPressed() {
	    // Back first closes an open purpose list, then an open person list, each along with its
	    // dim background, and only then leaves the screen.
	    if(rl_purpose_list != null && rl_purpose_list.getVisibility() == View.VISIBLE){
	        dialog_purpose_bg.setVisibility(View.GONE);
	        rl_purpose_list.setVisibility(View.GONE);
	    }else if(rl_person_list != null && rl_person_list.getVisibility() == View.VISIBLE){
	        dialog_purpose_bg.setVisibility(View.GONE);
	        rl_person_list.setVisibility(View.GONE);
	    }else{
	        super.onBackPressed();
	    }
	}
	
	@Override
	public void onClick(View v) {
	    switch (v.getId()) {
        case R.id.ll_reservation_submit_time:
        	// The picker opens on the current start and end, each split into hour and minute.
        	TimelinePickerDialog tpd = new TimelinePickerDialog(this, Integer.parseInt(mStartTime.substring(0, 2)), Integer.parseInt(mStartTime.substring(2, 4)), Integer.parseInt(mEndTime.substring(0, 2)), Integer.parseInt(mEndTime.substring(2, 4)));
        	tpd.setOnTimeListener(new TimelinePickerDialog.OnTimeListener() {
        		@Override
        		public void onTime(String time, int duration, int terminal_hour, int terminal_min,
        				boolean cancel) {
        			// A terminal_min of 1 is turned into 30 before the end time is built.
        			if(terminal_min == 1){   
        				terminal_min = 30;
        			}
            		if(!cancel){
		            		mEndTime = String.format("%02d", terminal_hour) + String.format("%02d", terminal_min);
		            		Log.e("SONG", "mStartTime = " + mStartTime);
	            			Log.e("SONG", "mEndTime = " + mEndTime);
	            			
	            			// With half-hour steps the HHmm difference maps cleanly: 0930 to 1100
	            			// gives 170, which is 1.5 hours. Start 0930 with end 1200 gives 270,
	            			// so the end is capped at 0930 + 200 = 1130.
	            			int subResult = Integer.parseInt(mEndTime) - Integer.parseInt(mStartTime);
	            			
	            			// 최대 2시간까지만 예약할 수 있다.
	            			if(subResult > 200){
	            				// %04d keeps the leading zero, so a start of 0030 gives 0230.
	            				mEndTime = String.format("%04d", Integer.parseInt(mStartTime) + 200);
	            				tv_reservation_submit_end_time.setText(getTimeSet(Integer.parseInt(mEndTime.substring(0, 2)), Integer.parseInt(mEndTime.substring(2, 4))));
	            				Toast.makeText(ReservationSubmitActivity.this , "최대 2시간까지 예약 가능합니다." , Toast.LENGTH_SHORT).show();
	            			}else{
	            				// Otherwise the picker's own time string is shown.
	            				tv_reservation_submit_end_time.setText(time);
	            			}
            		}
        		}
        	});
        	tpd.show();
            break;
        case R.id.ll_reservation_submit_purpose:
            dialog_purpose_bg.setVisibility(View.VISIBLE);
            rl_purpose_list.setVisibility(View.VISIBLE);
            break;
        case R.id.ll_reservation_submit_person:
            dialog_purpose_bg.setVisibility(View.VISIBLE);
            rl_person_list.setVisibility(View.VISIBLE);
            break;
        case R.id.btn_reservation_submit_save:
            // Saving runs the same lock, purpose and count checks that the seq 8 path runs.
            reservationSubmit();
            break;
        }
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	    if(parent.getId() == R.id.lv_person){
	        // The person count is stored as the list item's text, and that text is sent as
	        // MEET_CNT.
	        mPersonCount = personList[position];
	        tv_reservation_submit_person.setText(mPersonCount + " 명");
	        dialog_purpose_bg.setVisibility(View.GONE);
	        rl_person_list.setVisibility(View.GONE);
	    }else if(parent.getId() == R.id.lv_purpose){
	        // Purpose is stored 1-based so that 0 keeps meaning unset.
	        mPurposeType = position + 1;
	        tv_reservation_submit_purpose.setText(purposeList[position]);
	        dialog_purpose_bg.setVisibility(View.GONE);
            rl_purpose_list.setVisibility(View.GONE);
	    }
	}
	
	/**
	 * Calendar numbers the days Sunday 1 through Saturday 7. Each maps to a short Korean weekday
	 * label with a leading space, appended after the date.
	 */
	private String getDayOfWeek(int dayOfWeek){
	    String day = null;
	    switch(dayOfWeek){
        case 1: day = " (일)"; break;
        case 2: day = " (월)"; break;
        case 3: day = " (화)"; break;
        case 4: day = " (수)"; break;
        case 5: day = " (목)"; break;
        case 6: day = " (금)"; break;
        case 7: day = " (토)";break;
	    }
	    return day;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Globals.mActivityList.remove(this); // added in onCreate; a closed screen leaves the list
	}
}
