/*
 * Fragment version of the settings screen, hosted in MainActivity. It sets the main title and
 * follows the same lock, location, profile and version logic as the activity version. The lock
 * state comes from the stored lock password, with empty meaning unlocked. LockActivity is started
 * from the fragment, so its result returns to this fragment's onActivityResult. Unlike the
 * activity, it does not register in Globals.mActivityList.
 */
package com.misatro.cncplatform.settings;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misatro.cncplatform.LockActivity;
import com.misatro.cncplatform.MainActivity;
import com.misatro.cncplatform.R;
import com.misatro.cncplatform.utils.DeviceInfo;
import com.misatro.cncplatform.utils.PreferenceUtil;

import java.io.UnsupportedEncodingException;

public class CncSettingFragment extends Fragment implements View.OnClickListener {

    /**
     * Used as request codes but compared against resultCode, so LockActivity must return 101 or
     * 102 for a redraw.
     */
    private final int RESULT_LOCK_SETTING_OK = 101;
    private final int RESULT_LOCK_SETTING_CANCEL = 102;
    private ImageButton ibtn_cnc_lock;
    private ImageButton ibtn_cnc_location;
    private RelativeLayout rl_cnc_profile;
    private TextView tv_app_version;
    /**
     * True means no lock password is stored.
     */
    private boolean lockState = true; //true - unlock, false - lock
    /**
     * Kept only in memory and reset to true whenever the fragment is created.
     */
    private boolean locationState = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root, the layout's root-level layout_ attributes are not applied against the
        // container.
        View view = inflater.inflate(R.layout.fragment_setting, null);

        initView(view);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result 101 confirms the lock; lockState was already set to false in onClick.
        if(resultCode == RESULT_LOCK_SETTING_OK)
        {
            ibtn_cnc_lock.setImageResource(R.drawable.btn_modify_on);
        }
        else if (resultCode == RESULT_LOCK_SETTING_CANCEL)
        {
            // Re-reads the stored password: empty gives true (unlocked, off image), otherwise
            // false (locked, on image).
            lockState = TextUtils.isEmpty(PreferenceUtil.getInstance(getActivity()).getLockPw());
            ibtn_cnc_lock.setImageResource(lockState ? R.drawable.btn_modify_off : R.drawable.btn_modify_on);
        }
    }

    private void initView(View view) {
        // The host's title is set on every view creation, so returning to this tab restores the
        // settings title.
        MainActivity.setMainTitle(getActivity().getResources().getString(R.string.settings));

        ibtn_cnc_lock = (ImageButton) view.findViewById(R.id.ibtn_cnc_lock);
        ibtn_cnc_location = (ImageButton) view.findViewById(R.id.ibtn_cnc_location);
        rl_cnc_profile = (RelativeLayout) view.findViewById(R.id.rl_cnc_profile);
        tv_app_version = (TextView) view.findViewById(R.id.tv_app_version);

        ibtn_cnc_lock.setOnClickListener(this);
        ibtn_cnc_location.setOnClickListener(this);
        rl_cnc_profile.setOnClickListener(this);

        // The initial toggle state comes from the stored password, using the same rule as
        // onActivityResult.
        String lockPw = PreferenceUtil.getInstance(getActivity()).getLockPw();
        if (TextUtils.isEmpty(lockPw))
        {
            lockState = true;
            ibtn_cnc_lock.setImageResource(R.drawable.btn_modify_off);
        }
        else
        {
            lockState = false;
            ibtn_cnc_lock.setImageResource(R.drawable.btn_modify_on);
        }

        // Stays empty if the version lookup fails, leaving the label as " | ver ".
        String versionName = "";
        try {
            versionName = DeviceInfo.getAppVersion(getActivity());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        tv_app_version.setText(" | ver " + versionName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.ibtn_cnc_lock:
                // The state flips before LockActivity returns; result codes other than 101 or 102
                // leave this change in place.
                if(lockState)
                {
                    lockState = false;
                    ibtn_cnc_lock.setImageResource(R.drawable.btn_modify_on);
                    startActivityForResult(new Intent(getActivity(), LockActivity.class), RESULT_LOCK_SETTING_OK);
                    // Fragments have no overridePendingTransition, so the transition is set on the
                    // host activity right after the launch.
                    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }
                else
                {
                    // When locked, LockActivity gets the "unlock" extra and result 102 triggers a
                    // re-check of the stored password.
                    lockState = true;
                    ibtn_cnc_lock.setImageResource(R.drawable.btn_modify_off);
                    Intent intent = new Intent(getActivity(), LockActivity.class);
                    intent.putExtra("unlock", true);
                    startActivityForResult(intent, RESULT_LOCK_SETTING_CANCEL);
                    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }
                break;

            case R.id.ibtn_cnc_location:
                // Only the image and the in-memory flag change; the value is not saved.
                if (locationState)
                {
                    ibtn_cnc_location.setImageResource(R.drawable.btn_modify_on);
                    locationState = false;
                }
                else
                {
                    ibtn_cnc_location.setImageResource(R.drawable.btn_modify_off);
                    locationState = true;
                }
                break;

            case R.id.rl_cnc_profile:
                startActivity(new Intent(getActivity(), ProfileSettingActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;
        }
    }
}
