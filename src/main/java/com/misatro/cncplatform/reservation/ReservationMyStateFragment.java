/*
 * Loads the signed-in user's reservations from the server, shows them in a pull-to-refresh
 * ListView, and cancels one when its row's delete button is tapped. setData posts the stored user
 * id and waits for the response. myJsonParser then turns the JSON array into ReservationMyData
 * rows appended to mArrData, which the adapter reads directly, and afterwards stops the refresh
 * indicator and redraws the list. A pull clears mArrData before reloading. If the first element's
 * resCd is "2007", sessionLogout runs and reloads on success. A delete removes the row only after
 * the server accepts the cancel.
 */
package com.misatro.cncplatform.reservation;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.misatro.cncplatform.R;
import com.misatro.cncplatform.http.HttpMultipartSender;
import com.misatro.cncplatform.session.SessionLogout;
import com.misatro.cncplatform.utils.PreferenceUtil;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;
import com.misatro.cncplatform.property.Const;

/*
 * 나의 예약 현황 화면
 */
public class ReservationMyStateFragment extends Fragment implements ReservationMyStateAdapter.OnItemDeleteListener,
        OnRefreshListener, AdapterView.OnItemClickListener {

    /**
     * Both endpoints are fixed paths under Const.CNC_HOST. The list request posts user_id and the
     * cancel request posts RESERVE.
     */
    private final String RESERVATION_MY_URL = Const.CNC_HOST + "/sys/reserve/mobile/reserveMyList.do";
    private final String RESERVATION_CANCEL_URL = Const.CNC_HOST + "/sys/reserve/mobile/reserveMyCancel.do";

    private ArrayList<ReservationMyData> mArrData;
    private View mView;
    private ReservationMyStateAdapter mAdapter;
    /**
     * Public and static, so it holds whichever layout was set up most recently; completeRefresh
     * checks it for null before use.
     */
    public static PullToRefreshLayout ptr_refresh_layout;
    private ListView plv_reservation_my;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_reservation_my_state,
                null);
        initView(mView);
        return mView;
    }

    private void initView(View v) {
        plv_reservation_my = (ListView) v.findViewById(R.id.plv_reservation_my);        
        ptr_refresh_layout = (PullToRefreshLayout) v.findViewById(R.id.ptr_refresh_layout);
        
        // Now setup the PullToRefreshLayout
        ActionBarPullToRefresh
                .from(getActivity())
                .allChildrenArePullable().listener(this)
                .setup(ptr_refresh_layout);
        
        mArrData = new ArrayList<ReservationMyData>();

        // The adapter keeps a reference to mArrData, so every later add, clear or remove on this
        // list appears after notifyDataSetChanged.
        mAdapter = new ReservationMyStateAdapter(getActivity(), 0, mArrData);
        mAdapter.setOnItemDeleteListener(this);
        plv_reservation_my.setAdapter(mAdapter);
        plv_reservation_my.setOnItemClickListener(this);
        setData();
    }

    /* 나의 예약 서버 통신 */
    @SuppressWarnings("unchecked")
    public void setData() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("user_id", PreferenceUtil.getInstance(getActivity()).getUserId());

        HttpMultipartSender sender = new HttpMultipartSender(getActivity(), RESERVATION_MY_URL, map, null);
        try {
            // get blocks until the request finishes, so setData returns only after the response
            // has been parsed. Any failure is only printed, and the list stays as it was.
            String result = sender
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                    .get();
            myJsonParser(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* 서버로 부터 받은 json데이터 파싱 */
    public void myJsonParser(final String result) {
        // A null or empty response skips parsing but still ends the refresh indicator and redraws
        // the list.
        if (!TextUtils.isEmpty(result)) {
            try {
                new AsyncTask<Void, Void, Boolean>() {

                    @Override
                    protected Boolean doInBackground(Void... params) {
                        boolean isCookieError = false;
                        try {
                            JSONArray reservationJson = new JSONArray(result);
                            // An empty array is not treated as a session error, so it returns
                            // false and the list is redrawn unchanged.
                            if (reservationJson.length() == 0) {
                                return false;
                            }
                            /*
                             * session error start
                             */
                            if (!reservationJson.getJSONObject(0)
                                    .isNull("resCd")
                                    && reservationJson.getJSONObject(0)
                                            .getString("resCd")
                                            .equals("2007")) {
                                /* session error */
                                isCookieError = true;
                                return isCookieError;
                            } else {
                                /*
                                 * success Json Data
                                 */
                                for (int i = 0; i < reservationJson.length(); i++) {
                                    // Rows are appended, not replaced, so callers clear mArrData
                                    // first when they want a full reload. TITLE keeps the raw
                                    // purpose code that the adapter maps to a label, and RESERVE
                                    // is the id later sent to cancel. A missing key or a malformed
                                    // day throws, and the catch below keeps the rows added so far
                                    // and returns false.
                                    mArrData.add(new ReservationMyData(getDate(reservationJson.getJSONObject(i).getString("START_DAY")),
                                                                            reservationJson.getJSONObject(i).getString("FACILITY_NAME"), 
                                                                            getScheduleDate(reservationJson.getJSONObject(i).getString("START_DAY"), 
                                                                                    reservationJson.getJSONObject(i).getString("START_TIME"), 
                                                                                    reservationJson.getJSONObject(i).getString("END_DAY"), 
                                                                                    reservationJson.getJSONObject(i).getString("END_TIME")),
                                                                            reservationJson.getJSONObject(i).getString("TITLE"),
                                                                            reservationJson.getJSONObject(i).getString("FACILITY"),
                                                                            reservationJson.getJSONObject(i).getString("RESERVE")));
                                }
                                /* Test */
                                for (int i = 0; i < mArrData.size(); i++) {
                                    Log.e("DEV", "mArrData 2 = " + mArrData.get(i).getRoomName() + ", " + mArrData.get(i).getRoomSeq());
                                }
                            }
                            /* session error end */
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // True only on the session-error branch; a parse failure also ends here
                        // with false.
                        return isCookieError;
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        // Runs on the main thread after parsing: stops the pull indicator, redraws
                        // the rows, and on a session error starts sessionLogout.
                        completeRefresh();
                        mAdapter.notifyDataSetChanged();
                        if(result) {
                            sessionLogout();
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();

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
     * Reformats an eight-digit yyyyMMdd day into yyyy.MM.dd by slicing at fixed offsets; a shorter
     * string throws StringIndexOutOfBoundsException.
     */
    private String getDate(String day) {
        return day.substring(0, 4) + "." + day.substring(4, 6) + "."
                + day.substring(6, 8);
    }

    /**
     * Builds the display time range for one reservation, or a fixed all-day label when startTime
     * is empty.
     */
    private String getScheduleDate(String startDay, String startTime, String endDay, String endTime) {
        if (!TextUtils.isEmpty(startTime)) {
            String start = "";
            String end = "";
            // Padding HHmm to HHmmss lets the value be compared against 120000 for noon. It also
            // lets the day and time together fill the fourteen-digit yyyyMMddHHmmss pattern.
            startTime += "00";
            endTime += "00";

            // Times at or after 120000 get the pm label and earlier ones get the am label. The
            // digits stay in 24-hour form, so "1400" shows as the pm label plus 14:00.
            if (Integer.parseInt(startTime) >= 120000) {
                start = getActivity().getResources().getString(R.string.pm_str);
            } else {
                start = getActivity().getResources().getString(R.string.am_str);
            }

            if (Integer.parseInt(endTime) >= 120000) {
                end = getActivity().getResources().getString(R.string.pm_str);
            } else {
                end = getActivity().getResources().getString(R.string.am_str);
            }
            
            SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");
            
            long startDate = sf.parse(startDay + startTime, new ParsePosition(0)).getTime();
            long endDate   = sf.parse(endDay + endTime, new ParsePosition(0)).getTime();
            // Length in whole minutes; for example, 0930 to 1100 on the same day gives 90.
            long schedule  = (endDate - startDate) / 60000;
            int hour = 0, min = 0;
            if(schedule == 30) {
                min = 30;
            } else {
                // Counts whole hours and records 30 minutes only when exactly 30 remain after an
                // hour is taken off. 90 gives 1 hour 30, 150 gives 2 hours 30, 120 gives 2 hours,
                // and 45 gives 0 hours 0 minutes.
                while(schedule >= 60) {
                    schedule -= 60;
                    hour++;
                    if(schedule == 30) {
                        min = 30;
                    }
                }
            }

            
            String expiredTime = "";            
            if(hour > 0 && min > 0) {
                expiredTime = hour + getActivity().getResources().getString(R.string.hour_str) + min + getActivity().getResources().getString(R.string.minute_str);
            } else if(hour > 0) {
                expiredTime = hour + getActivity().getResources().getString(R.string.hour_str);
            } else {
                expiredTime = min + getActivity().getResources().getString(R.string.minute_str);
            }            
            
            // Spans longer than 24 hours replace the whole string with a day count rounded up plus
            // a fixed suffix. 25 hours gives 2 and 49 gives 3, while exactly 24 hours still shows
            // the time range.
            if(hour > 24) {
                int day = (int) Math.ceil((float)hour / 24);
                return day + "일간";
            }
            
            // For example, 0930 to 1100 gives the am label, 09:30~, the am label, 11:00, and then
            // the 1 hour 30 minute text in parentheses.
            return start + startTime.substring(0, 2) + ":"
                    + startTime.substring(2, 4) + "~" + end
                    + endTime.substring(0, 2) + ":"
                    + endTime.substring(2, 4) + "(" + expiredTime + ")";
        } else {
            return "종일";
        }
    }

    
    /*
     * 세션로그아웃
     */
 public void sessionLogout() {
     SessionLogout session = new SessionLogout(getActivity());
     try {
         // Runs the logout request and waits for its JSON reply. On resCd "0000" the reservations
         // are fetched again; otherwise the server's resMsg is shown as a toast.
         String result = session.execute(null, null, null).get();
         JSONObject object = new JSONObject(result);
         if(object.getString("resCd").equals("0000")) {
             setData();
         } else {
             Toast.makeText(getActivity(), object.getString("resMsg").toString(), Toast.LENGTH_SHORT).show();
         }
     } catch (InterruptedException e) {
         e.printStackTrace();
     } catch (ExecutionException e) {
         e.printStackTrace();
     } catch (JSONException e) {
         e.printStackTrace();
     }
       
 }    
    
    /*
     * 예약 클릭시 예약취소 패킷 
     */
    private boolean setReservationCancel(final String reserve) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("RESERVE", reserve);
        HttpMultipartSender sender = new HttpMultipartSender(getActivity(), RESERVATION_CANCEL_URL, map, null);
        String result;
        try {
            // Waits for the cancel reply. It returns true only when resCd is "0000"; another code
            // shows resMsg, and any exception, including malformed JSON, yields false.
            result = sender.execute(null, null, null).get();
            JSONObject object = new JSONObject(result);
            if(object.getString("resCd").equals("0000")) {
                return true;
            } else {
                Toast.makeText(getActivity(), object.getString("resMsg"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }        
        return false;       
    }

    @Override
    public void onDeleteItem(int position) {
        // The row is removed locally only after the server confirms, so a failed cancel leaves the
        // list untouched.
        if(setReservationCancel(mArrData.get(position).getReserve())) {
            mArrData.remove(position);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        Log.e("DEV", "ITEM = " + position);
    }
    
    @Override
    public void onRefreshStarted(View view) {
        // Clearing first matters because myJsonParser appends, so without it a pull would
        // duplicate every row.
        mArrData.clear();
        setData();
    }
    
    /*
     * Refresh Complete
     */
    private void completeRefresh() {
        // Notify PullToRefreshLayout that the refresh has finished
        if(ptr_refresh_layout != null) {        
            // Only an active pull is completed, so the same call can follow the initial load or a
            // failed request without effect.
            if(ptr_refresh_layout.isRefreshing()) {
                ptr_refresh_layout.setRefreshComplete();
            }
        }
    }    
}
