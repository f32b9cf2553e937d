/*
 * Shows a day's list of reservable rooms fetched from the server. The user can step one day back
 * or forward, check up to five rooms and open a timeline screen, tap a room to open its timeline
 * or its lock details, and lock or unlock a room through the inner RoomLockDialog. setData and
 * setDayMoveData block on an HTTP task and pass the JSON text to roomJsonParser, which refills the
 * static mArrData that the adapter draws. A result code of 2007 in the reply leads to
 * sessionLogout, which repeats the last fetch. The isDay flag, mMoveDay and Globals.lockDay decide
 * which request a reload repeats and which day lock periods are compared against.
 */
package com.misatro.cncplatform.reservation;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.misatro.cncplatform.R;
import com.misatro.cncplatform.http.HttpMultipartSender;
import com.misatro.cncplatform.property.Globals;
import com.misatro.cncplatform.reservation.timeline.ReservationTimelineActivity;
import com.misatro.cncplatform.session.SessionLogout;
import com.misatro.cncplatform.utils.PreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;
import com.misatro.cncplatform.property.Const;

/**
 * Implements the adapter's check and lock callbacks, view clicks, pull-to-refresh, list item
 * clicks and LockDetailDialog's unlock callback, so every list and button event is handled by this
 * fragment.
 */
public class ReservationRoomStateFragment extends Fragment implements ReservationRoomStateAdapter.OnItemCheckedListener,
		View.OnClickListener, OnRefreshListener, AdapterView.OnItemClickListener, ReservationRoomStateAdapter.OnItemLockedListener,
		LockDetailDialog.OnItemUnLockListener {

	/**
	 * The day currently shown. setMoveDay shifts it and derives mMoveDay from it, so the two must
	 * move together.
	 */
	private Calendar mCalendar;

	private View mView;
	private TextView tv_reservation_title_year, tv_reservation_title_month, tv_reservation_title_day, tv_reservation_title_dayofweek;
	private RelativeLayout rl_reservation_timeline_default, rl_reservation_timeline_dismiss;
	private ImageButton ib_reservation_last_day, ib_reservation_next_day;
	private ListView plv_reservation_room;
	private ReservationRoomStateAdapter mAdapter;
	/**
	 * Static, so it is shared by every instance of this fragment. completeRefresh checks it for
	 * null before use.
	 */
	public static PullToRefreshLayout ptr_refresh_layout;

	/**
	 * The adapter holds this same list object. It is therefore cleared and refilled in place,
	 * never replaced, and notifyDataSetChanged redraws it.
	 */
	public static ArrayList<ReservationRoomData> mArrData;

	private Globals mGlobals;

	/**
	 * Both hold eight-digit yyyyMMdd strings. mToDay is fixed when the view is built. mMoveDay
	 * follows day navigation and is the date passed to the timeline screen.
	 */
	private String mToDay, mMoveDay;

	/**
	 * One endpoint serves both requests: setData posts no parameters, and setDayMoveData posts
	 * searchDate.
	 */
	private final String RESERVATION_ROOM_URL = Const.CNC_HOST + "/sys/reserve/mobile/reserveRoomList.do";

	/**
	 * True after a parameterless fetch and false after a dated one. Reloads after session renewal,
	 * after a lock change or on pull-to-refresh use it to repeat the same kind of request.
	 */
	private boolean isDay = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With a null parent, the root's layout params are not resolved against container.
		mView = inflater.inflate(R.layout.fragment_reservation_room_state, null);

		initView(mView);

		return mView;
	}

	/**
	 * Wires the views and adapter, writes today's date into the header and schedules the first
	 * load. It must run before any fetch, because roomJsonParser uses mAdapter and mArrData.
	 */
	private void initView(View v) {
		mCalendar = Calendar.getInstance();
		mGlobals = Globals.getInstance();

		//pull to refresh
		ptr_refresh_layout = (PullToRefreshLayout) v.findViewById(R.id.ptr_refresh_layout);
		// allChildrenArePullable lets a pull on any child start a refresh, which calls
		// onRefreshStarted.
		ActionBarPullToRefresh.from(getActivity()).allChildrenArePullable().listener(this).setup(ptr_refresh_layout);

		//set today
		mToDay = mCalendar.get(Calendar.YEAR) + String.format("%02d", mCalendar.get(Calendar.MONTH) + 1) + String.format("%02d", mCalendar.get(Calendar.DAY_OF_MONTH));
		// lockDay is kept equal to the displayed day so that onLockItem and onItemClick test lock
		// periods against it rather than against the real date.
		mMoveDay = mToDay;
		mGlobals.lockDay = mMoveDay;

		rl_reservation_timeline_default = (RelativeLayout) v.findViewById(R.id.rl_reservation_timeline_default);
		rl_reservation_timeline_dismiss = (RelativeLayout) v.findViewById(R.id.rl_reservation_timeline_dismiss);
		ib_reservation_last_day = (ImageButton) v.findViewById(R.id.ib_reservation_last_day);
		ib_reservation_next_day = (ImageButton) v.findViewById(R.id.ib_reservation_next_day);

		rl_reservation_timeline_default.setOnClickListener(this);
		rl_reservation_timeline_dismiss.setOnClickListener(this);
		ib_reservation_last_day.setOnClickListener(this);
		ib_reservation_next_day.setOnClickListener(this);

		tv_reservation_title_year = (TextView) v.findViewById(R.id.tv_reservation_title_year);
		tv_reservation_title_month = (TextView) v.findViewById(R.id.tv_reservation_title_month);
		tv_reservation_title_day = (TextView) v.findViewById(R.id.tv_reservation_title_day);
		tv_reservation_title_dayofweek = (TextView) v.findViewById(R.id.tv_reservation_title_dayofweek);

		// Month and day were zero-padded to two digits, so the fixed offsets 0-4, 4-6 and 6-8
		// always hold. Month had 1 added because Calendar months count from 0.
		tv_reservation_title_year.setText(mToDay.substring(0, 4));
		tv_reservation_title_month.setText(mToDay.substring(4, 6));
		tv_reservation_title_day.setText(mToDay.substring(6, 8));

		// Rebuilds a Calendar from the string to read the weekday. DAY_OF_WEEK runs from 1
		// (Sunday) to 7 (Saturday), which getDayOfWeek maps to a label.
		Calendar cal = Calendar.getInstance();
		int year = Integer.parseInt(mToDay.substring(0, 4));
		int month = Integer.parseInt(mToDay.substring(4, 6));
		int day = Integer.parseInt(mToDay.substring(6, 8));
		cal.set(Calendar.YEAR, year);
		// Converts back to Calendar's zero-based month.
		cal.set(Calendar.MONTH, month - 1);
		cal.set(Calendar.DAY_OF_MONTH, day);
		int dayOfWeekNumber = cal.get(Calendar.DAY_OF_WEEK);
		tv_reservation_title_dayofweek.setText(getDayOfWeek(dayOfWeekNumber));

		plv_reservation_room = (ListView) v.findViewById(R.id.plv_reservation_room);

		mArrData = new ArrayList<ReservationRoomData>();
		mAdapter = new ReservationRoomStateAdapter(getActivity(), 0, mArrData);
		mAdapter.setOnItemCheckedListener(this);
		mAdapter.setOnItemLockedListener(this);
		plv_reservation_room.setAdapter(mAdapter);
		plv_reservation_room.setOnItemClickListener(this);

		// Posted to the main thread 200 ms later instead of running inline, so the first load
		// happens after onCreateView has returned the view.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				setData();
			}
		}, 200);

	}

	/**
	 * Fetches the default room list and hands the raw text to roomJsonParser. get() waits for the
	 * HTTP task, so parsing starts only once the response has arrived. On any exception the trace
	 * is printed and the list is left as it was.
	 */
	public void setData() {
		isDay = true;

		try {
			// The HTTP task runs on the shared thread pool rather than the serial executor.
			String strResult = new HttpMultipartSender(getActivity(), RESERVATION_ROOM_URL, null, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]).get();

			this.roomJsonParser(strResult);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Works like setData but posts searchDate, so the server returns rooms for that day. Clearing
	 * isDay makes later reloads repeat the dated request with mMoveDay.
	 */
	private void setDayMoveData(String strMoveDay) {
		isDay = false;

		//set post data
		HashMap<String, String> postParams = new HashMap<String, String>();
		postParams.put("searchDate", strMoveDay);

		try {

			String strResult = new HttpMultipartSender(getActivity(), RESERVATION_ROOM_URL, postParams, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]).get();

			this.roomJsonParser(strResult);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empties the list, then parses the response into rows inside an AsyncTask whose Boolean
	 * result reports session expiry. The trailing get() waits for the task to finish. A null or
	 * empty result skips parsing and only stops the refresh indicator and redraws the now-empty
	 * list.
	 */
	public void roomJsonParser(final String result) {
		mArrData.clear();

		if (!TextUtils.isEmpty(result)) {

			try {
				new AsyncTask<Void, Void, Boolean>() {
					@Override
					protected Boolean doInBackground(Void... params) {
						boolean isSessionExpire = false;

						try {
							JSONArray jArr = new JSONArray(result);

							// An empty array means there are no rooms, not an expired session.
							if (jArr.length() == 0) {
								isSessionExpire = false;
							} else {
								// Only the first element is checked for resCd. A value of 2007
								// there is treated as session expiry, and no rows are added.
								if (!jArr.getJSONObject(0).isNull("resCd") && jArr.getJSONObject(0).getString("resCd").equals("2007")) {
									isSessionExpire = true;
								} else {
									// Each object becomes one row. USE_YN equal to N gives a true
									// first flag, and the second flag starts false, so every new
									// row is unchecked. Null close fields become empty strings
									// instead of the text that getString returns for JSON null. A
									// missing required key throws, which is caught below, so
									// parsing stops and the rows added so far stay in the list.
									for (int i = 0; i < jArr.length(); i++) {
										Log.e("SONG", "jArr.getJSONObject(i) = " + jArr.getJSONObject(i));
										ReservationRoomData roomData = new ReservationRoomData(
												jArr.getJSONObject(i).getString("USE_YN").equals("N") ? true : false,
												false,
												jArr.getJSONObject(i).getString("FACILITY_NAME"),
												jArr.getJSONObject(i).getString("OPTION_1"),
												jArr.getJSONObject(i).getString("FACILITY"),
												jArr.getJSONObject(i).getString("MEMBER"),
												jArr.getJSONObject(i).getString("CLOSE_YN"),
												jArr.getJSONObject(i).isNull("CLOSE_START_DAY") ? "" : jArr.getJSONObject(i).getString("CLOSE_START_DAY"),
												jArr.getJSONObject(i).isNull("CLOSE_END_DAY") ? "" : jArr.getJSONObject(i).getString("CLOSE_END_DAY"),
												jArr.getJSONObject(i).isNull("CLOSE_START_TIME") ? "" : jArr.getJSONObject(i).getString("CLOSE_START_TIME"),
												jArr.getJSONObject(i).isNull("CLOSE_END_TIME") ? "" : jArr.getJSONObject(i).getString("CLOSE_END_TIME")
										);

										mArrData.add(roomData);
									}
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

						// Stays false if parsing failed, so a bad response never triggers
						// sessionLogout.
						return isSessionExpire;
					}

					// Runs on the main thread after doInBackground. It stops the refresh spinner
					// and redraws before any session renewal starts.
					@Override
					protected void onPostExecute(Boolean isSessionExpire) {
						completeRefresh();
						mAdapter.notifyDataSetChanged();

						if (isSessionExpire) {
							sessionLogout();
						}
					}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]).get();

			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
		} else {
			completeRefresh();
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Runs SessionLogout and waits for its JSON reply. On resCd 0000 it repeats the last fetch,
	 * setData or setDayMoveData(mMoveDay) as isDay selects. Any other code shows resMsg in a
	 * toast.
	 */
	public void sessionLogout() {
		try {
			String strResult = new SessionLogout(getActivity()).execute(null, null, null).get();

			JSONObject jObj = new JSONObject(strResult);

			if (jObj.getString("resCd").equals("0000")) {
				if (isDay) {
					setData();
				} else {
					setDayMoveData(mMoveDay);
				}

			} else {
				Toast.makeText(getActivity(), jObj.getString("resMsg").toString(), Toast.LENGTH_SHORT).show();
			}

		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Moves mCalendar one day forward or back, empties the rows, rewrites the header, and stores
	 * the new date in both mMoveDay and Globals.lockDay. It returns the date for setDayMoveData.
	 * Calendar.add carries across month and year ends, so adding 1 on a month's last day gives day
	 * 1 of the next month.
	 */
	private String setMoveDay(boolean addDay) {
		mArrData.clear();

		if (addDay) {
			mCalendar.add(Calendar.DAY_OF_MONTH, 1);
		} else {
			mCalendar.add(Calendar.DAY_OF_MONTH, -1);
		}

		String moveDay = mCalendar.get(Calendar.YEAR) + String.format("%02d", mCalendar.get(Calendar.MONTH) + 1) + String.format("%02d", mCalendar.get(Calendar.DAY_OF_MONTH));
		tv_reservation_title_year.setText(moveDay.substring(0, 4));
		tv_reservation_title_month.setText(moveDay.substring(4, 6));
		tv_reservation_title_day.setText(moveDay.substring(6, 8));

		Calendar cal = Calendar.getInstance();
		int year = Integer.parseInt(moveDay.substring(0, 4));
		int month = Integer.parseInt(moveDay.substring(4, 6));
		int day = Integer.parseInt(moveDay.substring(6, 8));
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month - 1);
		cal.set(Calendar.DAY_OF_MONTH, day);
		int dayOfWeekNumber = cal.get(Calendar.DAY_OF_WEEK);
		tv_reservation_title_dayofweek.setText(getDayOfWeek(dayOfWeekNumber));

		mMoveDay = moveDay;
		mGlobals.lockDay = moveDay;

		return moveDay;
	}

	/**
	 * Toggles row i first, then counts all checked rows. If that count reaches six, the toggle is
	 * undone and a toast is shown, so at most five rooms stay checked. For example, with five
	 * checked, checking another counts 6 and reverts to 5. Unchecking can never reach 6.
	 */
	@Override
	public void onCheckItem(int i) {
		mArrData.get(i).setRoomCheck(!mArrData.get(i).getRoomCheck());

		int roomCheckCount = 0;

		for (int loop = 0; loop < mArrData.size(); loop++) {
			if (mArrData.get(loop).getRoomCheck())
				roomCheckCount++;
		}

		Log.e("SONG", "roomCheckCount = " + roomCheckCount);
		if (roomCheckCount == 6) {
			Toast.makeText(getActivity(), "최대 5개까지 선택 가능합니다.", Toast.LENGTH_SHORT).show();
			mArrData.get(i).setRoomCheck(!mArrData.get(i).getRoomCheck());
			return;
		}

		// With any room checked the default timeline button shows. Otherwise the dismiss button
		// shows, and clicking it only displays a toast.
		if (roomCheckCount > 0) {
			rl_reservation_timeline_default.setVisibility(View.VISIBLE);
			rl_reservation_timeline_dismiss.setVisibility(View.GONE);
		} else {
			rl_reservation_timeline_default.setVisibility(View.GONE);
			rl_reservation_timeline_dismiss.setVisibility(View.VISIBLE);
		}

		mAdapter.notifyDataSetChanged();

	}

	/**
	 * Picks the dialog mode from the row's lock period. lockDay plus the current HHmm forms a
	 * yyyyMMddHHmm number; at 14:05, for instance, 1405 is appended. That number is compared,
	 * inclusive at both ends, with start and end built the same way from the close fields. Inside
	 * the period the dialog offers unlocking; outside it, or with no close end day, it offers
	 * locking. The close fields must be digit strings or parseLong throws.
	 */
	@Override
	public void onLockItem(int i) {
		java.text.SimpleDateFormat sdfNow = new java.text.SimpleDateFormat("HHmm");
		String currentTime = sdfNow.format(new Date(System.currentTimeMillis()));

		if (!TextUtils.isEmpty(mArrData.get(i).getCloseEndDay())) {
			String strStartDay = mArrData.get(i).getCloseStartDay() + mArrData.get(i).getCloseStartTime();
			String strEndDay = mArrData.get(i).getCloseEndDay() + mArrData.get(i).getCloseEndTime();

			if (Long.parseLong(mGlobals.lockDay + currentTime) <= Long.parseLong(strEndDay)
					&& Long.parseLong(mGlobals.lockDay + currentTime) >= Long.parseLong(strStartDay)) {
				//unLock
				new RoomLockDialog(getActivity(), true, mArrData.get(i).getRoomSeq()).show();
			} else {
				//Lock
				new RoomLockDialog(getActivity(), false, mArrData.get(i).getRoomSeq()).show();
			}
		} else {
			new RoomLockDialog(getActivity(), false, mArrData.get(i).getRoomSeq()).show();
		}

	}

	/**
	 * Called back from LockDetailDialog and opens RoomLockDialog in unlock mode for the given
	 * room.
	 */
	@Override
	public void onUnLockItem(String strRoomSeq) {
		new RoomLockDialog(getActivity(), true, strRoomSeq).show();
	}


	@Override
	public void onClick(View v) {
		Intent intent = null;

		switch (v.getId()) {
			// Collects the seq and name of each checked row in list order, so the two extras stay
			// index-aligned for the timeline screen.
			case R.id.rl_reservation_timeline_default:
				ArrayList<String> arrRoomSeq = new ArrayList<String>();
				ArrayList<String> arrRoomName = new ArrayList<String>();
				for (int i = 0; i < mArrData.size(); i++) {
					if (mArrData.get(i).getRoomCheck()) {
						arrRoomSeq.add(mArrData.get(i).getRoomSeq());
						arrRoomName.add(mArrData.get(i).getRoomName());

						Log.e("SONG", "mArrData = " + mArrData.get(i).getRoomSeq());
					}
				}

				intent = new Intent(getActivity(), ReservationTimelineActivity.class);
				intent.putExtra("date", mMoveDay);
				intent.putStringArrayListExtra("roomSeq", arrRoomSeq);
				intent.putStringArrayListExtra("roomName", arrRoomName);
				getActivity().startActivity(intent);

				getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				break;
			case R.id.rl_reservation_timeline_dismiss:
				Toast.makeText(getActivity(), "선택되어 있는 회의실이 없습니다.", Toast.LENGTH_SHORT).show();
				break;
			// setMoveDay runs first so that mMoveDay is updated before the fetch. The reload
			// leaves every row unchecked, so the buttons reset to the dismiss state.
			case R.id.ib_reservation_last_day:
				setDayMoveData(setMoveDay(false));
				rl_reservation_timeline_default.setVisibility(View.GONE);
				rl_reservation_timeline_dismiss.setVisibility(View.VISIBLE);
				break;
			case R.id.ib_reservation_next_day:
				setDayMoveData(setMoveDay(true));
				rl_reservation_timeline_default.setVisibility(View.GONE);
				rl_reservation_timeline_dismiss.setVisibility(View.VISIBLE);
				break;
		}
	}

	/**
	 * Applies the same lock-period test as onLockItem. A room outside its period, or with no
	 * period, opens the timeline for that one room. A room inside its period shows
	 * LockDetailDialog instead, and that dialog can call back onUnLockItem.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		Log.e("SONG", "ITEM = " + mArrData.get(i).getRoomName());

		java.text.SimpleDateFormat sdfNow = new java.text.SimpleDateFormat("HHmm");
		String currentTime = sdfNow.format(new Date(System.currentTimeMillis()));

		boolean isRoomClose = false;

		if (!TextUtils.isEmpty(mArrData.get(i).getCloseEndDay())) {
			String strStartDay = mArrData.get(i).getCloseStartDay() + mArrData.get(i).getCloseStartTime();
			String strEndDay = mArrData.get(i).getCloseEndDay() + mArrData.get(i).getCloseEndTime();
			if (Long.parseLong(mGlobals.lockDay + currentTime) <= Long.parseLong(strEndDay)
					&& Long.parseLong(mGlobals.lockDay + currentTime) >= Long.parseLong(strStartDay)) {
				isRoomClose = true;
			} else {
				isRoomClose = false;
			}
		}

		if (!isRoomClose) {
			ArrayList<String> arrRoomSeq = new ArrayList<String>();
			ArrayList<String> arrRoomName = new ArrayList<String>();

			arrRoomSeq.add(mArrData.get(i).getRoomSeq());
			arrRoomName.add(mArrData.get(i).getRoomName());

			Intent intent = new Intent(getActivity(), ReservationTimelineActivity.class);
			intent.putExtra("date", mMoveDay);
			intent.putStringArrayListExtra("roomSeq", arrRoomSeq);
			intent.putStringArrayListExtra("roomName", arrRoomName);
			getActivity().startActivity(intent);

			getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

		} else {
			// The unlock button is for this room's managers only.
			mGlobals.isMasterMember = Arrays.asList(mArrData.get(i).getMember().split(",")).contains(PreferenceUtil.getInstance(getActivity()).getUserId());
			// isMasterMember above is true only when the user id equals one comma-separated MEMBER
			// entry exactly, because split does not trim spaces.
			LockDetailDialog lockDetailDialog = new LockDetailDialog(getActivity(), mArrData.get(i));
			lockDetailDialog.setOnItemUnLockListener(this);
			lockDetailDialog.show();
		}
	}

	/**
	 * Inner, non-static class, so after a successful change it can read isDay and mMoveDay and
	 * rerun the fragment's fetch. With isLocked true it asks to unlock and sends CLOSE_YN N with
	 * an empty period. With isLocked false it collects a start and an end date and time and sends
	 * CLOSE_YN Y.
	 */
	public class RoomLockDialog extends Dialog implements View.OnClickListener {
		private Activity mActivity;
		private String mRoomSeq, mCurrentStartDate, mCurrentEndDate;
		private boolean mLocked = false;

		/**
		 * A relative path, joined with Const.CNC_HOST when the request is sent.
		 */
		private final String ROOM_LOCK_URL = "/sys/reserve/mobile/reserveControl.do";


		private TextView tv_dialog_msg, tv_lock_start_date, tv_lock_end_date, tv_lock_start_time, tv_lock_end_time;
		private Button btn_pofile_logout_ok, btn_pofile_logout_cancel;
		private LinearLayout ll_lock_time, ll_lock_start, ll_lock_end;

		// 날짜 선택 다이얼로그의 초기 연/월/일 (오늘 날짜)
		private int mYear, mMonth, mDay;
		/**
		 * mStartDate and mEndDate are yyyyMMdd and mStartTime and mEndTime are HHmm; these are the
		 * values posted. The mSelect fields are only the display text for the labels.
		 */
		private String mStartDate, mStartTime, mEndDate, mEndTime, mSelectStartDate, mSelectStartTime, mSelectEndDate, mSelectEndTime;
		/**
		 * Passed to LockTimePickerDialog to mark which end of the period is being picked.
		 */
		private final int TYPE_START_TIME = 1001;
		private final int TYPE_END_TIME = 1002;

		/**
		 * requestWindowFeature has to precede setContentView, and setContentView has to precede
		 * the findViewById calls below.
		 */
		public RoomLockDialog(Activity activity, boolean isLocked, String roomSeq) {
			super(activity);

			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			setCanceledOnTouchOutside(false);
			setContentView(R.layout.dialog_lock_room);

			mActivity = activity;
			mRoomSeq = roomSeq;
			mLocked = isLocked;

			//set now date
			SimpleDateFormat formatterDay = new SimpleDateFormat("yyyyMMdd");
			Date date = new Date(System.currentTimeMillis());
			String datePickerDate = formatterDay.format(date);
			mYear = Integer.parseInt(datePickerDate.substring(0, 4));
			mMonth = Integer.parseInt(datePickerDate.substring(4, 6));
			mDay = Integer.parseInt(datePickerDate.substring(6, 8));

			tv_dialog_msg = (TextView) findViewById(R.id.tv_dialog_msg);
			btn_pofile_logout_ok = (Button) findViewById(R.id.btn_pofile_logout_ok);
			btn_pofile_logout_cancel = (Button) findViewById(R.id.btn_pofile_logout_cancel);
			ll_lock_time = (LinearLayout) findViewById(R.id.ll_lock_time);
			ll_lock_start = (LinearLayout) findViewById(R.id.ll_lock_start);
			ll_lock_end = (LinearLayout) findViewById(R.id.ll_lock_end);
			tv_lock_start_date = (TextView) findViewById(R.id.tv_lock_start_date);
			tv_lock_end_date = (TextView) findViewById(R.id.tv_lock_end_date);
			tv_lock_start_time = (TextView) findViewById(R.id.tv_lock_start_time);
			tv_lock_end_time = (TextView) findViewById(R.id.tv_lock_end_time);

			if (mLocked) {
				ll_lock_time.setVisibility(View.GONE);
				tv_dialog_msg.setText("잠금 해제 하시겠습니까?");
			} else {
				ll_lock_time.setVisibility(View.VISIBLE);
				tv_dialog_msg.setText("잠금 기간 설정");
			}

			btn_pofile_logout_ok.setOnClickListener(this);
			btn_pofile_logout_cancel.setOnClickListener(this);
			ll_lock_start.setOnClickListener(this);
			ll_lock_end.setOnClickListener(this);
		}

		/**
		 * DatePicker months are zero-based, hence the +1. The chosen date is stored for the
		 * end-date check, for display with a weekday, and for posting. A time picker then opens at
		 * the current hour and minute 0, and its callback fills mStartTime and updates both
		 * labels.
		 */
		DatePickerDialog.OnDateSetListener startDateSetListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
								  int dayOfMonth) {
				mCurrentStartDate = String.valueOf(year) + String.format("%02d", (monthOfYear + 1)) + String.format("%02d", dayOfMonth);

				mSelectStartDate = (String.format("%d", year) + "." + String.format("%02d", (monthOfYear + 1)) + "." + String.format("%02d", dayOfMonth)) + getDayOfWeek(mActivity, mCurrentStartDate);
				mStartDate = String.valueOf(year) + String.format("%02d", (monthOfYear + 1)) + String.format("%02d", dayOfMonth);

				int currentHour = new GregorianCalendar().get(Calendar.HOUR_OF_DAY);
				LockTimePickerDialog lockTimePickerDialog = new LockTimePickerDialog(mActivity, TYPE_START_TIME, currentHour, 0);
				lockTimePickerDialog.setOnTimeListener(new LockTimePickerDialog.OnTimeListener() {
					@Override
					public void onTime(String startSelectTime, int selectTimeType, int hour, int selectMin, boolean isSetTime) {

						mSelectStartTime = startSelectTime;
						String start_min_result = String.format("%02d", selectMin);
						// For example, hour 9 with selectMin 1 gives mStartTime 0930, and
						// selectMin 0 gives 0900.
						if (selectMin == 1) start_min_result = "30";

						mStartTime = String.format("%02d", hour) + start_min_result;

						tv_lock_start_date.setText(mSelectStartDate);
						tv_lock_start_time.setText(mSelectStartTime);
					}
				});
				lockTimePickerDialog.show();
			}
		};

		/**
		 * Compares yyyyMMdd values as integers and rejects an end date earlier than the start
		 * date; the same day is allowed. mCurrentStartDate is non-null here because the
		 * ll_lock_end click requires the start time label to have changed, which happens only
		 * after a start date was picked.
		 */
		DatePickerDialog.OnDateSetListener endDateSetListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

				if (Integer.parseInt(mCurrentStartDate) > Integer.parseInt(String.valueOf(year) + String.format("%02d", (monthOfYear + 1)) + String.format("%02d", dayOfMonth))) {
					Toast.makeText(mActivity, mActivity.getResources().getString(R.string.before_day_not_choice), Toast.LENGTH_SHORT).show();
					return;
				}

				mCurrentEndDate = String.valueOf(year) + String.format("%02d", (monthOfYear + 1)) + String.format("%02d", dayOfMonth);

				mSelectEndDate = (String.format("%d", year) + "." + String.format("%02d", (monthOfYear + 1)) + "." + String.format("%02d", dayOfMonth)) + getDayOfWeek(mActivity, mCurrentEndDate);
				mEndDate = String.valueOf(year) + String.format("%02d", (monthOfYear + 1)) + String.format("%02d", dayOfMonth);

				int currentHour = new GregorianCalendar().get(Calendar.HOUR_OF_DAY);
				LockTimePickerDialog lockTimePickerDialog = new LockTimePickerDialog(mActivity, TYPE_END_TIME, currentHour, 0);
				lockTimePickerDialog.setOnTimeListener(new LockTimePickerDialog.OnTimeListener() {
					@Override
					public void onTime(String endSelectTime, int selectTimeType, int hour, int selectMin, boolean isSetTime) {
						mSelectEndTime = endSelectTime;
						String end_min_result = String.format("%02d", selectMin);
						if (selectMin == 1) end_min_result = "30";

						mEndTime = String.format("%02d", hour) + end_min_result;

						tv_lock_end_date.setText(mSelectEndDate);
						tv_lock_end_time.setText(mSelectEndTime);
					}
				});
				lockTimePickerDialog.show();
			}
		};

		/**
		 * On resCd 0000 it confirms with a toast, closes the dialog and, 200 ms later, reruns the
		 * fragment's last fetch so the room's new lock state appears. Other codes show resMsg and
		 * leave the dialog open. A parse failure is only printed.
		 */
		private void lockJsonParser(String strResult) {
			Log.e("SONG", "result = " + strResult);

			try {
				JSONObject jObj = new JSONObject(strResult);

				if (jObj.getString("resCd").equals("0000")) {
					Toast.makeText(mActivity, "완료되었습니다.", Toast.LENGTH_SHORT).show();
					dismiss();

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (isDay) {
								setData();
							} else {
								setDayMoveData(mMoveDay);
							}
						}
					}, 200);
				} else {
					Toast.makeText(mActivity, jObj.getString("resMsg"), Toast.LENGTH_SHORT).show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.ll_lock_start:

					DatePickerDialog startDialog = new DatePickerDialog(mActivity, startDateSetListener, // 사용자가 날짜설정 후 다이얼로그 빠져나올때
							// 호출할 리스너 등록
							mYear, mMonth - 1, mDay);

					startDialog.setTitle(mActivity.getResources().getString(R.string.start_day_setting));
					startDialog.setCanceledOnTouchOutside(false);
					startDialog.show();

					break;
				case R.id.ll_lock_end:
					// The start time label still shows its default text until a start date and
					// time are picked, so the end date cannot be chosen first.
					if (tv_lock_start_time.getText().equals(mActivity.getResources().getString(R.string.start_time))) {
						Toast.makeText(mActivity, mActivity.getResources().getString(R.string.first_choice_start_date), Toast.LENGTH_SHORT).show();
						return;
					}

					DatePickerDialog endDialog = new DatePickerDialog(mActivity, endDateSetListener, // 사용자가 날짜설정 후 다이얼로그 빠져나올때
							// 호출할 리스너 등록
							mYear, mMonth - 1, mDay);

					endDialog.setTitle(mActivity.getResources().getString(R.string.end_day_setting));
					endDialog.setCanceledOnTouchOutside(false);
					endDialog.show();
					break;
				case R.id.btn_pofile_logout_ok:

					// Unlock mode posts N and blanks all four period fields. Lock mode refuses to
					// send until all four are set.
					String closeYn = "Y";
					if (mLocked) {
						closeYn = "N";
						mStartDate = "";
						mEndDate = "";
						mStartTime = "";
						mEndTime = "";
					} else {
						if (TextUtils.isEmpty(mStartDate) || TextUtils.isEmpty(mStartTime)
								|| TextUtils.isEmpty(mEndDate) || TextUtils.isEmpty(mEndTime)) {
							Toast.makeText(mActivity, mActivity.getResources().getString(R.string.setting_time_str), Toast.LENGTH_SHORT).show();
							return;
						}
					}

					HashMap<String, String> postParams = new HashMap<String, String>();
					postParams.put("CLOSE_YN", closeYn);
					postParams.put("FACILITY", mRoomSeq); //회의실
					postParams.put("CLOSE_START_DAY", mStartDate); //시작 날짜
					postParams.put("CLOSE_END_DAY", mEndDate); //종료 날짜
					postParams.put("CLOSE_START_TIME", mStartTime); //시작 시간
					postParams.put("CLOSE_END_TIME", mEndTime); //종료 시간

					try {
						// get() blocks until the server replies, so lockJsonParser sees the
						// complete response.
						String strResult = new HttpMultipartSender(mActivity, Const.CNC_HOST + ROOM_LOCK_URL, postParams, null).execute(null, null, null).get();

						this.lockJsonParser(strResult);

					} catch (Exception e) {
						e.printStackTrace();
					}

					break;
				case R.id.btn_pofile_logout_cancel:
					dismiss();
					break;
			}
		}

		/**
		 * Same weekday mapping as the fragment's getDayOfWeek but with no leading space, because
		 * the label is appended directly after the dotted date. It returns null for any number
		 * outside 1-7.
		 */
		public String getDayOfWeek(Context context, String date) {
			String dayOfWeek = null;

			Calendar cal = Calendar.getInstance();
			int year = Integer.parseInt(date.substring(0, 4));
			int month = Integer.parseInt(date.substring(4, 6));
			int day = Integer.parseInt(date.substring(6, 8));
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, month - 1);
			cal.set(Calendar.DAY_OF_MONTH, day);
			int dayOfWeekNumber = cal.get(Calendar.DAY_OF_WEEK);

			switch (dayOfWeekNumber) {
				case 1:
					dayOfWeek = "(일)";
					break;
				case 2:
					dayOfWeek = "(월)";
					break;
				case 3:
					dayOfWeek = "(화)";
					break;
				case 4:
					dayOfWeek = "(수)";
					break;
				case 5:
					dayOfWeek = "(목)";
					break;
				case 6:
					dayOfWeek = "(금)";
					break;
				case 7:
					dayOfWeek = "(토)";
					break;
			}

			return dayOfWeek;
		}

	}

	/**
	 * Empties the list, repeats the last kind of fetch and resets the buttons, since the reloaded
	 * rows are all unchecked.
	 */
	@Override
	public void onRefreshStarted(View view) {
		mArrData.clear();
		if (isDay) {
			setData();
		} else {
			setDayMoveData(mMoveDay);
		}

		rl_reservation_timeline_default.setVisibility(View.GONE);
		rl_reservation_timeline_dismiss.setVisibility(View.VISIBLE);
	}

	/**
	 * Stops the spinner only if a refresh is actually running, so loads that did not start from a
	 * pull leave the layout untouched.
	 */
	private void completeRefresh() {
		if (ptr_refresh_layout != null && ptr_refresh_layout.isRefreshing()) {
			ptr_refresh_layout.setRefreshComplete();
		}
	}

	/**
	 * The leading space separates the label from the day number in the header. Any number outside
	 * 1-7 gives null.
	 */
	private String getDayOfWeek(int num) {

		String returnValue = null;

		switch (num) {
			case 1:
				returnValue = " (일)";
				break;
			case 2:
				returnValue = " (월)";
				break;
			case 3:
				returnValue = " (화)";
				break;
			case 4:
				returnValue = " (수)";
				break;
			case 5:
				returnValue = " (목)";
				break;
			case 6:
				returnValue = " (금)";
				break;
			case 7:
				returnValue = " (토)";
				break;
		}

		return returnValue;
	}


}
