/*
 * Lets the user register a new client contact or edit an existing one, depending on the boolean
 * "shareModify" intent extra. In add mode, the user picks the company through the inner
 * ClientCompanyDialog, which filters the global client list. Share users are picked through
 * DeptChoiceActivity, and the ids it returns are mapped back to UserData in onActivityResult; the
 * list starts with the logged-in user. In edit mode, the values come from intent extras, the name
 * and company are shown read-only, and sharing cannot be changed. Saving posts a multipart form to
 * the server, and the JSON reply decides whether to raise a MainActivity flag, set a result and
 * finish.
 */
package com.misatro.cncplatform.client.detail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.misatro.cncplatform.MainActivity;
import com.misatro.cncplatform.R;
import com.misatro.cncplatform.client.ClientDeptAdapter;
import com.misatro.cncplatform.client.ClientDeptData;
import com.misatro.cncplatform.dept.UserData;
import com.misatro.cncplatform.dept.choice.DeptChoiceActivity;
import com.misatro.cncplatform.dept.choice.HorizontalListView;
import com.misatro.cncplatform.dept.detail.UserDetailActivity;
import com.misatro.cncplatform.http.HttpMultipartSender;
import com.misatro.cncplatform.property.Globals;
import com.misatro.cncplatform.schedule.ScheduleDetailAdapter;
import com.misatro.cncplatform.utils.ChosungSearchUtil;
import com.misatro.cncplatform.utils.PreferenceUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import com.misatro.cncplatform.property.Const;

public class ClientAddActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Paths appended to Const.CNC_HOST to form the insert and update endpoints.
     */
    private final String CLIENT_ADD_URL = "/project/client/mobile/clientMemberInsert.do";
    private final String CLIENT_MODIFY_URL = "/project/client/mobile/clientMemberUpdate.do";
    /**
     * Result code handed back to the caller only after a successful edit, so it can tell an update
     * took place rather than an add.
     */
    private final int RESULTCODE_CLIENT_MODIFY = 100;

    private Button btn_client_save;

    private LinearLayout ll_share_user_choice,ll_client_company_search,ll_user_choice; //라인

    private HorizontalListView hlv_client_shere_user;

    private TextView tv_client_company_name,tv_client_name; //텍스트 뷰

    private EditText et_client_name,et_client_grade,et_client_moblie,et_client_phone,et_client_email,et_client_work; //이딧 텍스트

    /**
     * Edit-mode values copied from intent extras in onCreate; in add mode all of them stay null.
     */
    private String mClientCompanyName,mClientName,mClientGrade,mClientPhone,mClientBizPhone,mClientEmail,mClientWork,mClientSeq,mClientMemberSeq,mClientShareSeq;

    /**
     * Server id of the company tapped in ClientCompanyDialog; it is null until a row is tapped and
     * is sent as the "client" parameter.
     */
    private String mChoiceCompanySeq; //회사선택시

    private String mLoginUserId;

    private PreferenceUtil mPreference;
    private Globals mGlobals;

    private ScheduleDetailAdapter mScheduleDetailAdapter;

    /**
     * Current share users shown in the horizontal list; it is created only in add mode, and its
     * contents are replaced when DeptChoiceActivity returns.
     */
    private ArrayList<UserData> mUserData;

    private boolean mClientModify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_add);

        mGlobals = Globals.getInstance();
        mPreference = PreferenceUtil.getInstance(this);
        mLoginUserId = mPreference.getUserId();

        mClientModify = getIntent().getBooleanExtra("shareModify",false);

        if(mClientModify){
            mClientCompanyName = getIntent().getStringExtra("clientCompanyName");
            mClientName = getIntent().getStringExtra("clientName");
            mClientGrade = getIntent().getStringExtra("clientGrade");
            mClientPhone = getIntent().getStringExtra("clientPhone");
            mClientBizPhone = getIntent().getStringExtra("clientBizPhone");
            mClientEmail = getIntent().getStringExtra("clientEmail");
            mClientWork = getIntent().getStringExtra("clientWork");
            mClientSeq = getIntent().getStringExtra("clientSeq");
            mClientMemberSeq = getIntent().getStringExtra("clientMemberSeq");
            mClientShareSeq = getIntent().getStringExtra("clientShareSeq");
        }

        // Runs last because it reads mClientModify and the extras copied above.
        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results whose result code is CHOICE_TYPE_SCHEDULE are handled; any other result
        // leaves the share list as it was.
        if(resultCode == Const.CHOICE_TYPE_SCHEDULE){

            ArrayList<String> userData = data.getStringArrayListExtra("userList");

            if (userData != null) {
                // The returned ids are the whole new selection, so the old list is cleared and
                // each id is looked up in the global user map. For example, ids [a, b] become the
                // UserData entries for a and b, and an id missing from the map adds null.
                mUserData.clear();

                for (int i = 0; i < userData.size(); i++) {
                    mUserData.add(mGlobals.getUserDataMap().get(userData.get(i)));
                }

                // mUserData was handed to the adapter in initView, so it is changed in place
                // rather than replaced before the adapter is notified.
                mScheduleDetailAdapter.notifyDataSetChanged();
            }
        }
    }

    private void initView(){
        tv_client_company_name = (TextView) findViewById(R.id.tv_client_company_name);
        tv_client_name = (TextView) findViewById(R.id.tv_client_name);
        et_client_name = (EditText) findViewById(R.id.et_client_name);
        et_client_grade = (EditText) findViewById(R.id.et_client_grade);
        et_client_moblie = (EditText) findViewById(R.id.et_client_moblie);
        et_client_phone = (EditText) findViewById(R.id.et_client_phone);
        et_client_email = (EditText) findViewById(R.id.et_client_email);
        et_client_work = (EditText) findViewById(R.id.et_client_work);

        btn_client_save = (Button) findViewById(R.id.btn_client_save);

        ll_client_company_search = (LinearLayout) findViewById(R.id.ll_client_company_search);
        ll_share_user_choice = (LinearLayout) findViewById(R.id.ll_share_user_choice);
        ll_user_choice = (LinearLayout) findViewById(R.id.ll_user_choice);

        hlv_client_shere_user = (HorizontalListView) findViewById(R.id.hlv_client_shere_user);

        btn_client_save.setOnClickListener(this);
        // In edit mode the name is shown as fixed text and the share-user panel is hidden, and the
        // click listeners in the else branch are never set, so company search and share-user
        // choice stay inactive.
        if(mClientModify){
            tv_client_name.setVisibility(View.VISIBLE);
            et_client_name.setVisibility(View.GONE);

            ll_share_user_choice.setVisibility(View.GONE);

            tv_client_company_name.setText(mClientCompanyName);
            tv_client_name.setText(mClientName);

            // Empty extras are skipped, so those fields keep whatever the layout gives them.
            if(!TextUtils.isEmpty(mClientGrade)) et_client_grade.setText(mClientGrade);
            if(!TextUtils.isEmpty(mClientPhone)) et_client_moblie.setText(mClientPhone);
            if(!TextUtils.isEmpty(mClientBizPhone)) et_client_phone.setText(mClientBizPhone);
            if(!TextUtils.isEmpty(mClientEmail)) et_client_email.setText(mClientEmail);
            if(!TextUtils.isEmpty(mClientWork)) et_client_work.setText(mClientWork);
        }else {
            ll_client_company_search.setOnClickListener(this);
            ll_user_choice.setOnClickListener(this);
            hlv_client_shere_user.setOnItemClickListener(this);

            // New contacts start out shared with the logged-in user, looked up by the id stored in
            // preferences.
            mUserData = new ArrayList<>();

            //로그인 유저를 공유대상으로 먼저 추가
            mUserData.add(mGlobals.getUserDataMap().get(mLoginUserId));

            mScheduleDetailAdapter = new ScheduleDetailAdapter(ClientAddActivity.this, mUserData);
            hlv_client_shere_user.setAdapter(mScheduleDetailAdapter);
        }
    }

    /**
     * Builds the insert request from the form, posts it, and passes the raw reply to
     * addClientJsonParser. Name, position and memo are URL-encoded as UTF-8, while email and phone
     * numbers are sent as typed. Any exception is only printed, which leaves the screen open.
     */
    private void addClient() {
        try {
            //전송할 데이터를 map에 넣음
            HashMap<String, String> param = new HashMap<>();

            param.put("user_id",mPreference.getUserId());
            param.put("client",mChoiceCompanySeq);
            param.put("client_member_name",  URLEncoder.encode(et_client_name.getText().toString(),"UTF-8"));
            param.put("position",URLEncoder.encode(et_client_grade.getText().toString(),"UTF-8"));
            param.put("email",et_client_email.getText().toString());
            param.put("phone1",et_client_phone.getText().toString());
            param.put("phone2", et_client_moblie.getText().toString());
            param.put("client_member_memo",URLEncoder.encode(et_client_work.getText().toString(),"UTF-8"));

            ArrayList<String> userIds = new ArrayList<String>();

            for (int i = 0; i < mUserData.size(); i++) {
                userIds.add(mUserData.get(i).getUserId());
            }

            // Turns the id list into a comma list via ArrayList.toString: "[kim, lee]" loses its
            // brackets to give "kim, lee", and then ", " becomes "," to give "kim,lee". An empty
            // list gives an empty string.
            String joinMember =  userIds.toString().substring(1, userIds.toString().length() - 1).replace(", ",",");

            Log.e("SONG", "joinMember = " + joinMember);

            param.put("client_join_member", joinMember);

            HttpMultipartSender sender = new HttpMultipartSender(this, Const.CNC_HOST + CLIENT_ADD_URL, param, null);

            // The reply string is taken from get() and parsed immediately on this thread.
            String res = sender.execute(null, null, null).get();

            addClientJsonParser(res);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A "resCd" of "0000" counts as success: a confirmation toast is shown, the static
     * MainActivity.mClientAddState flag is raised, and the screen closes. Any other code shows the
     * server's "resMsg". A reply that is not valid JSON or lacks these keys is only printed.
     */
    private void addClientJsonParser(String res) {
        try {
            JSONObject jobj = new JSONObject(res);
            String resultCode = jobj.getString("resCd");
            if (resultCode.equals("0000")) {
                Toast.makeText(this,"등록이 완료되었습니다.",Toast.LENGTH_SHORT).show();
                MainActivity.mClientAddState = true;
                finish();
            } else {
                Toast.makeText(this, jobj.getString("resMsg"), Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same form as addClient, but keyed by the contact's client_member and share_seq
     * from the extras. The name is read from the read-only TextView, and no share-user list is
     * sent.
     */
    private void modifyClient(){
        try {
            //전송할 데이터를 map에 넣음
            HashMap<String, String> param = new HashMap<>();

            param.put("user_id", mPreference.getUserId());
            param.put("client_member", mClientMemberSeq);
            param.put("client_member_name", URLEncoder.encode(tv_client_name.getText().toString(), "UTF-8"));
            param.put("position", URLEncoder.encode(et_client_grade.getText().toString(), "UTF-8"));
            param.put("email", et_client_email.getText().toString());
            param.put("phone1", et_client_phone.getText().toString());
            param.put("phone2", et_client_moblie.getText().toString());
            param.put("client_member_memo", URLEncoder.encode(et_client_work.getText().toString(), "UTF-8"));
            param.put("share_seq", mClientShareSeq);

            HttpMultipartSender sender = new HttpMultipartSender(this, Const.CNC_HOST + CLIENT_MODIFY_URL, param, null);

            String res = sender.execute(null, null, null).get();

            modifyClientJsonParser(res);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Differs from addClientJsonParser only by setting RESULTCODE_CLIENT_MODIFY before finishing,
     * which gives the caller a distinct result code.
     */
    private void modifyClientJsonParser(String res) {
        try {
            JSONObject jobj = new JSONObject(res);
            String resultCode = jobj.getString("resCd");
            if (resultCode.equals("0000")) {
                Toast.makeText(this, "등록이 완료되었습니다.", Toast.LENGTH_SHORT).show();
                MainActivity.mClientAddState = true;
                setResult(RESULTCODE_CLIENT_MODIFY);
                finish();
            } else {
                Toast.makeText(this, jobj.getString("resMsg"), Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_client_save://저장

                // Edits are posted without the required-field checks, since the name and company
                // cannot be changed in edit mode.
                if (mClientModify){
                    modifyClient();
                }else {
                    // In add mode the company label is filled only by ClientCompanyDialog,
                    // together with mChoiceCompanySeq, so a non-empty label means a company id has
                    // been set.
                    if(TextUtils.isEmpty(tv_client_company_name.getText().toString())){
                        Toast.makeText(this,"회사명은 필수 입력 사항입니다.",Toast.LENGTH_SHORT).show();
                    }else if(TextUtils.isEmpty(et_client_name.getText().toString())) {
                        Toast.makeText(this,"이름은 필수 입력 사항입니다.",Toast.LENGTH_SHORT).show();
                    }else {
                        addClient();
                    }
                }

                break;
            case R.id.ll_client_company_search: //회사 선택

                // A new dialog is built on each tap, so the search text and the filtered list
                // start over.
                ClientCompanyDialog companyDialog = new ClientCompanyDialog(ClientAddActivity.this);
                companyDialog.show();

                break;
            case R.id.ll_user_choice: //공유대상 변경

                // The current share ids go out under "userList", the same key read back in
                // onActivityResult. CHOICE_TYPE_SCHEDULE is passed both as the "type" extra and as
                // the request code.
                ArrayList<String> userIds = new ArrayList<>();
                userIds.clear();

                for (int i = 0; i < mUserData.size(); i++) {
                    userIds.add(mUserData.get(i).getUserId());
                }

                Intent choiceIntent = new Intent (this, DeptChoiceActivity.class);
                choiceIntent.putStringArrayListExtra("userList", userIds);
                choiceIntent.putExtra("type",Const.CHOICE_TYPE_SCHEDULE);
                startActivityForResult(choiceIntent, Const.CHOICE_TYPE_SCHEDULE);

                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

                break;
        }
    }

    /**
     * Declared as an inner, non-static class, so tapping a row writes straight into the activity's
     * company label and mChoiceCompanySeq. clientArrData is the list given to the adapter, and it
     * is refilled in place from the global client list on every change to the search box.
     */
    public class ClientCompanyDialog extends Dialog implements View.OnClickListener,AdapterView.OnItemClickListener,TextWatcher{

        private Activity mActivity;
        private Button btn_client_company_list_close;
        private EditText et_client_company_search;
        private ListView lv_client_company_list;

        private ClientDeptAdapter mClientDeptAdapter;

        private ArrayList<ClientDeptData> clientArrData;

        public ClientCompanyDialog(Activity activity) {
            super(activity);
            this.mActivity = activity;

            // The title must be removed before setContentView. The transparent window background
            // leaves only the layout's own drawing visible.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setCanceledOnTouchOutside(false);

            setContentView(R.layout.dialog_client_company_choice);
            initDialog();
        }

        private void initDialog(){
            btn_client_company_list_close = (Button) findViewById(R.id.btn_client_company_list_close);
            et_client_company_search = (EditText) findViewById(R.id.et_client_company_search);
            lv_client_company_list = (ListView) findViewById(R.id.lv_client_company_list);

            btn_client_company_list_close.setOnClickListener(this);
            et_client_company_search.addTextChangedListener(this);
            lv_client_company_list.setOnItemClickListener(this);

            clientArrData = new ArrayList<>();

            // Copies references, not objects, so setSelected(false) also clears the flag on the
            // global entries, resetting any selection left from earlier use.
            for (int i = 0; i < mGlobals.getClientDeptList().size(); i++) {
                clientArrData.add(mGlobals.getClientDeptList().get(i));
                clientArrData.get(i).setSelected(false);
            }

            mClientDeptAdapter = new ClientDeptAdapter(mActivity,clientArrData);
            lv_client_company_list.setAdapter(mClientDeptAdapter);

        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_client_company_list_close: //닫기
                    dismiss();
                    break;
            }
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {

            // position indexes clientArrData as it is currently filtered, which is why filtering
            // changes that same list instead of swapping in a new one.
            tv_client_company_name.setText(clientArrData.get(position).getCompanyName());
            mChoiceCompanySeq = clientArrData.get(position).getClientSeq();

            dismiss();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Rebuilds the list from the global source on every change. A non-blank query keeps
            // companies whose upper-cased name matches the upper-cased query through
            // ChosungSearchUtil.matchString, and a blank or all-space query restores every
            // company.
            clientArrData.clear();

            if (!TextUtils.isEmpty(s.toString().trim())) {

                for (int i = 0; i < mGlobals.getClientDeptList().size(); i++) {

                    if (ChosungSearchUtil.matchString(mGlobals.getClientDeptList().get(i).getCompanyName().toUpperCase(), s.toString().toUpperCase())) {
                        clientArrData.add(mGlobals.getClientDeptList().get(i));
                    }
                }
            } else {
                for (int i = 0; i < mGlobals.getClientDeptList().size(); i++) {
                    clientArrData.add(mGlobals.getClientDeptList().get(i));
                }
            }
            mClientDeptAdapter.notifyDataSetChanged();

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * Tapping a share user opens that user's detail screen with search_flag "solo"; this listener
     * is set only in add mode, where mUserData exists.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent goDetailFromClient = new Intent(ClientAddActivity.this, UserDetailActivity.class);
        goDetailFromClient.putExtra("member_seq", mUserData.get(position).getMember_seq());
        goDetailFromClient.putExtra("user_id", mUserData.get(position).getUserId());
        goDetailFromClient.putExtra("search_flag", "solo");
        startActivity(goDetailFromClient);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }
}
