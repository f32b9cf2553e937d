package com.misatro.cncplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.misatro.cncplatform.dept.DeptFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {
    @Before
    public void setUp() throws Exception {
        AppState.reset();
    }

    @Test
    public void storedCredentialsSignInByThemselvesAndHomeOpensAMenu() throws Exception {
        HomeActivity home = AppState.home("hong", "1234");
        assertEquals("개발팀 / 홍길동 과장", ((TextView) home.findViewById(R.id.tv_login_user_info)).getText().toString());
        assertTrue(((TextView) home.findViewById(R.id.tv_home_notice)).getText().toString().contains("연말 정산"));
        MainActivity main = AppState.open(home, "202001");
        Fragment content = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(String.valueOf(content), content instanceof DeptFragment);
    }
}
