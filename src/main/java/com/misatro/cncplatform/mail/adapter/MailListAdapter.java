/*
 * Renders mail rows for a list screen, picking the sender text and photo according to the static
 * MailListFragment.mailType: 0 uses the sender name and photo url stored with each mail, 1 shows
 * the logged-in user from the global user map, and any other value parses a user id out of the
 * sender address and looks it up in that map. Every row also shows subject, time and a team line,
 * and a checked flag switches the row between normal and delete-selection looks.
 */
package com.misatro.cncplatform.mail.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misatro.cncplatform.R;
import com.misatro.cncplatform.mail.MailListFragment;
import com.misatro.cncplatform.mail.db.data.MailDbBean;
import com.misatro.cncplatform.property.Globals;
import com.misatro.cncplatform.utils.PreferenceUtil;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class MailListAdapter extends BaseAdapter {
	
	private final String TAG = "MailListAdapter";
	
	private Globals mGlobals;
	
	//행의 값들을 배열로 받을 변수 mailList
	private ArrayList<MailDbBean>         mailList;
	private Context context;
	private LayoutInflater      inflater;
	private PreferenceUtil mPreference;

	public class ViewHolder {    
	    ImageView mail_users_photo;
	    TextView mailSenderTxt;
	    TextView mailSenderTeamTxt;
	    TextView mailSubjectTxt;
	    TextView mailReceiveTimeTxt;
	    RelativeLayout deleteView;
	    RelativeLayout imgOrCheckRl;
	    LinearLayout defaultView;
	    LinearLayout list_content;
	}

	public MailListAdapter(Activity act, Context context, ArrayList<MailDbBean> list)
	{
		this.inflater = LayoutInflater.from(context);
		this.mailList = list;
		this.mGlobals = Globals.getInstance();
        this.context = context;
        mPreference = PreferenceUtil.getInstance(this.context);

	}

	public MailListAdapter() {
		
	}

	@Override
	public int getCount() {
		return mailList.size();
	}

	@Override
	public Object getItem(int position) {
		return mailList.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;

		if (convertView == null)
		{
			holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.fragment_mail_list_adapter,parent, false);

            holder.mail_users_photo = (ImageView) convertView.findViewById(R.id.mail_users_photo);
            holder.mailSenderTxt = (TextView) convertView.findViewById(R.id.mailSenderTxt);
            holder.mailSenderTeamTxt = (TextView) convertView.findViewById(R.id.mailSenderTeamTxt);
            holder.mailSubjectTxt = (TextView) convertView.findViewById(R.id.mailSubjectTxt);
            holder.mailReceiveTimeTxt = (TextView) convertView.findViewById(R.id.mailReceiveTimeTxt);

            holder.deleteView = (RelativeLayout)convertView.findViewById(R.id.deleteView);
			holder.imgOrCheckRl = (RelativeLayout)convertView.findViewById(R.id.imgOrCheckRl);
			holder.defaultView = (LinearLayout)convertView.findViewById(R.id.defaultView);
			holder.list_content = (LinearLayout)convertView.findViewById(R.id.list_content);

			convertView.setTag(holder);

		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		// senderVal is assigned only in the branch for types other than 0 and 1; the team line
		// after the branches looks it up in all cases.
		String senderVal = "";

		if(MailListFragment.mailType.equals("0")) {// 받은 메일함

			// A non-empty photo path is joined to the global host url.
			if(mailList.get(position).getMailPhotoUrl().length() > 0 && !mailList.get(position).getMailPhotoUrl().equals("")) {
				Glide.with(context).load(mGlobals.hostUrl + mailList.get(position).getMailPhotoUrl()).into(holder.mail_users_photo);
			} else {
				Glide.with(context).load("").into(holder.mail_users_photo);
			}

			//보낸 사람 이름이 없으면 메일 주소의 @ 앞부분을 표시
			if(mailList.get(position).getMailSenderName()!=null && !mailList.get(position).getMailSenderName().equals("")){
				holder.mailSenderTxt.setText(mailList.get(position).getMailSenderName());
			}else{
				// The fallback takes the text before @, e.g. id@domain shows id.
				holder.mailSenderTxt.setText(mailList.get(position).getMailSender().substring(0, mailList.get(position).getMailSender().indexOf("@")));
			}
		}
		else if(MailListFragment.mailType.equals("1")){// 나의 메일함
			
			// The user map is keyed by user id; the stored id from preferences selects the
			// signed-in user's photo and name, with the raw id shown when no entry exists.
			if (mGlobals.getUserDataMap().get(mPreference.getUserId()) != null) {

				Glide.with(context).load(mGlobals.hostUrl + mGlobals.getUserDataMap().get(mPreference.getUserId()).getFile_url()).into(holder.mail_users_photo);
				holder.mailSenderTxt.setText(mGlobals.getUserDataMap().get(mPreference.getUserId()).getUserNm());
			} else {
				Glide.with(context).load("").into(holder.mail_users_photo);
				holder.mailSenderTxt.setText(mPreference.getUserId());
			}

		}
		else{
			// Extracts a user id from the sender text. For Name <id@domain>, fIndex is 5 and
			// lIndex is 8, so characters 6 to 7 give id. For id@domain with no <, fIndex is -1 and
			// lIndex 2, so substring(0, 2) again gives id. When @ comes before <, everything
			// before < is taken.
			int fIndex = mailList.get(position).getMailSender().indexOf("<");
			int lIndex = mailList.get(position).getMailSender().indexOf("@");

			if(lIndex < fIndex){
				senderVal = mailList.get(position).getMailSender().substring(0, fIndex);
			}else{
				senderVal = mailList.get(position).getMailSender().substring(fIndex+1, lIndex);
			}

			if (mGlobals.getUserDataMap().get(senderVal) != null) {
				Glide.with(context).load(mGlobals.hostUrl + mGlobals.getUserDataMap().get(senderVal).getFile_url()).into(holder.mail_users_photo);
			} else {
				Glide.with(context).load("").into(holder.mail_users_photo);
			}

			holder.mailSenderTxt.setText(mailList.get(position).getMailSenderName());
		}

		// When senderVal matches a known user, the team line shows that user's name field from the
		// map; otherwise it shows the full sender text.
		if (mGlobals.getUserDataMap().get(senderVal) != null) {
			holder.mailSenderTeamTxt.setText(mGlobals.getUserDataMap().get(senderVal).getName());
		} else {
			holder.mailSenderTeamTxt.setText(mailList.get(position).getMailSender());
		}
		holder.mailSubjectTxt.setText(mailList.get(position).getMailTitle());

		if(mailList.get(position).getMailTime() != null) {
			holder.mailReceiveTimeTxt.setText(mailList.get(position).getMailTime());
		} else {
			holder.mailReceiveTimeTxt.setText("");
		}
		
		// A checked value of 1 marks the row as selected for deletion: the photo area is hidden,
		// the delete view shown and the background grayed; any other non-null value restores the
		// normal look. Views are recycled, so both states set all three properties.
		if(!(mailList.get(position).getMailChecked()==null)){

			if (mailList.get(position).getMailChecked().equals("1")) {
				holder.imgOrCheckRl.setVisibility(View.GONE);
				holder.deleteView.setVisibility(View.VISIBLE);
				holder.defaultView.setBackgroundColor(Color.GRAY);
			} else {
				holder.imgOrCheckRl.setVisibility(View.VISIBLE);
				holder.deleteView.setVisibility(View.GONE);
				holder.defaultView.setBackgroundColor(Color.WHITE);
			}
		}

		return convertView;
	}

	public long getItemId(int position)	{
		return position;
	}
}
