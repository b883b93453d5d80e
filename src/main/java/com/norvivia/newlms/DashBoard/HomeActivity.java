package com.norvivia.newlms.DashBoard;

import android.os.Bundle;
import android.widget.TextView;

import com.norvivia.newlms.AccountManager.LoginActivity;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;

/** The launcher: the home screen of the signed-in account, or the login screen when none is. */
public class HomeActivity extends ManagedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getMyAccountSingleton().isNotLoggedIn()) {
            startActivity(LoginActivity.class);
            finish();
            return;
        }
        setContentView(R.layout.activity_home);
        ((TextView) findViewById(R.id.welcome)).setText("Welcome, " + getMyAccountSingleton().getFullName());
    }
}
