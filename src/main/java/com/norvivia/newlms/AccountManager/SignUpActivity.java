/*
 * Shows a form that either registers a new account or, when the launching intent's "edit" extra is
 * true, edits the user whose serialised data arrives in the "data" extra. In edit mode,
 * loadActivity fills the fields from currentUser, hides both password fields and may lock the
 * phone field. The submit button runs isEntriesVerified and then passes the field values to
 * ActionUtil.registerNewAccount, with a flag of true for a new account and false for an edit. A
 * successful registration opens an alert whose LOGIN button calls updateProfile, which logs in
 * with the typed phone number and password and then closes the screen.
 */
package com.norvivia.newlms.AccountManager;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norvivia.newlms.DashBoard.HomeActivity;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.LoginListener;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.norvivia.newlms.Utils.User;

public class SignUpActivity extends ManagedActivity {



    EditText firstname;
    EditText lastname;
    EditText email;
    EditText pass1;
    EditText pass2;
    EditText phonenum;


    public Button submit;
    public boolean isEdit=false;


    /**
     * Level labels that loadActivity searches with findInArray, using the stored user's level as
     * the value to find.
     */
    private static String[] levels={"Current Level","100 Level","200 Level","300 Level","400 Level","500 Level","600 Level","Graduate"};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Register New Account");
        setContentView(R.layout.new_activity_sign_up);
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS exists only from API 21, so older devices skip it.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window=getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

        firstname=findViewById(R.id.firstname);
        lastname=findViewById(R.id.lastname);
        email=findViewById(R.id.email);
        phonenum=findViewById(R.id.phone);
        pass1 = findViewById(R.id.pass1);
        pass2 = findViewById(R.id.pass2);
        submit = findViewById(R.id.register);


        // The "edit" extra arrives as a string; UserProfileFragment passes "true" here when it
        // opens this screen for profile editing.
        isEdit=Global.toBoolean(getIntent().getStringExtra("edit"));
        setUpWifi(this);


        // The order matters here: the views were bound above, and currentUser must be replaced
        // from "data" before loadActivity reads it.
        if (isEdit){
            submit.setText("UPDATE PROFILE");
            findViewById(R.id.sidemover).setVisibility(View.GONE);
            currentUser = new User().fromJSONObject(getIntent().getStringExtra("data"));
            loadActivity();
            findViewById(R.id.gmail_lay).setVisibility(View.GONE);

        }



        submit.setOnClickListener(v -> {
            if (isEntriesVerified()){
                if (!isEdit){
                    // The true flag marks a new registration. Its callback moves on to the alert
                    // and the automatic login.
                    new ActionUtil(this).registerNewAccount(getCurrentUser(), firstname.getText().toString(), ""+lastname.getText().toString(), ""+email.getText().toString(), ""+phonenum.getText().toString(), ""+pass1.getText().toString(), true, s -> {
                        onRegistrationSuccessful();
                    }, false);
                }else {
                    // The edit path sends the same fields with the flag false. Here getCurrentUser
                    // returns the user parsed from the "data" extra.
                    new ActionUtil(this).registerNewAccount(getCurrentUser(), firstname.getText().toString(), ""+lastname.getText().toString(), ""+email.getText().toString(), ""+phonenum.getText().toString(), ""+pass1.getText().toString(), false, s -> {

                    }, false);

                }
            }



        });


        TextView login = findViewById(R.id.login);
        login.setText("Already have an account on "+getString(R.string.app_name)+"? Click here to login");
        // The login link makes sense only for a new account, so it is hidden in edit mode.
        findViewById(R.id.login).setVisibility(!isEdit ? View.VISIBLE : View.GONE);
        findViewById(R.id.login).setOnClickListener(v -> showLogin());

        findViewById(R.id.textView36).setOnClickListener(v -> new ActionUtil(this).showTermsAndConditions());
    }

    /**
     * Opens LoginActivity with request code 1521 and a slide-in animation, then finishes this
     * activity so that Back does not return to the form.
     */
    private void showLogin() {
        startActivity(LoginActivity.class, 1521);
        overridePendingTransition(R.anim.slide_in_right, R.anim.stay);
        finish();
    }


    /**
     * The checks run in order, and the first failure shows its message and returns false. The
     * phone field needs at least 8 characters: "1234567" fails and "12345678" passes. The password
     * checks run only for new accounts, because loadActivity hides both password fields in edit
     * mode.
     */
    boolean isEntriesVerified(){
        //check if entry is verified

        if (firstname.getText().toString().length()<1){
            toast("Kindly enter your first name");
            return false;
        } else if (lastname.getText().toString().length()<1){
            toast("Kindly enter your last name");
            return false;
        } else if (email.getText().toString().length()<1){
            toast("Kindly enter your email");
            return false;
        } else if (phonenum.getText().toString().length()<8){
            showAlert("Kindly enter a valid phone number. Phone number should be 11 digits without '+234'");
            return false;
        }

        isRoleShown();
        if (!isEdit){
            if (pass1.getText().toString().length()<1){
                toast("Kindly enter a password");
                return false;
            } else if (!pass1.getText().toString().equals(pass2.getText().toString())){
                toast("The passwords provided don't match");
                return false;
            }

        }

        if (isEdit  && getCurrentSchoolSingleton().isAggregator(this)) {
            if (!getCurrentSchoolSingleton().isAggregator(this)){
            }
        }



        return true;
    }




    /**
     * Only the alert's LOGIN button continues to updateProfile. Cancelling leaves the user on the
     * form.
     */
    public void onRegistrationSuccessful() {

        showAlert("Registration complete. Please wait while we log you in.", new OnAlertButtonClickListener() {
            @Override
            public void onSelect() {
                updateProfile();
            }

            @Override
            public void onCancel() {

            }
        }, "LOGIN", null);
    }



    /**
     * The login uses the phone number and first password as typed. On success the screen reports
     * RESULT_OK and finishes. If it was the task's root, HomeActivity is started so the app still
     * has a screen to show.
     */
    public void updateProfile(){
        Login(phonenum.getText().toString(), pass1.getText().toString(), new LoginListener() {
            @Override
            public void onLoggedIn() {
                setResult(RESULT_OK);
                finish();
                if (isTaskRoot()) {
                    startActivity(HomeActivity.class);
                }
            }

            @Override
            public void onFail(String message) {
                showAlert(message);
            }
        },true);
    }

    /**
     * Starts as an empty User for sign-up and is replaced in edit mode. The getCurrentUser
     * override returns it, so callers see this user rather than the logged-in one.
     */
    User currentUser = new User();
    @Override
    public User getCurrentUser() {
        return currentUser;
    }

    /**
     * Copies the user's name, email and phone into the form and hides the password fields, which
     * are not edited here.
     */
    void loadActivity(){
        firstname.setText(getCurrentUser().getFirstname());
        lastname.setText(getCurrentUser().getLastname());
        email.setText(getCurrentUser().getEmail());
        phonenum.setText(getCurrentUser().getPhoneNumber());
        Log.d("SignUpActivity", getCurrentUser().getLevel()+">>>"+getCurrentUser().getDepartment());

        findInArray(levels,getCurrentUser().getLevel());


        pass1.setVisibility(View.GONE);
        pass2.setVisibility(View.GONE);

        // The phone field stays locked when the user already has a number and becomes editable
        // only when the stored number is an empty string.
        phonenum.setEnabled(false);
        if (getCurrentUser().getPhoneNumber().equalsIgnoreCase("")) {
            phonenum.setEnabled(true);
        }
    }

    /**
     * Takes the same path as the login link's click listener.
     */
    public void onLoginClick(View view) {
        showLogin();
    }

    public boolean isRoleShown() {
        return false;
    }
}
