/*
 * Lets the signed-in user view and edit their own profile. initView fills the header and four
 * editable fields from the cached user record in Globals, looked up by the user id held in
 * PreferenceUtil. Each field's button toggles between display and edit mode, and the trimmed text
 * is sent through sendProfileModify only when it differs from the value captured on entering edit
 * mode. The photo flow goes camera or gallery, then a local copy and resize, then a system crop to
 * 256 by 256, then a multipart upload in sendPhotoFile; the static mProfilePhotoUri carries the
 * working file between onActivityResult steps. Password changes arrive through the
 * PasswordModifyDialog callback, and every server call waits on HttpMultipartSender's get()
 * result.
 */
package com.misatro.cncplatform.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.misatro.cncplatform.R;
import com.misatro.cncplatform.http.HttpMultipartSender;
import com.misatro.cncplatform.property.Globals;
import com.misatro.cncplatform.utils.Md5Encryption;
import com.misatro.cncplatform.utils.PhotoUtil;
import com.misatro.cncplatform.utils.PreferenceUtil;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;
import com.misatro.cncplatform.property.Const;

/**
 * 개인정보화면 기능 제어<br>
 */
public class ProfileSettingActivity extends Activity implements View.OnClickListener, PasswordModifyDialog.OnPasswordModifyListener {
    /**
     * Set to this in onCreate, so PhotoUtil calls and URI grants use the activity itself as their
     * Context.
     */
    private Context context;
    private Globals mGlobals;
    private PreferenceUtil mPreference;

    // VIEW
    private RelativeLayout rl_profile_setting_photo;
    /**
     * Shows the server photo; Glide reloads it after a successful upload.
     */
    private ImageView iv_profile_setting_user_photo;
    private TextView tv_profile_setting_user_name, tv_profile_setting_grade, tv_profile_setting_team;
    /**
     * The two phone fields get PhoneNumberFormattingTextWatcher in initView, so their text can
     * hold formatting characters, and that formatted text is what gets compared and sent.
     */
    private EditText et_profile_setting_bizcall, et_profile_setting_mobile, et_profile_setting_email, et_profile_setting_keyword;
    private Button btn_profile_setting_bizcall, btn_profile_setting_mobile, btn_profile_setting_email, btn_profile_setting_keyword;
    private Button btn_logout;
    private LinearLayout ll_password_modify;

    // 비밀번호변경(PWD), 전화번호(TEL), 휴대전화번호(HP), 이메일계정(EMAIL)
    // + 키워드
    private final int PROFILE_MODIFY_MOBILE = 101;
    /**
     * These selectors are 101 to 105 and stay inside the app: sendProfileModify uses them to pick
     * how the value is encoded and which cached field is updated on success; the server endpoint
     * comes from the URL argument instead.
     */
    private final int PROFILE_MODIFY_BIZCALL = 102;
    private final int PROFILE_MODIFY_EMAIL = 103;
    private final int PROFILE_MODIFY_KEYWORD = 104;
    private final int PROFILE_MODIFY_PASSWORD = 105;

    /**
     * One snapshot shared by all four fields: it holds the trimmed text of whichever field entered
     * edit mode most recently, and the save branch of each field compares against it.
     */
    private String beforeValue = "";
    /**
     * true means the field is in display mode, so the next button press opens editing; false means
     * the next press saves.
     */
    private boolean bizCallState = true;
    private boolean mobileState = true;
    private boolean emailState = true;
    private boolean keywordState = true;

    //프로필사진 추가 이미지버튼
    private View dialog_photo_bg;
    /**
     * Together with dialog_photo_bg this forms the camera/gallery chooser overlay; onClick shows
     * and hides both views together, and onBackPressed closes it before leaving the screen.
     */
    private RelativeLayout rl_photo_dialog;
    private Button btn_photo_camera, btn_photo_gallery;
    /**
     * Request codes for startActivityForResult; each is distinct, so onActivityResult can tell the
     * capture, pick and crop steps apart.
     */
    private final int CAMERA_RESULTCODE = 1001;
    private final int GALLERY_RESULTCODE = 1002;
    private final int CROP_RESULTCODE = 1003;
    /**
     * Static, so the URI belongs to the class rather than to one instance and stays set while the
     * activity is recreated in the same process during a camera or crop round trip.
     */
    private static Uri mProfilePhotoUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_setting);
        context = this;
        Globals.mActivityList.add(this); // 액티비티 관리 리스트에 자신을 객체를 추가함
        // mPreference must be set before initView, because initView reads the user id from it to
        // look up the cached record.
        mPreference = PreferenceUtil.getInstance(this);
        // Runs after setContentView, because every findViewById in initView needs the inflated
        // layout.
        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed step ends the flow here, so the crop or upload steps never start,
        // and mProfilePhotoUri keeps whatever it last held.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case CAMERA_RESULTCODE: // 카메라 이미지 복사파일 resizing 후 crop 요청
                mProfilePhotoUri = Uri.fromFile(PhotoUtil.getCncFile(mProfilePhotoUri));
                File cameraFile = new File(mProfilePhotoUri.getPath());
                // Resizing happens before the crop so the crop app receives a smaller image;
                // resizePhoto reads mProfilePhotoUri itself, which is why the field is reassigned
                // on the line above first.
                resizePhoto(cameraFile);
                Intent cameraIntent = new Intent("com.android.camera.action.CROP");
                if (Build.VERSION.SDK_INT >= 23) {
                    // On API 23 and above the crop app is granted read and write access on the URI
                    // both by package grant and by intent flags, because it must read the source
                    // and write the result back.
                    context.grantUriPermission("com.android.camera", mProfilePhotoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                cameraIntent.setDataAndType(mProfilePhotoUri, "image/*");
                // Input and output are the same URI, so the cropped 256 by 256 square replaces the
                // resized file in place, and the CROP step uploads that same path.
                cameraIntent.putExtra("output", mProfilePhotoUri);
                cameraIntent.putExtra("aspectX", 1);
                cameraIntent.putExtra("aspectY", 1);
                cameraIntent.putExtra("outputX", 256);
                cameraIntent.putExtra("outputY", 256);
                startActivityForResult(cameraIntent, CROP_RESULTCODE);
                break;
            case GALLERY_RESULTCODE: // 앨범 이미지를 로컬로 복사, resizing 후 crop 요청
                // The picked image's content URI; it is resolved to a File so it can be copied
                // into the app's own file before cropping.
                Uri galleryParseUri = data.getData();
                File galleryFile = PhotoUtil.getImageFile(this, galleryParseUri);
                // A new local target is created here instead of reusing the gallery file, so
                // resizing and cropping overwrite only the copy and never the user's album image.
                mProfilePhotoUri = Uri.fromFile(PhotoUtil.getCncFile(PhotoUtil.createSaveCropFile(context)));
                File copiedGalleryFile = new File(mProfilePhotoUri.getPath()); // 로컬디렉토리로 복사될 파일객체
                PhotoUtil.copyFile(galleryFile, copiedGalleryFile); // 로컬디렉토리로 복사
                resizePhoto(copiedGalleryFile);
                Intent galleryIntent = new Intent("com.android.camera.action.CROP");
                if (Build.VERSION.SDK_INT >= 23) {
                    context.grantUriPermission("com.android.camera", mProfilePhotoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    galleryIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    galleryIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                galleryIntent.setDataAndType(mProfilePhotoUri, "image/*");
                galleryIntent.putExtra("output", mProfilePhotoUri);
                galleryIntent.putExtra("aspectX", 1);
                galleryIntent.putExtra("aspectY", 1);
                galleryIntent.putExtra("outputX", 256);
                galleryIntent.putExtra("outputY", 256);
                startActivityForResult(galleryIntent, CROP_RESULTCODE);
                break;
            case CROP_RESULTCODE: // crop 된 파일을 서버로 전송
                // By this point the file at mProfilePhotoUri holds the cropped result written by
                // the crop app.
                sendPhotoFile(new File(mProfilePhotoUri.getPath()));
                break;
        }
    }

    /**
     * Decodes the image at mProfilePhotoUri through PhotoUtil.photoResize and overwrites the same
     * path with the returned bitmap as PNG; mProfilePhotoUri must already point at the working
     * file.
     */
    private void resizePhoto(File photoFile){
        Bitmap resizedBitmap = PhotoUtil.photoResize(mProfilePhotoUri.getPath());
        try {
            FileOutputStream result = new FileOutputStream(mProfilePhotoUri.getPath());
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            resizedBitmap.compress(Bitmap.CompressFormat.PNG, 100, result);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        mGlobals = Globals.getInstance();
        rl_profile_setting_photo = findViewById(R.id.rl_profile_setting_photo);
        iv_profile_setting_user_photo = findViewById(R.id.iv_profile_setting_user_photo);
        tv_profile_setting_user_name = findViewById(R.id.tv_profile_setting_user_name);
        tv_profile_setting_grade = findViewById(R.id.tv_profile_setting_grade);
        tv_profile_setting_team = findViewById(R.id.tv_profile_setting_team);

        et_profile_setting_bizcall = findViewById(R.id.et_profile_setting_bizcall);
        et_profile_setting_mobile = findViewById(R.id.et_profile_setting_mobile);
        et_profile_setting_email = findViewById(R.id.et_profile_setting_email);
        et_profile_setting_keyword = findViewById(R.id.et_profile_setting_keyword);

        btn_profile_setting_bizcall = findViewById(R.id.btn_profile_setting_bizcall);
        btn_profile_setting_mobile = findViewById(R.id.btn_profile_setting_mobile);
        btn_profile_setting_email = findViewById(R.id.btn_profile_setting_email);
        btn_profile_setting_keyword = findViewById(R.id.btn_profile_setting_keyword);

        btn_logout = findViewById(R.id.btn_logout);

        ll_password_modify = findViewById(R.id.ll_password_modify);

        dialog_photo_bg = findViewById(R.id.dialog_photo_bg);
        rl_photo_dialog = findViewById(R.id.rl_photo_dialog);
        btn_photo_camera = findViewById(R.id.btn_photo_camera);
        btn_photo_gallery = findViewById(R.id.btn_photo_gallery);

        // Only the two phone fields are formatted as typed; email and keyword text is left
        // unchanged.
        et_profile_setting_bizcall.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        et_profile_setting_mobile.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        rl_profile_setting_photo.setOnClickListener(this);

        btn_profile_setting_bizcall.setOnClickListener(this);
        btn_profile_setting_mobile.setOnClickListener(this);
        btn_profile_setting_email.setOnClickListener(this);
        btn_profile_setting_keyword.setOnClickListener(this);

        btn_logout.setOnClickListener(this);

        ll_password_modify.setOnClickListener(this);

        btn_photo_camera.setOnClickListener(this);
        btn_photo_gallery.setOnClickListener(this);

        // file_url is appended to CNC_HOST, so it is a path relative to that host; this and the
        // lines below require the user map to already hold an entry for the stored user id.
        Glide.with(this).load(Const.CNC_HOST + mGlobals.getUserDataMap().get(mPreference.getUserId()).getFile_url()).into(iv_profile_setting_user_photo);

        tv_profile_setting_user_name.setText(mGlobals.getUserDataMap().get(mPreference.getUserId()).getUserNm());
        tv_profile_setting_grade.setText(mGlobals.getUserDataMap().get(mPreference.getUserId()).getJob_grade());
        tv_profile_setting_team.setText(mGlobals.getUserDataMap().get(mPreference.getUserId()).getName());

        // 사용자 정보 출력자리
        et_profile_setting_bizcall.setText(mGlobals.getUserDataMap().get(mPreference.getUserId()).getBizCall());
        et_profile_setting_mobile.setText(mGlobals.getUserDataMap().get(mPreference.getUserId()).getPhone());
        et_profile_setting_email.setText(mGlobals.getUserDataMap().get(mPreference.getUserId()).getEmail());
        et_profile_setting_keyword.setText(mGlobals.getUserDataMap().get(mPreference.getUserId()).getKeyword());
    }

    /**
     * Uploads the cropped photo as multipart field fileList with the user id and MODULE 9, then
     * waits for the response; on success it updates the cached file_url and reloads the image from
     * the returned path.
     */
    private void sendPhotoFile(File photoFile) {
        String returnResult = "";
        HashMap<String, String> params = new HashMap<>();
        HashMap<String, File> files = new HashMap<>();
        params.put("user_id", mPreference.getUserId());
        params.put("MODULE", "9");
        files.put("fileList", photoFile); // filelist 설정시
        try {
            HttpMultipartSender taskSave = new HttpMultipartSender(this, Const.CNC_HOST + "/sys/attach/AppUserFile.do", params, files);
            // get() waits for the task's result before the method continues; if it throws,
            // returnResult stays empty and the server_response_null toast below is shown.
            returnResult = taskSave.execute(null, null, null).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(returnResult)) {
            JSONObject resultJson;
            try {
                resultJson = new JSONObject(returnResult);

                // A missing resCd key makes get throw JSONException, which is only printed; an
                // empty resCd shows nothing at all.
                if (!TextUtils.isEmpty(resultJson.get("resCd").toString())) {
                    // Success requires resCd to equal the string 0000; any other code shows the
                    // server's resMsg as a toast.
                    if (resultJson.get("resCd").equals("0000")) {
                        mGlobals.getUserDataMap().get(mPreference.getUserId()).setFile_url(resultJson.get("fileUrl").toString());
                        // Flag read elsewhere so another screen knows to refresh its profile
                        // image.
                        mGlobals.changeProfilePhoto = true; // 설정화면 프로필이미지변환을 위한 시그널
                        Glide.with(this).load(Const.CNC_HOST + mGlobals.getUserDataMap().get(mPreference.getUserId()).getFile_url()).into(iv_profile_setting_user_photo);
                        PhotoUtil.setCncFolder();

                        // errorCode
                    } else {
                        Toast.makeText(this, resultJson.get("resMsg").toString(), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        } else {
            Toast.makeText(this, R.string.server_response_null, Toast.LENGTH_SHORT).show();
        }
    }

    private void callCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The capture is written to this URI through EXTRA_OUTPUT, so the camera result intent is
        // not needed; the CAMERA step in onActivityResult reads the file through this field
        // instead.
        mProfilePhotoUri = PhotoUtil.createSaveCropFile(context);
        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, mProfilePhotoUri);
        startActivityForResult(intent, CAMERA_RESULTCODE); // 카메라 사진 정보 가져옴
    }

    private void callAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        // Restricts the picker to image content; the chosen item comes back in data.getData()
        // under GALLERY_RESULTCODE.
        intent.setType(android.provider.MediaStore.Images.Media.CONTENT_TYPE);
        startActivityForResult(intent, GALLERY_RESULTCODE);
    }

    /**
     * 개인정보 수정 전송
     *
     * @param mFunUrl     서버 기능을 구분할 주소
     * @param modifyClass 개인정보 수정이 필요한 클래스 구분
     * @param value       변경할 값
     */
    private void sendProfileModify(String mFunUrl, int modifyClass, String value) {
        String returnResult = "";
        HashMap<String, String> params = new HashMap<>();
        // No attachments for field updates; the same multipart sender is reused with a null file
        // map.
        HashMap<String, File> files = null;
        String urlValue = null;
        // Profile values are URL-encoded as UTF-8 (for example "a b" becomes "a+b"), while the
        // password is passed through Md5Encryption.getMd5 instead; if encoding throws, urlValue
        // stays null and null is sent as valueField.
        if (modifyClass != PROFILE_MODIFY_PASSWORD) {
            try {
                urlValue = URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            urlValue = new Md5Encryption().getMd5(value);
        }
        params.put("valueField", urlValue);
        params.put("user_id", mPreference.getUserId());

        try {
            HttpMultipartSender taskSave = new HttpMultipartSender(this, Const.CNC_HOST + mFunUrl, params, files);
            // Waits for the result; an exception leaves returnResult empty, which falls through to
            // the server_response_null toast.
            returnResult = taskSave.execute(null, null, null).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(returnResult)) {
            // JSON 파싱
            JSONObject resultJson;
            try {
                resultJson = new JSONObject(returnResult);

                if (!TextUtils.isEmpty(resultJson.get("resCd").toString())) {
                    if (resultJson.get("resCd").equals("0000")) {
                        // On success the raw, unencoded value is cached, not urlValue; for the
                        // password that means the plain text is saved to preferences while the
                        // server received the hashed form.
                        switch (modifyClass) {
                            case PROFILE_MODIFY_MOBILE:
                                mGlobals.getUserDataMap().get(mPreference.getUserId()).setPhone(value);
                                et_profile_setting_mobile.setText(value);
                                break;
                            case PROFILE_MODIFY_BIZCALL:
                                mGlobals.getUserDataMap().get(mPreference.getUserId()).setBizCall(value);
                                et_profile_setting_bizcall.setText(value);
                                break;
                            case PROFILE_MODIFY_EMAIL:
                                mGlobals.getUserDataMap().get(mPreference.getUserId()).setEmail(value);
                                et_profile_setting_email.setText(value);
                                break;
                            case PROFILE_MODIFY_KEYWORD:
                                mGlobals.getUserDataMap().get(mPreference.getUserId()).setKeyword(value);
                                et_profile_setting_keyword.setText(value);
                                break;
                            case PROFILE_MODIFY_PASSWORD:
                                PreferenceUtil.getInstance(this).putUserPw(value);
                                break;
                        }
                        // Shown only on success with resCd 0000, after the matching cached field
                        // is updated.
                        Toast.makeText(this, R.string.modify_complet, Toast.LENGTH_SHORT).show();
                        // errorCode
                    } else {
                        Toast.makeText(this, resultJson.get("resMsg").toString(), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        } else {
            Toast.makeText(this, R.string.server_response_null, Toast.LENGTH_SHORT).show();
        }
    }

    private void keypadHide(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Closes the keyboard using the edited view's window token, called when a field leaves
        // edit mode.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    private void keypadShow(EditText e) {
        e.requestFocus();
        // Moves the cursor to the end of the existing text so the user appends to it instead of
        // starting at the front.
        e.setSelection(e.length()); // 텍스트포커스 위치를 최우측으로 옮김
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // SHOW_FORCED opens the keyboard right away even though focus was gained programmatically
        // rather than by a tap.
        imm.showSoftInput(e, InputMethodManager.SHOW_FORCED);
    }

    @Override
    public void onPasswordModify(String password) {
        sendProfileModify("/sys/member/PWDInfoModify.do", PROFILE_MODIFY_PASSWORD, password);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the photo chooser overlay if it is open; only a second press leaves
        // the screen.
        if (rl_photo_dialog.getVisibility() == View.VISIBLE) {
            dialog_photo_bg.setVisibility(View.GONE);
            rl_photo_dialog.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the chooser overlay; the camera and gallery cases close it again before
            // launching their intents.
            case R.id.rl_profile_setting_photo: { //프로필 사진 dialog 표시
                dialog_photo_bg.setVisibility(View.VISIBLE);
                rl_photo_dialog.setVisibility(View.VISIBLE);
            }
            break;
            case R.id.btn_photo_camera: {
                dialog_photo_bg.setVisibility(View.GONE);
                rl_photo_dialog.setVisibility(View.GONE);
                callCamera();
            }
            break;
            case R.id.btn_photo_gallery: {
                dialog_photo_bg.setVisibility(View.GONE);
                rl_photo_dialog.setVisibility(View.GONE);
                callAlbum();
            }
            break;
            case R.id.btn_profile_setting_bizcall: // 직통전화 수정
                // Example: the field holds 02-1234; the first press makes it editable and captures
                // 02-1234 in beforeValue; after the user types 02-1235, the second press restores
                // display mode and sends 02-1235, while an unchanged value sends nothing.
                if (bizCallState == true) { // 수정상태로 변경
                    btn_profile_setting_bizcall.setBackgroundResource(R.drawable.btn_profile_modify_save);
                    et_profile_setting_bizcall.setBackgroundResource(R.drawable.bg_edittext);
                    et_profile_setting_bizcall.setFocusableInTouchMode(true);
                    et_profile_setting_bizcall.setFocusable(true);
                    bizCallState = false;

                    beforeValue = "";
                    // Trimmed, so that adding or removing spaces at the ends alone never triggers
                    // a server update.
                    beforeValue = et_profile_setting_bizcall.getText().toString().trim();
                    keypadShow(et_profile_setting_bizcall);
                } else { // 수정완료
                    btn_profile_setting_bizcall.setBackgroundResource(R.drawable.btn_profile_modify_nor);
                    et_profile_setting_bizcall.setBackgroundColor(Color.TRANSPARENT);
                    et_profile_setting_bizcall.setFocusableInTouchMode(false);
                    et_profile_setting_bizcall.setFocusable(false);
                    bizCallState = true;

                    keypadHide(et_profile_setting_bizcall);

                    // The comparison uses the shared beforeValue, so if another field entered edit
                    // mode in between, the snapshot belongs to that other field.
                    if (!beforeValue.equals(et_profile_setting_bizcall.getText().toString().trim())) {
                        sendProfileModify("/sys/member/TELEPHONEInfoModify.do", PROFILE_MODIFY_BIZCALL, et_profile_setting_bizcall.getText().toString().trim());
                    }
                }
                break;
            case R.id.btn_profile_setting_mobile: // 휴대전화 수정
                // Same toggle as the direct-line field, but only focusable-in-touch-mode is
                // changed here, not setFocusable.
                if (mobileState == true) { // 수정상태로 변경
                    btn_profile_setting_mobile.setBackgroundResource(R.drawable.btn_profile_modify_save);
                    et_profile_setting_mobile.setBackgroundResource(R.drawable.bg_edittext);
                    et_profile_setting_mobile.setFocusableInTouchMode(true);
                    mobileState = false;

                    beforeValue = "";
                    beforeValue = et_profile_setting_mobile.getText().toString().trim();
                    keypadShow(et_profile_setting_mobile);
                } else { // 수정완료
                    btn_profile_setting_mobile.setBackgroundResource(R.drawable.btn_profile_modify_nor);
                    et_profile_setting_mobile.setBackgroundColor(Color.TRANSPARENT);
                    et_profile_setting_mobile.setFocusableInTouchMode(false);
                    mobileState = true;

                    keypadHide(et_profile_setting_mobile);

                    if (!beforeValue.equals(et_profile_setting_mobile.getText().toString().trim())) {

                        // On success sendProfileModify writes the value back into this field and
                        // the cached record.
                        sendProfileModify("/sys/member/PHONEInfoModify.do", PROFILE_MODIFY_MOBILE, et_profile_setting_mobile.getText().toString().trim());
                    }
                }
                break;
            case R.id.btn_profile_setting_email: // 이메일 수정
                if (emailState == true) { // 수정상태로 변경
                    btn_profile_setting_email.setBackgroundResource(R.drawable.btn_profile_modify_save);
                    et_profile_setting_email.setBackgroundResource(R.drawable.bg_edittext);
                    et_profile_setting_email.setFocusableInTouchMode(true);
                    emailState = false;

                    beforeValue = "";
                    beforeValue = et_profile_setting_email.getText().toString().trim();
                    keypadShow(et_profile_setting_email);
                } else { // 수정완료
                    btn_profile_setting_email.setBackgroundResource(R.drawable.btn_profile_modify_nor);
                    et_profile_setting_email.setBackgroundColor(Color.TRANSPARENT);
                    et_profile_setting_email.setFocusableInTouchMode(false);
                    emailState = true;

                    keypadHide(et_profile_setting_email);

                    if (!beforeValue.equals(et_profile_setting_email.getText().toString().trim())) {
                        // The email goes out URL-encoded exactly as typed after trimming;
                        // sendProfileModify applies no format check.
                        sendProfileModify("/sys/member/EMAILInfoModify.do", PROFILE_MODIFY_EMAIL, et_profile_setting_email.getText().toString().trim());
                    }
                }
                break;
            case R.id.btn_profile_setting_keyword: // 키워드 수정
                if (keywordState == true) { // 수정상태로 변경
                    btn_profile_setting_keyword.setBackgroundResource(R.drawable.btn_profile_modify_save);
                    et_profile_setting_keyword.setBackgroundResource(R.drawable.bg_edittext);
                    et_profile_setting_keyword.setFocusableInTouchMode(true);
                    keywordState = false;

                    beforeValue = "";
                    beforeValue = et_profile_setting_keyword.getText().toString().trim();
                    keypadShow(et_profile_setting_keyword);
                } else { // 수정완료
                    btn_profile_setting_keyword.setBackgroundResource(R.drawable.btn_profile_modify_nor);
                    et_profile_setting_keyword.setBackgroundColor(Color.TRANSPARENT);
                    et_profile_setting_keyword.setFocusableInTouchMode(false);
                    keywordState = true;

                    keypadHide(et_profile_setting_keyword);

                    if (!beforeValue.equals(et_profile_setting_keyword.getText().toString().trim())) {
                        // Keyword uses the same compare-then-send rule, under its own endpoint and
                        // selector.
                        sendProfileModify("/sys/member/KEYWORDInfoModify.do", PROFILE_MODIFY_KEYWORD, et_profile_setting_keyword.getText().toString().trim());
                    }
                }
                break;
            case R.id.ll_password_modify: // 비밀번호 변경 버튼 영역
                // The dialog reports the entered password back through onPasswordModify on this
                // activity.
                PasswordModifyDialog passwordModifyDialog = new PasswordModifyDialog(this);
                passwordModifyDialog.setOnPasswordModifyListener(this);
                passwordModifyDialog.show();
                break;
            case R.id.btn_logout: // 로그아웃 버튼
                LogoutDialog dialog = new LogoutDialog(this);
                // Logout handling is entirely inside LogoutDialog; this screen only shows it.
                dialog.show();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Globals.mActivityList.remove(this); // added in onCreate; a closed screen leaves the list
    }
}
