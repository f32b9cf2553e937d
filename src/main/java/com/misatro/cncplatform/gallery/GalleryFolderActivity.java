/*
 * Lists the device's image folders as a grid and hands the chosen folder on to the photo screen. A
 * background task asks MediaStore for each distinct bucket name. For each name it queries that
 * folder's images, takes the latest one as the cover and records the match count in
 * mGalleryFolderDataArr. The grid adapter is built on that list once the task ends. The static
 * mFolderBusy flag is written from scroll events here and read by GalleryFolderAdapter to put off
 * thumbnail decoding. When the photo screen returns GALLERY_RESULTCODE, this screen passes that
 * code up and closes; a back press reports PHOTO_ADD_CANCEL instead.
 */
package com.misatro.cncplatform.gallery;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.misatro.cncplatform.R;
import com.misatro.cncplatform.property.Globals;

import java.util.ArrayList;

public class GalleryFolderActivity extends Activity implements AdapterView.OnItemClickListener,
																AbsListView.OnScrollListener {

	/**
	 * Serves both as the request code for the photo screen and as the result code that screen
	 * returns after a submit, which is why onActivityResult compares resultCode with it.
	 */
	private final int GALLERY_RESULTCODE = 1002;
	private final int PHOTO_ADD_CANCEL = 1005;
	private GridView gv_gallery_folder;
	private TextView tv_gallery_folder_title;
	private TextView tv_photo_null;
	private GalleryFolderAdapter mGalleryFolderAdapter;
	private ArrayList<GalleryFolderData> mGalleryFolderDataArr;
	/**
	 * Optional "type" extra, forwarded unchanged to the photo screen; it stays empty when the
	 * intent carries none.
	 */
	private String mCallType = "";
	private ProgressDialog mProgress;
	
	 public static boolean mFolderBusy; //스크롤 사진 로드 처리 여부
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery_folder);
		Globals.mActivityList.add(GalleryFolderActivity.this);

		if (!TextUtils.isEmpty(getIntent().getStringExtra("type"))) {
			mCallType = getIntent().getStringExtra("type");
		}

		initView();
		// initView must run first so the grid exists when the task's onPostExecute sets the
		// adapter on it.
		getFolderListAsyncTask();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == GALLERY_RESULTCODE){
			setResult(GALLERY_RESULTCODE);
			finish();
		}
	}

	private void initView() {
		tv_gallery_folder_title = (TextView) findViewById(R.id.tv_gallery_folder_title);
		tv_photo_null = (TextView) findViewById(R.id.tv_photo_null);
		gv_gallery_folder = (GridView) findViewById(R.id.gv_gallery_folder);
		gv_gallery_folder.setOnItemClickListener(this);
		gv_gallery_folder.setOnScrollListener(this);

		tv_gallery_folder_title.setText("Gallery");
	}

	private void getFolderListAsyncTask() {
		// A fresh list for each load; the background task appends to it, and the adapter later
		// reads this same list.
		mGalleryFolderDataArr = new ArrayList<GalleryFolderData>();

		class GetFolderInfoAsync extends AsyncTask<Void, Void, Void> {

			Cursor imageCursor;

			@Override
			protected void onPreExecute() {
				getLoadingCircleDialog(getResources().getString(R.string.find_gallery));
			}

			@Override
			protected Void doInBackground(Void... params) {

				// Prefixing the column with "distinct " makes the query return one row per bucket
				// name instead of one row per image.
				String[] FOLDER_PROJECTION = {
						"distinct " + MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				};

				imageCursor = GalleryFolderActivity.this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
																				FOLDER_PROJECTION,
																				"",
																				null,
																				null);

				// This loop runs on the worker thread, so each getFolderInfo query also stays off
				// the UI thread.
				if (imageCursor.moveToFirst()) {
					do {
						String name = imageCursor.getString(0);
						getFolderInfo(name);
					} while (imageCursor.moveToNext());
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				imageCursor.close();
				// The empty-gallery label stays visible when no folder was found; the adapter is
				// still set, on an empty list.
				if (mGalleryFolderDataArr.size() > 0) {
					tv_photo_null.setVisibility(View.GONE);
				}
				mGalleryFolderAdapter = new GalleryFolderAdapter(GalleryFolderActivity.this, mGalleryFolderDataArr);
				gv_gallery_folder.setAdapter(mGalleryFolderAdapter);
				if (mProgress != null) {
					mProgress.dismiss();
				}
			}
		}

		GetFolderInfoAsync runner = new GetFolderInfoAsync();
		runner.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); 
	}

	private void getFolderInfo(String folderName) {

		// LIKE with folderName + "%" matches every bucket whose name begins with folderName, e.g.
		// "Camera" also matches "Camera2", so the count covers all such buckets.
		String siblingsSelection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " like ?";
		String[] args = {folderName + "%"}; 
		Cursor lastCursor = GalleryFolderActivity.this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
																		new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID },
																		siblingsSelection,
																		args,
																		MediaStore.Images.Media.DATE_ADDED + " asc " );

		// Rows are ordered by DATE_ADDED ascending, so the last row is the most recently added
		// image, used as the cover; column 0 is DATA, the file path.
		if (lastCursor.moveToLast()) {

			String lastImageUrl = lastCursor.getString(0);

			mGalleryFolderDataArr.add(new GalleryFolderData(lastImageUrl,
															null,
															folderName,
															lastCursor.getCount()));
			lastCursor.close();
		}
	}

	private void getLoadingCircleDialog(String strMsg) {
		mProgress = new ProgressDialog(this);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.setMessage(strMsg);
		// Not cancelable, so the user waits until onPostExecute dismisses it.
		mProgress.setCancelable(false);
		mProgress.show();
	}

	/**
	 * 선택한 폴더의 사진 목록 화면으로 이동
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		Intent intent = new Intent(GalleryFolderActivity.this, GalleryPhotoActivity.class);
		// position indexes the same list the adapter was built on, so the tapped cell and the
		// forwarded folder name agree.
		intent.putExtra("folderName", mGalleryFolderDataArr.get(position).getFolderName());
		intent.putExtra("type", mCallType);
		startActivityForResult(intent, GALLERY_RESULTCODE);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

	@Override
	 public void onScrollStateChanged(AbsListView view, int scrollState) {
	  switch (scrollState) {
	  case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
	   mFolderBusy = false; //전혀 스크롤되지 않고 있다면 이미지 로드
	   // Redraws the visible cells so those skipped while mFolderBusy was true now decode their
	   // cover.
	   this.mGalleryFolderAdapter.notifyDataSetChanged();
	   break;
	  case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
	   mFolderBusy = true; //스크롤이 활발하게 진행되고 있으면 이미지 로드 보류
	   break;
	  case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
	   mFolderBusy = true;
	   break;
	  }
	 }

	@Override
	public void onBackPressed() {
		// Set before super.onBackPressed, which finishes the activity, so the caller receives this
		// code.
		setResult(PHOTO_ADD_CANCEL);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Globals.mActivityList.remove(this); // added in onCreate; a closed screen leaves the list
	}
}
