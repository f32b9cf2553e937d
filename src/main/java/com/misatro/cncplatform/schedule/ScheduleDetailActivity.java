/*
 * Shows one calendar schedule for viewing, editing, deleting or rejecting, or a blank form for
 * creating one, and sends the result to the server as a multipart request. State is shared through
 * the Globals singleton: the first entry of the selected-schedule list decides view mode versus
 * create mode, and the gallery photo list feeds both the photo strip and the upload copies. Date
 * and time come from a chain of date, start-time and end-time pickers, the activity purpose from a
 * two-level category dialog, and the client, attendees and photos from child screens whose result
 * codes onActivityResult dispatches on. Saving turns the displayed date and 12-hour times back
 * into yyyyMMdd and HHmmss values, joins the attendee ids, attaches the prepared photo files and
 * posts to the insert or modify endpoint. A success code finishes the screen with a result for the
 * caller.
 */
package com.misatro.cncplatform.schedule;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.misatro.cncplatform.MainActivity;
import com.misatro.cncplatform.R;
import com.misatro.cncplatform.client.ClientChoiceActivity;
import com.misatro.cncplatform.client.ClientDeptData;
import com.misatro.cncplatform.dept.UserData;
import com.misatro.cncplatform.dept.choice.DeptChoiceActivity;
import com.misatro.cncplatform.dept.choice.HorizontalListView;
import com.misatro.cncplatform.gallery.GalleryFolderActivity;
import com.misatro.cncplatform.http.HttpMultipartSender;
import com.misatro.cncplatform.property.Globals;
import com.misatro.cncplatform.schedule.purpose.ActiveAddPhotoAdapter;
import com.misatro.cncplatform.schedule.purpose.ActivePurposeAdapter;
import com.misatro.cncplatform.schedule.purpose.ActivePurposeData;
import com.misatro.cncplatform.utils.PhotoUtil;
import com.misatro.cncplatform.utils.PreferenceUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import com.misatro.cncplatform.property.Const;

/**
 * Activity that handles its own view clicks and the confirm callback of ScheduleDeleteDialog,
 * which serves both delete and reject.
 */
public class ScheduleDetailActivity extends Activity implements View.OnClickListener, ScheduleDeleteDialog.OnScheduleDeleteListener {

    /**
     * Endpoint paths that sendScheduleRequest appends to Const.CNC_HOST.
     */
    private final String INSERT_SCHEDULE_URL = "/sys/calendar/mobile/calendarInsert.do";
    private final String MODIFY_SCHEDULE_URL = "/sys/calendar/mobile/calendarModify.do";
    private final String DELETE_SCHEDULE_URL = "/sys/calendar/mobile/calendarDelete.do";
    private final String REJECT_SCHEDULE_URL = "/sys/calendar/mobile/calendarReject.do";
    /**
     * Used as the request code for the client picker and also compared against the result code in
     * onActivityResult, so the picker must finish with this value as its result code.
     */
    private final int RESULTCODE_CLIENT_CHOICE = 100;
    /**
     * Request code for the gallery screen; onActivityResult matches it against the result code, so
     * the gallery must finish with this same value.
     */
    private final int GALLERY_RESULTCODE = 1002;
    /**
     * Types passed to ScheduleDeleteDialog and handed back in onScheduleDelete to tell delete from
     * reject.
     */
    private final int TYPE_DELETE = 101;
    private final int TYPE_REJECT = 102;
    /**
     * Types given to TimelinePickerDialog for the start and end pickers.
     */
    private final int TYPE_START_TIME = 1001;
    private final int TYPE_END_TIME = 1002;
    /**
     * Result set for the caller after a successful request, or in advance when the screen is
     * opened from a push.
     */
    private final int RESULTCODE_ADD_SCHEDULE = 100;

    private LinearLayout ll_schedule_time, ll_client, ll_purpose, ll_photo, ll_active_photo_add, ll_choice, ll_timeline;
    private TextView tv_schedule_detail_title, tv_schedule_date, tv_schedule_start_time, tv_schedule_end_time;
    private TextView tv_client_title, tv_schedule_title;
    private EditText et_schedule_location, et_schedule_memo;
    private Button btn_schedule_save, btn_schedule_delete, btn_schedule_modify, btn_schedule_reject;
    private HorizontalListView hlv_schedule_user, hlv_active_photo;

    private DatePickerDialog.OnDateSetListener dateSetListener;

    /**
     * Holds the chosen day; its month field is zero-based, unlike mMonth.
     */
    private Calendar mCalendar;
    private Globals mGlobals;
    private PreferenceUtil mPreference;
    private ScheduleDetailAdapter mScheduleDetailAdapter;
    private ActiveAddPhotoAdapter mActiveDetailPhotoAdapter;

    /**
     * Points at the latest crop copy; photoFormat writes it on a worker thread and resizePhoto
     * reads it right after.
     */
    private Uri mPhotoUri;
    private ProgressDialog mProgressDialog;

    private ArrayList<UserData> mUserData;
    /**
     * Resized local copies to upload; also the lock shared by photoFormat and saveSchedule.
     */
    private ArrayList<File> mArrPhotoFile;

    /**
     * mCurrentDate is yyyyMMdd without separators and goes to the timeline dialog; mLPurpose and
     * mSPurpose hold the large and small category codes sent on save.
     */
    private String mCurrentDate, mLPurpose, mSPurpose;
    /**
     * mScheduleClient is the client code and stays empty when none is chosen; mPhotoUrl is a
     * comma-separated list of server photo URLs, and mAttachGrpNo is the attachment group of an
     * edited schedule.
     */
    private String mScheduleClient = "", mCalendarSeq, mPhotoUrl, mAttachGrpNo;
    /**
     * Display strings: the date is yyyy.MM.dd plus a weekday suffix, and the times are a
     * two-character prefix, a space and hh:mm. saveSchedule parses them back by fixed positions,
     * so their layout must not change.
     */
    private String mSelectDate, mSelectStartTime, mSelectEndTime;
    /**
     * Id of another user whose schedule is shown; when set, the owner buttons are hidden and the
     * id is forwarded to the attendee picker.
     */
    private String mOtherId;

    /**
     * Sequences sent as DEL_SEQ on save and cleared in onDestroy.
     */
    private ArrayList<String> mPhotoDelArr;

    /**
     * Chosen date with a one-based month.
     */
    private int mYear, mMonth, mDay;

    private boolean mModify = false;
    /**
     * True while a start picker opened from the date listener is pending, so another date pick
     * does not open a second chain.
     */
    private boolean mDialogIsShowing = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_detail);

        // Registers the screen in the global activity list; onDestroy removes it.
        Globals.mActivityList.add(this);

        mCalendar = Calendar.getInstance();
        mGlobals = Globals.getInstance();

        mPhotoDelArr = new ArrayList<String>();

        // When opened from a push, clears the shared calendarSeq and sets the result in advance,
        // so the caller gets RESULTCODE_ADD_SCHEDULE even if the screen is left without saving.
        if(getIntent().getBooleanExtra("push", false)) {
            mGlobals.calendarSeq = null;
            setResult(RESULTCODE_ADD_SCHEDULE);
        }

        // Null unless the screen shows another user's schedule; getSavedSelectDay and initView
        // both branch on it, so it must be read before they run.
        mOtherId = getIntent().getStringExtra("other");
        Log.e("SONG", "ScheduleDetailActivity : mOtherId = " + mOtherId);

        // A non-empty selection means an existing schedule. Its start day is yyyyMMdd, so
        // characters 0-4, 4-6 and 6-8 give the year, month and day.
        if(mGlobals.getSelectSchedule().size() > 0) {
            mCurrentDate = mGlobals.getSelectSchedule().get(0).getStartDay();
            mYear  = Integer.parseInt(mCurrentDate.substring(0, 4));
            mMonth = Integer.parseInt(mCurrentDate.substring(4, 6));
            mDay   = Integer.parseInt(mCurrentDate.substring(6, 8));
            mCalendar.set(Calendar.YEAR, mYear);
            // Calendar months are zero-based, so the parsed month is lowered by one.
            mCalendar.set(Calendar.MONTH, mMonth - 1);
            mCalendar.set(Calendar.DAY_OF_MONTH, mDay);
            // Builds the display date as the year, the two-digit month and the two-digit day
            // joined by dots, followed by a suffix such as " (월)" from the computed weekday.
            mSelectDate = mYear + "." + String.format("%02d", mMonth) + "." + String.format("%02d", mDay) + getDayOfWeek(mCalendar.get(Calendar.DAY_OF_WEEK));
        } else {
            // For a new schedule, takes the day last selected on the calendar screen. If that is
            // null the date strings stay unset, and save is refused by its empty-date check until
            // a date is picked.
            if(getSavedSelectDay() != null) {
                mYear  = Integer.parseInt(getSavedSelectDay().substring(0, 4));
                mMonth = Integer.parseInt(getSavedSelectDay().substring(4, 6));
                mDay   = Integer.parseInt(getSavedSelectDay().substring(6, 8));
                mCalendar.set(Calendar.YEAR, mYear);
                mCalendar.set(Calendar.MONTH, mMonth - 1);
                mCalendar.set(Calendar.DAY_OF_MONTH, mDay);
                // Rebuilds the yyyyMMdd key from the parsed parts with zero padding.
                mCurrentDate = mYear + String.format("%02d", mMonth) + String.format("%02d", mDay);
                mSelectDate = mYear + "." + String.format("%02d", mMonth) + "." + String.format("%02d", mDay) + getDayOfWeek(mCalendar.get(Calendar.DAY_OF_WEEK));
            }
        }

        // initView reads mSelectDate and mOtherId, so it runs after both are set.
        initView();
    }

    @Override
    public void onClick(View v) {

        // The time, client and purpose rows get this listener only in create mode or after modify
        // is pressed, so those cases do not fire while viewing.
        switch (v.getId()) {

            case R.id.ll_schedule_time:     // 일정 시간 선택
                // Opens on the stored date. The picker takes a zero-based month, and
                // dateSetListener then chains the two time pickers.
                DatePickerDialog dateDialog = new DatePickerDialog(this, dateSetListener, mYear, (mMonth - 1), mDay);
                dateDialog.setTitle("날짜 설정");
                dateDialog.setCanceledOnTouchOutside(false);
                dateDialog.show();
                break;

            case R.id.ll_timeline:      // 타임라인 선택
                // Passes the current attendee ids and the yyyyMMdd date to the timeline dialog.
                ArrayList<String> timeUserList = new ArrayList<String>();
                timeUserList.clear();
                for(int i=0; i < mUserData.size(); i++)
                    timeUserList.add(mUserData.get(i).getUserId());

                Log.e("SONG", "mCurrentDate = " + mCurrentDate);
                TimelineUserChoiceDialog timelineDialog = new TimelineUserChoiceDialog(ScheduleDetailActivity.this, mCurrentDate, timeUserList);
                timelineDialog.show();
                break;

            case R.id.ll_purpose:           // 활동 유형 선택
                ArrayList<ActivePurposeData> depthList = new ArrayList<ActivePurposeData>();
                // Only depth "2" entries form the first level; picking one opens the depth "3"
                // list through ActivePurposeDialog.onItemClick.
                for(int i=0; i < mGlobals.getActivePurposeList().size(); i++) {

                    if(mGlobals.getActivePurposeList().get(i).getDepth().equals("2")) {
                        depthList.add(mGlobals.getActivePurposeList().get(i));
                    }
                }

                ActivePurposeDialog purposeDialog = new ActivePurposeDialog(ScheduleDetailActivity.this, depthList, "2");
                purposeDialog.show();
                break;

            case R.id.ll_client:    // 고객사 선택
                // The same constant is the request code here and the result code that
                // onActivityResult looks for.
                startActivityForResult(new Intent(ScheduleDetailActivity.this, ClientChoiceActivity.class), RESULTCODE_CLIENT_CHOICE);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;

            case R.id.ll_choice:        // 참석자 선택
                ArrayList<String> userList = new ArrayList<String>();
                userList.clear();
                // Sends the current attendees so the picker can preselect them; the type constant
                // doubles as the request code.
                for(int i=0; i < mUserData.size(); i++) {
                    userList.add(mUserData.get(i).getUserId());
                }

                Intent intent = new Intent(ScheduleDetailActivity.this, DeptChoiceActivity.class);
                intent.putStringArrayListExtra("userList", userList);
                intent.putExtra("type", Const.CHOICE_TYPE_SCHEDULE);

                if(mOtherId != null) {
                    intent.putExtra("other", mOtherId);
                }

                startActivityForResult(intent, Const.CHOICE_TYPE_SCHEDULE);

                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;

            case R.id.ll_active_photo_add:  // 추가 사진 선택
                startActivityForResult(new Intent(ScheduleDetailActivity.this, GalleryFolderActivity.class), GALLERY_RESULTCODE);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;

            case R.id.btn_schedule_save:    // 일정 저장
                // The purpose title stays empty until a small category is chosen, and it is
                // cleared when the dialog is closed with a level unset.
                if(TextUtils.isEmpty(tv_schedule_title.getText().toString())) {
                    Toast.makeText(ScheduleDetailActivity.this, "활동유형을 선택해주세요.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // mSelectDate can be set without times if the time chain was dismissed; all three
                // are needed to build the request.
                if(TextUtils.isEmpty(mSelectDate)
                        || TextUtils.isEmpty(mSelectStartTime)
                        || TextUtils.isEmpty(mSelectEndTime)) {
                    Toast.makeText(ScheduleDetailActivity.this, "시간을 설정해주세요.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The spinner is shown first. saveSchedule runs 200 ms later on the main thread,
                // after the looper has had a chance to draw the dialog, and the dialog is
                // dismissed once the blocking request returns.
                getLoadingCircleDialog("등록 중 입니다.");

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        saveSchedule();
                        mProgressDialog.dismiss();
                    }
                }, 200);
                break;

            case R.id.btn_schedule_modify:  // 일정 수정을 클릭
                // Modify mode re-enables the text fields, shows the attendee, timeline and photo
                // rows with save, hides delete and modify, and attaches the row listeners that
                // view mode left off.
                setUseableEditText(et_schedule_location, true);
                setUseableEditText(et_schedule_memo, true);

                btn_schedule_save.setVisibility(View.VISIBLE);
                ll_photo.setVisibility(View.VISIBLE);
                ll_active_photo_add.setVisibility(View.VISIBLE);
                ll_choice.setVisibility(View.VISIBLE);
                ll_timeline.setVisibility(View.VISIBLE);
                btn_schedule_delete.setVisibility(View.GONE);
                btn_schedule_modify.setVisibility(View.GONE);

                ll_schedule_time.setOnClickListener(this);
                ll_client.setOnClickListener(this);
                ll_purpose.setOnClickListener(this);

                Toast.makeText(ScheduleDetailActivity.this, "수정 모드로 변경되었습니다.", Toast.LENGTH_SHORT).show();
                break;

            case R.id.btn_schedule_delete:  // 일정 삭제를 클릭
                // Delete and reject use the same dialog, and the type comes back in
                // onScheduleDelete.
                ScheduleDeleteDialog deleteDialog = new ScheduleDeleteDialog(this, TYPE_DELETE);
                deleteDialog.setOnScheduleDeleteListener(this);
                deleteDialog.show();
                break;

            case R.id.btn_schedule_reject:  // 일정 거절을 클릭
                ScheduleDeleteDialog rejectDialog = new ScheduleDeleteDialog(this, TYPE_REJECT);
                rejectDialog.setOnScheduleDeleteListener(this);
                rejectDialog.show();
                break;
        }

    }

    @Override
    public void onScheduleDelete(int type, boolean isDelete) {

        // Nothing is sent when the dialog reports isDelete false. Both requests use the sequence
        // of the first selected schedule, reject also sends the current user as MEMBER, and on
        // success scheduleJsonParser finishes the screen.
        if(type == TYPE_DELETE) {
            if (isDelete) {
                HashMap<String, String> deleteParams = new HashMap<String, String>();
                deleteParams.put("CALENDAR", mGlobals.getSelectSchedule().get(0).getCalendarSeq());

                sendScheduleRequest(DELETE_SCHEDULE_URL, deleteParams, null);
            }

        } else if(type == TYPE_REJECT) {
            if (isDelete) {
                HashMap<String, String> rejectParams = new HashMap<String, String>();
                rejectParams.put("MEMBER", PreferenceUtil.getInstance(this).getUserId());
                rejectParams.put("CALENDAR", mGlobals.getSelectSchedule().get(0).getCalendarSeq());

                sendScheduleRequest(REJECT_SCHEDULE_URL, rejectParams, null);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Dispatches on resultCode rather than requestCode, so each child screen must finish with
        // its matching constant. The attendee and client branches expect an Intent carrying their
        // extras.
        if(resultCode == Const.CHOICE_TYPE_SCHEDULE) {
            ArrayList<String> userList = data.getStringArrayListExtra("userList");

            if(userList != null) {
                // Replaces the attendee list by looking up each returned id in the global user
                // map, then refreshes the strip.
                mUserData.clear();
                for(int i=0; i < userList.size(); i++) {
                    mUserData.add(mGlobals.getUserDataMap().get(userList.get(i)));
                }
                mScheduleDetailAdapter.notifyDataSetChanged();
            }

        } else if(resultCode == GALLERY_RESULTCODE) {

            // The adapter wraps the shared gallery photo list, so a refresh shows whatever that
            // list now holds. photoFormat builds the upload copies 200 ms later on a worker
            // thread.
            hlv_active_photo.setVisibility(View.VISIBLE);

            mActiveDetailPhotoAdapter.notifyDataSetChanged();

            Log.e("SONG", "GALLERY_RESULTCODE");

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    photoFormat();
                }
            }, 200);

        } else if(resultCode == RESULTCODE_CLIENT_CHOICE) {
            // Stores the client code for the request and shows the client's name.
            mScheduleClient = data.getStringExtra("clientCode");
            tv_client_title.setText(data.getStringExtra("clientName"));
        }
    }

    /**
     * Binds the views. It then fills them from the selected schedule in read-only view mode, or
     * sets up a blank form with the current user, and mOtherId's user when present, as attendees.
     * Last, it wires the adapters and the date-time chain.
     */
    private void initView() {

        mPreference = PreferenceUtil.getInstance(this);

        ll_schedule_time  = (LinearLayout) findViewById(R.id.ll_schedule_time);
        ll_client         = (LinearLayout) findViewById(R.id.ll_client);
        ll_purpose        = (LinearLayout) findViewById(R.id.ll_purpose);
        ll_photo          = (LinearLayout) findViewById(R.id.ll_photo);
        ll_active_photo_add = (LinearLayout) findViewById(R.id.ll_active_photo_add);

        tv_schedule_detail_title = (TextView) findViewById(R.id.tv_schedule_detail_title);
        tv_schedule_date = (TextView) findViewById(R.id.tv_schedule_date);
        tv_schedule_start_time = (TextView) findViewById(R.id.tv_schedule_start_time);
        tv_schedule_end_time   = (TextView) findViewById(R.id.tv_schedule_end_time);
        tv_client_title   = (TextView) findViewById(R.id.tv_client_title);
        tv_schedule_title = (TextView) findViewById(R.id.tv_schedule_title);

        et_schedule_location = (EditText) findViewById(R.id.et_schedule_location);
        et_schedule_memo     = (EditText) findViewById(R.id.et_schedule_memo);

        btn_schedule_save   = (Button) findViewById(R.id.btn_schedule_save);
        btn_schedule_delete = (Button) findViewById(R.id.btn_schedule_delete);
        btn_schedule_modify = (Button) findViewById(R.id.btn_schedule_modify);
        btn_schedule_reject = (Button) findViewById(R.id.btn_schedule_reject);

        ll_choice   = (LinearLayout) findViewById(R.id.ll_choice);
        ll_timeline = (LinearLayout) findViewById(R.id.ll_timeline);

        hlv_schedule_user = (HorizontalListView) findViewById(R.id.hlv_schedule_user);
        hlv_active_photo = (HorizontalListView) findViewById(R.id.hlv_active_photo);

        mUserData = new ArrayList<UserData>();

        // In view mode the text fields are disabled, and the save, attendee and timeline rows stay
        // hidden until modify is pressed.
        if(mGlobals.getSelectSchedule().size() > 0) {
            setUseableEditText(et_schedule_location, false);
            setUseableEditText(et_schedule_memo, false);

            mCalendarSeq = mGlobals.getSelectSchedule().get(0).getCalendarSeq();

            btn_schedule_save.setVisibility(View.GONE);
            ll_choice.setVisibility(View.GONE);
            ll_timeline.setVisibility(View.GONE);
            tv_schedule_detail_title.setText("활동상세");

            // An empty client code shows a fixed label. Otherwise the company name comes from the
            // client list, with the last match winning; with no match the label keeps its layout
            // text.
            if(TextUtils.isEmpty(mGlobals.getSelectSchedule().get(0).getScheduleClient())) {
                tv_client_title.setText("기타");
            } else {
                for(int i=0; i < mGlobals.getClientDeptList().size(); i++) {
                    if (mGlobals.getClientDeptList().get(i).getClientSeq().equals(mGlobals.getSelectSchedule().get(0).getScheduleClient())) {
                        tv_client_title.setText(mGlobals.getClientDeptList().get(i).getCompanyName());
                    }
                }
            }

            String lPurpose = mGlobals.getSelectSchedule().get(0).getLPurpose();
            String sPurpose = mGlobals.getSelectSchedule().get(0).getSPurpose();
            String lPurposeText = "";
            String sPurposeText = "";

            // Finds the names for both purpose codes in one pass; because of else-if, one entry
            // fills at most one of them. The title reads large > small.
            for(int i=0; i < mGlobals.getActivePurposeList().size(); i++) {
                if(mGlobals.getActivePurposeList().get(i).getPurpose().equals(lPurpose))
                    lPurposeText = mGlobals.getActivePurposeList().get(i).getName();
                else if(mGlobals.getActivePurposeList().get(i).getPurpose().equals(sPurpose))
                    sPurposeText = mGlobals.getActivePurposeList().get(i).getName();
            }
            tv_schedule_title.setText(lPurposeText + " > " + sPurposeText);


            // Keeps the codes so that saving an unchanged schedule sends them back.
            mLPurpose = mGlobals.getSelectSchedule().get(0).getLPurpose();
            mSPurpose = mGlobals.getSelectSchedule().get(0).getSPurpose();
            mScheduleClient = mGlobals.getSelectSchedule().get(0).getScheduleClient();

            // Start and end times are read as HHmm from the front of the stored strings and shown
            // in 12-hour form. For example, "1330" gives getTimeSet(13, 30), and saveSchedule
            // turns that display back into "133000".
            tv_schedule_start_time.setText(getTimeSet(Integer.parseInt(mGlobals.getSelectSchedule().get(0).getStartTime().substring(0, 2)),
                    Integer.parseInt(mGlobals.getSelectSchedule().get(0).getStartTime().substring(2, 4))));
            tv_schedule_end_time.setText(getTimeSet(Integer.parseInt(mGlobals.getSelectSchedule().get(0).getEndTime().substring(0, 2)),
                    Integer.parseInt(mGlobals.getSelectSchedule().get(0).getEndTime().substring(2, 4))));

            if(TextUtils.isEmpty(mGlobals.getSelectSchedule().get(0).getLocation())) {
                et_schedule_location.setHint("장소 없음");
                et_schedule_location.setHintTextColor(Color.parseColor("#bcbdc7"));
            } else {
                et_schedule_location.setText(mGlobals.getSelectSchedule().get(0).getLocation());
                et_schedule_location.setTextColor(Color.parseColor("#3a394b"));
            }

            if(TextUtils.isEmpty(mGlobals.getSelectSchedule().get(0).getMemo())) {
                et_schedule_memo.setHint("메모 없음");
                et_schedule_memo.setHintTextColor(Color.parseColor("#bcbdc7"));
            } else {
                et_schedule_memo.setText(mGlobals.getSelectSchedule().get(0).getMemo());
                et_schedule_memo.setTextColor(Color.parseColor("#3a394b"));
            }

            mAttachGrpNo = mGlobals.getSelectSchedule().get(0).getAttachGrNo();
            mPhotoUrl = mGlobals.getSelectSchedule().get(0).getFileUrl();
            // Copies the displayed times so the save check passes without picking the times again.
            mSelectStartTime = tv_schedule_start_time.getText().toString();
            mSelectEndTime = tv_schedule_end_time.getText().toString();

            // Join members are comma-separated ids. Ids missing from the user map are skipped, and
            // the master member is moved to the front.
            String[] joinMemberIds = mGlobals.getSelectSchedule().get(0).getJoinMember().split(",");

            for (int i = 0; i < joinMemberIds.length; i++) {
                if (mGlobals.getUserDataMap().get(joinMemberIds[i]) != null) {
                    if (joinMemberIds[i].equals(mGlobals.getSelectSchedule().get(0).getMasterMember())) { // 현재 deptData에서 userId를 돌려서 masterMember랑 일치하면
                        mUserData.add(0, mGlobals.getUserDataMap().get(joinMemberIds[i]));
                    } else {
                        mUserData.add(mGlobals.getUserDataMap().get(joinMemberIds[i]));
                    }
                }
            }


            // Each server photo URL is appended to the shared gallery list, and onDestroy clears
            // that list so the next screen does not repeat them. photoFormat copies only entries
            // that lack the download path it checks.
            if(!TextUtils.isEmpty(mPhotoUrl)) {
                ll_photo.setVisibility(View.VISIBLE);
                // The add-photo row is hidden here and shown again by modify.
                ll_active_photo_add.setVisibility(View.GONE);

                String photoUrl[] = mPhotoUrl.split(",");
                if(photoUrl.length > 0) {
                    for(int i=0; i < photoUrl.length; i++) {
                        hlv_active_photo.setVisibility(View.VISIBLE);
                        Log.e("SONG", "photoUrl[i] = " + photoUrl[i]);
                        mGlobals.getGalleryPhoto().add(photoUrl[i]);

                    }
                }


            } else {
                ll_photo.setVisibility(View.GONE);
            }

            // The owner sees delete and modify; any other attendee sees only reject.
            if (mPreference.getUserId().equals(mGlobals.getSelectSchedule().get(0).getMasterMember())) {
                btn_schedule_delete.setVisibility(View.VISIBLE);
                btn_schedule_modify.setVisibility(View.VISIBLE);
                btn_schedule_reject.setVisibility(View.GONE);
            } else {
                btn_schedule_reject.setVisibility(View.VISIBLE);
                btn_schedule_delete.setVisibility(View.GONE);
                btn_schedule_modify.setVisibility(View.GONE);
            }

        } else {
            // In create mode the current user is the first attendee, and only here do the time,
            // client and purpose rows get their listeners.
            mUserData.add(mGlobals.getUserDataMap().get(mPreference.getUserId()));

            if (mOtherId != null) {
                mUserData.add(mGlobals.getUserDataMap().get(mOtherId));
            }

            ll_schedule_time.setOnClickListener(this);
            ll_client.setOnClickListener(this);
            ll_purpose.setOnClickListener(this);
        }

        btn_schedule_delete.setOnClickListener(this);
        btn_schedule_modify.setOnClickListener(this);
        btn_schedule_save.setOnClickListener(this);
        btn_schedule_reject.setOnClickListener(this);
        ll_active_photo_add.setOnClickListener(this);
        ll_choice.setOnClickListener(this);
        ll_timeline.setOnClickListener(this);

        tv_schedule_date.setText(mSelectDate);

        // When another user's schedule is shown, all three owner buttons are hidden, whichever
        // branch ran above.
        if(mOtherId != null) {
            btn_schedule_delete.setVisibility(View.GONE);
            btn_schedule_modify.setVisibility(View.GONE);
            btn_schedule_reject.setVisibility(View.GONE);
        }


        // photoFormat empties and refills this list; it stays empty if no local photo is picked.
        mArrPhotoFile = new ArrayList<File>();

        // The photo strip shows the shared gallery list directly, so additions made elsewhere
        // appear after notifyDataSetChanged.
        mActiveDetailPhotoAdapter = new ActiveAddPhotoAdapter(ScheduleDetailActivity.this, mGlobals.getGalleryPhoto());
        hlv_active_photo.setAdapter(mActiveDetailPhotoAdapter);
        mActiveDetailPhotoAdapter.notifyDataSetChanged();

        mScheduleDetailAdapter = new ScheduleDetailAdapter(ScheduleDetailActivity.this, mUserData);
        hlv_schedule_user.setAdapter(mScheduleDetailAdapter);

        // Chains three pickers: date, then start time, then end time. The date is stored at once
        // but shown only when the end time is confirmed.
        dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Skips the pick if a chain is already open.
                if(!mDialogIsShowing) {
                    mCalendar.set(Calendar.YEAR, year);
                    mCalendar.set(Calendar.MONTH, monthOfYear);
                    mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                    // monthOfYear is zero-based, so one is added for the yyyyMMdd key and for the
                    // display date.
                    mCurrentDate = String.valueOf(year) + String.format("%02d", (monthOfYear + 1)) + String.format("%02d", dayOfMonth);
                    mSelectDate = String.format("%d", year) + "." + String.format("%02d", (monthOfYear + 1)) + "." + String.format("%02d", dayOfMonth) + getDayOfWeek(mCalendar.get(Calendar.DAY_OF_WEEK));

                    // The start picker opens at the current hour with minute 0.
                    int hour = new GregorianCalendar().get(Calendar.HOUR_OF_DAY);
                    TimelinePickerDialog startTimeDialog = new TimelinePickerDialog(ScheduleDetailActivity.this, TYPE_START_TIME, hour, 0);
                    startTimeDialog.setOnTimeListener(new TimelinePickerDialog.OnTimeListener() {
                        @Override
                        public void onTime(String title, int type, int hour, int min, boolean isDismiss) {
                            // isDismiss true means the start picker closed without confirming; the
                            // flag is then reset and no end picker opens. The title is stored in
                            // either case.
                            mDialogIsShowing = isDismiss;
                            mSelectStartTime = title;

                            if (!mDialogIsShowing) {
                                // The end picker starts from the chosen start hour and minute.
                                TimelinePickerDialog endTimeDialog = new TimelinePickerDialog(ScheduleDetailActivity.this, TYPE_END_TIME, hour, min);
                                endTimeDialog.setOnTimeListener(new TimelinePickerDialog.OnTimeListener() {
                                    @Override
                                    public void onTime(String title, int type, int hour, int min, boolean isDismiss) {
                                        // Only a confirmed end time updates the stored value and
                                        // all three labels.
                                        if (!isDismiss) {
                                            mSelectEndTime = title;
                                            tv_schedule_date.setText(mSelectDate);
                                            tv_schedule_start_time.setText(mSelectStartTime);
                                            tv_schedule_end_time.setText(mSelectEndTime);

                                            mDialogIsShowing = isDismiss;
                                        }
                                    }
                                });
                                endTimeDialog.show();

                            } else {
                                mDialogIsShowing = false;
                            }
                        }
                    });
                    startTimeDialog.show();
                    // Set after show; the start listener resets it when the picker reports back.
                    mDialogIsShowing = true;
                }
            }
        };
    }

    /**
     * Builds the upload copies of locally picked photos on the thread pool. Each qualifying entry
     * of the gallery list is copied to a new crop file from PhotoUtil, resized in place and added
     * to mArrPhotoFile.
     */
    private void photoFormat() {

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Held while the photos are made, so a save waits for the whole list.
                synchronized (mArrPhotoFile) {
                    mArrPhotoFile.clear();

                    for (int i = 0; i < mGlobals.getGalleryPhoto().size(); i++) {
                        if (!mGlobals.getGalleryPhoto().get(i).contains("/attach/admin/fileDownload.do?")) {    // 이미지 URL 일 때는 제외시킨다.
                            mPhotoUri = Uri.parse(mGlobals.getGalleryPhoto().get(i));

                            // The source is the gallery path, and mPhotoUri is then moved to a
                            // fresh file that resizePhoto reads, so the copy must come before the
                            // resize.
                            File galleryFile = new File(mGlobals.getGalleryPhoto().get(i));
                            mPhotoUri = Uri.fromFile(PhotoUtil.getCncFile(PhotoUtil.createSaveCropFile(ScheduleDetailActivity.this)));

                            File copy = new File(mPhotoUri.getPath());
                            PhotoUtil.copyFile(galleryFile, copy);

                            resizePhoto(copy);

                            File file = new File(mPhotoUri.getPath());
                            mArrPhotoFile.add(file);
                        }
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Overwrites the file at mPhotoUri with a resized PNG. It works on mPhotoUri, so it must run
     * right after photoFormat points mPhotoUri at the copy. PNG is lossless, so the quality value
     * of 100 does not change the output.
     */
    private void resizePhoto(File file) {

        Bitmap resizeBmp = PhotoUtil.photoResize(mPhotoUri.getPath());
        try {
            FileOutputStream out = new FileOutputStream(mPhotoUri.getPath());
            resizeBmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks which calendar screen's static selected day to read, based on mOtherId; the result may
     * be null.
     */
    private String getSavedSelectDay() {
        if(mOtherId != null) {
            return ScheduleOtherActivity.mSelectDay;
        } else {
            return MainActivity.mSelectDay;
        }
    }

    /**
     * Converts a 24-hour time into a prefixed 12-hour string. For example, (0, 0) gives the
     * morning prefix with 12:00, (12, 15) gives the afternoon prefix with 12:30, and (15, 0) gives
     * the afternoon prefix with 03:00.
     */
    private String getTimeSet(int hour, int min) {
        String dateStr;

        if(hour >= 12) {
            dateStr = "오후 ";
            if(hour > 12) {
                hour = hour - 12;
            }
        } else if(hour == 0) {
            dateStr = "오전 ";
            hour = 12;
        } else {
            dateStr = "오전 ";
        }

        // Any non-zero minute becomes 30, so only :00 and :30 are produced.
        if(min > 0) {
            min = 30;
        }

        dateStr = dateStr + String.format("%02d", hour) + ":" + String.format("%02d", min);

        return dateStr;
    }

    /**
     * All four flags are set together, so an inactive field neither takes focus nor accepts input.
     */
    private void setUseableEditText(EditText editText, boolean active) {
        editText.setClickable(active);
        editText.setEnabled(active);
        editText.setFocusable(active);
        editText.setFocusableInTouchMode(active);
    }

    /**
     * Opens the second-level purpose dialog with the depth "3" entries whose tree string contains
     * the chosen parent's tree. Matching is by substring, so any entry whose tree contains that
     * text is listed.
     */
    private void getPurposeDialog(String depth, String tree) {

        ArrayList<ActivePurposeData> depthList = new ArrayList<ActivePurposeData>();
        for(int i=0; i < mGlobals.getActivePurposeList().size(); i++) {
            if(mGlobals.getActivePurposeList().get(i).getDepth().equals("3")) {

                if(mGlobals.getActivePurposeList().get(i).getTree().contains(tree)) {
                    depthList.add(mGlobals.getActivePurposeList().get(i));
                }
            }
        }

        ActivePurposeDialog purposeDialog = new ActivePurposeDialog(ScheduleDetailActivity.this, depthList, "3");
        purposeDialog.show();
    }

    /**
     * An inner class, so it writes the activity's purpose codes and title directly. It reuses the
     * client company list layout with the search box hidden.
     */
    public class ActivePurposeDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

        private Activity mActivity;
        private TextView tv_dialog_title;
        private EditText et_client_company_search;
        private Button btn_client_company_list_close;
        private ListView lv_client_company_list;
        private ActivePurposeAdapter mActivePurposeAdapter;
        private ArrayList<ActivePurposeData> mActivePurposeArr;

        private String mDepth;

        /**
         * Copies the given entries into its own list, so later changes to the caller's list do not
         * alter the dialog's rows.
         */
        public ActivePurposeDialog(Activity activity, ArrayList<ActivePurposeData> activePurposeArr, String depth) {
            super(activity);

            mActivity = activity;
            mDepth = depth;

            mActivePurposeArr = new ArrayList<ActivePurposeData>();
            for(int i=0; i < activePurposeArr.size(); i++)
                mActivePurposeArr.add(activePurposeArr.get(i));

            initDialog();
        }

        private void initDialog() {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setCanceledOnTouchOutside(false);

            setContentView(R.layout.dialog_client_company_choice);

            tv_dialog_title = (TextView) findViewById(R.id.tv_dialog_title);
            et_client_company_search = (EditText) findViewById(R.id.et_client_company_search);
            btn_client_company_list_close = (Button) findViewById(R.id.btn_client_company_list_close);
            lv_client_company_list = (ListView) findViewById(R.id.lv_client_company_list);

            btn_client_company_list_close.setOnClickListener(this);
            lv_client_company_list.setOnItemClickListener(this);

            et_client_company_search.setVisibility(View.GONE);

            initData();
        }

        private void initData() {
            tv_dialog_title.setText("활동유형" + getDepth(mDepth));
            mActivePurposeAdapter = new ActivePurposeAdapter(mActivity, mActivePurposeArr);
            lv_client_company_list.setAdapter(mActivePurposeAdapter);
        }

        /**
         * Gives the title suffix for a depth; an unknown depth gets none.
         */
        private String getDepth(String depth) {
            if(depth.equals("2"))
                return "(대분류)";
            else if(depth.equals("3"))
                return  "(소분류)";
            else
                return "";
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_client_company_list_close:
                    // Closing with either level unset clears both codes and the title, so the
                    // empty-title check in save catches an unfinished choice.
                    if(TextUtils.isEmpty(mLPurpose) || TextUtils.isEmpty(mSPurpose)) {
                        mLPurpose = "";
                        mSPurpose = "";
                        tv_schedule_title.setText("");
                    }
                    dismiss();
                    break;
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Depth "2" stores the large code, clears the small one and then opens the depth "3"
            // list for that branch. Depth "3" stores the small code and writes large > small into
            // the title, looking up the large name by mLPurpose.
            if(mActivePurposeArr.size() > 0) {

                if(mActivePurposeArr.get(position).getDepth().equals("2")) {
                    mLPurpose = "";
                    mSPurpose = "";
                    mLPurpose = mActivePurposeArr.get(position).getPurpose();

                }else if(mActivePurposeArr.get(position).getDepth().equals("3")) {
                    mSPurpose = mActivePurposeArr.get(position).getPurpose();
                    String lPurpose = "";
                    for(int i=0; i < mGlobals.getActivePurposeList().size(); i++) {
                        if(mGlobals.getActivePurposeList().get(i).getPurpose().equals(mLPurpose)) {
                            lPurpose = mGlobals.getActivePurposeList().get(i).getName();
                        }
                    }
                    String sPurpose = mActivePurposeArr.get(position).getName();

                    tv_schedule_title.setText(lPurpose + " > " + sPurpose);

                }

                if(mActivePurposeArr.get(position).getDepth().equals("2"))
                    getPurposeDialog(mActivePurposeArr.get(position).getDepth(), mActivePurposeArr.get(position).getTree());
            }

            // Closes in every case; any follow-up dialog has already been shown.
            dismiss();
        }
    }

    /**
     * Maps a Calendar weekday constant to a suffix with a leading space; any other value gives
     * null.
     */
    private String getDayOfWeek(int week) {
        String day = null;

        switch(week) {
            case Calendar.SUNDAY:
                day = " (일)";
                break;

            case Calendar.MONDAY:
                day = " (월)";
                break;

            case Calendar.TUESDAY:
                day = " (화)";
                break;

            case Calendar.WEDNESDAY:
                day = " (수)";
                break;

            case Calendar.THURSDAY:
                day = " (목)";
                break;

            case Calendar.FRIDAY:
                day = " (금)";
                break;

            case Calendar.SATURDAY:
                day = " (토)";
                break;
        }

        return day;
    }

    /**
     * Posts the params and optional files as multipart, blocks on get() until the task returns the
     * response body, then hands it to scheduleJsonParser. Any exception, including one from
     * parsing, is only printed, and the screen stays open.
     */
    private void sendScheduleRequest(String url, HashMap<String, String> params, HashMap<String, File> files) {

        String scheduleJson;

        try {
            HttpMultipartSender multipartSender = new HttpMultipartSender(ScheduleDetailActivity.this, (Const.CNC_HOST + url), params, files);
            scheduleJson = multipartSender.execute(null, null, null).get();

            scheduleJsonParser(scheduleJson);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Response code "0000" sets RESULTCODE_ADD_SCHEDULE and finishes the screen; any other code
     * shows resMsg as a toast.
     */
    private void scheduleJsonParser(String json) {

        try {
            JSONObject jsonObject = new JSONObject(json);

            if(jsonObject.getString("resCd").equals("0000")) {
                setResult(RESULTCODE_ADD_SCHEDULE);
                finish();

            } else {
                Toast.makeText(ScheduleDetailActivity.this, jsonObject.getString("resMsg"), Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the insert or modify request from the form. It runs on the main thread and waits for
     * the upload to finish.
     */
    private void saveSchedule() {

        String userId = mPreference.getUserId();

        String title;
        // When a client is chosen, the title is prefixed with the client's name and a colon.
        if(TextUtils.isEmpty(mScheduleClient)) {
            title = tv_schedule_title.getText().toString();
        } else {
            title = tv_client_title.getText().toString() + " : " + tv_schedule_title.getText().toString();
        }

        String sDate = mSelectDate;
        String sTime = mSelectStartTime;
        String eDate = mSelectDate;
        String eTime = mSelectEndTime;
        String location = et_schedule_location.getText().toString();
        String memo = et_schedule_memo.getText().toString();

        // Removing the dots leaves yyyyMMdd followed by the weekday suffix, and the first eight
        // characters keep only the date. The start and end day are always the same.
        String startDay = sDate.replace(".", "").substring(0, 8);
        String endDay = eDate.replace(".", "").substring(0, 8);

        // With the colon removed, the display is a two-character prefix, a space and hhmm, so
        // characters 3 to 7 hold the time. Afternoon adds 1200 except at 12, and morning 12
        // subtracts 1200. For example, afternoon 01:30 gives 1330 and then 133000, and morning
        // 12:00 gives 0000 and then 000000.
        String startTime = sTime.replace(":", "");
        if(startTime.substring(0, 2).equals("오후")) {
            startTime = startTime.substring(3, 7);
            if(startTime.substring(0, 2).equals("12")) {
                startTime = startTime + "00";
            } else {
                startTime = String.valueOf(Integer.parseInt(startTime) + 1200) + "00";
            }

        } else {
            startTime = startTime.substring(3, 7);
            if(startTime.substring(0, 2).equals("12")) {
                startTime = String.format("%04d", (Integer.parseInt(startTime) - 1200)) + "00";
            } else {
                startTime = startTime + "00";
            }
        }

        // Applies the same conversion to the end time.
        String endTime = eTime.replace(":", "");
        if(endTime.substring(0, 2).equals("오후")) {
            endTime = endTime.substring(3, 7);
            if(endTime.substring(0, 2).equals("12")) {
                endTime = endTime + "00";
            } else {
                endTime = String.valueOf(Integer.parseInt(endTime) + 1200) + "00";
            }
        } else {
            endTime = endTime.substring(3, 7);
            if(endTime.substring(0, 2).equals("12")) {
                endTime = String.format("%04d", (Integer.parseInt(endTime) - 1200)) + "00";
            } else {
                endTime = endTime + "00";
            }
        }

        String joinMember;
        ArrayList<String> user = new ArrayList<String>();
        for(int i=0; i < mUserData.size(); i++) {
            user.add(mUserData.get(i).getUserId());
        }

        // List.toString gives "[a, b]"; dropping the brackets and the space after each comma gives
        // "a,b". An empty list gives an empty string.
        joinMember = user.toString().substring(1, (user.toString().length() - 1)).replace(", ", ",");


        // Only the title, location and memo are URL-encoded; if encoding fails, the plain text is
        // kept.
        try {
            title = URLEncoder.encode(title, "UTF-8");
            location = URLEncoder.encode(location, "UTF-8");
            memo = URLEncoder.encode(memo, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HashMap<String, File> files = new HashMap<String, File>();
        // Waits here while photoFormat is still building the list. The keys are fileList0,
        // fileList1 and so on.
        synchronized (mArrPhotoFile) {
            for(int i=0; i < mArrPhotoFile.size(); i++) {
                files.put("fileList" + i, mArrPhotoFile.get(i));
                Log.e("SONG", "mArrPhotoFile.get(i) = " + mArrPhotoFile.get(i).getPath());
            }
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("MEMBER", userId);
        params.put("TITLE", title);
        params.put("START_DAY", startDay);
        params.put("START_TIME", startTime);
        params.put("END_DAY", endDay);
        params.put("END_TIME", endTime);
        params.put("LOCATION", location);
        params.put("MEMO", memo);
        params.put("LPURPOSE", mLPurpose);
        params.put("SPURPOSE", mSPurpose);
        params.put("CLIENT", mScheduleClient);
        params.put("MODULE", "99");
        params.put("join_member", joinMember);

        // Y when new files are sent or the schedule already has an attachment group.
        if((files.size() > 0) || !TextUtils.isEmpty(mAttachGrpNo)) {
            params.put("attachExistYn", "Y");
            Log.e("SONG", "attachExistYn = Y");
        } else {
            params.put("attachExistYn", "N");
            Log.e("SONG", "attachExistYn = N");
        }

        if(mPhotoDelArr.size() > 0) {
            // Strips the brackets from the list text; the ids stay separated by ", ".
            params.put("DEL_SEQ", mPhotoDelArr.toString().substring(1, (mPhotoDelArr.toString().length()-1)).trim());
        }

        // An existing selection means modify, which also sends the calendar sequence and the
        // attachment group; otherwise the request is an insert.
        if (mGlobals.getSelectSchedule().size() > 0) {
            params.put("CALENDAR", mGlobals.getSelectSchedule().get(0).getCalendarSeq());
            params.put("attach_grp_no", mAttachGrpNo);

            Log.e("SONG", "CALENDAR = " + mCalendarSeq);
            Log.e("SONG", "attach_grp_no = " + mAttachGrpNo);

            sendScheduleRequest(MODIFY_SCHEDULE_URL, params, files);
        } else {
            sendScheduleRequest(INSERT_SCHEDULE_URL, params, files);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Globals.mActivityList.remove(this); // added in onCreate; a closed screen leaves the list

        // Clears the shared selection and gallery list that initView and photoFormat read, so
        // their contents do not carry into the next detail screen.
        mGlobals.getSelectSchedule().clear();
        mGlobals.getGalleryPhoto().clear();

        if(mPhotoDelArr != null) {
            mPhotoDelArr.clear();
        }

    }

    /**
     * Shows a non-cancelable spinner and keeps it in mProgressDialog; the save runnable dismisses
     * it.
     */
    private void getLoadingCircleDialog(String msg) {

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(msg);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }
}
