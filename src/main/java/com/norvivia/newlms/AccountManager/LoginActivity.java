/*
 * Signs in from the phone and password fields through the inherited Login call. On success, or
 * when the sign-up screen returns RESULT_OK, it opens HomeActivity as the root of a fresh task and
 * closes itself. A failed login shows its message in an alert.
 */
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

    /**
     * Request code that lets onActivityResult tell the sign-up screen's answer from any other
     * result.
     */
    static final int REQUEST_SIGN_UP = 1522;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Login");
        setContentView(R.layout.activity_login);
        EditText phone = findViewById(R.id.phone);
        EditText password = findViewById(R.id.password);
        // Only the phone number is trimmed; the password is passed exactly as typed, spaces
        // included.
        findViewById(R.id.signin).setOnClickListener(v -> Login(phone.getText().toString().trim(), password.getText().toString(), new LoginListener() {
            @Override
            public void onLoggedIn() {
                goHome();
            }

            @Override
            public void onFail(String message) {
                showAlert(message);
            }
        }, true));
        // Started for a result so that a successful sign-up comes back through onActivityResult
        // and goes home too.
        findViewById(R.id.signup).setOnClickListener(v -> startActivity(SignUpActivity.class, REQUEST_SIGN_UP));
    }

    /** A new account signed in on the sign-up screen goes home, as a login here does. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SIGN_UP && resultCode == RESULT_OK) goHome();
    }

    private void goHome() {
        // RESULT_OK tells any screen that started this one for a result that the login succeeded.
        setResult(RESULT_OK);
        // NEW_TASK with CLEAR_TASK empties the back stack, so Back from the home screen cannot
        // return to the login form.
        startActivity(new Intent(this, HomeActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }
}
