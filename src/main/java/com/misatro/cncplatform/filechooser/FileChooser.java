/*
 * Lists one directory at a time and keeps mFiles in step with the adapter's strings, so a list
 * position maps straight to its File. showDir rebuilds both from scratch. A click either descends
 * into a folder or returns the chosen path, and back steps up until the starting directory, where
 * it cancels. The start is the external storage directory, and the list offers no way above it.
 */
package com.misatro.cncplatform.filechooser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.misatro.cncplatform.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * 첨부할 파일 선택: 외부 저장소에서 시작해 폴더와, 이름이 "filterFileExtension" 의 확장자 중
 * 하나로 끝나는 파일을 보여준다. 폴더를 누르면 들어가고, ".." 나 뒤로가기는 상위 폴더로 간다.
 * 파일을 누르면 그 경로를 "fileSelected" 로 돌려주고(RESULT_OK), 시작 폴더에서 뒤로가기는
 * RESULT_CANCELED 로 끝난다.
 */
public class FileChooser extends Activity implements AdapterView.OnItemClickListener {

	private File mRoot;
	private File mDir;
	/**
	 * Null when the intent carries no filter, in which case every file is accepted.
	 */
	private ArrayList<String> mExtensions;
	/** 리스트의 각 줄에 해당하는 파일, ".." 줄은 상위 폴더 */
	private final ArrayList<File> mFiles = new ArrayList<File>();
	private ArrayAdapter<String> mAdapter;
	private TextView tv_file_chooser_path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_chooser);

		mExtensions = getIntent().getStringArrayListExtra("filterFileExtension");
		mRoot = Environment.getExternalStorageDirectory();

		tv_file_chooser_path = (TextView) findViewById(R.id.tv_file_chooser_path);
		ListView lv_file_chooser = (ListView) findViewById(R.id.lv_file_chooser);
		lv_file_chooser.setEmptyView(findViewById(R.id.tv_file_chooser_empty));
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		lv_file_chooser.setAdapter(mAdapter);
		lv_file_chooser.setOnItemClickListener(this);

		showDir(mRoot);
	}

	private void showDir(File dir) {
		mDir = dir;
		tv_file_chooser_path.setText(dir.getAbsolutePath());
		mFiles.clear();
		mAdapter.clear();
		// The start directory gets no up entry, so the list cannot leave it.
		if (!dir.equals(mRoot)) {
			mFiles.add(dir.getParentFile());
			mAdapter.add(getString(R.string.file_chooser_up));
		}

		File[] files = dir.listFiles();
		// listFiles gives null when a directory can't be listed; the list then holds only the up
		// entry, or nothing, and the empty view shows.
		if (files == null) {
			return;
		}
		// Natural File order (by path) applies to both passes below.
		Arrays.sort(files);
		// 폴더 먼저, 그 다음 확장자가 맞는 파일
		for (File file : files) {
			if (file.isDirectory()) {
				mFiles.add(file);
				mAdapter.add(file.getName() + "/");
			}
		}
		for (File file : files) {
			if (file.isFile() && isAccepted(file.getName())) {
				mFiles.add(file);
				mAdapter.add(file.getName());
			}
		}
	}

	private boolean isAccepted(String name) {
		if (mExtensions == null) {
			return true;
		}
		// Case-insensitive suffix match, so a name ending in ".PDF" matches an extension given as
		// ".pdf".
		String lowerName = name.toLowerCase(Locale.US);
		for (String extension : mExtensions) {
			if (lowerName.endsWith(extension.toLowerCase(Locale.US))) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes mFiles directly, because mFiles was filled in the same order as the
		// adapter.
		File file = mFiles.get(position);
		if (file.isDirectory()) {
			showDir(file);
		} else {
			setResult(RESULT_OK, new Intent().putExtra("fileSelected", file.getAbsolutePath()));
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		if (mDir.equals(mRoot)) {
			setResult(RESULT_CANCELED);
			finish();
		} else {
			showDir(mDir.getParentFile());
		}
	}
}
