/*
 * Shows the user's department favorites as a drag-sortable list and saves a new order to the
 * server. setData builds the rows by joining the global favorite list with the global user map,
 * and setModifyMode shows the drag handles. drop moves a row and marks the order as changed.
 * setModifyComplete posts the bookmark values in list order, and on success the global favorites
 * get new display sequences and are re-sorted. The row list is shared by reference with the
 * adapter, so each change to it is followed by notifyDataSetChanged. A user detail screen opened
 * from a row can report a deleted favorite back, which removes that row.
 */
package com.misatro.cncplatform.favorite;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.misatro.cncplatform.HomeActivity;
import com.misatro.cncplatform.R;
import com.misatro.cncplatform.dept.UserData;
import com.misatro.cncplatform.dept.detail.UserDetailActivity;
import com.misatro.cncplatform.favorite.lib.DragSortController;
import com.misatro.cncplatform.favorite.lib.DragSortListView;
import com.misatro.cncplatform.http.HttpMultipartSender;
import com.misatro.cncplatform.property.Globals;
import com.misatro.cncplatform.session.SessionLogout;
import com.misatro.cncplatform.utils.SortUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;
import com.misatro.cncplatform.property.Const;

public class FavoriteDeptFragment extends Fragment implements DragSortListView.DropListener, AdapterView.OnItemClickListener{

    private Globals mGlobals = null;

    private final String FAVORITE_MODIFY_URL = "/sys/bookmark/mobile/bookmarkSeqModify.do";

    private DragSortController mController = null;
    private FavoriteDeptAdapter mAdapter = null;

    /**
     * Row list shared with the adapter; it is assigned in initView and otherwise only changed in
     * place.
     */
    private ArrayList<FavoriteDeptData> mArrData = null;

    private DragSortListView dslv_favorite_dept = null;

    /**
     * Null while nothing has been dragged. drop creates it and a successful save sets it back to
     * null; its contents are rebuilt and sent only in setModifyComplete.
     */
    private ArrayList<String> mSortData = null;

    private TextView tv_favorite_dept_null = null;

    private View mView = null;

    /**
     * Serves both as the request code and as the result code the detail screen must return.
     */
    private final int RESULTCODE_FAVORITE_DEPT = 100;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results carrying this code are handled, and the deleted id is compared against each
        // row's user id.
        if (resultCode == RESULTCODE_FAVORITE_DEPT) {

            if (data.getStringExtra("deleteUserId") != null) {

                for (int i = 0; i < mArrData.size(); i++) {
                    if (mArrData.get(i).getId().equals(data.getStringExtra("deleteUserId"))) {
                        mArrData.remove(i);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }

            // Hides the list and shows the empty message once the last row is gone.
            if(mArrData.size() == 0){
                tv_favorite_dept_null.setVisibility(View.VISIBLE);
                dslv_favorite_dept.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_favorite_dept, null);

        mGlobals = Globals.getInstance();

        initView(mView);

        return mView;
    }

    private void initView(View view) {

        dslv_favorite_dept = (DragSortListView) view.findViewById(R.id.dslv_favorite_dept);
        tv_favorite_dept_null = (TextView) view.findViewById(R.id.tv_favorite_dept_null);

        // The sort icon inside each row is the drag handle, and the adapter shows it only in
        // reorder mode; dragging starts on touch down.
        mController = new DragSortController(dslv_favorite_dept);
        mController.setDragHandleId(R.id.iv_favorite_dept_user_sort);
        mController.setSortEnabled(true);
        mController.setDragInitMode(DragSortController.ON_DOWN);

        mArrData = new ArrayList<FavoriteDeptData>();
        mAdapter = new FavoriteDeptAdapter(getActivity(), 0, mArrData);

        dslv_favorite_dept.setAdapter(mAdapter);
        dslv_favorite_dept.setDropListener(this);
        // The controller acts both as the floating-row manager and as the touch listener, so it
        // receives the gestures it turns into drags.
        dslv_favorite_dept.setFloatViewManager(mController);
        dslv_favorite_dept.setOnTouchListener(mController);
        dslv_favorite_dept.setOnItemClickListener(this);

        setData(false);
    }

    /**
     * Sets every row's mode and redraws; does nothing before initView has created the list.
     */
    public void setModifyMode(boolean mode){

        if (mArrData != null) {
            for (int i = 0; i < mArrData.size(); i++) {
                mArrData.get(i).setMode(mode);
            }

            mAdapter.notifyDataSetChanged();
        }
    }

    public void setModifyComplete(){

        // A null mSortData means no row was dropped since the last successful save, so there is
        // nothing to send and the screen only leaves reorder mode.
        if (mSortData != null) {
            // drop entries left over from an earlier save that did not complete
            mSortData.clear();

            for (int i = 0; i < mArrData.size(); i++) {
                mSortData.add(mArrData.get(i).getBookmark());
            }

            // Joins the bookmarks in current list order into one comma-separated value. For
            // example, a list holding "12" and "5" prints as "[12, 5]", the substring drops the
            // brackets to give "12, 5", and the replace turns that into "12,5".
            String bookmarkSeq = mSortData.toString().substring(1, mSortData.toString().length() - 1).replace(", ", ",");

            try {
                HashMap<String, String> httpData = new HashMap<String, String>();

                httpData.put("arrBookmark", bookmarkSeq);

                HttpMultipartSender http = new HttpMultipartSender(getActivity(), Const.CNC_HOST + FAVORITE_MODIFY_URL, httpData, null);

                // Waits for the request to finish before parsing. Any exception is only printed,
                // and mSortData stays set, so a later save sends the order again.
                String result = http.execute(null, null, null).get();

                modifyJsonParser(result);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }else{
            setModifyMode(false);
        }
    }

    private void modifyJsonParser(final String result) {

        // An empty or null reply does nothing, which also leaves the pending order in place.
        if (!TextUtils.isEmpty(result)) {

            try {
                // The reply is parsed on a worker thread while the caller waits on get for the
                // worker's result.
                new AsyncTask<Void, Void, Boolean>() {
                    boolean isSaved = false;
                    String resultMsg = null;

                    @Override
                    protected Boolean doInBackground(Void... params) {

                        boolean isSessionExpired = false;

                        try {
                            JSONObject jsonObject = new JSONObject(result);

                            // A resCd of "2007" sets the session-expired flag and "0000" applies
                            // the new order locally. Any other code keeps resMsg so it can be
                            // shown in a toast.
                            if (jsonObject.getString("resCd").equals("2007")) {
                                isSessionExpired = true;
                            } else if (jsonObject.getString("resCd").equals("0000")){

                                // Each global favorite whose member id matches the row at index i
                                // gets sequence i + 1, so the top row becomes "1". For example,
                                // after the third row is dragged to the top, that member's seqDsp
                                // becomes "1".
                                for (int i = 0; i < mArrData.size(); i++) {

                                    for (int j = 0; j < mGlobals.getFavoriteDeptList().size(); j++) {

                                        if (mGlobals.getFavoriteDeptList().get(j).getMemberId().equals(mArrData.get(i).getId())) {
                                            mGlobals.getFavoriteDeptList().get(j).setSeqDsp(String.valueOf(i + 1));
                                        }
                                    }
                                }
                                isSaved = true;
                            } else {
                                resultMsg = jsonObject.getString("resMsg");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Only the session flag is returned; the saved flag and the message travel
                        // in the task's fields.
                        return isSessionExpired;
                    }

                    @Override
                    protected void onPostExecute(Boolean isSessionExpired) {

                        if (isSessionExpired) {
                            sessionLogout();
                        } else if (isSaved) {

                            // Clearing the marker means the next save with no drop sends nothing.
                            mSortData.clear();
                            mSortData = null;

                            // Re-sorts the shared favorite list with the comparator from SortUtil,
                            // then raises HomeActivity's sFavoriteEdit flag.
                            Collections.sort(mGlobals.getFavoriteDeptList(), SortUtil.favoriteComparator);

                            HomeActivity.sFavoriteEdit = true;

                            setModifyMode(false);
                            Toast.makeText(getActivity(), "저장되었습니다.", Toast.LENGTH_SHORT).show();
                        } else if (resultMsg != null) {
                            // Refused: the order stays pending, so the next save sends it again.
                            Toast.makeText(getActivity(), resultMsg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }.execute(null, null, null).get();

            } catch (InterruptedException e) {
                e.printStackTrace();

            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
    }

    /** 세션 만료 */
    private void sessionLogout() {

        try {
            // Runs the logout request and waits for its JSON reply. On "0000" the rows are rebuilt
            // from the global lists; otherwise resMsg is shown.
            JSONObject jsonObject = new JSONObject(new SessionLogout(getActivity()).execute(null, null, null).get());

            if (jsonObject.getString("resCd").equals("0000")) {
                setData(false);
            } else {
                Toast.makeText(getActivity(), jsonObject.getString("resMsg"), Toast.LENGTH_SHORT).show();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void setData(boolean mode){

        // Rebuilds the rows in the order of the global favorite list. Each favorite's member id
        // must have an entry in the user map, which supplies the row's photo, name, grade, team
        // name and user id.
        mArrData.clear();

        for(int i = 0; i < mGlobals.getFavoriteDeptList().size(); i++){

            mArrData.add(new FavoriteDeptData(mode, mGlobals.getUserDataMap().get(mGlobals.getFavoriteDeptList().get(i).getMemberId()).getFile_url(),
                    mGlobals.getUserDataMap().get(mGlobals.getFavoriteDeptList().get(i).getMemberId()).getUserNm(),
                    mGlobals.getUserDataMap().get(mGlobals.getFavoriteDeptList().get(i).getMemberId()).getJob_grade(),
                    mGlobals.getUserDataMap().get(mGlobals.getFavoriteDeptList().get(i).getMemberId()).getName(),
                    mGlobals.getUserDataMap().get(mGlobals.getFavoriteDeptList().get(i).getMemberId()).getUserId(),
                    mGlobals.getFavoriteDeptList().get(i).getBookmark()));
        }

        // Afterwards exactly one of the empty message and the list is visible.
        if (mArrData.size() == 0) {
            tv_favorite_dept_null.setVisibility(View.VISIBLE);
            dslv_favorite_dept.setVisibility(View.GONE);

        } else {
            tv_favorite_dept_null.setVisibility(View.GONE);
            dslv_favorite_dept.setVisibility(View.VISIBLE);
        }

        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void drop(int from, int to) {

        // Dropping a row back on its own position changes nothing and does not mark the order as
        // changed.
        if (from != to) {

            // A non-null mSortData is the marker that setModifyComplete has something to send.
            if (mSortData == null) {
                mSortData = new ArrayList<String>();
            }

            // Moves the row by object. With rows A, B, C, drop(0, 2) removes A to leave B, C and
            // then inserts it at index 2, giving B, C, A.
            FavoriteDeptData item = mAdapter.getItem(from);

            mArrData.remove(item);
            mArrData.add(to, item);

            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Intent intent = new Intent(getActivity(), UserDetailActivity.class);

        // Passes the member sequence from the user map along with the user id. The detail screen
        // is started with the shared code so that a deletion comes back to onActivityResult.
        intent.putExtra("member_seq", mGlobals.getUserDataMap().get(mArrData.get(position).getId()).getMember_seq());
        intent.putExtra("user_id", mArrData.get(position).getId());
        intent.putExtra("search_flag", "solo");
        intent.putExtra("callType", RESULTCODE_FAVORITE_DEPT);

        startActivityForResult(intent, RESULTCODE_FAVORITE_DEPT);
        getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }
}
