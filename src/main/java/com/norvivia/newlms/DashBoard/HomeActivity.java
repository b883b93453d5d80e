package com.norvivia.newlms.DashBoard;

import android.os.Bundle;

import com.norvivia.newlms.AccountManager.LoginActivity;
import com.norvivia.newlms.AccountManager.UserProfileFragment;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;

/** The launcher: the home screen of the signed-in account, or the login screen when none is. */
public class HomeActivity extends ManagedActivity {

    private UserProfileFragment profile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getMyAccountSingleton().isNotLoggedIn()) {
            startActivity(LoginActivity.class);
            finish();
            return;
        }
        setContentView(R.layout.activity_home);
        profile = new UserProfileFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.container, profile).commit();
    }

    /** The profile tab reloads the account when one of its actions may have changed it. */
    @Override
    protected void onResume() {
        super.onResume();
        if (profile != null && profile.root != null) profile.refreshFragment();
    }
}
