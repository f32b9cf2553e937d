/*
 * Shows a read-only summary of one client company in a borderless dialog, found by its client
 * sequence in the global client list. It reuses the logout dialog layout, relabelling the cancel
 * button as a close button and hiding the confirm button.
 */
package com.misatro.cncplatform.client.detail;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.misatro.cncplatform.R;
import com.misatro.cncplatform.client.ClientDeptData;
import com.misatro.cncplatform.property.Globals;

public class ClientCompanyInfoDialog extends Dialog implements View.OnClickListener{

    private TextView tv_dialog_msg;

    private Button btn_pofile_logout_cancel;
    private Button btn_pofile_logout_ok;

    private String mClientSeq;

    public ClientCompanyInfoDialog(Activity activity,String clientSeq){
        super(activity);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);

        setContentView(R.layout.dialog_logout);

        // Must be set before initView, because setData reads it.
        mClientSeq = clientSeq;

        initView();
    }

    private void initView(){
        tv_dialog_msg = (TextView) findViewById(R.id.tv_dialog_msg);

        btn_pofile_logout_cancel = (Button) findViewById(R.id.btn_pofile_logout_cancel);
        btn_pofile_logout_ok = (Button) findViewById(R.id.btn_pofile_logout_ok);

        btn_pofile_logout_cancel.setText("닫기");
        btn_pofile_logout_ok.setVisibility(View.GONE);

        btn_pofile_logout_cancel.setOnClickListener(this);

        setData();
    }

    /**
     * Scans the whole list without stopping, so if several entries share the id, the last one
     * wins. If nothing matches, data stays null and a short fallback message is shown instead.
     * Otherwise the company fields are joined one per line, each with its own label, with no
     * newline after the memo.
     */
    private void setData(){

        Globals global = Globals.getInstance();

        String msg = "";
        ClientDeptData data = null;
        for (int i = 0; i < global.getClientDeptList().size(); i++) {
            if(global.getClientDeptList().get(i).getClientSeq().equals(mClientSeq)){
                data = global.getClientDeptList().get(i);
            }
        }
        if(data != null){
            msg = "상호 : " + data.getCompanyName() + "\n";
            msg += "업종 : " + data.getType1() + "\n";
            msg += "업태 : " + data.getType2() + "\n";
            msg += "대표자명 : " + data.getCeo() + "\n";
            msg += "주소 : " + data.getAddress() + "\n";
            msg += "홈페이지 : " + data.getHomepage() + "\n";
            msg += "사업자번호 : " + data.getCooperationId() + "\n";
            msg += "메모 : " + data.getMemo();
        }else {
            msg = "정보없음";
        }

        tv_dialog_msg.setText(msg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // This is the only button with a listener, since the confirm button is hidden.
            case R.id.btn_pofile_logout_cancel:
                dismiss();
                break;
        }
    }
}
