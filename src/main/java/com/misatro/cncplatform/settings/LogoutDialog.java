/*
 * Confirmation dialog for logging out. OK clears the stored user id, password and mail password
 * and deletes the mail and attachment tables. It then shows a toast, finishes every activity
 * registered in Globals.mActivityList, clears the push id and runs "pm clear" on the app's package
 * before dismissing. Cancel only dismisses.
 */
package com.misatro.cncplatform.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.misatro.cncplatform.R;
import com.misatro.cncplatform.mail.db.service.AttachDb;
import com.misatro.cncplatform.mail.db.service.MailDb;
import com.misatro.cncplatform.property.Globals;
import com.misatro.cncplatform.utils.PreferenceUtil;

import java.io.IOException;

public class LogoutDialog extends Dialog implements android.view.View.OnClickListener{

    private Context mContext;

    private Button btn_pofile_logout_ok;
    private Button btn_pofile_logout_cancel;

    public LogoutDialog(Context context) {
        super(context);
        // requestWindowFeature must come before setContentView, and the transparent window
        // background lets the layout's own shape show.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touching outside does not close the dialog, so only the two buttons end it.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_logout);
        mContext = context;

        btn_pofile_logout_ok = (Button)findViewById(R.id.btn_pofile_logout_ok);
        btn_pofile_logout_cancel = (Button)findViewById(R.id.btn_pofile_logout_cancel);

        btn_pofile_logout_ok.setOnClickListener(this);
        btn_pofile_logout_cancel.setOnClickListener(this);
    }

    private void appDataClear() {
        Runtime runtime = Runtime.getRuntime();
        try {
            // "pm clear" on the app's package wipes all of its stored data. exec only starts the
            // process, and an IOException is logged and ignored.
            runtime.exec("pm clear com.misatro.cncplatform");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pofile_logout_ok:
                // Local user database delete.
                PreferenceUtil pref = PreferenceUtil.getInstance(mContext);
                pref.putUserId("");
                pref.putUserPw("");
                pref.putUserMailPwd(null);
                MailDb mailDb = new MailDb(mContext);
                AttachDb attachDb = new AttachDb(mContext);

                // A failure to delete either table is logged, and the logout continues.
                try {
                    mailDb.deleteMailDbTable();
                    attachDb.deleteAttachDbTable();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Toast.makeText(mContext, R.string.logout, Toast.LENGTH_SHORT).show();

                // finish only schedules destruction, so activities remove themselves from the list
                // in onDestroy after this loop and the indexes stay valid while it runs.
                for (int i = 0; i < Globals.mActivityList.size(); i++) {
                    Activity activity = Globals.mActivityList.get(i);
                    activity.finish();
                }
                PreferenceUtil.getInstance(mContext).putPushId("");
                // Runs after the preferences and tables are cleared and the activities are
                // finished.
                appDataClear();
                dismiss();
                break;

            case R.id.btn_pofile_logout_cancel:
                dismiss();
                break;

            default:
                break;
        }
    }
}
