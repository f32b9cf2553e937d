/*
 * Shows a swipeable list of user profiles with a header that follows the current page, and lets
 * the user add or remove that person as a favorite on the server. onCreate picks the user list
 * from the "search_flag" extra, and initView builds the pager over it. Each page change goes
 * through setUserInfo, which moves mSelectUserPosition, the arrow buttons, the photo, the name and
 * the star. Tapping the photo area runs setFavorite, then favoriteJsonParser, which updates the
 * shared favorite list in Globals. A static download helper relies on the dialog and
 * DownloadManager that onCreate stores.
 */
package com.misatro.cncplatform.dept.detail;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.misatro.cncplatform.HomeActivity;
import com.misatro.cncplatform.R;
import com.misatro.cncplatform.dept.UserData;
import com.misatro.cncplatform.favorite.FavoriteListData;
import com.misatro.cncplatform.http.HttpMultipartSender;
import com.misatro.cncplatform.property.Globals;
import com.misatro.cncplatform.utils.PreferenceUtil;
import com.misatro.cncplatform.utils.SortUtil;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;
import com.misatro.cncplatform.property.Const;

/**
 * Acts as its own page-change and click listener, so swipes and arrow taps both end in
 * onPageSelected and then setUserInfo.
 */
public class UserDetailActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager vp_user_detail;
    private RelativeLayout rl_user_photo;
    private ImageView iv_favorite_btn;
    private ImageView iv_search_user_photo;
    private TextView tv_search_listview_item_user_name;
    private TextView tv_search_listview_item_grade;
    private ImageButton ib_slide_left;
    private ImageButton ib_slide_right;
    protected Fragment mFrag;

    private PagerAdapter mPagerAdapter;
    /**
     * Index into mArrUser of the page in the header; the favorite request, the local list update
     * and the result intent all read it.
     */
    private int mSelectUserPosition;
    private Globals mGlobals;
    /**
     * Backs both the pager count and the header, so it must be filled before initView runs.
     */
    private ArrayList<UserData> mArrUser;

    /**
     * Read from the "callType" extra with default 0; only the value RESULTCODE_FAVORITE_DEPT makes
     * an unfavorite report back to the caller.
     */
    private int mCallType;

    private final String FAVORITE_INSERT_URL = "/sys/bookmark/mobile/bookmarkInsert.do";
    private final String FAVORITE_DELETE_URL = "/sys/bookmark/mobile/bookmarkDelete.do";
    private final int RESULTCODE_FAVORITE_DEPT = 100;

    /**
     * True when the current user is a favorite; onClick flips it before onPostExecute runs, so
     * that callback sees the state that was requested.
     */
    private boolean mFavoriteState = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_detail);

        // These two are static: the latest onCreate overwrites them, and onChatAppDownload needs
        // an instance to have been created first.
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        mProgress = new ProgressDialog(this);
        Globals.mActivityList.add(this);

        // Listens until destroy: a download that ends while the screen is paused must still close the spinner.
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(completeReceiver, intentFilter);

        String memberSeq = getIntent().getStringExtra("member_seq");
        String flag = getIntent().getStringExtra("search_flag");
        mCallType = getIntent().getIntExtra("callType", 0);

        mGlobals = Globals.getInstance();
        mArrUser = null;
        // The flag extra must be present. "depart" takes the selected department users, "solo"
        // builds a one-entry list from "user_id", and any other value takes every user in the map,
        // sorted by SortUtil.userComparator.
        if(flag.equals("depart")) {
            mArrUser = mGlobals.getSelectDeptUser();
        } else if(flag.equals("solo")){
            String userId = getIntent().getStringExtra("user_id");
            mArrUser = new ArrayList<UserData>();
            mArrUser.add(mGlobals.getUserDataMap().get(userId));
        } else {
            mArrUser = new ArrayList<UserData>();
            for(String id : mGlobals.getUserDataMap().keySet()) {
                mArrUser.add(mGlobals.getUserDataMap().get(id));
            }
            Collections.sort(mArrUser, SortUtil.userComparator);
        }

        // Runs last because the member_seq search and the adapter both read mArrUser.
        initView(memberSeq);
    }

    /**
     * Reads nothing from the intent: each received broadcast dismisses the spinner, shows a toast
     * and hands the fixed file in the public Downloads folder to apkInstall.
     */
    private BroadcastReceiver completeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mProgress != null) {
                mProgress.dismiss();
            }

            Toast.makeText(context, "다운로드가 완료되었습니다.", Toast.LENGTH_SHORT).show();

            File apkFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/hellochat.apk");
            apkInstall(apkFile);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        Log.e("SONG", "UserDetailFragment : onResume()");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("SONG", "UserDetailFragment : onPause()");
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(completeReceiver);
        super.onDestroy();
        Globals.mActivityList.remove(this); // added in onCreate; a closed screen leaves the list
    }

    /**
     * Wraps the file in a file Uri and asks the system for a viewer of the package MIME type; a
     * failure to start it, such as no matching activity, is printed and swallowed.
     */
    public void apkInstall(File f) {
        Log.e("SONG", "apkInstall");
        Uri r = Uri.fromFile(f);
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(r, "application/vnd.android.package-archive");
            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the views and listeners, then picks the start page by comparing memberSeq with each
     * user's member_seq. The loop does not stop at a match, so the last match wins. With no match,
     * mSelectUserPosition keeps its default of 0.
     */
    private void initView(String memberSeq) {
        vp_user_detail = (ViewPager)findViewById(R.id.vp_user_detail);
        rl_user_photo = (RelativeLayout)findViewById(R.id.rl_user_photo);
        iv_search_user_photo = (ImageView)findViewById(R.id.iv_search_user_photo);
        tv_search_listview_item_user_name = (TextView)findViewById(R.id.tv_search_listview_item_user_name);
        tv_search_listview_item_grade = (TextView)findViewById(R.id.tv_search_listview_item_grade);
        ib_slide_left = (ImageButton)findViewById(R.id.ib_slide_left);
        ib_slide_right = (ImageButton)findViewById(R.id.ib_slide_right);
        iv_favorite_btn = (ImageView)findViewById(R.id.iv_favorite_btn);

        rl_user_photo.setOnClickListener(this);
        ib_slide_left.setOnClickListener(this);
        ib_slide_right.setOnClickListener(this);

        for(int i = 0; i < mArrUser.size(); i++) {
            if(mArrUser.get(i).getMember_seq().equals(memberSeq)) {
                setUserInfo(i);
            }
        }

        mPagerAdapter = new PagerAdapter(getSupportFragmentManager());
        vp_user_detail.setAdapter(mPagerAdapter);
        vp_user_detail.setCurrentItem(mSelectUserPosition);
        // Attached after setCurrentItem, so the initial jump does not run setUserInfo a second
        // time.
        vp_user_detail.setOnPageChangeListener(this);
    }

    /**
     * Sets the arrows from the position. With three users, position 0 hides left, 1 shows both and
     * 2 hides right; a single user hides both. It then fills the header and sets the star by
     * scanning the favorite list for a matching memberId.
     */
    private void setUserInfo(int position) {
        mSelectUserPosition = position;

        if(mArrUser.size() == 1) {
            ib_slide_left.setVisibility(View.INVISIBLE);
            ib_slide_right.setVisibility(View.INVISIBLE);
        } else if(position == 0){
            ib_slide_left.setVisibility(View.INVISIBLE);
            if(mArrUser.size() > 1) {
                ib_slide_right.setVisibility(View.VISIBLE);
            }
        } else if(mArrUser.size() == position + 1) {
            ib_slide_right.setVisibility(View.INVISIBLE);
            ib_slide_left.setVisibility(View.VISIBLE);
        } else {
            ib_slide_left.setVisibility(View.VISIBLE);
            ib_slide_right.setVisibility(View.VISIBLE);
        }
        // file_url is joined to Const.CNC_HOST, so it is used as a path on that host.
        Glide.with(this).load(Const.CNC_HOST + mArrUser.get(position).getFile_url()).into(iv_search_user_photo);
        tv_search_listview_item_user_name.setText(mArrUser.get(position).getUserNm());
        tv_search_listview_item_grade.setText(mArrUser.get(position).getJob_grade());
        int favoriteCount = 0;
        for(int i = 0; i < mGlobals.getFavoriteDeptList().size(); i++) {
            if(mGlobals.getFavoriteDeptList().get(i).getMemberId().equals(mArrUser.get(position).getUserId())) {
                mFavoriteState = true;
                iv_favorite_btn.setBackgroundResource(R.drawable.ic_favorite_pre);
                favoriteCount++;
            }
        }
        // Only when no entry matched: a single match has already set the state and the star to
        // favorite.
        if(favoriteCount == 0) {
            mFavoriteState = false;
            iv_favorite_btn.setBackgroundResource(R.drawable.ic_favorite_nor);
        }
    }

    /**
     * Both branches send the same three parameters and differ only in the endpoint. get() blocks
     * the main thread until the response arrives; on interruption or failure the exception is
     * printed and the parser is not called.
     */
    private void setFavorite(boolean isFavorite) {
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.clear();
        String sendUrl = "";
        if(isFavorite) {
            sendUrl = Const.CNC_HOST + FAVORITE_INSERT_URL;
            paramMap.put("TYPE", "1");
            paramMap.put("user_id", PreferenceUtil.getInstance(this).getUserId());
            paramMap.put("arrTarget", mArrUser.get(mSelectUserPosition).getMember_seq());
        } else {
            sendUrl = Const.CNC_HOST + FAVORITE_DELETE_URL;
            paramMap.put("user_id", PreferenceUtil.getInstance(this).getUserId());
            paramMap.put("TYPE", "1");
            paramMap.put("arrTarget", mArrUser.get(mSelectUserPosition).getMember_seq());
        }

        try {
            String jsonStr = new HttpMultipartSender(this, sendUrl, paramMap, null).execute(null, null, null).get();
            favoriteJsonParser(jsonStr);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing on a null or empty response. Otherwise success means resCd equals "0000"; any
     * other code keeps resMsg for a toast. A JSON error leaves the result false with no message.
     */
    private void favoriteJsonParser(final String result) {
        if (!TextUtils.isEmpty(result)) {
            try {
                new AsyncTask<Void, Void, Boolean>() {
                    String resultMsg = null;

                    @Override
                    protected Boolean doInBackground(Void... params) {
                        boolean bResult = false;
                        try {
                            JSONObject head_json = new JSONObject(result);
                            if(head_json.getString("resCd").equals("0000")) {
                                bResult = true;
                            } else {
                                resultMsg = head_json.getString("resMsg");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return bResult;
                    }

                    @Override
                    protected void onPostExecute(Boolean isSuccess) {

                        // Runs on the main thread after onClick returns, even though
                        // execute().get() has already waited for doInBackground.
                        if(isSuccess) {
                            // Sets the shared flag in HomeActivity that favorites were edited.
                            HomeActivity.sFavoriteEdit = true;
                            if(mFavoriteState) {
                                iv_favorite_btn.setBackgroundResource(R.drawable.ic_favorite_pre);
                                Toast.makeText(UserDetailActivity.this, "즐겨찾기가 추가되었습니다.", Toast.LENGTH_SHORT).show();
                                // Adds a local entry so setUserInfo finds this user by memberId
                                // without a refetch. Its second value is the list size before the
                                // add, e.g. "4" when four entries exist.
                                mGlobals.getFavoriteDeptList().add(new FavoriteListData("1", String.valueOf(mGlobals.getFavoriteDeptList().size()), "", mArrUser.get(mSelectUserPosition).getUserId()));
                            } else {
                                iv_favorite_btn.setBackgroundResource(R.drawable.ic_favorite_nor);
                                Toast.makeText(UserDetailActivity.this, "즐겨찾기가 해제되었습니다.", Toast.LENGTH_SHORT).show();
                                // Removes each entry whose memberId equals the current user's id.
                                for(int i = 0; i < mGlobals.getFavoriteDeptList().size(); i++) {
                                    if(mArrUser.get(mSelectUserPosition).getUserId().equals(mGlobals.getFavoriteDeptList().get(i).getMemberId())) {
                                        Log.e("SONG", "USERNAME = " + mArrUser.get(mSelectUserPosition).getUserNm());
                                        mGlobals.getFavoriteDeptList().remove(i);
                                    }
                                }
                                Log.e("SONG", "mCallType = " + mCallType);
                                // With callType 100, the removed id goes back under "deleteUserId"
                                // with result code 100; the caller gets it when this activity
                                // finishes.
                                if(mCallType == RESULTCODE_FAVORITE_DEPT) {
                                    Intent intent = new Intent();
                                    intent.putExtra("deleteUserId", mArrUser.get(mSelectUserPosition).getUserId());
                                    setResult(RESULTCODE_FAVORITE_DEPT, intent);
                                }
                            }
                        } else {
                            // Nothing changed on the server: the next tap asks for the same change again.
                            mFavoriteState = !mFavoriteState;
                            if(resultMsg != null) {
                                Toast.makeText(UserDetailActivity.this, resultMsg, Toast.LENGTH_SHORT).show();
                            }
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

    private static ProgressDialog mProgress;
    private static DownloadManager downloadManager;
    /**
     * Shows a spinner that cannot be cancelled, then enqueues the download after 300 ms. Only
     * completeReceiver closes the spinner. new Handler() needs a thread with a Looper, such as the
     * main thread.
     */
    public static void onChatAppDownload() {
        getLoadingCircleDialog("다운로드 하는 중입니다.");

        Handler handler = new Handler();
        Runnable r = new Runnable() {
            public void run() {

                Uri uri = Uri.parse("https://dl.dropboxusercontent.com/s/tg5poao8za3i7j4/hellochat.apk");

                List<String> pathSegments = uri.getPathSegments();
                DownloadManager.Request request = new DownloadManager.Request(uri);
                //다운로드 중 또는 다운로드 완료 시 보이는 문구
                request.setTitle("헬로채팅");
                // Saves under the URI's last path segment, the same file name that
                // completeReceiver opens.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, pathSegments.get(pathSegments.size() - 1));

                File download = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                // Creates the public Downloads folder before the request is enqueued.
                download.mkdirs();

                downloadManager.enqueue(request);
            }
        };
        handler.postDelayed(r, 300);
    }

    /**
     * Sets up the one shared dialog; since it cannot be cancelled, the dismiss in completeReceiver
     * is the only call that closes it.
     */
    private static void getLoadingCircleDialog(String pMessage){
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setMessage(pMessage);
        mProgress.setCancelable(false);
        mProgress.show();
    }

    /**
     * Empty because only page selection matters here; the interface requires this method.
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * The single path that keeps the header in step with the pager for both swipes and button
     * taps.
     */
    @Override
    public void onPageSelected(int position) {
        setUserInfo(position);
    }

    /**
     * Makes one fragment per entry in mArrUser; the state adapter may destroy pages that are off
     * screen and rebuild them through getItem.
     */
    private class PagerAdapter extends FragmentStatePagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets its index and the whole shared list.
            return UserDetailFragment.create(position, mArrUser);
        }

        @Override
        public int getCount() {
            return mArrUser.size();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_user_photo:
                // Asks for the opposite of the current state; the flip follows once the blocking
                // request returns.
                setFavorite(!mFavoriteState);
                mFavoriteState = !mFavoriteState;
                break;

            case R.id.ib_slide_left:
                // Moves one page back only when the pager is not already on the first page.
                if(vp_user_detail.getCurrentItem() > 0) {
                    vp_user_detail.setCurrentItem(vp_user_detail.getCurrentItem() - 1);
                }
                break;

            case R.id.ib_slide_right:
                if(mPagerAdapter.getCount() > vp_user_detail.getCurrentItem()) {
                    vp_user_detail.setCurrentItem(vp_user_detail.getCurrentItem() + 1);
                }
                break;
        }
    }
}
