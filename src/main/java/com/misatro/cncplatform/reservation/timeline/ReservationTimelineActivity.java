/*
 * Shows one day's reservations for several rooms side by side: a column of 48 half-hour rows, a
 * header row of room names, and a grid of bookings with one column per room. The intent supplies
 * the day as yyyyMMdd plus parallel lists of room sequences and names. Each onResume and each day
 * button sends one request through HttpMultipartSender, waits for the reply on the calling thread
 * via AsyncTask.get, parses the JSON into one ReservationTimelineData per room and rebuilds the
 * grid adapters. Cancel and unlock callbacks from ReservationTimelineTimeAdapter post to the
 * server and, on success, reload the same day and set ReservationFragment.isRefresh.
 */
package com.misatro.cncplatform.reservation.timeline;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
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
import com.misatro.cncplatform.http.HttpMultipartSender;
import com.misatro.cncplatform.property.Globals;
import com.misatro.cncplatform.reservation.ReservationFragment;
import com.misatro.cncplatform.reservation.ReservationRoomData;
import com.misatro.cncplatform.reservation.ReservationRoomStateFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import com.misatro.cncplatform.property.Const;

public class ReservationTimelineActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		ReservationTimelineTimeAdapter.OnItemDeleteListener, ReservationTimelineTimeAdapter.OnItemUnLockListener {
	private final String RESERVATION_CANCEL_URL = Const.CNC_HOST + "/sys/reserve/mobile/reserveMyCancel.do";
    /**
     * Unlike the full cancel URL above, this is only a path; setRoomUnLock prefixes Const.CNC_HOST
     * when it sends.
     */
    private final String ROOM_LOCK_URL = "/sys/reserve/mobile/reserveControl.do";

	private ScrollView sv_timeline;
	private ImageButton ib_timeline_last_day;
	private ImageButton ib_timeline_next_day;
	private TextView tv_timeline_title_date;
	private TextView tv_timeline_title;

	private ListView lv_timeline_time;
	private ReservationTimeAdapter mReservationTimeAdapter;

	private GridView gv_timeline_room_list;
	private GridView gv_timeline_room_data;
	private ReservationTimelineRoomAdapter mReservationTimelineRoomAdapter;
	private ReservationTimelineTimeAdapter mReservationTimelineTimeAdapter;
	private Button btn_timeline_complet;

	private String mUrl;
	/**
	 * Day shown, as an 8-digit yyyyMMdd string; initData and onClick slice it at 0-4, 4-6 and 6-8,
	 * so a shorter string throws StringIndexOutOfBoundsException.
	 */
	private String mDate;
	/**
	 * Parallel to mArrRoomName: index i of both lists is the same room, and the list size sets the
	 * number of grid columns.
	 */
	private ArrayList<String> mArrRoomSeq;
	private ArrayList<String> mArrRoomName;
	/**
	 * The room sequences joined with commas, rebuilt on each initData and reused by the day
	 * buttons.
	 */
	private String mRoomSeq;
	/**
	 * Rebuilt from mDate on each initData, then moved one day at a time by the day buttons.
	 */
	private Calendar mCalendar;
	/**
	 * 48 entries, one per half-hour slot, reset to blank white slots on each initData.
	 */
	private ArrayList<ReservationTimelineScheduleData> mReservationTimelineScheduleArr;
	/**
	 * One entry per room in mArrRoomSeq order, replaced on every successful or failed parse.
	 */
	private ArrayList<ReservationTimelineData> mReservationTimelineArr;
	private Globals mGlobals;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedule_timeline);
		Globals.mActivityList.add(this);

		mUrl = Const.CNC_HOST + "/sys/reserve/mobile/reserveMultiList.do";
		mDate = getIntent().getStringExtra("date");
		mArrRoomSeq = getIntent().getStringArrayListExtra("roomSeq");
		mArrRoomName = getIntent().getStringArrayListExtra("roomName");

		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// initData runs on every resume, so coming back to this screen refetches. Because onClick
		// keeps mDate current, the day last chosen with the arrows is the one reloaded.
		initData();
	}

	private void initView() {
		ib_timeline_last_day = (ImageButton) findViewById(R.id.ib_timeline_last_day);
		ib_timeline_next_day = (ImageButton) findViewById(R.id.ib_timeline_next_day);
		tv_timeline_title_date = (TextView) findViewById(R.id.tv_timeline_title_date);
		tv_timeline_title = (TextView) findViewById(R.id.tv_timeline_title);
		sv_timeline = (ScrollView) findViewById(R.id.sv_timeline);
		lv_timeline_time = (ListView) findViewById(R.id.lv_timeline_time);
		gv_timeline_room_list = (GridView) findViewById(R.id.gv_timeline_user_list);
		gv_timeline_room_data = (GridView) findViewById(R.id.gv_timeline_user_data);
		btn_timeline_complet = (Button) findViewById(R.id.btn_timeline_complet);
		ib_timeline_last_day.setOnClickListener(this);
		ib_timeline_next_day.setOnClickListener(this);
		btn_timeline_complet.setOnClickListener(this);
		gv_timeline_room_list.setOnItemClickListener(this);
		gv_timeline_room_data.setOnItemClickListener(this);
		// Unlike the room and booking adapters, the time column adapter is made once, so its
		// current-slot highlight reflects the time the screen was created.
		mReservationTimeAdapter = new ReservationTimeAdapter(this, 0);
		lv_timeline_time.setAdapter(mReservationTimeAdapter);
		
		tv_timeline_title.setText("일정지정");
	}

	private void initData() {
		mCalendar = Calendar.getInstance();
		mGlobals = Globals.getInstance();
		mReservationTimelineScheduleArr = new ArrayList<ReservationTimelineScheduleData>();

		// Turns yyyyMMdd into yyyy.MM.dd for the title.
		tv_timeline_title_date.setText(mDate.substring(0, 4) + "."
				+ mDate.substring(4, 6) + "." + mDate.substring(6, 8));

		// Only year, month and day are set; the time-of-day fields keep the clock time from
		// getInstance.
		mCalendar.set(Calendar.YEAR, Integer.parseInt(mDate.substring(0, 4)));
		// Calendar months start at 0, so "03" becomes 2.
		mCalendar.set(Calendar.MONTH, Integer.parseInt(mDate.substring(4, 6)) - 1);
		mCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(mDate.substring(6,8)));

		for (int i = 0; i < 48; i++) {
			mReservationTimelineScheduleArr.add(new ReservationTimelineScheduleData("", false, "#ffffff"));
		}

		// List.toString gives "[3, 7]"; dropping the brackets and the ", " separators yields
		// "3,7", the form sent as request_facility. An empty list gives "".
		mRoomSeq = mArrRoomSeq.toString().substring(1,
						mArrRoomSeq.toString().length() - 1).replace(", ", ",");
		getScheduleData(mDate, mRoomSeq);
	}
	

	/**
	 * Sends the room list and day, hands the reply to scheduleJsonParser, then scrolls toward the
	 * current hour whether or not the request or the parse succeeded.
	 */
	private void getScheduleData(String date, String roomSeq) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		AsyncTask<Void, Void, String> asyncTask;
		hashMap.put("request_facility", roomSeq);
		hashMap.put("START_DAY", date);
		try {
			asyncTask = new HttpMultipartSender(this, mUrl, hashMap, null).execute(
							null, null, null);
			// get() waits for the background request to finish; if it throws, the parser is
			// skipped and the grids keep their previous adapters.
			scheduleJsonParser(asyncTask.get());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
            // The hour times 60, used as a dp offset: at 14 o'clock this is 14 × 2 × 30 = 840 dp.
            final int currentHour = Integer.parseInt(new SimpleDateFormat("HH").format(new Date(System.currentTimeMillis()))) * 2 * 30;
            // Posting with a 100 ms delay lets the adapters set above lay out before
            // smoothScrollTo runs.
            sv_timeline.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int posY = getDpToPixel(ReservationTimelineActivity.this, currentHour);
                    sv_timeline.smoothScrollTo(0, posY);
                }
            }, 100);
		}
	}

    /**
     * Multiplies dp by the display density, so 840 dp at density 2.0 gives 1680 px. The float is
     * truncated, and any exception returns 0, which scrolls to the top.
     */
    public static int getDpToPixel(Context context, int dp) {
        // dp->픽셀로 변환
        float pixel = 0;
        try {
            pixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        } catch (Exception e) {

        }
        return (int) pixel;
    }

	/**
	 * Expects a JSON object keyed by each room sequence, each value an array of reservation
	 * objects. A missing key throws JSONException, which the catch turns into an empty timeline
	 * and a toast. Null or empty input instead clears the booking grid and leaves the room header
	 * as it was.
	 */
	public void scheduleJsonParser(String data) {
		Log.e("SONG", "Timeline = " + data);
		if (!TextUtils.isEmpty(data)) {
			try {
				JSONObject injson = new JSONObject(data);

				mReservationTimelineArr = new ArrayList<ReservationTimelineData>();
				mReservationTimelineArr.clear();

                for (int i = 0; i < mArrRoomSeq.size(); i++) {
                    ReservationData reservation;
                    ArrayList<ReservationData> reservationData = new ArrayList<ReservationData>();
					reservationData.clear();
					// Fields are read in the order the ReservationData constructor takes them:
					// MEMBER, NAME, TITLE, START_TIME, END_TIME, RESERVE, MEET_CNT, MEMO. isNull
					// is true for an absent key as well as for a JSON null, and both become "".
					for (int j = 0; j < injson.getJSONArray(mArrRoomSeq.get(i)).length(); j++) {
						reservation = new ReservationData(
								injson.getJSONArray(mArrRoomSeq.get(i))
										.getJSONObject(j).isNull("MEMBER") ? ""
										: injson.getJSONArray(mArrRoomSeq.get(i))
												.getJSONObject(j).getString("MEMBER"),
								injson.getJSONArray(mArrRoomSeq.get(i))
										.getJSONObject(j).isNull("NAME") ? ""
										: injson.getJSONArray(mArrRoomSeq.get(i))
												.getJSONObject(j).getString("NAME"),
								injson.getJSONArray(mArrRoomSeq.get(i))
										.getJSONObject(j).isNull("TITLE") ? ""
										: injson.getJSONArray(mArrRoomSeq.get(i))
												.getJSONObject(j).getString("TITLE"),
								injson.getJSONArray(mArrRoomSeq.get(i))
										.getJSONObject(j).isNull("START_TIME") ? ""
										: injson.getJSONArray(mArrRoomSeq.get(i))
												.getJSONObject(j).getString("START_TIME"),
								injson.getJSONArray(mArrRoomSeq.get(i))
										.getJSONObject(j).isNull("END_TIME") ? ""
										: injson.getJSONArray(mArrRoomSeq.get(i))
												.getJSONObject(j).getString("END_TIME"),
								injson.getJSONArray(mArrRoomSeq.get(i))
										.getJSONObject(j).isNull("RESERVE") ? ""
										: injson.getJSONArray(mArrRoomSeq.get(i))
												.getJSONObject(j).getString("RESERVE"),
								injson.getJSONArray(mArrRoomSeq.get(i))
										.getJSONObject(j).isNull("MEET_CNT") ? ""
										: injson.getJSONArray(mArrRoomSeq.get(i))
												.getJSONObject(j).getString("MEET_CNT"),
								injson.getJSONArray(mArrRoomSeq.get(i))
										.getJSONObject(j).isNull("MEMO") ? ""
										: injson.getJSONArray(mArrRoomSeq.get(i))
												.getJSONObject(j).getString("MEMO")
                        );
						reservationData.add(reservation);
					}

					// Relies on mArrRoomName holding at least as many entries as mArrRoomSeq,
					// matched by index.
					mReservationTimelineArr.add(new ReservationTimelineData(mDate, mArrRoomSeq.get(i), mArrRoomName.get(i), reservationData));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mReservationTimelineArr = new ArrayList<ReservationTimelineData>();	// a reply that can't be read shows no day's bookings
				Toast.makeText(this, "서버가 응답하지 않습니다.\n재시도 바랍니다.", Toast.LENGTH_SHORT).show();
			} finally {
				// Runs after success and after a JSONException alike, so the grids are rebuilt
				// from whatever mReservationTimelineArr holds. Each new adapter needs the delete
				// and unlock listeners set again.
				mReservationTimelineRoomAdapter = new ReservationTimelineRoomAdapter(this, 0, mArrRoomName);
				mReservationTimelineTimeAdapter = new ReservationTimelineTimeAdapter(this, 0, mReservationTimelineArr, mDate);
				mReservationTimelineTimeAdapter.setOnItemDeleteListener(this);
				mReservationTimelineTimeAdapter.setOnItemUnLockListener(this);

				// The column count equals the room count, so each grid column is one room and the
				// header cells line up with the booking cells.
				gv_timeline_room_list.setNumColumns(mArrRoomSeq.size());
				gv_timeline_room_data.setNumColumns(mArrRoomSeq.size());
				gv_timeline_room_list.setAdapter(mReservationTimelineRoomAdapter);
				gv_timeline_room_data.setAdapter(mReservationTimelineTimeAdapter);
			}
		} else {
			gv_timeline_room_data.setAdapter(null);
			Toast.makeText(this, "서버가 응답하지 않습니다.\n재시도 바랍니다.", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Globals.mActivityList.remove(this); // added in onCreate; a closed screen leaves the list

		// Fields set in initData or scheduleJsonParser are still null if no fetch ran; the
		// NullPointerException catch then ends the cleanup at the first null field.
		try {
			mGlobals.getTimelineUser().clear();
			mGlobals.getScheduleTimeline().clear();

			mReservationTimelineScheduleArr.clear();

			mReservationTimelineArr.clear();
			mArrRoomSeq.clear();
			mArrRoomName.clear();

			/** Clear */
			mUrl = null;
			mDate = null;
			mRoomSeq = null;
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts RESERVE with the reservation sequence and returns true only when resCd is "0000". Any
	 * other code shows resMsg in a toast. Any exception (no reply, unreadable JSON, missing key)
	 * returns false with no message.
	 */
	private boolean setReservationCancel(String seq) {
		AsyncTask<Void, Void, String> asyncTask;
		HashMap<String, String> hashMap = new HashMap<String, String>();
		JSONObject injson = null;
		boolean setCancel = false;

		hashMap.put("RESERVE", seq);
		try {
			asyncTask = new HttpMultipartSender(this, RESERVATION_CANCEL_URL, hashMap, null).execute(
							null, null, null);
			injson = new JSONObject(asyncTask.get());
			if (injson.getString("resCd").equals("0000")) {
				setCancel = true;
			} else {
				Toast.makeText(ReservationTimelineActivity.this, injson.getString("resMsg"), Toast.LENGTH_SHORT).show();
				setCancel = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return setCancel;
	}
    
	private boolean setRoomUnLock(String roomSeq) {
		AsyncTask<Void, Void, String> asyncTask;
		HashMap<String, String> hashMap = new HashMap<String, String>();
		JSONObject injson = null;
		boolean setRoomUnLock = false;

		// CLOSE_YN "N" with an empty close range for the given facility; the result rules match
		// setReservationCancel.
		hashMap.put("CLOSE_YN", "N");
		hashMap.put("FACILITY", roomSeq);
		hashMap.put("CLOSE_START_DAY", "");
		hashMap.put("CLOSE_END_DAY", "");
		hashMap.put("CLOSE_START_TIME", "");
		hashMap.put("CLOSE_END_TIME", "");
		try {
			asyncTask =new HttpMultipartSender(this, Const.CNC_HOST + ROOM_LOCK_URL, hashMap, null).execute(
							null, null, null);
			injson = new JSONObject(asyncTask.get());
			if (injson.getString("resCd").equals("0000")) {
				setRoomUnLock = true;
			} else {
				Toast.makeText(ReservationTimelineActivity.this, injson.getString("resMsg"), Toast.LENGTH_SHORT).show();
				setRoomUnLock = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return setRoomUnLock;
	}

	@Override
	public void onDeleteItem(String reserveSeq) {
		// Called from ReservationTimelineTimeAdapter. On success, initData reloads the same day
		// because mDate is unchanged, and isRefresh tells ReservationFragment to reload too.
		if (setReservationCancel(reserveSeq)) {
			initData();
			ReservationFragment.isRefresh = true;
			Toast.makeText(this, "예약취소가 완료되었습니다.", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onUnLockItem(String roomSeq) {
		if (setRoomUnLock(roomSeq)) {
			// Entries in ReservationRoomStateFragment's shared list that match the room are
			// updated here, so that list agrees with the unlock the server just accepted.
			for (ReservationRoomData reservationRoomData : ReservationRoomStateFragment.mArrData) {
				if (roomSeq.equals(reservationRoomData.getRoomSeq())) {
					reservationRoomData.setCloseDelete();
				}
			}
			initData();
			ReservationFragment.isRefresh = true;
			Toast.makeText(this, "잠금해제가 완료되었습니다.", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clicks on either grid only log their position.
		Log.e("SONG", "position = " + position);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ib_timeline_last_day:
				// Calendar.add carries across month and year ends, so one day before the 1st gives
				// the last day of the previous month. mDate is rebuilt zero-padded, which keeps it
				// in the 8-digit form the substring parsing expects.
				mCalendar.add(Calendar.DATE, -1);
				mDate = String.valueOf(mCalendar.get(Calendar.YEAR))
						+ String.format("%02d", mCalendar.get(Calendar.MONTH) + 1)
						+ String.format("%02d", mCalendar.get(Calendar.DAY_OF_MONTH));
				tv_timeline_title_date.setText(mDate.substring(0, 4) + "."
						+ mDate.substring(4, 6) + "." + mDate.substring(6, 8));
				getScheduleData(mDate, mRoomSeq);
				break;
			case R.id.ib_timeline_next_day:
				mCalendar.add(Calendar.DATE, +1);
				mDate = String.valueOf(mCalendar.get(Calendar.YEAR))
						+ String.format("%02d", mCalendar.get(Calendar.MONTH) + 1)
						+ String.format("%02d", mCalendar.get(Calendar.DAY_OF_MONTH));
				tv_timeline_title_date.setText(mDate.substring(0, 4) + "."
						+ mDate.substring(4, 6) + "." + mDate.substring(6, 8));
				getScheduleData(mDate, mRoomSeq);
				break;
			case R.id.btn_timeline_complet:
				// finish leads to onDestroy, which clears the shared lists.
				finish();
				break;
		}
	}

	/**
	 * Feeds the left time column with 48 rows. Even row i stores the string of i and shows i / 2
	 * as the hour; odd rows store "" and show blank.
	 */
	public class ReservationTimeAdapter extends ArrayAdapter<String> {
		private ArrayList<String> mTimeArr;
		private Context mContext;
		private int mCurrentPosition;

		public ReservationTimeAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
			this.mContext = context;
			mTimeArr = new ArrayList<String>();

			for (int i = 0; i < 48; i++) {
				if (i % 2 == 0) {
					// Row 28 stores "28" and getView shows "14".
					mTimeArr.add(i + "");
				} else {
					mTimeArr.add("");
				}
			}

			int hour = Integer.parseInt(new SimpleDateFormat("HH").format(new Date(System.currentTimeMillis())));
			int minute = Integer.parseInt(new SimpleDateFormat("mm").format(new Date(System.currentTimeMillis())));
			
			mCurrentPosition =  hour * 2;
			// The test is strictly greater: 14:45 gives 29, but 14:30 stays on 28.
			if (minute > 30) {
				mCurrentPosition++;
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

		private class ViewHolder {
			public TextView tv_time = null;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			ViewHolder viewHolder;
			// Reuses the row's ViewHolder from the tag when the list recycles a view.
			if (convertView == null) {
				view = LayoutInflater.from(mContext).inflate(R.layout.timeline_time_list, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_time = (TextView) view.findViewById(R.id.tv_time);
				view.setTag(viewHolder);
			} else {
				view = convertView;
				viewHolder = (ViewHolder) view.getTag();
			}
			
			if (TextUtils.isEmpty(mTimeArr.get(position))) {
				viewHolder.tv_time.setText(mTimeArr.get(position));
			} else {
				viewHolder.tv_time.setText(String.format("%02d", Integer.parseInt(mTimeArr.get(position)) / 2));
			}
			
			// The highlighted row is fixed when the adapter is built, and only that row is painted
			// red and bold.
			if (mCurrentPosition == position) {
				viewHolder.tv_time.setBackgroundColor(Color.RED);
				viewHolder.tv_time.setTypeface(viewHolder.tv_time.getTypeface(), Typeface.BOLD);
			}

			return view;
		}
	}
}
