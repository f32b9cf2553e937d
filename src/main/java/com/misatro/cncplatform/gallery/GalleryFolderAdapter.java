/*
 * Supplies the folder grid's cells, each showing a cover thumbnail, the photo count and the folder
 * name from a GalleryFolderData list. getView reuses cell views through ViewHolder tags and checks
 * an in-memory cache for the cover path first. On a miss, and only while
 * GalleryFolderActivity.mFolderBusy is false, it decodes a downsampled bitmap, rotates it by the
 * file's EXIF orientation and caches it. Cells skipped during scrolling stay blank until the
 * activity calls notifyDataSetChanged when scrolling stops.
 */
package com.misatro.cncplatform.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.misatro.cncplatform.R;

import java.io.IOException;
import java.util.ArrayList;

public class GalleryFolderAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<GalleryFolderData> mGalleryFolderDataArr;
	/**
	 * Keyed by cover photo path, so a cell scrolled back into view reuses its decoded bitmap;
	 * created with 500.
	 */
	private LRUCache<String, Bitmap> mCache;
	private Context mContext;
	
	public GalleryFolderAdapter() {}

	public GalleryFolderAdapter(Context context, ArrayList<GalleryFolderData> galleryFolderDataArr) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mGalleryFolderDataArr = galleryFolderDataArr;
		mCache = new LRUCache<String, Bitmap>(500);
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return mGalleryFolderDataArr.size();
	}

	@Override
	public Object getItem(int position) {
		return mGalleryFolderDataArr.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gallery_folder_grid_item, null);

			holder = new ViewHolder();
			holder.iv_gallery_folder = (ImageView) convertView.findViewById(R.id.iv_gallery_folder);
			holder.tv_folder_photo_size = (TextView) convertView.findViewById(R.id.tv_folder_photo_size);
			holder.tv_folder_name = (TextView) convertView.findViewById(R.id.tv_folder_name);
			// Hidden until the branches below decide whether a bitmap can be shown.
			holder.iv_gallery_folder.setVisibility(View.INVISIBLE);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		String photoPath = mGalleryFolderDataArr.get(position).getPhotoPath();
		
		Bitmap bitmap = mCache.get(photoPath);
		if (bitmap != null) {
			holder.iv_gallery_folder.setImageBitmap(bitmap);
			holder.iv_gallery_folder.setVisibility(View.VISIBLE); 
		} else if (!GalleryFolderActivity.mFolderBusy) {
			try {
				bitmap = loadBackgroundBitmap(mContext, mGalleryFolderDataArr.get(position).getPhotoPath());
				bitmap = rotateCreateBitmap(mGalleryFolderDataArr.get(position).getPhotoPath(), bitmap);
				mCache.put(photoPath, bitmap);
				holder.iv_gallery_folder.setImageBitmap(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				Toast.makeText(mContext, R.string.photo_load_fail, Toast.LENGTH_SHORT).show();
			}
			// Shown after any decode attempt, whether it succeeded or not.
			holder.iv_gallery_folder.setVisibility(View.VISIBLE);
		} else {
			holder.iv_gallery_folder.setVisibility(View.INVISIBLE);
		}

		holder.tv_folder_photo_size.setText(String.valueOf(mGalleryFolderDataArr.get(position).getPhotoCount()));
		holder.tv_folder_name.setText(mGalleryFolderDataArr.get(position).getFolderName());

		return convertView;
	}

	public static Bitmap loadBackgroundBitmap(Context context, String path) throws Exception, OutOfMemoryError {

		WindowManager winMan = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = winMan.getDefaultDisplay();
		
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		// The first decode only fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// Both divisions are on ints, so the ratios are truncated before being stored; e.g. a
		// 4000x3000 image on a 1080x1920 screen gives 3 and 1.
		float widthScale = options.outWidth/screenWidth;
		float heightScale = options.outHeight/screenHeight;

		// 더 큰 축소 비율을 기준으로 샘플링
		if (widthScale > heightScale) {
			heightScale = widthScale;
		}

		// Maps the larger ratio to a sample size: the example ratio 3 falls in the ">= 2" band and
		// decodes with inSampleSize 4. Ratios below 2, including 0 for images smaller than the
		// screen, use 2.
		if (heightScale >= 8) {
			options.inSampleSize = 16;
		} else if (heightScale >= 6) {
			options.inSampleSize = 12;
		} else if (heightScale >= 4) {
			options.inSampleSize = 8;
		} else if (heightScale >= 2) {
			options.inSampleSize = 4;
		} else {
			options.inSampleSize = 2;
		}

		options.inJustDecodeBounds = false;

		return BitmapFactory.decodeFile(path, options);
	}
	private Bitmap rotateCreateBitmap(String path, Bitmap srcBmp) {

		ExifInterface exif = null;
		try {
			exif = new ExifInterface(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Any orientation tag other than the three rotations below leaves angle at 0.
		int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

		int angle = 0;

		switch(orientation){
		case ExifInterface.ORIENTATION_ROTATE_90:
			angle = 90;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			angle = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			angle = 270;
			break;
		}

		Matrix mat = new Matrix();
		mat.postRotate(angle);
		// Applies the rotation with filtering enabled and returns the resulting bitmap, which
		// getView caches and displays.
		return Bitmap.createBitmap(srcBmp, 0, 0, srcBmp.getWidth(), srcBmp.getHeight(), mat, true);
	}
	
	public class ViewHolder {
		ImageView iv_gallery_folder;
		TextView tv_folder_photo_size;
		TextView tv_folder_name;
	}
}
