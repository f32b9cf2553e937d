/*
 * A yes/no confirmation dialog built on the logout layout. The type passed in picks the message:
 * 101 asks to delete the schedule, and 102 asks to reject it and leave. Either button dismisses
 * the dialog and then reports the type and whether OK was pressed to OnScheduleDeleteListener.
 * That listener must be set before any click, because it is called without a check.
 */
package com.misatro.cncplatform.schedule;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.misatro.cncplatform.R;

public class ScheduleDeleteDialog extends Dialog implements View.OnClickListener {
	private final int TYPE_DELETE = 101; // 삭제
	private final int TYPE_REJECT = 102; // 제외하기
	private TextView tv_dialog_msg;
	private Button btn_pofile_logout_ok;
	private Button btn_pofile_logout_cancel;

	private int mType = 0;

	public interface OnScheduleDeleteListener {
		public void onScheduleDelete(int type, boolean isOk);
	}

	private OnScheduleDeleteListener onScheduleDeleteListener = null;

	public void setOnScheduleDeleteListener(
			OnScheduleDeleteListener onScheduleDeleteListener) {
		this.onScheduleDeleteListener = onScheduleDeleteListener;
	}

	public ScheduleDeleteDialog(Context context, int type) {
		super(context);
		this.mType = type;
		// Window features must be requested before setContentView adds content, otherwise Android
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.dialog_logout);

		tv_dialog_msg = (TextView) findViewById(R.id.tv_dialog_msg);

		btn_pofile_logout_ok = (Button) findViewById(R.id.btn_pofile_logout_ok);
		btn_pofile_logout_cancel = (Button) findViewById(R.id.btn_pofile_logout_cancel);

		btn_pofile_logout_ok.setOnClickListener(this);
		btn_pofile_logout_cancel.setOnClickListener(this);

		// Any other type leaves the message text as the layout defines it.
		if (mType == TYPE_DELETE) {
			tv_dialog_msg.setText("일정을 삭제하시겠습니까?");
		} else if (mType == TYPE_REJECT) {
			tv_dialog_msg.setText("해당일정에서 본인이 제외됩니다.\n거절하시겠습니까?");
		}
	}

	@Override
	public void onClick(View v) {
		boolean isOk = false;
		switch (v.getId()) {
		case R.id.btn_pofile_logout_cancel:
			dismiss();
			break;
		case R.id.btn_pofile_logout_ok:
			isOk = true;
			dismiss();
			break;
		}
		
		onScheduleDeleteListener.onScheduleDelete(mType, isOk);
	}
}
