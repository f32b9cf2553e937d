/*
 * Shows one colleague's contact page inside a pager and turns its buttons into actions on that
 * colleague. The colleague travels as a serializable in the fragment arguments built by create;
 * onCreate reads it back, and initView fills the labels from it and from the department list held
 * by Globals. onClick dispatches on the button id: dialing, texting, opening the app's mail or
 * schedule screens, launching an external messenger, writing a new device contact, or handing a
 * plain-text card to an SMS app. Every action reads fields set in onCreate and initView, so the
 * actions rely on that lifecycle order.
 */
package com.misatro.cncplatform.dept.detail;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.misatro.cncplatform.R;
import com.misatro.cncplatform.dept.DeptData;
import com.misatro.cncplatform.dept.UserData;
import com.misatro.cncplatform.mail.MailWriteActivity;
import com.misatro.cncplatform.property.Globals;
import com.misatro.cncplatform.schedule.ScheduleOtherActivity;
import com.misatro.cncplatform.utils.Func;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UserDetailFragment extends Fragment implements View.OnClickListener{

    /** This page's colleague, read in onCreate from the arguments. */
    private UserData mUser = null;
    /**
     * Set to true by the launcher scan in the messenger branch of onClick and never cleared in
     * this class, so once the package is found it stays true for this fragment instance.
     */
    private boolean isInstalled = false;

    /**
     * Keeps the page's colleague in the arguments, so a page the pager restores from saved state (even after the
     * process and its user map are gone), or one whose pager sits under another colleague screen, still shows its
     * own colleague.
     */
    public static UserDetailFragment create(int pageNumber, ArrayList<UserData> arrUser) {
        UserDetailFragment fragment = new UserDetailFragment();

        Bundle args = new Bundle();
        // The "page" and "user" keys are read back in onCreate; pageNumber must be a valid index
        // into arrUser or get throws before the fragment is built.
        args.putInt("page", pageNumber);
        args.putSerializable("user", arrUser.get(pageNumber));
        fragment.setArguments(args);

        return fragment;
    }

    private ProgressDialog mProgress;
    private TextView tv_team_name, tv_commend_name, tv_detail_mobile, tv_detail_call, tv_detail_email;
    private Button btn_mobile, btn_sms, btn_call, btn_email, btn_schedule, btn_messanger, btn_my_phone_save, btn_user_info_export;
    private int mPageNumber;
    private String mUserId;
    private Globals mGlobals;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments is non-null only when the fragment came from create, so constructing it any
        // other way fails here.
        mPageNumber = getArguments().getInt("page");
        mGlobals = Globals.getInstance();
        mUser = (UserData) getArguments().getSerializable("user");
        mUserId = mUser.getUserId();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null root means the layout's own root layout params are not applied;
        // the pager sizes the returned view instead.
        View aView = inflater.inflate(R.layout.fragment_user_detail, null);
        initView(aView);
        return aView;
    }

    private void initView(View aView){

        tv_team_name = (TextView)aView.findViewById(R.id.tv_team_name);
        tv_commend_name = (TextView)aView.findViewById(R.id.tv_commend_name);
        tv_detail_mobile = (TextView)aView.findViewById(R.id.tv_detail_mobile);
        tv_detail_call = (TextView)aView.findViewById(R.id.tv_detail_call);
        tv_detail_email = (TextView)aView.findViewById(R.id.tv_detail_email);

        btn_mobile = (Button)aView.findViewById(R.id.btn_mobile);
        btn_sms = (Button)aView.findViewById(R.id.btn_sms);
        btn_call = (Button)aView.findViewById(R.id.btn_call);
        btn_email = (Button)aView.findViewById(R.id.btn_email);
        btn_schedule = (Button)aView.findViewById(R.id.btn_schedule);
        btn_messanger = (Button)aView.findViewById(R.id.btn_messanger);
        btn_my_phone_save = (Button)aView.findViewById(R.id.btn_my_phone_save);
        btn_user_info_export = (Button)aView.findViewById(R.id.btn_user_info_export);

        btn_mobile.setOnClickListener(this);
        btn_sms.setOnClickListener(this);
        btn_call.setOnClickListener(this);
        btn_email.setOnClickListener(this);
        btn_schedule.setOnClickListener(this);
        btn_messanger.setOnClickListener(this);
        btn_my_phone_save.setOnClickListener(this);
        btn_user_info_export.setOnClickListener(this);


        // Look up the name of the parent division of the user's division
        String strParentDivisionNm = "";
        // For a user in division D2 whose entry names D1 as parent, the outer loop finds the D2
        // entry and the inner loop finds the D1 entry and takes its name. If several entries
        // match, the last one wins; if none match, the label shows just the slash.
        for(int k = 0; k < mGlobals.getDeptData().size(); k++){
            if(mUser.getDivision().equals(mGlobals.getDeptData().get(k).getDivision())){
                for(int l = 0; l < mGlobals.getDeptData().size(); l++){
                    if(mGlobals.getDeptData().get(k).getParent_division().equals(mGlobals.getDeptData().get(l).getDivision())){
                        strParentDivisionNm = mGlobals.getDeptData().get(l).getName();
                    }
                }
            }
        }
        tv_team_name.setText(mUser.getName());
        tv_commend_name.setText("/ " + strParentDivisionNm);
        tv_detail_mobile.setText(mUser.getPhone());
        tv_detail_call.setText(mUser.getBizCall());
        tv_detail_email.setText(mUser.getEmail());

        // Dimmed buttons stay clickable; onClick repeats the same emptiness test and shows a toast
        // instead of acting.
        if(TextUtils.isEmpty(tv_detail_mobile.getText().toString())){
            btn_mobile.setAlpha(0.5f);
            btn_sms.setAlpha(0.5f);
        }
        if(TextUtils.isEmpty(tv_detail_call.getText().toString())){
            btn_call.setAlpha(0.5f);
        }
        if(TextUtils.isEmpty(tv_detail_email.getText().toString())){
            btn_email.setAlpha(0.5f);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_mobile:
                if(!TextUtils.isEmpty(tv_detail_mobile.getText().toString())){
                    // ACTION_CALL places the call at once rather than opening the dialer, and
                    // startActivity throws a SecurityException if the CALL_PHONE permission has
                    // not been granted.
                    Intent phone = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tv_detail_mobile.getText().toString()));
                    startActivity(phone);
                }else{
                    Toast.makeText(getActivity(), R.string.phone_null, Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.btn_sms:

                if(!TextUtils.isEmpty(tv_detail_mobile.getText().toString())){
                    // An smsto: URI opens the messaging app with this number as the recipient and
                    // leaves sending to the user.
                    Intent send = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + tv_detail_mobile.getText().toString()));
                    startActivity(send);
                }else{
                    Toast.makeText(getActivity(), R.string.phone_null, Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.btn_call:
                if(!TextUtils.isEmpty(tv_detail_call.getText().toString())){
                    Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tv_detail_call.getText().toString()));
                    startActivity(call);
                }else{
                    Toast.makeText(getActivity(), R.string.biz_call_null, Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.btn_email:

                if(!TextUtils.isEmpty(tv_detail_email.getText().toString())){
                    Intent email = new Intent(getActivity(),MailWriteActivity.class);
                    // Reads the address from mUser rather than from the label; both hold the same
                    // value because initView copied it there.
                    email.putExtra("mailAddress", mUser.getEmail());

                    email.putExtra("mailToName", mUser.getUserNm());//받는 사람 이름

                    startActivity(email);
                    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }else{
                    Toast.makeText(getActivity(), R.string.email_null, Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.btn_schedule:

                Intent myInfo = new Intent(getActivity(),ScheduleOtherActivity.class);
                // The schedule screen receives only the id, so it must look up this colleague's
                // schedule itself.
                myInfo.putExtra("userId", mUserId);
                startActivity(myInfo);
                getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

                break;
            case R.id.btn_messanger:

                Log.e("UserDetail", "case R.id.btn_messanger:");

                // An empty user id stops the messenger path before any network check or package
                // scan.
                if(!mUserId.equals("")){

                    if(Func.isOnline(getActivity())){
                        String userNm = mUser.getUserNm();
                        String tel = mUser.getPhone();
                        // Dashes are stripped so the messenger receives digits only; for example
                        // 010-1234-5678 becomes 01012345678, and a null phone is passed through as
                        // null.
                        if(tel != null && tel.indexOf("-") > -1){
                            tel = tel.replaceAll("-", "").trim();
                        }

                        //첫인스톨 시 다운로드 먼저 받아야 함
                        String hellochat = "org.hellochat.messenger.hj";

                        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

                        // Lists every launcher activity on the device and compares package names,
                        // which finds the messenger only if it exposes a launcher entry.
                        List<ResolveInfo> pkgAppsList = getActivity().getPackageManager().queryIntentActivities(mainIntent, 0);

                        for(int i = 0; i < pkgAppsList.size(); i++) {
                            if(pkgAppsList.get(i).activityInfo.packageName.equals(hellochat))
                                isInstalled = true;
                        }

                        // Launches the messenger's entry activity explicitly by component and
                        // passes the colleague's name and cleaned phone as extras.
                        if(isInstalled){
                            ComponentName cn = new ComponentName(hellochat, "org.hellochat.ui.LaunchActivity");
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_LAUNCHER);
                            intent.putExtra("CNC_USER", userNm);
                            intent.putExtra("CNC_PHONE", tel);
                            intent.setComponent(cn);
                            startActivity(intent);
                        }else{
                            // Any earlier installer file in the public Downloads folder is deleted
                            // before asking, so a later download does not meet a stale file with
                            // the same name.
                            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/hellochat.apk");
                            if (file.exists()){
                               file.delete();
                            }
                            AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
                            build.setMessage("헬로채팅이 설치되어있지 않습니다. 설치하시겠습니까?").setCancelable(false)
                                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The download itself is handled by a static method on
                                            // the hosting activity; cancelling only closes the
                                            // dialog.
                                            UserDetailActivity.onChatAppDownload();
                                        }
                                    })
                                    .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            AlertDialog alert = build.create();
                            alert.show();
                        }
                    }else{
                        Toast.makeText(getActivity(), "네트워크 상태를 확인 해 주세요.", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(getActivity(), "유저 ID 정보가 없습니다.", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.btn_my_phone_save:
                saveUserInfo();
                break;
            case R.id.btn_user_info_export:
                exportData();
                break;
            default:
                break;
        }
    }

    private void saveUserInfo(){
        try {
            ContentValues values = new ContentValues();
            // An empty raw contact row is inserted first to obtain its id; each Data row below
            // points at it, so the device merges them into one contact. The raw contact is created
            // even when every field is empty.
            Uri rawContactUri = getActivity().getContentResolver().insert(RawContacts.CONTENT_URI, values);
            long rawContactId = ContentUris.parseId(rawContactUri);

            if (!TextUtils.isEmpty(mUser.getUserNm() )) {

                values.clear();
                // values is cleared before each insert, so no column from the previous row leaks
                // into the next one.
                values.put(Data.RAW_CONTACT_ID, rawContactId);
                values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
                values.put(StructuredName.GIVEN_NAME, mUser.getUserNm());
                getActivity().getContentResolver().insert(Data.CONTENT_URI, values);
            }

            if (!TextUtils.isEmpty(mUser.getPhone())) {

                values.clear();
                values.put(Data.RAW_CONTACT_ID, rawContactId);
                values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
                values.put(Phone.NUMBER, mUser.getPhone());
                values.put(Phone.TYPE, Phone.TYPE_WORK);
                getActivity().getContentResolver().insert(Data.CONTENT_URI, values);
            }

            // Stores the same number a second time with the mobile type, so a saved colleague
            // shows two phone rows, one work and one mobile.
            if (!TextUtils.isEmpty(mUser.getPhone())) {

                values.clear();
                values.put(Data.RAW_CONTACT_ID, rawContactId);
                values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
                values.put(Phone.NUMBER, mUser.getPhone());
                values.put(Phone.TYPE, Phone.TYPE_MOBILE);
                getActivity().getContentResolver().insert(Data.CONTENT_URI, values);
            }

            if (!TextUtils.isEmpty(mUser.getEmail() )) {

                values.clear();
                values.put(Data.RAW_CONTACT_ID, rawContactId);
                values.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
                values.put(Email.ADDRESS, mUser.getEmail());
                values.put(Email.TYPE, Email.TYPE_WORK);
                getActivity().getContentResolver().insert(Data.CONTENT_URI, values);
            }

            // Reached only when no insert threw; any exception skips the toast and is only
            // printed, leaving rows that were already inserted in place.
            Toast.makeText(getActivity(), R.string.save_complet, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void exportData(){
        // smsto: with no number opens the messaging app with the recipient left for the user to
        // choose and the body prefilled from sms_body.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        StringBuffer buffer = new StringBuffer();
        buffer.append(mUser.getUserNm());
        // Each field goes on its own line after the name, and empty fields are left out; with a
        // name, a business number and an email but no mobile, the body has three lines.
        if(mUser.getBizCall().length() > 0)
            buffer.append("\n"+mUser.getBizCall());
        if(mUser.getPhone().length() > 0)
            buffer.append("\n"+mUser.getPhone());
        if(mUser.getEmail().length() > 0)
            buffer.append("\n"+mUser.getEmail());
        intent.putExtra("sms_body", buffer.toString());
        startActivity(intent);
    }
}
