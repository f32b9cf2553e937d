/*
 * Runs the post-login home screen, showing the user header, a grid of menu entries with badge
 * flags, a strip of favorites split into department members and clients, and the latest notice
 * title. onCreate shows a non-cancelable spinner and binds the views. About 300 ms later it runs
 * setHomeInfo and FCM registration, and setHomeInfo loads favorites and the notice and may open
 * the lock screen. State is shared through the Globals singleton (user map, menu data, favorite
 * lists, push menu id and push handler) and PreferenceUtil (user id, badge counts, favorite
 * category, lock password). One menu entry downloads an external APK through DownloadManager and
 * installs it once the completion broadcast's id matches and the archive's package name checks
 * out.
 */
package com.misatro.cncplatform;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.misatro.cncplatform.client.ClientListRequest;
import com.misatro.cncplatform.client.detail.ClientDetailActivity;
import com.misatro.cncplatform.client.share.ClientShareActivity;
import com.misatro.cncplatform.dept.UserData;
import com.misatro.cncplatform.dept.choice.HorizontalListView;
import com.misatro.cncplatform.dept.detail.UserDetailActivity;
import com.misatro.cncplatform.favorite.FavoriteDetailActivity;
import com.misatro.cncplatform.favorite.FavoriteListAdapter;
import com.misatro.cncplatform.favorite.FavoriteListData;
import com.misatro.cncplatform.http.HttpMultipartSender;
import com.misatro.cncplatform.menu.HomeMenuAdapter;
import com.misatro.cncplatform.property.Const;
import com.misatro.cncplatform.property.Globals;
import com.misatro.cncplatform.schedule.purpose.ActivePurposeImport;
import com.misatro.cncplatform.session.SessionLogout;
import com.misatro.cncplatform.settings.CncSettingActivity;
import com.misatro.cncplatform.settings.ProfileSettingActivity;
import com.misatro.cncplatform.utils.AspnToast;
import com.misatro.cncplatform.utils.DeviceInfo;
import com.misatro.cncplatform.utils.MarketApkVersionChecker;
import com.misatro.cncplatform.utils.PhotoUtil;
import com.misatro.cncplatform.utils.PreferenceUtil;
import com.misatro.cncplatform.utils.SortUtil;
import com.misatro.cncplatform.web.WebDetailActivity;
import com.bugsense.trace.BugSenseHandler;
import com.google.firebase.iid.FirebaseInstanceId;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves every clickable view, and one onItemClick serves both the menu grid and the
 * favorites strip, telling them apart by the parent view id.
 */
public class HomeActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Context context;
    private Globals mGlobals;
    private AspnToast mToast;

    private LinearLayout ll_favorite_category;
    private LinearLayout ll_favorite_category_in;
    private LinearLayout ll_favorite_category_out;
    private LinearLayout ll_current_favorite_category;

    private TextView tv_login_user_info;
    private TextView tv_current_favorite;
    private TextView tv_favorite_in;
    private TextView tv_favorite_out;
    private TextView tv_favorite_null;
    private TextView tv_favorite_category_null;
    private TextView tv_favorite_list_dismiss_1;
    private TextView tv_favorite_list_dismiss_2;
    private TextView tv_home_notice;
    private TextView tv_company_name;

    private ImageView iv_home_logo_lable;
    private ImageView iv_arrow;
    private ImageView iv_current_favorite;
    private ImageView iv_favorite_in;
    private ImageView iv_favorite_out;

    private GridView gv_home_menu;
    private HorizontalListView hlv_favorite_list;

    private Button btn_home_setting;
    private Button btn_favorite_edit;

    private ProgressDialog mProgress;
    /**
     * Backing list for mFavoriteAdapter: setFavoriteCategory clears and refills this instance and
     * then notifies the adapter, so the adapter must be built over the same list object.
     */
    private ArrayList<FavoriteListData> mSelectFavoriteList;
    private FavoriteListAdapter mFavoriteAdapter;
    private HomeMenuAdapter mMenuAdapter;
    private PreferenceUtil mPreference;

    /**
     * Both URLs are relative and are prefixed with Const.CNC_HOST when requested.
     */
    private final String NEW_NOTICE_URL = "/sys/contents/mobile/noticeInfoAjax.do";
    private final String FAVORITE_LIST_URL = "/sys/bookmark/mobile/bookmarkList.do";

    /**
     * Compared against mPreference.getFavoriteCategory() and saved with putFavoriteCategory, so
     * these values are persisted and changing them changes what a stored preference means.
     */
    private final int FAVORITE_TYPE_DEPT = 1;
    private final int FAVORITE_TYPE_CLIENT = 2;

    /**
     * Window in milliseconds within which a second back press finishes the activity.
     */
    private static final long FINISH_INTERVAL_TIME = 2000;
    /**
     * Result code that the lock screen can return; onActivityResult finishes the home screen when
     * it sees it.
     */
    private static final int RESULT_LOCK_SETTING_CANCEL = 102;

    private final int REQUEST_CAMERA = 1001;
    private final int REQUEST_WRITE_CONTACTS = 1002;
    private final int REQUEST_READ_PHONE_STATE = 1003;
    private final int REQUEST_CALL_PHONE = 1004;
    private final int REQUEST_SEND_SMS = 1005;
    private final int REQUEST_READ_EXTERNAL_STORAGE = 1006;
    private final int REQUEST_WRITE_EXTERNAL_STORAGE = 1007;

    /**
     * Filled by noticeJsonParser from the notice response and handed to WebDetailActivity; null
     * until a notice has loaded.
     */
    private String mNoticeDetailUrl;
    /**
     * Taken from the optional "setDeviceUrl" extra; while it is empty, sendDeviceInfo sends
     * nothing.
     */
    private String mSendDeviceInfoUrl;
    /**
     * Static so other screens can set it; onResume reloads favorites when it is true and then
     * resets it.
     */
    public static boolean sFavoriteEdit;
    private long mBackPressedTime = 0;
    /**
     * True while the favorite category chooser is open; only setFavorite flips it.
     */
    private boolean mFavoriteState = false;

    /**
     * Set to true by the launcher scan in onItemClick when the messenger package is found.
     */
    private boolean isInstalled = false;

    /**
     * The lock screen is started with startActivityForResult. A result of 102 finishes home
     * whatever the request code, and every other result is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_LOCK_SETTING_CANCEL) {
            finish();
        }
    }

    /**
     * The spinner is shown first and is dismissed in getFavoriteList's finally block. initView
     * must run before the client loop because initView assigns mGlobals.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_temp);
        context = this;
        // Registered so that onResume can finish every tracked activity when the session data is
        // gone.
        Globals.mActivityList.add(this);
        // 버그센스 핸들러초기화.
        BugSenseHandler.initAndStartSession(HomeActivity.this, "YOUR_BUGSENSE_API_KEY");
        mPreference = PreferenceUtil.getInstance(this);
        getLoadingCircleDialog("로그인 정보를 가져오는 중입니다.");

        initView();
        // Without this extra, mSendDeviceInfoUrl stays null and device registration is skipped.
        if(getIntent().getStringExtra("setDeviceUrl") != null) {
            mSendDeviceInfoUrl = getIntent().getStringExtra("setDeviceUrl");
        }

        mToast = new AspnToast(this);
        // Must be set before the messenger download path calls enqueue.
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

        // Runtime permissions exist only from API 23 on; earlier versions grant them at install
        // time.
        if(Build.VERSION.SDK_INT >= 23) {
            permissionCheck();
        }

        for(int i=0;i<mGlobals.getClientList().size();i++){
            if(mGlobals.getClientList().get(i).getEmail().contains("@")){
                String clientCompanyName = mGlobals.getClientList().get(i).getEmail().split("@")[1];
                Const.clientCompanyName.add(clientCompanyName);
            }
        }
    }

    /**
     * Asks for camera, storage, contacts, SMS and call permissions in one request, with rationale
     * and denial messages taken from resources. Both callbacks are empty, so the outcome only
     * shows up later as the system grant state.
     */
    private void permissionCheck(){
        PermissionListener permissionListener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {            }
        };

        new TedPermission(HomeActivity.this)
                .setPermissionListener(permissionListener)
                .setRationaleMessage(getResources().getString(R.string.description_permission_str))
                .setDeniedMessage(getResources().getString(R.string.setting_permission_str))
                .setPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_CONTACTS, Manifest.permission.SEND_SMS, Manifest.permission.CALL_PHONE)
                .check();
    }

    /**
     * If the user map is empty, the shared session data is lost: every tracked activity is
     * finished and the intro screen is started, and the rest of the method still runs.
     */
    @Override
    public void onResume() {
        super.onResume();

        Log.e("SONG", "onResume");
        if (mGlobals.getUserDataMap().isEmpty()) {
            for (int i = 0; i < Globals.mActivityList.size(); i++) {
                Globals.mActivityList.get(i).finish();
            }

            Intent intent = new Intent(HomeActivity.this, IntroActivity.class);
            startActivity(intent);
        }

        // Installed on every resume so that push messages are delivered to this instance's
        // handler.
        mGlobals.pushHandler = mHandler;

        // Refreshes the header after a profile change, then clears the flag so the refresh happens
        // once.
        if (mGlobals.changeProfilePhoto) {
            UserData userInfo = mGlobals.getUserDataMap().get(PreferenceUtil.getInstance(this).getUserId());
            tv_company_name.setText(userInfo.getName());
            tv_login_user_info.setText(userInfo.getName() + " / " + userInfo.getUserNm() + " " + userInfo.getJob_grade());
            mGlobals.changeProfilePhoto = false;
        }

        // Clears the "Y" main-menu marks that onItemClick sets before leaving for a menu screen.
        if (mGlobals.getMenuData().size() > 0) {
            for (int i = 0; i < mGlobals.getMenuData().size(); i++) {
                mGlobals.getMenuData().get(i).setMainMenu("N");
            }
        }

        // A pending push menu id first clears that menu's badge through setMenuBadge, which also
        // rebuilds the home info. Only the "207001" branch empties pushMenuId here before opening
        // the client share screen; any other id opens MainActivity with pushMenuId left set.
        if (!TextUtils.isEmpty(mGlobals.pushMenuId)) {
            setMenuBadge(mGlobals.pushMenuId);
            if (mGlobals.pushMenuId.equals("207001")) {
                mGlobals.pushMenuId = "";
                Intent intent = new Intent(HomeActivity.this, ClientShareActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            } else {
                Intent intent = new Intent(HomeActivity.this, MainActivity.class);
                startActivity(intent);
            }
        }

        Log.e("SONG", "sFavoriteEdit = " + sFavoriteEdit);
        if (sFavoriteEdit) {
            getFavoriteList();
            sFavoriteEdit = false;
        }


        // Registered here and unregistered in onPause, so the calls stay paired; a download that
        // completes while the activity is paused is not handled.
        IntentFilter completeFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(completeReceiver, completeFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(completeReceiver);
    }

    /**
     * Clears the Globals singleton and deletes app data except native libs and preferences, so the
     * next launch starts without cached state.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        Globals.getInstance().clear();
        clearApplicationData();
    }

    /**
     * Download state shared between the menu click that enqueues and completeReceiver that
     * finishes the install.
     */
    private DownloadManager.Request request;
    /**
     * Id returned by DownloadManager.enqueue; -1 means no download is awaited.
     */
    private long latestId = -1;
    private DownloadManager downloadManager;
    private Uri urlToDownload;

    /**
     * Acts only on the awaited download. For example, if enqueue returned 57, a broadcast carrying
     * 57 is handled and latestId goes back to -1, so a repeated broadcast for 57, any other id, or
     * a missing id (-1) is ignored.
     */
    BroadcastReceiver completeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadId == -1 || downloadId != latestId) {
                return;
            }
            latestId = -1;

            if (mProgress != null)
                mProgress.dismiss();

            Toast.makeText(context, "다운로드가 완료되었습니다.", Toast.LENGTH_SHORT).show();
            // Same file name the download request writes to, namely the last path segment of the
            // download URL, inside the public Downloads folder.
            File apkfile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/hellochat.apk");
            // The archive is parsed and installed only if its package name equals the expected
            // one; otherwise an error toast is shown.
            if (!isExpectedPackage(apkfile, "org.hellochat.messenger.hj")) {
                Toast.makeText(context, "다운로드한 파일을 설치할 수 없습니다.", Toast.LENGTH_SHORT).show();
                return;
            }
            apkInstall(apkfile);
        }
    };

    /**
     * Returns false for a null or missing file, and also when getPackageArchiveInfo cannot parse
     * the file (null) or the file declares a different package.
     */
    private boolean isExpectedPackage(File apkfile, String packageName) {
        if (apkfile == null || !apkfile.exists()) {
            return false;
        }
        PackageInfo info = getPackageManager().getPackageArchiveInfo(apkfile.getAbsolutePath(), 0);
        return info != null && packageName.equals(info.packageName);
    }

    /**
     * Hands the APK to the system installer with ACTION_VIEW and the package-archive MIME type;
     * any exception from startActivity is only printed.
     */
    public void apkInstall(File apkfile) {
        Uri filePath = Uri.fromFile(apkfile);
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(filePath, "application/vnd.android.package-archive");
            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces mProgress with a new spinner that the user cannot cancel; it stays up until
     * getFavoriteList's finally block or completeReceiver dismisses it.
     */
    private void getLoadingCircleDialog(String msg) {
        mProgress = new ProgressDialog(this);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setMessage(msg);
        mProgress.setCancelable(false);
        mProgress.show();
    }

    /**
     * Binds every view and registers this activity as the listener. It also assigns mGlobals,
     * which the rest of the class relies on.
     */
    private void initView() {
        mGlobals = Globals.getInstance();

        tv_home_notice = (TextView) findViewById(R.id.tv_home_notice);
        tv_company_name = (TextView) findViewById(R.id.tv_company_name);
        tv_login_user_info = (TextView) findViewById(R.id.tv_login_user_info);
        tv_favorite_null = (TextView) findViewById(R.id.tv_favorite_null);
        tv_favorite_category_null = (TextView) findViewById(R.id.tv_favorite_category_null);
        tv_current_favorite = (TextView) findViewById(R.id.tv_current_favorite);
        tv_favorite_in = (TextView) findViewById(R.id.tv_favorite_in);
        tv_favorite_out = (TextView) findViewById(R.id.tv_favorite_out);
        tv_favorite_list_dismiss_1 = (TextView) findViewById(R.id.tv_favorite_list_dismiss_1);
        tv_favorite_list_dismiss_2 = (TextView) findViewById(R.id.tv_favorite_list_dismiss_2);

        iv_home_logo_lable = (ImageView) findViewById(R.id.iv_home_logo_lable);
        iv_arrow = (ImageView) findViewById(R.id.iv_arrow);
        iv_current_favorite = (ImageView) findViewById(R.id.iv_current_favorite);
        iv_favorite_in = (ImageView) findViewById(R.id.iv_favorite_in);
        iv_favorite_out = (ImageView) findViewById(R.id.iv_favorite_out);

        gv_home_menu = (GridView) findViewById(R.id.gv_home_menu);
        btn_home_setting = (Button) findViewById(R.id.btn_home_setting);
        btn_favorite_edit = (Button) findViewById(R.id.btn_favorite_edit);
        hlv_favorite_list = (HorizontalListView) findViewById(R.id.hlv_favorite_list);

        ll_favorite_category = (LinearLayout) findViewById(R.id.ll_favorite_category);
        ll_current_favorite_category = (LinearLayout) findViewById(R.id.ll_current_favorite_category);
        ll_favorite_category_in = (LinearLayout) findViewById(R.id.ll_favorite_category_in);
        ll_favorite_category_out = (LinearLayout) findViewById(R.id.ll_favorite_category_out);

        tv_home_notice.setOnClickListener(this);
        tv_login_user_info.setOnClickListener(this);
        iv_home_logo_lable.setOnClickListener(this);
        btn_home_setting.setOnClickListener(this);
        btn_favorite_edit.setOnClickListener(this);
        gv_home_menu.setOnItemClickListener(this);
        hlv_favorite_list.setOnItemClickListener(this);
        ll_current_favorite_category.setOnClickListener(this);
        ll_favorite_category_in.setOnClickListener(this);
        ll_favorite_category_out.setOnClickListener(this);

        // setHomeInfo reads gv_home_menu.getHeight(), which is 0 before the first layout pass;
        // posting with a delay lets that pass run first.
        android.os.Handler delayHandler = new android.os.Handler();
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setHomeInfo();
                initFCM();

                // 폴더생성시키기.
                PhotoUtil.setCncFolder();
                // Version check and purpose import start only after the home data and FCM setup
                // above.
                new MarketApkVersionChecker(HomeActivity.this, true).marketVerCheck();
                new ActivePurposeImport(HomeActivity.this).getPurposeData();
            }
        }, 300);
    }

    /**
     * Polls for the FCM token every 500 ms with no retry limit. Once a token exists it is stored
     * as the reg id, and then sendDeviceInfo posts it.
     */
    private void initFCM() {
        PreferenceUtil preference = PreferenceUtil.getInstance(context);
        String token = FirebaseInstanceId.getInstance().getToken();
        Log.i("SONG", "Fcm token received : " + (token != null));

        if (token != null) {
            preference.putRegId(token);
            sendDeviceInfo();
        } else {
            Log.i("SONG", "FCM 푸시키 등록중 오류가 발생했습니다");
            android.os.Handler h = new android.os.Handler();
            h.postDelayed(new Runnable() {
                public void run() {
                    initFCM();
                }
            }, 500);
        }
    }

    /**
     * Posts device name, OS version, push id, app version, platform "A" and member id as a
     * multipart request. The call blocks until the reply arrives, and a resCd of "0000" counts as
     * success. Any exception, including a reply that is not JSON, is printed and dropped.
     */
    public void sendDeviceInfo() {
        String result = "";
        JSONObject root = null;
        boolean success = false;

        try {
            if (!TextUtils.isEmpty(mSendDeviceInfoUrl)) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("DEVICE_NM", DeviceInfo.getDeviceName());
                params.put("DEVICE_VER", DeviceInfo.getOsVersion());
                params.put("PUSH_ID", mPreference.getRegId());
                params.put("APP_VER", DeviceInfo.getAppVersion(this));
                params.put("CD_PLATFORM", "A");
                params.put("MEMBER", mPreference.getUserId());
                // get() makes the calling thread wait for the HTTP task started on the thread
                // pool.
                result = new HttpMultipartSender(this, Const.CNC_HOST + mSendDeviceInfoUrl, params, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();

                // 파싱단
                root = new JSONObject(result);
                if (!TextUtils.isEmpty(root.getString("resCd"))) {
                    success = root.getString("resCd").equals("0000");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 1 highlights the department button and type 2 the client button, then copies the
     * matching global list into mSelectFavoriteList. Any other value leaves the styling as it was
     * and the list empty. For example, with three department favorites and type 1, the list gets
     * three items and the empty label is hidden.
     */
    private void setFavoriteCategory(int type) {
        Log.e("SONG", "setFavoriteCategory");
        mSelectFavoriteList.clear();
        switch (type) {
            case FAVORITE_TYPE_DEPT:
                tv_current_favorite.setText(tv_favorite_in.getText());
                tv_favorite_in.setTextColor(Color.WHITE);
                tv_favorite_out.setTextColor(Color.parseColor("#303d4e"));
                iv_current_favorite.setBackgroundResource(R.drawable.home_menu_staff_select);
                iv_favorite_in.setBackgroundResource(R.drawable.home_menu_staff_select);
                iv_favorite_out.setBackgroundResource(R.drawable.home_menu_client_default);
                ll_favorite_category_in.setBackgroundResource(R.drawable.btn_gallery_ok_nor);
                ll_favorite_category_out.setBackgroundResource(R.drawable.btn_favorite_category_white);
                for (int i = 0; i < mGlobals.getFavoriteDeptList().size(); i++) {
                    mSelectFavoriteList.add(mGlobals.getFavoriteDeptList().get(i));
                }
                break;
            case FAVORITE_TYPE_CLIENT:
                tv_current_favorite.setText(tv_favorite_out.getText());
                tv_favorite_in.setTextColor(Color.parseColor("#303d4e"));
                tv_favorite_out.setTextColor(Color.WHITE);
                iv_current_favorite.setBackgroundResource(R.drawable.home_menu_client_select);
                iv_favorite_in.setBackgroundResource(R.drawable.home_menu_staff_default);
                iv_favorite_out.setBackgroundResource(R.drawable.home_menu_client_select);
                ll_favorite_category_in.setBackgroundResource(R.drawable.btn_favorite_category_white);
                ll_favorite_category_out.setBackgroundResource(R.drawable.btn_gallery_ok_nor);
                for (int i = 0; i < mGlobals.getFavoriteClientList().size(); i++) {
                    mSelectFavoriteList.add(mGlobals.getFavoriteClientList().get(i));
                }
                break;
        }

        // The empty label depends only on the selected category, so a user with client favorites
        // but no department ones sees it under the department tab.
        if (mSelectFavoriteList.size() == 0) {
            tv_favorite_category_null.setVisibility(View.VISIBLE);
        } else {
            tv_favorite_category_null.setVisibility(View.GONE);
        }

        // The adapter exists only when favoriteJsonParser found at least one favorite.
        if (mFavoriteAdapter != null) {
            mFavoriteAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The parent of the cache directory is the app's data directory. Every entry in it except
     * "lib" and "shared_prefs" is removed, so cache, files and databases go while preferences
     * survive.
     */
    public void clearApplicationData() {
        File cacheDirectory = getCacheDir();
        File applicationDirectory = new File(cacheDirectory.getParent());
        if (applicationDirectory.exists()) {
            String[] fileNames = applicationDirectory.list();
            for (String fileName : fileNames) {
                if (!fileName.equals("lib") && !fileName.equals("shared_prefs")) {
                    deleteDir(new File(applicationDirectory, fileName));
                }
            }
        }
    }

    /**
     * Depth-first delete that stops and returns false at the first child that cannot be removed. A
     * plain file skips the loop and is deleted directly.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * Fills the header from the logged-in user's entry in the user map, which is found by the
     * stored user id, and sorts the menu with SortUtil.menuComparator. It then starts the
     * favorites and notice loads and checks the lock screen. setMenuBadge and sessionLogout also
     * call it, so each call rebuilds the grid and refetches the data.
     */
    private void setHomeInfo() {
        Log.e("SONG", "setHomeInfo");
        UserData userInfo = mGlobals.getUserDataMap().get(PreferenceUtil.getInstance(this).getUserId());
        tv_company_name.setText("Company");
        tv_login_user_info.setText(userInfo.getName() + " / " + userInfo.getUserNm() + " " + userInfo.getJob_grade());

        Collections.sort(mGlobals.getMenuData(), SortUtil.menuComparator);
        // Only sets flags to true; a menu whose stored count is 0 keeps whatever flag it already
        // had.
        for (int i = 0; i < mGlobals.getMenuData().size(); i++) {
            if (mPreference.getBadgeMenu(mGlobals.getMenuData().get(i).getMenuId()) > 0) {
                mGlobals.getMenuData().get(i).setBadge(true);
            }
        }

        // Row height is a quarter of the grid height; for example a grid 800 px tall gives rows
        // 200 px tall.
        mMenuAdapter = new HomeMenuAdapter(this, mGlobals.getMenuData(), gv_home_menu.getHeight() / 4);
        gv_home_menu.setAdapter(mMenuAdapter);

        getFavoriteList();
        getNewNotice();
        callLockActivity();
    }

    /**
     * Runs only when a lock password is stored; the lock screen's result reaches onActivityResult.
     */
    private void callLockActivity() {
        if (!TextUtils.isEmpty(mPreference.getLockPw())) {
            Intent intent = new Intent(HomeActivity.this, LockActivity.class);
            startActivityForResult(intent, 0);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }
    }

    /**
     * Sends the user id and waits for the bookmark response before parsing. The finally block
     * dismisses the spinner whether or not the request worked, which is what ends the login
     * spinner from onCreate.
     */
    private void getFavoriteList() {
        Log.e("SONG", "getFavoriteList");
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("user_id", mPreference.getUserId());

            String result = new HttpMultipartSender(this, Const.CNC_HOST + FAVORITE_LIST_URL, params, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
            favoriteJsonParser(result);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mProgress != null)
                mProgress.dismiss();
        }
    }

    /**
     * An empty response returns early and leaves both global lists untouched. Otherwise both lists
     * are cleared and refilled on a background thread: resCd "2007" triggers sessionLogout, "0000"
     * fills and sorts both lists, and any other code leaves them empty without an error.
     */
    public void favoriteJsonParser(final String data) {
        if (TextUtils.isEmpty(data))
            return;

        mGlobals.getFavoriteDeptList().clear();
        mGlobals.getFavoriteClientList().clear();
        try {
            AsyncTask<Void, Void, Boolean> sendAsync = new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... arg0) {
                    boolean error = false;
                    // A JSON error partway through keeps the items already added and still returns
                    // false, so the UI shows a partial list.
                    try {
                        JSONObject root = new JSONObject(data);
                        JSONArray deptList = root.getJSONArray("bookmarkMemberList");
                        JSONArray clientList = root.getJSONArray("bookmarkClientList");
                        String result = root.getString("resCd");

                        if (result.equals("2007")) {
                            error = true;
                        } else if (result.equals("0000")) {
                            for (int i = 0; i < deptList.length(); i++) {
                                // Null fields become empty strings. Department items take
                                // MEMBER_ID as the fourth value, while client items use TARGET_NO
                                // in that slot, and both are read back later through getMemberId.
                                mGlobals.getFavoriteDeptList().add(new FavoriteListData((deptList.getJSONObject(i).isNull("TYPE") ? "" : deptList.getJSONObject(i).getString("TYPE")),
                                        (deptList.getJSONObject(i).isNull("SEQ_DSP") ? "" : deptList.getJSONObject(i).getString("SEQ_DSP")),
                                        (deptList.getJSONObject(i).isNull("BOOKMARK") ? "" : deptList.getJSONObject(i).getString("BOOKMARK")),
                                        (deptList.getJSONObject(i).isNull("MEMBER_ID") ? "" : deptList.getJSONObject(i).getString("MEMBER_ID"))));
                            }

                            for (int i = 0; i < clientList.length(); i++) {
                                mGlobals.getFavoriteClientList().add(new FavoriteListData((clientList.getJSONObject(i).isNull("TYPE") ? "" : clientList.getJSONObject(i).getString("TYPE")),
                                        (clientList.getJSONObject(i).isNull("SEQ_DSP") ? "" : clientList.getJSONObject(i).getString("SEQ_DSP")),
                                        (clientList.getJSONObject(i).isNull("BOOKMARK") ? "" : clientList.getJSONObject(i).getString("BOOKMARK")),
                                        (clientList.getJSONObject(i).isNull("TARGET_NO") ? "" : clientList.getJSONObject(i).getString("TARGET_NO"))));
                            }

                            Collections.sort(mGlobals.getFavoriteDeptList(), SortUtil.favoriteComparator);
                            Collections.sort(mGlobals.getFavoriteClientList(), SortUtil.favoriteComparator);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return error;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    if (result) {
                        sessionLogout();
                    } else {
                        // A fresh list each time. The adapter is rebuilt over it only when either
                        // category has items, and setFavoriteCategory then fills it for the stored
                        // category.
                        mSelectFavoriteList = new ArrayList<FavoriteListData>();
                        if (mGlobals.getFavoriteDeptList().size() > 0 || mGlobals.getFavoriteClientList().size() > 0) {
                            ll_current_favorite_category.setVisibility(View.VISIBLE);
                            tv_favorite_null.setVisibility(View.GONE);
                            hlv_favorite_list.setVisibility(View.VISIBLE);
                            mFavoriteAdapter = new FavoriteListAdapter(HomeActivity.this, mSelectFavoriteList);
                            hlv_favorite_list.setAdapter(mFavoriteAdapter);
                        } else {
                            ll_current_favorite_category.setVisibility(View.GONE);
                            tv_favorite_null.setVisibility(View.VISIBLE);
                            hlv_favorite_list.setVisibility(View.GONE);
                        }
                        setFavoriteCategory(mPreference.getFavoriteCategory());
                    }
                }

            };
            // get() returns the background result, but onPostExecute is posted to the main
            // thread's queue, so when this runs on the main thread the UI update happens after the
            // current work returns.
            sendAsync.execute(null, null, null).get();
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        } catch (ExecutionException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * The notice request sends no parameters; a failed request only prints the exception and
     * leaves the notice text unchanged.
     */
    private void getNewNotice() {
        try {
            String result = new HttpMultipartSender(this, Const.CNC_HOST + NEW_NOTICE_URL, null, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
            noticeJsonParser(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads "title" and "url" in the background. If either key is missing, title stays null and
     * onPostExecute shows the no-notice message. mNoticeDetailUrl is written from the background
     * thread.
     */
    private void noticeJsonParser(final String data) {
        if (TextUtils.isEmpty(data))
            return;

        try {
            AsyncTask<Void, Void, Boolean> sendAsync = new AsyncTask<Void, Void, Boolean>() {
                String title;

                @Override
                protected Boolean doInBackground(Void... arg0) {
                    try {
                        JSONObject root = new JSONObject(data);
                        title = root.getString("title");
                        mNoticeDetailUrl = root.getString("url");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    return false;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    if (TextUtils.isEmpty(title)) {
                        tv_home_notice.setText("등록된 공지사항이 없습니다.");
                    } else {
                        tv_home_notice.setText("[최근공지] " + title);
                    }
                }

            };
            sendAsync.execute(null, null, null).get();
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        } catch (ExecutionException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Runs SessionLogout and waits for its JSON. On "0000" the whole home info is rebuilt, which
     * fetches favorites again; otherwise the server's resMsg is shown.
     */
    private void sessionLogout() {
        try {
            JSONObject root = new JSONObject(new SessionLogout(this).execute(null, null, null).get());
            String resCd = root.getString("resCd");

            if (resCd.equals("0000")) {
                setHomeInfo();
            } else {
                Toast.makeText(this, root.getString("resMsg"), Toast.LENGTH_SHORT).show();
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
     * Toggles the category chooser: opening shows the arrow, both dismiss labels and the panel
     * sliding in from the left, and closing hides them and slides the panel out to the right.
     */
    private void setFavorite() {
        Animation slideIn, slideOut;
        if (mFavoriteState) {
            slideOut = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);

            iv_arrow.setVisibility(View.GONE);
            tv_favorite_list_dismiss_1.setVisibility(View.GONE);
            tv_favorite_list_dismiss_2.setVisibility(View.GONE);
            ll_favorite_category.setVisibility(View.GONE);
            ll_favorite_category.startAnimation(slideOut);

            mFavoriteState = false;
        } else {
            slideIn = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);

            iv_arrow.setVisibility(View.VISIBLE);
            tv_favorite_list_dismiss_1.setVisibility(View.VISIBLE);
            tv_favorite_list_dismiss_2.setVisibility(View.VISIBLE);
            ll_favorite_category.setVisibility(View.VISIBLE);
            ll_favorite_category.startAnimation(slideIn);

            mFavoriteState = true;
        }
    }

    /**
     * First press at t=10000 stores the time and shows a toast. A second press at 11500 gives 1500
     * ≤ 2000 and finishes, while one at 12500 gives 2500 and restarts the window. A negative
     * interval, from the clock moving back, counts as a first press.
     */
    @Override
    public void onBackPressed() {
        long tempTime = System.currentTimeMillis();
        long intervalTime = tempTime - mBackPressedTime;

        if (0 <= intervalTime && FINISH_INTERVAL_TIME >= intervalTime) {
            finish();
        } else {
            mBackPressedTime = tempTime;
            mToast.showToast(R.string.again);
        }
    }

    /**
     * Subtracts this menu's count from the app total and zeroes the menu's count; for example, a
     * total of 5 with 2 on this menu stores 3. The broadcast carries the new total with this
     * package and the intro class name for launcher badges, and setHomeInfo then rebuilds the
     * grid.
     */
    private void setMenuBadge(String menuId) {
        int applicationBadge = mPreference.getBadgeCount() - mPreference.getBadgeMenu(menuId);
        mPreference.putBadgeCount(applicationBadge);
        mPreference.putBadgeMenu(menuId, 0);
        Intent badgeUpdater = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        badgeUpdater.putExtra("badge_count", applicationBadge);
        badgeUpdater.putExtra("badge_count_package_name", "com.misatro.cncplatform");
        badgeUpdater.putExtra("badge_count_class_name", "com.misatro.cncplatform.IntroActivity");
        sendBroadcast(badgeUpdater);
        setHomeInfo();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Grid taps close an open chooser first and ignore positions beyond the menu data. Every
        // item sharing the tapped item's menuSeq is marked "Y", and the badge is cleared only when
        // it is positive.
        if (parent.getId() == R.id.gv_home_menu) {
            if (mFavoriteState)
                setFavorite();
            if (position >= mGlobals.getMenuData().size())
                return;
            for (int i = 0; i < mGlobals.getMenuData().size(); i++) {
                if (mGlobals.getMenuData().get(i).getMenuSeq() == mGlobals.getMenuData().get(position).getMenuSeq()) {
                    mGlobals.getMenuData().get(i).setMainMenu("Y");
                }
            }
            if (mPreference.getBadgeMenu(mGlobals.getMenuData().get(position).getMenuId()) > 0) {
                setMenuBadge(mGlobals.getMenuData().get(position).getMenuId());
                mGlobals.getMenuData().get(position).setBadge(false);
            }
            // Three menu ids open other apps: "203002" launches or installs the messenger package,
            // and "201004" and "203005" open a fixed app or its store page. Every other id opens
            // MainActivity.
            if (mGlobals.getMenuData().get(position).getMenuId().equals("203002")) {
                Intent checkIntent = new Intent(Intent.ACTION_MAIN, null);
                checkIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                PackageManager pm = getPackageManager();
                final List<ResolveInfo> launcherApps = pm.queryIntentActivities(checkIntent, 0);

                // Scans every launcher activity for the messenger package name; a match anywhere
                // sets isInstalled.
                for (int i = 0; i < launcherApps.size(); i++) {
                    if (launcherApps.get(i).activityInfo.packageName.equals("org.hellochat.messenger.hj")) {
                        isInstalled = true;
                    }
                }

                if (isInstalled) {
                    ComponentName componentName = new ComponentName("org.hellochat.messenger.hj", "org.hellochat.ui.LaunchActivity");
                    Intent i = new Intent(Intent.ACTION_MAIN);
                    i.addCategory(Intent.CATEGORY_LAUNCHER);
                    i.setComponent(componentName);
                    startActivity(i);
                } else {
                    // Deletes any earlier copy so the new download can take that exact file name,
                    // which completeReceiver looks for.
                    File apkfile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/hellochat.apk");
                    Log.e("SONG", "apkfile.exists() = " + apkfile.exists());
                    if (apkfile.exists()) {
                        apkfile.delete();
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("헬로채팅이 설치되어있지 않거나 업데이트된 내역이 있어 설치가 필요합니다.\n헬로채팅앱을 설치하시겠습니까?").setCancelable(false).setPositiveButton("확인", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The spinner shown here is dismissed by completeReceiver when the
                            // matching download finishes.
                            getLoadingCircleDialog("다운로드 하는 중입니다.");
                            android.os.Handler h = new android.os.Handler();
                            h.postDelayed(new Runnable() {
                                public void run() {
                                    final String apkPath = "https://dl.dropboxusercontent.com/s/tg5poao8za3i7j4/hellochat.apk";
                                    urlToDownload = Uri.parse(apkPath);
                                    final List<String> segments = urlToDownload.getPathSegments();
                                    request = new DownloadManager.Request(urlToDownload);
                                    request.setTitle("헬로채팅");
                                    // The saved file name is the last path segment of the URL, the
                                    // same name completeReceiver opens.
                                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, segments.get(segments.size() - 1));

                                    File target = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                                    // Creates the public Downloads folder if it does not exist, so
                                    // the destination is there.
                                    target.mkdirs();
                                    // Remembering the id lets completeReceiver ignore completions
                                    // of other downloads.
                                    latestId = downloadManager.enqueue(request);
                                }
                            }, 300);
                        }
                    }).setNegativeButton("취소", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            } else if (mGlobals.getMenuData().get(position).getMenuId().equals("201004")) {
                PackageManager pm = getPackageManager();
                try {
                    // getApplicationInfo throws NameNotFoundException when the package is absent,
                    // which sends the user to the store page instead.
                    pm.getApplicationInfo("com.google.android.apps.docs", PackageManager.GET_META_DATA);
                    Intent googleapps = pm.getLaunchIntentForPackage("com.google.android.apps.docs");
                    startActivity(googleapps);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                } catch (PackageManager.NameNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.docs")));
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    e.printStackTrace();
                }
            } else if (mGlobals.getMenuData().get(position).getMenuId().equals("203005")) {
                PackageManager pm = getPackageManager();
                try {
                    pm.getApplicationInfo("com.google.android.gm", PackageManager.GET_META_DATA);
                    Intent googleapps = pm.getLaunchIntentForPackage("com.google.android.gm");
                    startActivity(googleapps);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                } catch (PackageManager.NameNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gm")));
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    e.printStackTrace();
                }

            } else {
                Intent intent = new Intent(HomeActivity.this, MainActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        } else if (parent.getId() == R.id.hlv_favorite_list) {
            // Favorite taps are ignored while the category chooser is open.
            if (mFavoriteState) {
                return;
            }

            Intent intent = null;
            // Which list the position indexes comes from the stored category, the same one
            // setFavoriteCategory used to fill the strip.
            switch (mPreference.getFavoriteCategory()) {
                case FAVORITE_TYPE_DEPT:
                    intent = new Intent(HomeActivity.this, UserDetailActivity.class);
                    // The member's seq comes from the user map, looked up by the favorite's member
                    // id.
                    intent.putExtra("member_seq", mGlobals.getUserDataMap().get(mGlobals.getFavoriteDeptList().get(position).getMemberId()).getMember_seq());
                    intent.putExtra("user_id", mGlobals.getFavoriteDeptList().get(position).getMemberId());
                    intent.putExtra("search_flag", "solo");
                    break;
                case FAVORITE_TYPE_CLIENT:
                    ArrayList<String> clientSeqList = new ArrayList<String>();
                    for (int i = 0; i < mGlobals.getFavoriteClientList().size(); i++) {
                        clientSeqList.add(mGlobals.getFavoriteClientList().get(i).getMemberId());
                    }

                    intent = new Intent(HomeActivity.this, ClientDetailActivity.class);
                    // For client favorites the getMemberId value holds the TARGET_NO read by
                    // favoriteJsonParser.
                    intent.putExtra("choiceSeq", mGlobals.getFavoriteClientList().get(position).getMemberId());
                    intent.putExtra("type", "solo");
                    break;
            }

            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }
    }

    @Override
    public void onClick(View v) {
        // Any click except the current-category toggle closes an open chooser before the click is
        // handled.
        if (mFavoriteState && v.getId() != R.id.ll_current_favorite_category) {
            setFavorite();
        }

        switch (v.getId()) {
            case R.id.iv_home_logo_lable:
                Intent aspn = new Intent(Intent.ACTION_VIEW, Uri.parse("http://mobile.example/product/"));
                startActivity(aspn);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;
            case R.id.tv_home_notice:
                Intent intent = new Intent(HomeActivity.this, WebDetailActivity.class);
                intent.putExtra("newNoticeUrl", mNoticeDetailUrl);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;
            case R.id.btn_favorite_edit:
                // Opens the favorite editor only when at least one favorite exists in either
                // category; otherwise a toast is shown.
                if (mGlobals.getFavoriteDeptList().size() == 0 && mGlobals.getFavoriteClientList().size() == 0) {
                    Toast.makeText(this, "등록된 즐겨찾기가 없습니다.", Toast.LENGTH_SHORT).show();
                    break;
                }
                startActivity(new Intent(HomeActivity.this, FavoriteDetailActivity.class));
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;
            case R.id.btn_home_setting:
                // Clears the main-menu marks and redraws the grid before opening settings.
                for (int i = 0; i < mGlobals.getMenuData().size(); i++) {
                    mGlobals.getMenuData().get(i).setMainMenu("N");
                }
                mMenuAdapter.notifyDataSetChanged();
                startActivity(new Intent(HomeActivity.this, CncSettingActivity.class));
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;
            case R.id.ll_current_favorite_category:
                setFavorite();
                break;
            // Each category button restyles and refills the strip immediately and saves the
            // choice, so the next parse and favorite taps use it.
            case R.id.ll_favorite_category_in:
                setFavoriteCategory(FAVORITE_TYPE_DEPT);
                mPreference.putFavoriteCategory(FAVORITE_TYPE_DEPT);
                break;
            case R.id.ll_favorite_category_out:
                setFavoriteCategory(FAVORITE_TYPE_CLIENT);
                mPreference.putFavoriteCategory(FAVORITE_TYPE_CLIENT);
                break;
            case R.id.tv_login_user_info:
                startActivity(new Intent(HomeActivity.this, ProfileSettingActivity.class));
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;
        }
    }

    /**
     * Installed as Globals.pushHandler in onResume. For the "207001" push, the client list is
     * refreshed and the share screen opens in the finally block even if the refresh throws; any
     * other non-empty push id opens MainActivity.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // 109: push message received
            if (msg.what == Const.HANDLE_MESSAGE_PUSH_MESSAGE) {
                if (!TextUtils.isEmpty(mGlobals.pushMenuId)) {
                    if (mGlobals.pushMenuId.equals("207001")) {
                        try {
                            new ClientListRequest(HomeActivity.this).getClientList();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            Intent intent = new Intent(HomeActivity.this, ClientShareActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                        }
                    } else {
                        Intent intent = new Intent(HomeActivity.this, MainActivity.class);
                        startActivity(intent);
                    }
                }
            }
        }
    };

}
