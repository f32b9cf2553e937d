/*
 * Shows a month calendar grid and a list of one selected day's schedule entries, either for the
 * current user or, when built with the others flag, for another user. Paging to a month posts its
 * yyyyMM key to the server and blocks until the JSON array reply arrives. The reply refills the
 * shared schedule list in Globals, and the 42-cell grid is then rebuilt from mCalendar. The day
 * list is filtered from that shared list by start day. The selected day, in yyyyMMdd form, lives
 * in a static field on MainActivity or ScheduleOtherActivity, chosen by isOthers. A toggle swaps
 * the grid for a single-day view in which the arrows step day by day, and full rebuilds always run
 * clear(), set mFirst, then call initView and initData, in that order.
 */
package com.misatro.cncplatform.schedule;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.misatro.cncplatform.MainActivity;
import com.misatro.cncplatform.R;
import com.misatro.cncplatform.http.HttpMultipartSender;
import com.misatro.cncplatform.property.Globals;
import com.misatro.cncplatform.schedule.calendar.CalendarAdapter;
import com.misatro.cncplatform.schedule.calendar.CalendarInfo;
import com.misatro.cncplatform.session.SessionLogout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.misatro.cncplatform.property.Const;

/**
 * Acts as its own listener for grid and list taps, button taps, grid touches and the list
 * adapter's completion callback, so each handler first checks which view or id fired.
 */
public class ScheduleFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener, View.OnTouchListener, ScheduleAdapter.OnItemActiveCompleteListener {
	
	private ScheduleAdapter mScheduleAdapter;
	private ListView lv_schedule;
	private Globals mGlobals;
	private Calendar mCalendar;
	private CalendarInfo mInfo;
	private CalendarAdapter mCalendarAdapter;
	/**
	 * Backing list for the calendar grid, cleared and refilled in place by initCalendar; because
	 * each grid adapter is handed this same list, notifyDataSetChanged is enough after selection
	 * flags change.
	 */
	private ArrayList<CalendarInfo> mDayList;
	/**
	 * Entries of the shared schedule list whose start day equals the selected day. The list
	 * adapter holds this same list, so callers clear and refill it, then call
	 * notifyDataSetChanged, rather than replacing it.
	 */
	private ArrayList<ScheduleData> mSelectDaySchedule;
	
	private RelativeLayout rl_calender, rl_calendar_top;
	private LinearLayout ll_schedule_null;
	private TextView tv_calendar_title_year, tv_calendar_title_month, tv_calendar_title_day, 
	tv_calendar_title_dayofweek, tv_cell_day;
	private ImageView iv_cell_day_bg;
	private GridView gv_calendar_day;
	private ImageButton ib_calendar_last_month, ib_calendar_next_month;
	private Button btn_schedule_list_up_down, btn_go_today;
	
	/**
	 * Request code passed to every startActivityForResult call that opens the detail screen.
	 */
	private final int RESULTCODE_ADD_SCHEDULE = 100;
	/**
	 * Tags stored as each grid cell's month value; onItemClick switches on them to page back,
	 * select a day, or page forward.
	 */
	private final int ID_BEFORE_MONTH = 1001;
	private final int ID_CURRENT_MONTH = 1002;
	private final int ID_AFTER_MONTH = 1003;
	/**
	 * X position of the last ACTION_DOWN on the grid, compared on ACTION_UP to detect a swipe.
	 */
	private float mPressedX = 0;
	/**
	 * Grid position of the cell highlighted by the last tap; -1 until the first tap of a build,
	 * while iv_cell_day_bg is still null.
	 */
	private int mBeforePosition = -1;
	/**
	 * Both are true while the single-day view is shown: upDown picks the toggle direction and
	 * mIsDay makes the arrow buttons step by day.
	 */
	private boolean upDown = false;
	private boolean mIsDay = false;
	/**
	 * True until getScheduleData has built the list adapter once; every full rebuild sets it back
	 * so that a new adapter is made.
	 */
	private boolean mFirst = true;
	/**
	 * Set for another user's schedule: requests carry user_id and the selected day is kept on
	 * ScheduleOtherActivity.
	 */
	private boolean isOthers = false;
	
	private View mView;
	private String mToday;
	private String mTitle;
	private String mUrl;
	private String mOtherUserId;
	/**
	 * yyyyMMdd start day taken from Globals.startDay when a reply arrives; pushData moves the
	 * calendar to its month.
	 */
	private String mPushStartDay;
	
	/**
	 * For the system, which makes the fragment again with the arguments the constructors below keep.
	 */
	public ScheduleFragment() {
	}
	/**
	 * The server path is prefixed with Const.CNC_HOST and stored with the title in the arguments.
	 * Id and others are never stored here, so onCreateView reads null and false for them.
	 */
	public ScheduleFragment(String title, String url) {
		mTitle = title;
		mUrl = Const.CNC_HOST + url;
		setArguments(new Bundle());
		getArguments().putString("title", mTitle);
		getArguments().putString("url", mUrl);
	}
	/**
	 * Stores no title; the title is only used when isOthers is false.
	 */
	public ScheduleFragment(String url, String id, boolean others) {
		mUrl = Const.CNC_HOST + url;
		mOtherUserId = id;
		isOthers = others;
		setArguments(new Bundle());
		getArguments().putString("url", mUrl);
		getArguments().putString("id", mOtherUserId);
		getArguments().putBoolean("others", isOthers);
	}
	
	/**
	 * Fields are always reloaded from the arguments, so a fragment remade through the empty
	 * constructor gets the same values.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mTitle = getArguments().getString("title");
		mUrl = getArguments().getString("url");
		mOtherUserId = getArguments().getString("id");
		isOthers = getArguments().getBoolean("others");
		mView = inflater.inflate(R.layout.fragment_schedule, null);
		// initView must run first, because it assigns mGlobals and the views that initData and
		// getScheduleData use.
		initView(mView);
		initData();
		return mView;
	}
	
	private void initView(View v) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		// Today's date in yyyyMMdd form, compared by plain string equality with cell dates and
		// entry start days.
		mToday = format.format(new Date(System.currentTimeMillis()));
		
		// Each build starts with today as the saved selected day in the host activity's static
		// field.
		if (isOthers)
			ScheduleOtherActivity.mSelectDay = mToday;
		else {
			MainActivity.setMainTitle(mTitle);
			MainActivity.mSelectDay = mToday;
		}
		
		lv_schedule = (ListView) v.findViewById(R.id.lv_schedule);
		mDayList = new ArrayList<CalendarInfo>();
		
		rl_calender = (RelativeLayout) v.findViewById(R.id.rl_calender);
		rl_calendar_top = (RelativeLayout) v.findViewById(R.id.rl_calendar_top);
		ll_schedule_null = (LinearLayout) v.findViewById(R.id.ll_schedule_null);
		tv_calendar_title_year = (TextView) v.findViewById(R.id.tv_calendar_title_year);
		tv_calendar_title_month = (TextView) v.findViewById(R.id.tv_calendar_title_month);
		tv_calendar_title_day = (TextView) v.findViewById(R.id.tv_calendar_title_day);
		tv_calendar_title_dayofweek = (TextView) v.findViewById(R.id.tv_calendar_title_dayofweek);
		gv_calendar_day = (GridView) v.findViewById(R.id.gv_calendar_day);
		ib_calendar_last_month = (ImageButton) v.findViewById(R.id.ib_calendar_last_month);
		ib_calendar_next_month = (ImageButton) v.findViewById(R.id.ib_calendar_next_month);
		btn_schedule_list_up_down = (Button) v.findViewById(R.id.btn_schedule_list_up_down);
		btn_go_today = (Button) v.findViewById(R.id.btn_go_today);
		
		ll_schedule_null.setOnClickListener(this);
		ib_calendar_last_month.setOnClickListener(this);
		ib_calendar_next_month.setOnClickListener(this);
		btn_go_today.setOnClickListener(this);
		btn_schedule_list_up_down.setOnClickListener(this);
		gv_calendar_day.setOnTouchListener(this);
		gv_calendar_day.setOnItemClickListener(this);
		
		// Singleton shared with other screens; this fragment uses its schedule list, selection
		// list, startDay and calendarSeq.
		mGlobals = Globals.getInstance();
	}
	
	private void initData() {
		// Starts from the current month with the day forced to 1, which initCalendar needs in
		// order to read the weekday of the month's first day.
		mCalendar = Calendar.getInstance();
		mCalendar.set(Calendar.DAY_OF_MONTH, 1);
		initCalendar();
		
		Log.e("SONG", "mCalendar = " + Calendar.YEAR + Calendar.MONTH + Calendar.DAY_OF_MONTH);
		// The month key sent to the server is yyyyMM with a zero-padded month; for example, year
		// 2025 with MONTH 0 gives 202501.
		getScheduleData(String.valueOf(mCalendar.get(Calendar.YEAR)) + String.format("%02d", mCalendar.get(Calendar.MONTH) + 1));
	}
	/**
	 * mPushStartDay (yyyyMMdd) is compared with the shown month, years counted as 12 months. Shown
	 * month 3 with start month 5 moves forward 2.
	 */
	private void pushData() {
		// Example: shown 2024-11 and start 20250203 give (2 - 11) + (2025 - 2024) * 12 = 3, so the
		// calendar moves forward three months to 2025-02; a result of 0 leaves it on the shown
		// month.
		int month = Integer.parseInt(mPushStartDay.substring(4, 6)) - (mCalendar.get(Calendar.MONTH) + 1)
				+ (Integer.parseInt(mPushStartDay.substring(0, 4)) - mCalendar.get(Calendar.YEAR)) * 12;
		// The day is reset to 1 before months are added, so no day clamping happens and
		// initCalendar still sees the first of the month.
		mCalendar.set(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), 1);
		if (month > 0)
			mCalendar.add(Calendar.MONTH, +month);
		else if (month < 0)
			mCalendar.add(Calendar.MONTH, month);
		tv_calendar_title_year.setText(mCalendar.get(Calendar.YEAR) + "");
		tv_calendar_title_month.setText(String.format("%02d", mCalendar.get(Calendar.MONTH) + 1));
		// Globals.startDay was cleared before pushData ran, so the nested reply handling here does
		// not come back into pushData.
		getScheduleData(String.valueOf(mCalendar.get(Calendar.YEAR)) + String.format("%02d", mCalendar.get(Calendar.MONTH) + 1));
		initCalendar();
		
		// Entries of the newly loaded month whose calendar sequence equals Globals.calendarSeq are
		// queued in the shared selection list before the detail screen opens with the push flag.
		for (int i=0; i<mGlobals.getSchedule().size(); i++) {
			if (mGlobals.getSchedule().get(i).getCalendarSeq().equals(mGlobals.calendarSeq))
				mGlobals.getSelectSchedule().add(mGlobals.getSchedule().get(i));
		}
		
		Intent intent = new Intent(getActivity(), ScheduleDetailActivity.class);
		intent.putExtra("push", true);
		startActivityForResult(intent, RESULTCODE_ADD_SCHEDULE);
		getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}
	
	/**
	 * Builds the request for one yyyyMM month and parses the reply synchronously: execute().get()
	 * blocks the calling thread until HttpMultipartSender finishes.
	 */
	private void getScheduleData(String yearOfMonth) {
		
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("srcMonth", yearOfMonth);
		
		if (isOthers)
			hashMap.put("user_id", mOtherUserId);
		
		// Any exception skips parsing, but the finally block still runs, so the first call of a
		// build always gets its list adapter.
		try {
			scheduleJsonParser(new HttpMultipartSender(getActivity(), mUrl, hashMap, null).execute(null, null, null).get(), yearOfMonth);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Only on the first call after a build; the list is filtered for today, which initView
			// has just made the saved day.
			if (mFirst) {
				mSelectDaySchedule = new ArrayList<ScheduleData>();
				for (int i=0; i<mGlobals.getSchedule().size(); i++) {
					if (mGlobals.getSchedule().get(i).getStartDay().equals(mToday))
						mSelectDaySchedule.add(mGlobals.getSchedule().get(i));
				}
				mScheduleAdapter = new ScheduleAdapter(getActivity(), 0, mSelectDaySchedule);
				mScheduleAdapter.setOnItemActiveCompleteListener(this);
				
				// The empty-day panel is also a tap target: onClick opens the detail screen with
				// the selected date from it.
				if (mSelectDaySchedule.size() == 0)
					ll_schedule_null.setVisibility(View.VISIBLE);
				else
					ll_schedule_null.setVisibility(View.GONE);
				lv_schedule.setAdapter(mScheduleAdapter);
				lv_schedule.setOnItemClickListener(this);
				mFirst = false;
			}
		}
	}
	
	/**
	 * Clears the shared schedule list, then fills it on a background AsyncTask while the caller
	 * waits on get(). An empty or null reply returns before the try, so the list stays empty and
	 * the push check in finally is skipped.
	 */
	public void scheduleJsonParser(String receivedMsg, final String yearOfMonth) {
		
		Log.e("SONG", "yearOfMonth = " + yearOfMonth);
		
		mGlobals.getSchedule().clear();
		
		if (TextUtils.isEmpty(receivedMsg))
			return;
		
		try {
			new AsyncTask<Void, Void, Boolean>() {
				
				@Override
				protected Boolean doInBackground(Void... params) {
					
					boolean isFail = false;
					
					try {
						// The reply must be a JSON array. An empty array makes getJSONObject(0)
						// throw; that is caught, leaving the list empty with isFail false.
						JSONArray scheduleArray = new JSONArray(receivedMsg);
						
						// A resCd of 2007 on the first element leads to sessionLogout and nothing
						// is added; otherwise every element becomes one ScheduleData.
						if (!scheduleArray.getJSONObject(0).isNull("resCd") && scheduleArray.getJSONObject(0).getString("resCd").equals("2007"))
							isFail = true;
						else {
							for (int i=0; i<scheduleArray.length(); i++) {
								// Absent or JSON-null fields are passed as empty strings; the
								// sixteen values go to the ScheduleData constructor in this fixed
								// order.
								mGlobals.getSchedule().add(new ScheduleData(
										(scheduleArray.getJSONObject(i).isNull("CALENDAR")) 		? "" : scheduleArray.getJSONObject(i).getString("CALENDAR"),
										(scheduleArray.getJSONObject(i).isNull("TITLE")) 			? "" : scheduleArray.getJSONObject(i).getString("TITLE"),
										(scheduleArray.getJSONObject(i).isNull("START_DAY")) 		? "" : scheduleArray.getJSONObject(i).getString("START_DAY"),
										(scheduleArray.getJSONObject(i).isNull("START_TIME")) 		? "" : scheduleArray.getJSONObject(i).getString("START_TIME"),
										(scheduleArray.getJSONObject(i).isNull("END_DAY")) 		? "" : scheduleArray.getJSONObject(i).getString("END_DAY"),
										(scheduleArray.getJSONObject(i).isNull("END_TIME")) 		? "" : scheduleArray.getJSONObject(i).getString("END_TIME"),
										(scheduleArray.getJSONObject(i).isNull("MASTER_MEMBER")) 	? "" : scheduleArray.getJSONObject(i).getString("MASTER_MEMBER"),
										(scheduleArray.getJSONObject(i).isNull("MEMO")) 			? "" : scheduleArray.getJSONObject(i).getString("MEMO"),
										(scheduleArray.getJSONObject(i).isNull("LOCATION")) 		? "" : scheduleArray.getJSONObject(i).getString("LOCATION"),
										(scheduleArray.getJSONObject(i).isNull("LPURPOSE")) 		? "" : scheduleArray.getJSONObject(i).getString("LPURPOSE"),
										(scheduleArray.getJSONObject(i).isNull("SPURPOSE")) 		? "" : scheduleArray.getJSONObject(i).getString("SPURPOSE"),
										(scheduleArray.getJSONObject(i).isNull("CLIENT")) 			? "" : scheduleArray.getJSONObject(i).getString("CLIENT"),
										(scheduleArray.getJSONObject(i).isNull("JOIN_MEMBER")) 	? "" : scheduleArray.getJSONObject(i).getString("JOIN_MEMBER"),
										(scheduleArray.getJSONObject(i).isNull("ATTACH_GRP_NO"))	? "" : scheduleArray.getJSONObject(i).getString("ATTACH_GRP_NO"),
										(scheduleArray.getJSONObject(i).isNull("FILE_URL")) 		? "" : scheduleArray.getJSONObject(i).getString("FILE_URL"),
										(scheduleArray.getJSONObject(i).isNull("CALENDAR_DIV")) 	? "" : scheduleArray.getJSONObject(i).getString("CALENDAR_DIV")
										));
							}
						}
						
					} catch (JSONException e) {
						// A malformed element ends the loop, and entries added before it stay in
						// the list.
						e.printStackTrace();
					}
					return isFail;
				}
				@Override
				protected void onPostExecute(Boolean isFail) {
					// onPostExecute is delivered on the main thread, so when this method runs
					// there, with get() blocking it, sessionLogout runs only after the current
					// call chain returns.
					if (isFail)
					  sessionLogout(yearOfMonth);
				}
			}.execute(null, null, null).get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} finally {
			// A pending push start day is consumed once: it is copied and cleared in Globals
			// before pushData, which fetches again through this method.
			if (!TextUtils.isEmpty(mGlobals.startDay)) {
				mPushStartDay = mGlobals.startDay;
				mGlobals.startDay = null;
				pushData();
			}
		}
	}
	
	/**
	 * Saved selected day in yyyyMMdd form, read from whichever host activity matches isOthers.
	 */
	private String getSavedSelectDay() {
		if (isOthers)
			return ScheduleOtherActivity.mSelectDay;
		else
			return MainActivity.mSelectDay;
	}
	
	/**
	 * Runs SessionLogout and waits for its JSON reply. resCd 0000 reloads the same month and
	 * rebuilds the grid; any other code shows resMsg as a toast.
	 */
	private void sessionLogout(String yearOfMonth) {
		try {
			JSONObject json = new JSONObject(new SessionLogout(getActivity()).execute(null, null, null).get());
			if (json.getString("resCd").equals("0000")) {
				getScheduleData(yearOfMonth);
				initCalendar();
				// The day list is refiltered only when the saved day falls in the reloaded month,
				// for example saved 20250214 with month 202502.
				if (getSavedSelectDay().startsWith(yearOfMonth)) {
					// The list was built from the refused reply: the selected day's entries again.
					mSelectDaySchedule.clear();
					for (int i=0; i<mGlobals.getSchedule().size(); i++) {
						if (mGlobals.getSchedule().get(i).getStartDay().equals(getSavedSelectDay()))
							mSelectDaySchedule.add(mGlobals.getSchedule().get(i));
					}
					if (mSelectDaySchedule.size() == 0)
						ll_schedule_null.setVisibility(View.VISIBLE);
					else
						ll_schedule_null.setVisibility(View.GONE);
					mScheduleAdapter.notifyDataSetChanged();
				}
			} else
				Toast.makeText(getActivity(), json.getString("resMsg"), Toast.LENGTH_SHORT).show();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	// Fills a 42-cell grid: tail of the previous month, this month, head of the next month
	private void initCalendar() {
		mDayList.clear();
		// Read before any change; because mCalendar sits on day 1, this is the weekday of the
		// month's first day.
		int dayNumber = mCalendar.get(Calendar.DAY_OF_WEEK);
		int maxDayOfMonth = mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		
		// Steps back a month to get the previous month's length, then forward again; from day 1
		// the round trip lands on the same date.
		mCalendar.add(Calendar.MONTH, -1);
		int maxDayOfLastMonth = mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		mCalendar.add(Calendar.MONTH, 1);
		
		// Leading cells number the weekday minus 1, with Sunday counted as 8. A month starting on
		// Monday gets 1 leading cell and one starting on Sunday gets 7, so column 0 is Sunday and
		// day 1 never opens the first row.
		if (dayNumber == Calendar.SUNDAY) {
			dayNumber += 7;
		}
		dayNumber = dayNumber - 1;
		// Example: a month starting on Wednesday gives dayNumber 3; after a 30-day month,
		// lastMonthStartDay is 30 - 2 = 28, so the leading cells read 28, 29, 30.
		int lastMonthStartDay = (maxDayOfLastMonth - (dayNumber - 1));
		
		tv_calendar_title_year.setText(String.valueOf(mCalendar.get(Calendar.YEAR)));
		tv_calendar_title_month.setText(String.format("%02d", mCalendar.get(Calendar.MONTH) + 1));
		
		// Leading and trailing cells take the shown month's year and month; their month value tag
		// is what marks them as neighbouring-month cells.
		for (int i = 0; i < dayNumber; i++) {
			mInfo = new CalendarInfo();
			mInfo.setYear(mCalendar.get(Calendar.YEAR));
			mInfo.setMonth(mCalendar.get(Calendar.MONTH) + 1);
			mInfo.setDay(lastMonthStartDay + i);
			mInfo.setInMonth(false);
			mInfo.setMonthValue(ID_BEFORE_MONTH);
			mInfo.setSelectDay(false);
			mDayList.add(mInfo);
		}
		for (int i = 1; i <= maxDayOfMonth; i++) {
			mInfo = new CalendarInfo();
			mInfo.setYear(mCalendar.get(Calendar.YEAR));
			mInfo.setMonth(mCalendar.get(Calendar.MONTH) + 1);
			mInfo.setDay(i);
			mInfo.setInMonth(true);
			mInfo.setMonthValue(ID_CURRENT_MONTH);
			mInfo.setSelectDay(false);
			mDayList.add(mInfo);
		}
		// Trailing cells fill the grid to 42; with 3 leading cells and 31 days, days 1 to 8 are
		// added.
		for (int i = 1; i < 42 - (dayNumber + maxDayOfMonth) + 1; i++) {
			mInfo = new CalendarInfo();
			mInfo.setYear(mCalendar.get(Calendar.YEAR));
			mInfo.setMonth(mCalendar.get(Calendar.MONTH) + 1);
			mInfo.setDay(i);
			mInfo.setInMonth(false);
			mInfo.setMonthValue(ID_AFTER_MONTH);
			mInfo.setSelectDay(false);
			mDayList.add(mInfo);
		}
		
		// Flags the cell whose date string equals the saved day, so the selection is drawn again
		// after paging.
		for (int i=0; i<mDayList.size(); i++) {
			if (mDayList.get(i).getDateToString().equals(getSavedSelectDay()))
				mDayList.get(i).setSelectDay(true);
		}
		
		setCalendarAdapter();
	}
	/**
	 * A new CalendarAdapter is made on each rebuild, given both the cells and the shared schedule
	 * list.
	 */
	private void setCalendarAdapter() {
		mCalendarAdapter = new CalendarAdapter(getActivity(), R.layout.calendar_item_day, mDayList, mGlobals.getSchedule());
		gv_calendar_day.setAdapter(mCalendarAdapter);
	}
	
	/**
	 * Resets to day 1 before stepping so the month moves by exactly one, for example 1 March to 1
	 * February. Only the title is updated here; callers fetch data and rebuild the grid
	 * afterwards.
	 */
	private void getLastMonth() {
		mCalendar.set(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), 1);
		mCalendar.add(Calendar.MONTH, -1);
		tv_calendar_title_year.setText(mCalendar.get(Calendar.YEAR) + "");
		tv_calendar_title_month.setText(String.format("%02d", mCalendar.get(Calendar.MONTH) + 1));
	}
	
	/**
	 * Same as getLastMonth but one month forward; December 2024 becomes January 2025 with the year
	 * title updated.
	 */
	private void getNextMonth() {
		mCalendar.set(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), 1);
		mCalendar.add(Calendar.MONTH, 1);
		tv_calendar_title_year.setText(mCalendar.get(Calendar.YEAR) + "");
		tv_calendar_title_month.setText(String.format("%02d", mCalendar.get(Calendar.MONTH) + 1));
	}
	
	/**
	 * A rebuild runs only when the host activity's static mScheduleState flag is set; the flag is
	 * cleared first, so each setting causes one rebuild.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (isOthers) {
			if (ScheduleOtherActivity.mScheduleState) {
				ScheduleOtherActivity.mScheduleState = false;
				clear();
				mFirst = true;
				initView(mView);
				initData();
			}
		} else {
			if (MainActivity.mScheduleState) {
				MainActivity.mScheduleState = false;
				clear();
				mFirst = true;
				initView(mView);
				initData();
			}
		}
	}
	
	private void clear() {
		// A rebuild starts in month view: the grid shown again and the arrows stepping by month.
		if (rl_calender.getVisibility() == View.GONE) {
			rl_calender.clearAnimation();
			rl_calender.setVisibility(View.VISIBLE);
			rl_calendar_top.setBackgroundResource(R.drawable.bg_calendar_top);
			tv_calendar_title_day.setVisibility(View.GONE);
			tv_calendar_title_dayofweek.setVisibility(View.GONE);
		}
		btn_schedule_list_up_down.setBackgroundResource(R.drawable.btn_calendar_up);
		// Drops the old entries from the shared list before the rebuild fetches today's month.
		mGlobals.getSchedule().clear();
		// These references are reassigned by initView and initData, which must follow; mView,
		// rl_calendar_top and ll_schedule_null are kept.
		mScheduleAdapter = null;
		lv_schedule = null;
		mGlobals = null;
		mCalendar = null;
		mInfo = null;
		mCalendarAdapter = null;
		mDayList = null;
		mSelectDaySchedule = null;
		rl_calender = null;
		tv_calendar_title_year = null;
		tv_calendar_title_month = null;
		tv_calendar_title_day = null;
		tv_calendar_title_dayofweek = null;
		tv_cell_day = null;
		iv_cell_day_bg = null;
		gv_calendar_day = null;
		ib_calendar_last_month = null;
		ib_calendar_next_month = null;
		btn_schedule_list_up_down = null;
		btn_go_today = null;
		mPressedX = 0;
		upDown = false;
		mIsDay = false;
		mBeforePosition = -1;
		mToday = null;
		// The saved day is cleared here and set to today again by initView.
		if (isOthers)
			ScheduleOtherActivity.mSelectDay = null;
		else
			MainActivity.mSelectDay = null;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Grid taps switch on the cell's month tag; list taps open an entry.
		if (parent.equals(gv_calendar_day)) {
			switch (mDayList.get(position).getMonthValue()) {
			// A tap on a leading cell pages back a month and a tap on a trailing cell pages
			// forward; neither changes the saved day.
			case ID_BEFORE_MONTH:
				getLastMonth();
				getScheduleData(String.valueOf(mCalendar.get(Calendar.YEAR)) + String.format("%02d", mCalendar.get(Calendar.MONTH) + 1));
				initCalendar();
				break;
			case ID_CURRENT_MONTH:
				// The go-to-today button appears whenever the tapped day is not today.
				if (!mToday.equals(mDayList.get(position).getDateToString()))
					btn_go_today.setVisibility(View.VISIBLE);
				else
					btn_go_today.setVisibility(View.GONE);
				
				// Moves the selection flag from the flagged cell to the tapped one; the body runs
				// only for a cell that is already flagged.
				for (int i=0; i<mDayList.size(); i++) {
					if (mDayList.get(i).getSelectDay()) {
						mDayList.get(i).setSelectDay(false);
						if (isOthers)
							ScheduleOtherActivity.mSelectDay = mDayList.get(position).getDateToString();
						else
							MainActivity.mSelectDay = mDayList.get(position).getDateToString();
						mDayList.get(position).setSelectDay(true);
						mCalendarAdapter.notifyDataSetChanged();
					}
				}
				
				// Restores the look of the cell from the previous tap, found through
				// mBeforePosition: the plain colour, a darker one if any entry starts that day, or
				// today's background and colour.
				if (iv_cell_day_bg != null) {
					iv_cell_day_bg.setImageResource(0);
					tv_cell_day.setTextColor(Color.parseColor("#959aab"));
					
					if (mGlobals.getSchedule().size() > 0) {
						for (int i=0; i<mGlobals.getSchedule().size(); i++) {
							if (mDayList.get(mBeforePosition).getDateToString().equals(mGlobals.getSchedule().get(i).getStartDay()))
								tv_cell_day.setTextColor(Color.parseColor("#666b7d"));
						}
					}
					if (mToday.equals(mDayList.get(mBeforePosition).getDateToString())) {
						iv_cell_day_bg.setImageResource(R.drawable.bg_calendar_today);
						tv_cell_day.setTextColor(Color.parseColor("#fb6e52"));
					}
				}
				
				// Keeps the tapped cell's views so that the next tap can restore them.
				tv_cell_day = (TextView) view.findViewById(R.id.tv_cell_day);
				iv_cell_day_bg = (ImageView) view.findViewById(R.id.iv_cell_day_bg);
				iv_cell_day_bg.setImageResource(R.drawable.bg_calendar_select_day);
				tv_cell_day.setTextColor(Color.WHITE);
				
				if (isOthers)
					ScheduleOtherActivity.mSelectDay = mDayList.get(position).getDateToString();
				else
					MainActivity.mSelectDay = mDayList.get(position).getDateToString();
				mBeforePosition = position;
				
				// Refills the shared day list in place for the tapped date, and shows the empty
				// panel when no entry starts then.
				mSelectDaySchedule.clear();
				for (int i=0; i<mGlobals.getSchedule().size(); i++) {
					if (mGlobals.getSchedule().get(i).getStartDay().equals(mDayList.get(mBeforePosition).getDateToString()))
						mSelectDaySchedule.add(mGlobals.getSchedule().get(i));
				}
				
				if (mSelectDaySchedule.size() == 0)
					ll_schedule_null.setVisibility(View.VISIBLE);
				else
					ll_schedule_null.setVisibility(View.GONE);
				mScheduleAdapter.notifyDataSetChanged();
				break;
			case ID_AFTER_MONTH:
				getNextMonth();
				getScheduleData(String.valueOf(mCalendar.get(Calendar.YEAR)) + String.format("%02d", mCalendar.get(Calendar.MONTH) + 1));
				initCalendar();
				break;
			}
		} else if (parent.equals(lv_schedule)) {
			// Adds the tapped entry to the shared selection list, then opens the detail screen for
			// a result, passing the other user's id when isOthers is set.
			mGlobals.getSelectSchedule().add(mSelectDaySchedule.get(position));
			
			Intent intent = new Intent(getActivity(), ScheduleDetailActivity.class);
			if (isOthers)
				intent.putExtra("other", mOtherUserId);
			
			startActivityForResult(intent, RESULTCODE_ADD_SCHEDULE);
			getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		}
	}
	
	@Override
	public void onClick(View v) {
		
		// The empty panel opens the detail screen for the saved selected day, with the other
		// user's id when isOthers is set.
		switch (v.getId()) {
		case R.id.ll_schedule_null:
			Intent intent = new Intent(getActivity(), ScheduleDetailActivity.class);
			intent.putExtra("date", getSavedSelectDay());
			Log.e("SONG", "ScheduleFragment : isOthers = " + isOthers);
			if (isOthers) {
				
				Log.e("SONG", "ScheduleFragment : mOtherUserId = " + mOtherUserId);
				
				intent.putExtra("other", mOtherUserId);
			}
			startActivityForResult(intent, RESULTCODE_ADD_SCHEDULE);
			getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			break;
		// Returns to month view if the grid is hidden, then does a full rebuild, which reselects
		// today and loads its month.
		case R.id.btn_go_today:
			if (mSelectDaySchedule.size() == 0)
				ll_schedule_null.setVisibility(View.VISIBLE);
			else
				ll_schedule_null.setVisibility(View.GONE);
			rl_calendar_top.setBackgroundResource(R.drawable.bg_calendar_top);
			btn_go_today.setVisibility(View.GONE);
			tv_calendar_title_day.setVisibility(View.GONE);
			tv_calendar_title_dayofweek.setVisibility(View.GONE);
			
			if (rl_calender.getVisibility() == View.GONE) {
				upDown = false;
				Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right);
				animation.setFillAfter(true);
				rl_calender.startAnimation(animation);
				rl_calender.setVisibility(View.VISIBLE);
			}
			clear();
			mFirst = true;
			initView(mView);
			initData();
			break;
		case R.id.btn_schedule_list_up_down:
			// Toggles between month view and single-day view; upDown is true while the grid is
			// hidden.
			if (upDown) {
				upDown = false;
				mIsDay = false;
				Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right);
				animation.setFillAfter(true);
				rl_calender.startAnimation(animation);
				
				rl_calendar_top.setBackgroundResource(R.drawable.bg_calendar_top);
				rl_calender.setVisibility(View.VISIBLE);
				btn_schedule_list_up_down.setBackgroundResource(R.drawable.btn_calendar_up);
				tv_calendar_title_day.setVisibility(View.GONE);
				tv_calendar_title_dayofweek.setVisibility(View.GONE);
			} else {
				upDown = true;
				mIsDay = true;
				Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left);
				animation.setFillAfter(true);
				// These callbacks fire once the animation begins drawing, so the fetch and rebuild
				// after this branch, for the saved day's month, run first.
				animation.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) {
						// Moves mCalendar to the saved day's month. Example: shown 2025-01 and
						// saved 20241215 give year = 1 and month = 12 - (1 + 12) = -1, so the
						// calendar goes back to 2024-12.
						mCalendar.set(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), 1);
						int year = mCalendar.get(Calendar.YEAR) - Integer.parseInt(getSavedSelectDay().substring(0, 4));
						int month = Integer.parseInt(getSavedSelectDay().substring(4, 6)) - (mCalendar.get(Calendar.MONTH) + 1 + (year * 12));
						mCalendar.add(Calendar.MONTH, month);
						initCalendar();
					}
					public void onAnimationRepeat(Animation animation) {
					}
					// With the grid gone, the title shows the saved day as .DD followed by its
					// weekday label.
					public void onAnimationEnd(Animation animation) {
						rl_calender.setVisibility(View.GONE);
						rl_calendar_top.setBackgroundResource(R.drawable.bg_calendar_top_only);
						btn_schedule_list_up_down.setBackgroundResource(R.drawable.btn_calendar_down);
						tv_calendar_title_day.setVisibility(View.VISIBLE);
						tv_calendar_title_dayofweek.setVisibility(View.VISIBLE);
						tv_calendar_title_day.setText("." + getSavedSelectDay().substring(6, 8));
						
						Calendar calendar = Calendar.getInstance();
						int year = Integer.parseInt(getSavedSelectDay().substring(0, 4));
						int month = Integer.parseInt(getSavedSelectDay().substring(4, 6));
						int day = Integer.parseInt(getSavedSelectDay().substring(6, 8));
						calendar.set(Calendar.YEAR, year);
						calendar.set(Calendar.MONTH, month - 1);
						calendar.set(Calendar.DAY_OF_MONTH, day);
						tv_calendar_title_dayofweek.setText(getDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK)));
					}
				});
				rl_calender.startAnimation(animation);
			}
			// Fetches the saved day's month, using the first six characters as the yyyyMM key.
			getScheduleData(getSavedSelectDay().substring(0, 6));
			initCalendar();
			break;
		case R.id.ib_calendar_last_month:
			// In day view the arrow moves the selection one day back; in month view it pages a
			// month back.
			if (mIsDay) {
				mSelectDaySchedule.clear();
				int selectIndex = 0;
				// Finds the flagged in-month cell and clears its flag; if more than one is
				// flagged, the last one wins.
				for (int i=0; i<mDayList.size(); i++) {
					if (mDayList.get(i).getIsInMonth() && mDayList.get(i).getSelectDay()) {
						mDayList.get(i).setSelectDay(false);
						selectIndex = i;
					}
				}
				// The previous cell is either in the same month or a leading cell. A leading cell
				// means the first day was selected, so the previous month loads with its last day
				// selected.
				int index = selectIndex - 1;
				if (mDayList.get(index).getIsInMonth()) {
					mDayList.get(index).setSelectDay(true);
					if (isOthers)
						ScheduleOtherActivity.mSelectDay = mDayList.get(index).getDateToString();
					else
						MainActivity.mSelectDay = mDayList.get(index).getDateToString();
				} else {
					getLastMonth();
					getScheduleData(String.valueOf(mCalendar.get(Calendar.YEAR))
							+ String.format("%02d", mCalendar.get(Calendar.MONTH) + 1));
					initCalendar();
					// Counting the in-month cells gives the month's length, for example 28 for
					// February 2025, and that day is selected.
					int count = 0;
					for (int i=0; i<mDayList.size(); i++) {
						if (mDayList.get(i).getIsInMonth())
							count++;
					}
					for (int i=0; i<mDayList.size(); i++) {
						if (mDayList.get(i).getIsInMonth() && mDayList.get(i).getDay() == count) {
							mDayList.get(i).setSelectDay(true);
							if (isOthers)
								ScheduleOtherActivity.mSelectDay = mDayList.get(i).getDateToString();
							else
								MainActivity.mSelectDay = mDayList.get(i).getDateToString();
						}
					}
				}
				// The title, weekday label, grid and day list are then refreshed for the new saved
				// day.
				if (!mToday.equals(getSavedSelectDay()))
					btn_go_today.setVisibility(View.VISIBLE);
				else
					btn_go_today.setVisibility(View.GONE);
				tv_calendar_title_day.setText("." + getSavedSelectDay().substring(6, 8));
				
				Calendar calendar = Calendar.getInstance();
				int year = Integer.parseInt(getSavedSelectDay().substring(0, 4));
				int month = Integer.parseInt(getSavedSelectDay().substring(4, 6));
				int day = Integer.parseInt(getSavedSelectDay().substring(6, 8));
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, month - 1);
				calendar.set(Calendar.DAY_OF_MONTH, day);
				tv_calendar_title_dayofweek.setText(getDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK)));
				mCalendarAdapter.notifyDataSetChanged();
				
				for (int i=0; i<mGlobals.getSchedule().size(); i++) {
					if (mGlobals.getSchedule().get(i).getStartDay().equals(getSavedSelectDay()))
						mSelectDaySchedule.add(mGlobals.getSchedule().get(i));
				}
				if (mSelectDaySchedule.size() == 0)
					ll_schedule_null.setVisibility(View.VISIBLE);
				else
					ll_schedule_null.setVisibility(View.GONE);
				mScheduleAdapter.notifyDataSetChanged();
			} else {
				getLastMonth();
				getScheduleData(String.valueOf(mCalendar.get(Calendar.YEAR)) + String.format("%02d", mCalendar.get(Calendar.MONTH) + 1));
				initCalendar();
			}
			break;
		case R.id.ib_calendar_next_month:
			if (mIsDay) {
				mSelectDaySchedule.clear();
				int selectIndex = 0;
				for (int i=0; i<mDayList.size(); i++) {
					if (mDayList.get(i).getIsInMonth() && mDayList.get(i).getSelectDay()) {
						mDayList.get(i).setSelectDay(false);
						selectIndex = i;
					}
				}
				// A trailing cell next means the month's last day was selected, so the next month
				// loads with day 1 selected; for example, 20250131 becomes 20250201.
				int index = selectIndex + 1;
				if (mDayList.get(index).getIsInMonth()) {
					mDayList.get(index).setSelectDay(true);
					if (isOthers)
						ScheduleOtherActivity.mSelectDay = mDayList.get(index).getDateToString();
					else
						MainActivity.mSelectDay = mDayList.get(index).getDateToString();
				} else {
					getNextMonth();
					getScheduleData(String.valueOf(mCalendar.get(Calendar.YEAR))
							+ String.format("%02d", mCalendar.get(Calendar.MONTH) + 1));
					initCalendar();
					for (int i=0; i<mDayList.size(); i++) {
						if (mDayList.get(i).getIsInMonth() && mDayList.get(i).getDay() == 1) {
							mDayList.get(i).setSelectDay(true);
							if (isOthers)
								ScheduleOtherActivity.mSelectDay = mDayList.get(i).getDateToString();
							else
								MainActivity.mSelectDay = mDayList.get(i).getDateToString();
						}
					}
				}
				if (!mToday.equals(getSavedSelectDay()))
					btn_go_today.setVisibility(View.VISIBLE);
				else
					btn_go_today.setVisibility(View.GONE);
				tv_calendar_title_day.setText("." + getSavedSelectDay().substring(6, 8));
				
				Calendar calendar = Calendar.getInstance();
				int year = Integer.parseInt(getSavedSelectDay().substring(0, 4));
				int month = Integer.parseInt(getSavedSelectDay().substring(4, 6));
				int day = Integer.parseInt(getSavedSelectDay().substring(6, 8));
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, month - 1);
				calendar.set(Calendar.DAY_OF_MONTH, day);
				tv_calendar_title_dayofweek.setText(getDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK)));
				mCalendarAdapter.notifyDataSetChanged();
				
				for (int i=0; i<mGlobals.getSchedule().size(); i++) {
					if (mGlobals.getSchedule().get(i).getStartDay().equals(getSavedSelectDay()))
						mSelectDaySchedule.add(mGlobals.getSchedule().get(i));
				}
				if (mSelectDaySchedule.size() == 0)
					ll_schedule_null.setVisibility(View.VISIBLE); 
				else
					ll_schedule_null.setVisibility(View.GONE);
				mScheduleAdapter.notifyDataSetChanged();
			} else {
				getNextMonth();
				getScheduleData(String.valueOf(mCalendar.get(Calendar.YEAR)) + String.format("%02d", mCalendar.get(Calendar.MONTH) + 1));
				initCalendar();
			}
			break;
		}
	}
	/**
	 * Only ACTION_DOWN and ACTION_UP are measured; any other action leaves distanceX at 0 and is
	 * passed on.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent e) {
		float distanceX = 0;
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			mPressedX = e.getX();
		} else if (e.getAction() == MotionEvent.ACTION_UP) {
			distanceX = mPressedX - e.getX();
		}
		// Moves under 200 pixels return false, so the grid still handles them as taps.
		if (Math.abs(distanceX) < 200)
			return false;
		
		// A finger moving right (up X greater than down X) pages back and one moving left pages
		// forward; for example, down at 500 and up at 250 gives 250, which means next month.
		if (distanceX < 0) {
			getLastMonth();
			getScheduleData(String.valueOf(mCalendar.get(Calendar.YEAR)) + String.format("%02d", mCalendar.get(Calendar.MONTH) + 1));
			initCalendar();
		} else {
			getNextMonth();
			getScheduleData(String.valueOf(mCalendar.get(Calendar.YEAR)) + String.format("%02d", mCalendar.get(Calendar.MONTH) + 1));
			initCalendar();
		}
		// Returning true consumes the ACTION_UP, so a swipe does not also count as a tap.
		return true;
	}
	
	/**
	 * Sends the entry's calendar sequence and master member to the completion endpoint and waits
	 * for the reply; the finally block rebuilds the whole screen whether or not the request
	 * succeeded.
	 */
	@Override
	public void onActiveCompleteItem(int position) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("CALENDAR", mSelectDaySchedule.get(position).getCalendarSeq());
		hashMap.put("MEMBER", mSelectDaySchedule.get(position).getMasterMember());
		try {
			new HttpMultipartSender(getActivity(), Const.CNC_HOST + "/sys/calendar/mobile/calendarComplete.do", hashMap, null).execute(null, null, null).get();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			clear();
			mFirst = true;
			initView(mView);
			initData();
		}
	}
	
	/**
	 * Maps each Calendar weekday constant to a short label in parentheses with a leading space;
	 * any other value returns null.
	 */
	private String getDayOfWeek(int dayOfWeek) {
		String day = null;
		switch (dayOfWeek) {
		case Calendar.SUNDAY: day = " (일)"; break;
		case Calendar.MONDAY: day = " (월)"; break;
		case Calendar.TUESDAY: day = " (화)"; break;
		case Calendar.WEDNESDAY: day = " (수)"; break;
		case Calendar.THURSDAY: day = " (목)"; break;
		case Calendar.FRIDAY: day = " (금)"; break;
		case Calendar.SATURDAY: day = " (토)"; break;
		}
		return day;
	}
}
