package com.misatro.cncplatform.schedule.purpose;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.misatro.cncplatform.R;
import com.misatro.cncplatform.property.Globals;
import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;
import com.misatro.cncplatform.property.Const;

public class ActiveAddPhotoAdapter extends ArrayAdapter<String> {

	private Context mContext;
	private LayoutInflater mInflater;

	/**
	 * Same list object the caller passed in; each position must hold a non-null string, because
	 * getView calls contains on it.
	 */
	private ArrayList<String> mPhotoArr = null;

	private Globals mGlobals = null;

	private ImageLoader mImageLoader = null;

	public ActiveAddPhotoAdapter(Context context, ArrayList<String> photoArr) {
		super(context, R.layout.active_detail_photo_listview_item);
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mContext = context;
		mImageLoader = ImageLoader.getInstance();
		mGlobals = Globals.getInstance();
		this.mPhotoArr = photoArr;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.active_detail_photo_listview_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.iv_schedule_detail_user_photo = (ImageView) convertView.findViewById(R.id.iv_schedule_detail_user_photo);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// A plain substring test, so any entry holding this path anywhere is treated as a server
		// file.
		if (mPhotoArr.get(position).contains("/sys/attach/admin/fileDownload.do?")) {
			Glide.with(mContext).load(Const.CNC_HOST + mPhotoArr.get(position)).into(viewHolder.iv_schedule_detail_user_photo);
		} else {
			// The synchronous decode shows the image at once; the loader call then shows a
			// placeholder when its load starts and replaces it with the loaded image.
			viewHolder.iv_schedule_detail_user_photo.setImageBitmap(BitmapFactory.decodeFile(mPhotoArr.get(position)));
			// Only exceptions thrown while starting displayImage are caught and printed; the row
			// is still returned.
			try {
				final ViewHolder holder = viewHolder;
				mImageLoader.displayImage("file://" + mPhotoArr.get(position), viewHolder.iv_schedule_detail_user_photo, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						holder.iv_schedule_detail_user_photo.setImageResource(R.drawable.bg_gallery_no_photo);
						super.onLoadingStarted(imageUri, view);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return convertView;
	}

	@Override
	public int getCount() {
		return mPhotoArr.size();
	}

	@Override
	public String getItem(int position) {
		return mPhotoArr.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, so it shifts when entries are inserted or removed.
		return position;
	}

	public class ViewHolder {
		public ImageView iv_schedule_detail_user_photo;
	}
}
