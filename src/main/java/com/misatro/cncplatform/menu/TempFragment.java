/*
 * Placeholder screen for menu entries that have no URL: it inflates a fixed layout and sets the
 * main title to the entry name it was given.
 */
package com.misatro.cncplatform.menu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.misatro.cncplatform.MainActivity;
import com.misatro.cncplatform.R;

public class TempFragment extends Fragment {

	String mMenu;
	/**
	 * The system uses this no-argument constructor when it recreates the fragment, relying on the
	 * saved arguments.
	 */
	public TempFragment() {
	}

	public TempFragment(String menu) {
		mMenu = menu;
		Bundle args = new Bundle();
		args.putString("menu", menu);
		setArguments(args);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_temp, null);
		// Read back from the arguments, which the system keeps when it recreates the fragment.
		mMenu = getArguments().getString("menu");
		MainActivity.setMainTitle(mMenu);
		return view;
	}

}
