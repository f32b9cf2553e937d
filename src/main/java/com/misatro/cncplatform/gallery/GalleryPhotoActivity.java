/*
 * Shows the images of one bucket as a multi-select grid and writes the chosen paths to the shared
 * gallery photo list in Globals. onCreate reads the folder name and optional "type", then sets up
 * the Universal Image Loader singleton. It then builds the views and starts a background
 * MediaStore query that fills mGalleryPhotoArr newest first. Unless type is "web", paths already
 * in the shared list start checked and are copied into mSelectedPhotoArr. Item clicks keep that
 * list in step with each cell's check state. Submit replaces the shared list with the selection
 * and returns GALLERY_RESULTCODE; cancel closes without setting a result.
 */
package com.misatro.cncplatform.gallery;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.misatro.cncplatform.R;
import com.misatro.cncplatform.property.Globals;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class GalleryPhotoActivity extends Activity implements View.OnClickListener {

	/**
	 * Must equal the value the folder screen checks in onActivityResult, so that screen closes too
	 * after a submit.
	 */
	private final int GALLERY_RESULTCODE = 1002;
	private TextView tv_gallery_photo_title;
	private Button btn_gallery_photo_btn_submit;
	private Button btn_gallery_photo_btn_cancel;
	private GridView gv_gallery_Photo;
	private ArrayList<GalleryPhotoData> mGalleryPhotoArr;
	private GalleryPhotoAdapter mGalleryPhotoAdapter;
	private ArrayList<String> mSelectedPhotoArr;

	private String mFolderName;
	private String mCallType = "";
	private ProgressDialog mProgress;
	private ImageLoader imageLoader;
	
	Globals mGlobals;
	
	public static boolean mPhotoBusy = false; //스크롤 처리 여부


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery_photo);
		Globals.mActivityList.add(GalleryPhotoActivity.this);

		// Assumes the extras carry "folderName", as the folder screen's item click sets them.
		mFolderName = getIntent().getExtras().get("folderName").toString();
		if (!TextUtils.isEmpty(getIntent().getStringExtra("type"))) {
			mCallType = getIntent().getStringExtra("type");
		}
		
		// Runs before initView, which hands imageLoader to the PauseOnScrollListener.
		initImageLoader();
		initView();
	}
	
	 private void initImageLoader() {

	  try {
		  
		  //임시폴더 생성
		  String cacheDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + ".temp_tmp";
		  // mkdirs creates the hidden ".temp_tmp" directory under external storage if absent;
		  // StorageUtils then resolves it as the disc cache location.
		  new File(cacheDir).mkdirs();
		  
	   File cacheLocation = StorageUtils.getOwnCacheDirectory(getBaseContext(), cacheDir);
	   DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
	      .cacheOnDisc(true)
	      .imageScaleType(ImageScaleType.EXACTLY)
	      .bitmapConfig(Bitmap.Config.RGB_565)
	      .build();

	   // The disc cache has no size limit and the memory cache holds weak references, so files on
	   // disk persist across visits while in-memory copies can be reclaimed.
	   ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getBaseContext())
	      .defaultDisplayImageOptions(defaultOptions)
	      .discCache(new UnlimitedDiscCache(cacheLocation)) 
	      .memoryCache(new WeakMemoryCache())
	      .build();

	   imageLoader = ImageLoader.getInstance();
	   // init configures the process-wide ImageLoader singleton returned by getInstance.
	   imageLoader.init(config);
	  } catch(Exception e) {
	   e.printStackTrace();
	  }
	 }

	private void initView() {
		mGlobals = Globals.getInstance();
		mSelectedPhotoArr = new ArrayList<String>();
		// For "web" calls the selection starts empty; otherwise it starts from the paths submitted
		// earlier.
		if(!mCallType.equals("web") && mGlobals.getGalleryPhoto().size() > 0 ) {
			mSelectedPhotoArr.addAll((mGlobals.getGalleryPhoto()));
		}

		tv_gallery_photo_title = (TextView) findViewById(R.id.tv_gallery_photo_title);
		btn_gallery_photo_btn_submit = (Button) findViewById(R.id.btn_gallery_photo_btn_submit);
		btn_gallery_photo_btn_cancel = (Button) findViewById(R.id.btn_gallery_photo_btn_cancel);
		gv_gallery_Photo = (GridView) findViewById(R.id.gv_gallery_Photo);
		
		mGalleryPhotoArr = new ArrayList<GalleryPhotoData>();
		
		btn_gallery_photo_btn_submit.setOnClickListener(this);
		btn_gallery_photo_btn_cancel.setOnClickListener(this);
		gv_gallery_Photo.setOnItemClickListener(mItemMulClickListener);
		
		//스크롤 중에는 ImageLoader 로드를 일시 정지
        PauseOnScrollListener listener = new PauseOnScrollListener(imageLoader, true, true);
        gv_gallery_Photo.setOnScrollListener(listener);
		
		if (!TextUtils.isEmpty(mFolderName)) {
			tv_gallery_photo_title.setText(mFolderName);
			getPhotoListAsyncTask();
		}
	}

	AdapterView.OnItemClickListener mItemMulClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
			// changeSelection runs first, and the branch below reads the item's check state after
			// that toggle, relying on the adapter updating this same GalleryPhotoData object.
			mGalleryPhotoAdapter.changeSelection(view, position);

			if(mGalleryPhotoArr.get(position).getCheckState()){
				mSelectedPhotoArr.add(mGalleryPhotoArr.get(position).getPhotoPath());
			}else{
				// On uncheck, entries equal to the item's path are removed from the selection.
				for(int i = 0; i < mSelectedPhotoArr.size(); i++){
					if(mGalleryPhotoArr.get(position).getPhotoPath().equals(mSelectedPhotoArr.get(i))){
						mSelectedPhotoArr.remove(i);
					}
				}
			}
		}
	};

	private void getPhotoListAsyncTask() {

		class GetPhotoListAsync extends AsyncTask<Void, Void, Void> {

			@Override
			protected void onPreExecute() {
				getLoadingCircleDialog(getResources().getString(R.string.find_img_in_folder));
			}

			@Override
			protected Void doInBackground(Void... params) {

				Cursor cursor = null;
				
				try {
					String siblingsSelection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " like ?";
					// Same prefix match as the folder screen, so every bucket whose name begins
					// with mFolderName is listed, in line with the count shown there.
					String[] args = {mFolderName + "%"}; 
					cursor = GalleryPhotoActivity.this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID },
							siblingsSelection,
							args,
							MediaStore.Images.Media.DATE_ADDED + " asc ");

					if (cursor != null) {
						if (cursor.getCount() > 0) {
							// moveToNext from the initial before-first position visits each row
							// once.
							while (cursor.moveToNext()) {
								GalleryPhotoData photo = new GalleryPhotoData();

								String imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
								photo.mPhotoPath = imagePath;
								mGalleryPhotoArr.add(photo);
							}
						}
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
				// The query sorted oldest first; reversing puts the most recently added image at
				// the top of the grid.
				Collections.reverse(mGalleryPhotoArr);
				if (cursor != null) {
					cursor.close();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// "web" calls use the adapter constructor that takes the call type and skip
				// preselection.
				if(mCallType.equals("web")){
					mGalleryPhotoAdapter = new GalleryPhotoAdapter(getApplicationContext(), imageLoader, mCallType);
					gv_gallery_Photo.setAdapter(mGalleryPhotoAdapter);
				}else{
					mGalleryPhotoAdapter = new GalleryPhotoAdapter(getApplicationContext(), imageLoader);
					gv_gallery_Photo.setAdapter(mGalleryPhotoAdapter);

					// Marks each photo whose path is already in the shared list, so earlier picks
					// show as checked; this runs before addAll so the adapter receives the flags.
					for (int i = 0; i < mGalleryPhotoArr.size(); i++) {
						for(int j = 0; j < mGlobals.getGalleryPhoto().size(); j++){
							if (mGalleryPhotoArr.get(i).getPhotoPath().equals(mGlobals.getGalleryPhoto().get(j))) {
								mGalleryPhotoArr.get(i).setCheckState(true);
							}
						}
					}
				}

				mGalleryPhotoAdapter.addAll(mGalleryPhotoArr);
				
				if (mProgress != null) {
					mProgress.dismiss();
				}
			}
		}

		GetPhotoListAsync runner = new GetPhotoListAsync();
		runner.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); 
	}

	private void getLoadingCircleDialog(String strMsg) {
		mProgress = new ProgressDialog(this);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.setMessage(strMsg);
		mProgress.setCancelable(false);
		mProgress.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Globals.mActivityList.remove(this); // added in onCreate; a closed screen leaves the list
		// Dismissing here keeps a dialog that is still showing from outliving the activity's
		// window.
		if (mProgress != null) {
			mProgress.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_gallery_photo_btn_submit:

				getLoadingCircleDialog("사진을 첨부하는 중입니다.");
				
				// The shared list is cleared before the size check, so an empty submit also leaves
				// it empty.
				mGlobals.getGalleryPhoto().clear();
				if (mSelectedPhotoArr.size() > 0) {
					for (int i = 0; i < mSelectedPhotoArr.size(); i++) {
						mGlobals.getGalleryPhoto().add(mSelectedPhotoArr.get(i));
					}
					// The folder screen sees this code in onActivityResult and closes as well.
					setResult(GALLERY_RESULTCODE);
					finish();
				} else {
					Toast.makeText(this, R.string.no_select_photo, Toast.LENGTH_SHORT).show();
					if (mProgress != null) {
						mProgress.dismiss();
					}
				}
				break;
			case R.id.btn_gallery_photo_btn_cancel:
				// No result is set, so the caller gets RESULT_CANCELED and the folder screen stays
				// open.
				finish();
				break;
		}
	}
}
