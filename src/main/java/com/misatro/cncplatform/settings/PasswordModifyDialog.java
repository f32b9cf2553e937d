/*
 * Password change dialog that shows the stored user id and takes the current password, a new one
 * and a confirmation. OK trims all three and checks that none is empty, that the current one
 * matches the stored password and that the two new entries match. Only then does it pass the new
 * password to the registered listener; otherwise it shows a toast naming the failed check. The
 * dialog does not save the password itself, and it closes after OK whatever the outcome.
 */
package com.misatro.cncplatform.settings;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.misatro.cncplatform.R;
import com.misatro.cncplatform.utils.PreferenceUtil;

public class PasswordModifyDialog extends Dialog implements View.OnClickListener{

    private Context mContext;
    private PreferenceUtil mPreference;

    private TextView tv_dialog_pw_modify_id;
    private EditText et_dialog_before_pw;
    private EditText et_dialog_new_pw;
    private EditText et_dialog_new_pw_confirm;
    private Button btn_dialog_pw_modify_ok;
    private Button btn_dialog_pw_modify_cancel;

    /**
     * Must be set through setOnPasswordModifyListener before OK is pressed with valid input, or
     * the callback call throws NullPointerException.
     */
    private OnPasswordModifyListener onPasswordModifyListener = null;

    public PasswordModifyDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_password_modify);
        mContext = context;

        mPreference = PreferenceUtil.getInstance(context);

        tv_dialog_pw_modify_id = (TextView) findViewById(R.id.tv_dialog_pw_modify_id);
        et_dialog_before_pw = (EditText) findViewById(R.id.et_dialog_before_pw);
        et_dialog_new_pw = (EditText) findViewById(R.id.et_dialog_new_pw);
        et_dialog_new_pw_confirm = (EditText) findViewById(R.id.et_dialog_new_pw_confirm);

        btn_dialog_pw_modify_ok = (Button)findViewById(R.id.btn_dialog_pw_modify_ok);
        btn_dialog_pw_modify_cancel = (Button)findViewById(R.id.btn_dialog_pw_modify_cancel);

        btn_dialog_pw_modify_ok.setOnClickListener(this);
        btn_dialog_pw_modify_cancel.setOnClickListener(this);

        // The user id is read once here, so a later change to the stored id is not shown while
        // this dialog exists.
        tv_dialog_pw_modify_id.setText(mPreference.getUserId());
    }

    public void setOnPasswordModifyListener(OnPasswordModifyListener listener) {
        onPasswordModifyListener = listener;
    }

    /**
     * Receives the trimmed new password once every check has passed; storing or sending it is left
     * to the implementer.
     */
    public interface OnPasswordModifyListener {
        public void onPasswordModify(String userPW);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_dialog_pw_modify_ok:
                // Trimming means " abc " and "abc" count as the same password and an all-space
                // entry counts as empty.
                String beforePw = et_dialog_before_pw.getText().toString().trim();
                String newPw = et_dialog_new_pw.getText().toString().trim();
                String newPwConfirm = et_dialog_new_pw_confirm.getText().toString().trim();

                // Checks run in order: empty fields first, then the current password, then the
                // confirmation, and the first failure picks the toast.
                if (!TextUtils.isEmpty(beforePw) && !TextUtils.isEmpty(newPw)
                        && !TextUtils.isEmpty(newPwConfirm))
                {
                    // Compared with the stored password, after trimming the typed value.
                    if(mPreference.getUserPw().equals(beforePw))
                    {
                        if (newPw.equals(newPwConfirm)){
                            onPasswordModifyListener.onPasswordModify(newPw);
                        }
                        else{
                            Toast.makeText(mContext, R.string.pw_different, Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(mContext, R.string.pw_input_fail, Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    Toast.makeText(mContext, R.string.pw_input_null, Toast.LENGTH_SHORT).show();
                }

                // Dismissed after any outcome, so after an error the user must open the dialog
                // again to retry.
                dismiss();
                break;

            case R.id.btn_dialog_pw_modify_cancel:
                dismiss();
                break;

            default:
                break;
        }
    }
}
