package com.norvivia.newlms.AccountManager;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.norvivia.newlms.DashBoard.HomeActivity;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.LoginListener;

/** Signs in with a phone number and password; links to registration. */
public class LoginActivity extends ManagedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Login");
        setContentView(R.layout.activity_login);
        EditText phone = findViewById(R.id.phone);
        EditText password = findViewById(R.id.password);
        findViewById(R.id.signin).setOnClickListener(v -> Login(phone.getText().toString().trim(), password.getText().toString(), new LoginListener() {
            @Override
            public void onLoggedIn() {
                setResult(RESULT_OK);
                startActivity(new Intent(LoginActivity.this, HomeActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();
            }

            @Override
            public void onFail(String message) {
                showAlert(message);
            }
        }, true));
        findViewById(R.id.signup).setOnClickListener(v -> startActivity(SignUpActivity.class));
    }
}
