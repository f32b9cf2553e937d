/*
 * Asks a yes/no question with a message supplied by the caller and reports the answer through
 * OnSelectTimeListener, passing true for the right button and false for the left. It then closes
 * itself. It reuses the dialog_logout layout and relabels its two buttons.
 */
package com.misatro.cncplatform.reservation.timeline;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.misatro.cncplatform.R;

/**
 * A yes/no dialog that asks the user to confirm a time selection
 */
public class ReservationSelectTimeDialog extends Dialog implements View.OnClickListener{

    private String mMsg;
    private TextView tv_dialog_msg;
    private Button btn_pofile_logout_cancel, btn_pofile_logout_ok;

    private OnSelectTimeListener onSelectTimeListener = null;

    public interface OnSelectTimeListener {
        void onSelectTime(boolean state);
    }

    public void setOnSelectTimeListener (OnSelectTimeListener onSelectTimeListener) {
        this.onSelectTimeListener = onSelectTimeListener;
    }

    public ReservationSelectTimeDialog(Activity activity, String msg){
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touches outside the window do not close it, which leaves the two buttons as the
        // on-screen ways to answer.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_logout);
        // Kept in a field because initView, called next, writes it into the message view once the
        // layout is inflated.
        mMsg = msg;

        initView();
    }

    private void initView(){
        tv_dialog_msg = (TextView)findViewById(R.id.tv_dialog_msg);
        btn_pofile_logout_cancel = (Button)findViewById(R.id.btn_pofile_logout_cancel);
        btn_pofile_logout_ok = (Button)findViewById(R.id.btn_pofile_logout_ok);

        tv_dialog_msg.setText(mMsg);
        btn_pofile_logout_cancel.setText("아니요");
        btn_pofile_logout_ok.setText("예");

        btn_pofile_logout_cancel.setOnClickListener(this);
        btn_pofile_logout_ok.setOnClickListener(this);
    }


    @Override
    public void onClick(View v){
        switch(v.getId()){
            case R.id.btn_pofile_logout_cancel:
                // The listener is notified before dismiss, so setOnSelectTimeListener must be
                // called before the dialog is shown. Both branches close the dialog after
                // reporting.
                onSelectTimeListener.onSelectTime(false);
                dismiss();
                break;
            case R.id.btn_pofile_logout_ok:
                onSelectTimeListener.onSelectTime(true);
                dismiss();
                break;
        }
    }
}
