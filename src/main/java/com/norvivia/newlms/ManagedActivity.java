package com.norvivia.newlms;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.norvivia.newlms.Objects.School;
import com.norvivia.newlms.Timeline.DialogImageViewer;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.LoginListener;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.norvivia.newlms.Utils.StringSelectionListener;
import com.norvivia.newlms.Utils.TextProviderListener;
import com.norvivia.newlms.Utils.User;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.ArrayList;

/** The base of every screen: the signed-in account, alerts and dialogs, and screen helpers. */
public class ManagedActivity extends AppCompatActivity {

    public interface ClickListener {
        void clicked();
    }

    public interface InputStringListener {
        void gotText(String text);
    }

    private static ManagedActivity instance;

    public Global global;
    public ProgressDialog pd;

    public static ManagedActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        global = (Global) getApplicationContext();
        pd = new ProgressDialog(this);
        pd.setCancelable(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        instance = this;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (hasSubscribers(getClass())) EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

    /** EventBus refuses to register a class that has no @Subscribe method. */
    public static boolean hasSubscribers(Class<?> type) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Subscribe.class)) return true;
            }
        }
        return false;
    }

    // ---- the signed-in account

    public User getMyAccountSingleton() {
        return new User().fromJSONObject(global.readrec(Global.ACCOUNT, "{}"));
    }

    public User getMyAccount() {
        return getMyAccountSingleton();
    }

    public User getCurrentUser() {
        return getMyAccountSingleton();
    }

    public School getCurrentSchoolSingleton() {
        try {
            JSONObject school = new JSONObject(global.readrec(Global.ACCOUNT, "{}")).optJSONObject("school");
            return new School(school == null ? new JSONObject() : school);
        } catch (JSONException e) {
            return new School(new JSONObject());
        }
    }

    public School getCurrentSchool() {
        return getCurrentSchoolSingleton();
    }

    /** Signs in; the account the server returns and the password are kept on the device. */
    public void Login(String phone, String password, LoginListener listener, boolean showProgress) {
        InternetReader reader = new InternetReader(this);
        reader.setUrl("functions.php?login=true");
        reader.addParams("phone", phone);
        reader.addParams("password", password);
        reader.setShowProgress(showProgress);
        reader.setProgressMessage("Logging in. Please wait");
        reader.setOnInternetCompleteListener(response -> {
            try {
                JSONObject account = new JSONObject(response).put("rawpassword", password);
                global.saverec(Global.ACCOUNT, account.toString());
                listener.onLoggedIn();
            } catch (JSONException e) {
                listener.onFail(response);
            }
        });
        reader.setOnErrorListener(listener::onFail);
        reader.start();
    }

    /** Signs in again with the stored phone number and password, reloading the account. */
    public void Login(LoginListener listener) {
        Login(listener, true);
    }

    public void Login(LoginListener listener, boolean showProgress) {
        Login(getMyAccountSingleton().getPhoneNumber(), global.getLoginPassword(), listener, showProgress);
    }

    public void setUpWifi(ManagedActivity activity) {
        // Nothing to set up: the app uses whichever network the device has.
    }

    public void refreshUI() {
    }

    // ---- messages and dialogs

    public void toast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public void showAlert(String message) {
        showAlert(message, (OnAlertButtonClickListener) null, "OK", null);
    }

    public void showalert(String message) {
        showAlert(message);
    }

    public void showAlert(String message, OnAlertButtonClickListener listener, String okLabel) {
        showAlert(message, listener, okLabel, null);
    }

    public void showAlert(String message, ClickListener listener, String okLabel) {
        showAlert(message, listener, okLabel, null);
    }

    public void showAlert(String message, String okLabel, String cancelLabel, OnAlertButtonClickListener listener) {
        showAlert(message, listener, okLabel, cancelLabel);
    }

    public void showAlert(String message, ClickListener listener, String okLabel, String cancelLabel) {
        showAlert(message, new OnAlertButtonClickListener() {
            @Override
            public void onSelect() {
                listener.clicked();
            }

            @Override
            public void onCancel() {
            }
        }, okLabel, cancelLabel);
    }

    /** The first label's button calls onSelect, the second's onCancel; a null label shows no button. */
    public void showAlert(String message, OnAlertButtonClickListener listener, String okLabel, String cancelLabel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(message).setCancelable(false);
        if (okLabel != null) builder.setPositiveButton(okLabel, (dialog, which) -> {
            if (listener != null) listener.onSelect();
        });
        if (cancelLabel != null) builder.setNegativeButton(cancelLabel, (dialog, which) -> {
            if (listener != null) listener.onCancel();
        });
        builder.show();
    }

    public void showTextProviderDialog(String title, String text, int inputType, StringSelectionListener listener) {
        showTextProviderDialog(title, text, inputType, "OK", "CANCEL", listener);
    }

    public void showTextProviderDialog(String title, String text, int inputType, InputStringListener listener) {
        showTextProviderDialog(title, text, inputType, "OK", "CANCEL", selection(listener::gotText));
    }

    public void showTextProviderDialog(String title, String text, int inputType, TextProviderListener listener, String cancelLabel) {
        showTextProviderDialog(title, text, inputType, "OK", cancelLabel, selection(listener::onClick));
    }

    public void showTextProviderDialog(String title, String text, int inputType, TextProviderListener listener, String okLabel, String cancelLabel) {
        showTextProviderDialog(title, text, inputType, okLabel, cancelLabel, selection(listener::onClick));
    }

    private static StringSelectionListener selection(TextProviderListener listener) {
        return new StringSelectionListener() {
            @Override
            public void onSelection(String text) {
                listener.onClick(text);
            }

            @Override
            public void onCancel() {
            }
        };
    }

    private void showTextProviderDialog(String title, String text, int inputType, String okLabel, String cancelLabel, StringSelectionListener listener) {
        EditText input = new EditText(this);
        input.setText(text);
        input.setInputType(inputType == 0 ? InputType.TYPE_CLASS_TEXT : inputType);
        new AlertDialog.Builder(this).setTitle(title).setView(input).setCancelable(false)
                .setPositiveButton(okLabel, (dialog, which) -> listener.onSelection(input.getText().toString()))
                .setNegativeButton(cancelLabel, (dialog, which) -> listener.onCancel())
                .show();
    }

    /** A list of actions; icon may be null for none. */
    public void showBottomSheet(String title, ArrayList<DynamicMenuButton> buttons, Integer icon) {
        String[] labels = new String[buttons.size()];
        for (int i = 0; i < labels.length; i++) labels[i] = buttons.get(i).getLabel();
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setItems(labels, (dialog, which) -> buttons.get(which).onClick());
        if (title != null && !title.isEmpty()) builder.setTitle(title);
        if (icon != null && icon != 0) builder.setIcon(icon);
        builder.show();
    }

    // ---- screen helpers

    public void startActivity(Class<?> activity) {
        startActivity(new Intent(this, activity));
    }

    public void startActivity(Class<?> activity, int requestCode) {
        startActivityForResult(new Intent(this, activity), requestCode);
    }

    public void viewImage(String url) {
        new DialogImageViewer(this, url).show();
    }

    public int findInArray(String[] array, String value) {
        for (int i = 0; i < array.length; i++) {
            if (array[i].equalsIgnoreCase(value)) return i;
        }
        return -1;
    }

    public int getRealColor(int color) {
        return ContextCompat.getColor(this, color);
    }

    public void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) vibrator.vibrate(50);
    }

    public void playsound(int sound) {
        MediaPlayer player = MediaPlayer.create(this, sound);
        if (player == null) return;
        player.setOnCompletionListener(MediaPlayer::release);
        player.start();
    }

    public void saveSettings(String key, String value) {
        global.saverec("settings_" + key, value);
    }

    public String getSettings(String key) {
        return global.readrec("settings_" + key);
    }

    public void copyToClipBoard(String text, String message) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.app_name), text));
        toast(message);
    }

    private long backPressedAt;

    /** Closes the screen on a second back press within two seconds; the first only says so. */
    public void double_press_back() {
        if (System.currentTimeMillis() - backPressedAt < 2000) {
            finish();
            return;
        }
        backPressedAt = System.currentTimeMillis();
        toast("Press back again to exit");
    }
}
