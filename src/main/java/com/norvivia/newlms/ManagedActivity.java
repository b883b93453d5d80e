package com.norvivia.newlms;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.Spanned;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.text.HtmlCompat;

import com.example.jean.jcplayer.JcPlayerView;
import com.norvivia.newlms.DashBoard.Advert;
import com.norvivia.newlms.DashBoard.News;
import com.norvivia.newlms.Messenger.Message;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.FetchDownloadManager;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.Objects.MCQSelectionListener;
import com.norvivia.newlms.Objects.OnTextInputListener;
import com.norvivia.newlms.Objects.School;
import com.norvivia.newlms.QuestionBankManager.QuestionManagerActivity;
import com.norvivia.newlms.Timeline.DialogImageViewer;
import com.norvivia.newlms.Utils.Attachment;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.LoginListener;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.norvivia.newlms.Utils.PermissionRequestListener;
import com.norvivia.newlms.Utils.StringSelectionListener;
import com.norvivia.newlms.Utils.TextProviderListener;
import com.norvivia.newlms.Utils.User;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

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
                global.saverec(SAVED_USERS, new JSONObject(global.readrec(SAVED_USERS, "{}")).put(account.getString("id"), account).toString());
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

    protected void showTextProviderDialog(String title, String text, int inputType, String okLabel, String cancelLabel, StringSelectionListener listener) {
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
        DialogImageViewer viewer = new DialogImageViewer(this, url);
        viewer.show();
        // A dialog's window wraps its content, which would leave the image no room: the viewer fills the screen.
        viewer.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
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

    /** Text with HTML markup as styled text. */
    public static Spanned fromHtml(String html) {
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    /** A pushed message has arrived; screens that show messages override this. */
    public void onFirebaseMessageReceived(Message message) {
    }

    // ---- account switching, results, camera and sharing

    static final String SAVED_USERS = "saved_users";
    static final int CAMERA_REQUEST = 7301;

    /** Set before the camera opens when its picture only goes to the caller's listener. */
    public boolean callSetImageMethodOnly;

    private final HashMap<Integer, OnActionCompleteListener> resultListeners = new HashMap<>();

    public interface CameraListener {
        void onPicture(File file, Bitmap bitmap, Intent data);
    }

    /** The accounts signed in on this device (each with its password), for switching between them. */
    public ArrayList<User> getSavedUsers() {
        ArrayList<User> users = new ArrayList<>();
        try {
            JSONObject saved = new JSONObject(global.readrec(SAVED_USERS, "{}"));
            for (Iterator<String> ids = saved.keys(); ids.hasNext(); ) users.add(new User(saved.getJSONObject(ids.next())));
        } catch (JSONException ignored) {
            // nothing saved yet
        }
        return users;
    }

    /** Keeps user as the signed-in account; the stored password stays. */
    public void setMyAccountSingleton(User user) {
        try {
            global.saverec(Global.ACCOUNT, new JSONObject(user.toString()).put("rawpassword", global.getLoginPassword()).toString());
        } catch (JSONException ignored) {
            // a user's own JSON always parses
        }
    }

    /** Opens this screen afresh, so that it shows the signed-in account. */
    public void refreshActivity() {
        startActivity(getIntent());
        finish();
    }

    /** Starts activity with extras for requestCode; listener gets the returned Intent (or null) whatever the result. */
    public void startActivity(Class<?> activity, int requestCode, HashMap<String, String> extras, OnActionCompleteListener listener) {
        Intent intent = new Intent(this, activity);
        for (Map.Entry<String, String> extra : extras.entrySet()) intent.putExtra(extra.getKey(), extra.getValue());
        resultListeners.put(requestCode, listener);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        OnActionCompleteListener listener = resultListeners.remove(requestCode);
        if (listener != null) listener.onComplete(data);
        if (requestCode == QuestionManagerActivity.REQUEST_QUESTIONS && resultCode == RESULT_OK && mcqSelectionListener != null)
            mcqSelectionListener.onUpdate(data.getStringExtra("questions"), data.getStringExtra("title"), data.getStringExtra("time"));
    }

    /** Asks the device's camera for a picture and hands on the file it is saved in; crop: callers pass false (as taken). */
    public void openMyCamera(boolean crop, CameraListener listener) {
        resultListeners.put(CAMERA_REQUEST, result -> {
            Intent data = (Intent) result;
            Bitmap bitmap = data == null || data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
            if (bitmap == null) return;
            File file = new File(getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                toast("Could not save the picture");
                return;
            }
            listener.onPicture(file, bitmap, data);
        });
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_REQUEST);
    }

    public void shareApp() {
        shareEverywhere("Learn with " + getCurrentSchoolSingleton().getFixedAppName(this) + ": https://play.google.com/store/apps/details?id=" + getPackageName());
    }

    public void sendWhatsAppMessage(String phone, String message) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=" + phone + "&text=" + Uri.encode(message))));
    }

    // ---- timeline posts

    /** A screen that shows drafts, a channel or a profile says so; its posts then don't reopen it. */
    public boolean isDraftView() {
        return false;
    }

    public boolean isGroupView(String groupId) {
        return false;
    }

    public boolean isProfileView(String userId) {
        return false;
    }

    /** The search text of a screen of search results; posts opened from it highlight it. */
    public String getSearchQuery() {
        return "";
    }

    public void showCommentBox(String postId, News news) {
        new ActionUtil(this).viewComments(postId, getMyAccountSingleton().getId(), "Post", news.getTitle(),
                false, null, false, false, news.getPostTitle(), news.getTitle(), news.getAttachmentType(), news, false);
    }

    /** There is no player beside the screen for videos: false, and the post opens in full instead. */
    public boolean streamSideVideo(String url, String postId) {
        return false;
    }

    public boolean canStreamSideAudio() {
        return true;
    }

    private MediaPlayer sidePlayer;

    /** Plays the audio at url while the screen stays usable, one at a time; done hears when it ends. */
    public void streamSideAudio(News news, Advert advert, String url, boolean isAdvert, OnActionCompleteListener done) {
        if (sidePlayer != null) sidePlayer.release();
        sidePlayer = new MediaPlayer();
        try {
            sidePlayer.setDataSource(url);
        } catch (IOException e) {
            toast("Could not play audio");
            return;
        }
        sidePlayer.setOnPreparedListener(MediaPlayer::start);
        sidePlayer.setOnCompletionListener(player -> done.onComplete(url));
        sidePlayer.prepareAsync();
    }

    public void shareEverywhere(String text) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(send, "Share via"));
    }

    public void openWebsite(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.startsWith("http") ? url : "http://" + url)));
    }

    // ---- channels and lesson files

    /** The channel on screen; an empty one outside a channel. */
    public Group getCurrentGroup() {
        return new Group();
    }

    /** Tells whether a lesson file is downloading or downloaded. */
    public FetchDownloadManager getDownloadTracker() {
        return FetchDownloadManager.getInstance(this);
    }

    /** Sends a downloaded file with the Xender app (its only call passes isApp false). */
    public void shareThroughXender(File file, boolean isApp) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("*/*").setPackage("cn.xender")
                .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".files", file))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (intent.resolveActivity(getPackageManager()) == null) toast("Please install Xender to share this file");
        else startActivity(intent);
    }

    // ---- permissions and audio

    private static final int PERMISSION_REQUEST = 501;
    private PermissionRequestListener permissionListener;
    private JcPlayerView audioPlayer;

    public void getStoragePermission(PermissionRequestListener listener) {
        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, listener);
    }

    public void getAudioRecordingPermission(PermissionRequestListener listener) {
        requestPermission(Manifest.permission.RECORD_AUDIO, listener);
    }

    /** Granted at once when the app holds the permission; else the person is asked and the listener hears the answer. */
    private void requestPermission(String permission, PermissionRequestListener listener) {
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            listener.onGranted();
            return;
        }
        permissionListener = listener;
        ActivityCompat.requestPermissions(this, new String[]{permission}, PERMISSION_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionRequestListener listener = permissionListener;
        if (requestCode != PERMISSION_REQUEST || listener == null) return;
        permissionListener = null;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) listener.onGranted();
        else listener.onDenied();
    }

    /** Screens that take a recorded or picked audio file override this. */
    public void onAudioRecorded(Attachment attachment) {
    }

    /** The screen plays one audio at a time: a new one stops the one before. */
    public void setAudioPlayer(JcPlayerView player) {
        stopPlayer();
        audioPlayer = player;
    }

    public void stopPlayer() {
        if (audioPlayer != null) audioPlayer.stopPlayBack();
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

    // ---- channel subscriptions

    /** Makes school the signed-in account's current school (kept with the account until it signs in again). */
    public void setCurrentSchool(School school) {
        try {
            global.saverec(Global.ACCOUNT, new JSONObject(global.readrec(Global.ACCOUNT, "{}"))
                    .put("school", new JSONObject(school.toString())).toString());
        } catch (JSONException e) {
            toast("Could not change the school");
        }
    }

    /** Shows message with Retry (onSelection) and Exit (onCancel). */
    public void showRetryExitAlert(String message, StringSelectionListener listener) {
        showAlert(message, new OnAlertButtonClickListener() {
            @Override
            public void onSelect() {
                listener.onSelection("");
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }
        }, "Retry", "Exit");
    }

    // ---- posting

    /** Hears what the question editor makes (questions JSON, title, time); set before the editor opens. */
    public MCQSelectionListener mcqSelectionListener;

    public void setMcqSelectionListener(MCQSelectionListener listener) {
        mcqSelectionListener = listener;
    }

    /** What the app calls a channel. */
    public String getChannelName() {
        return "Channel";
    }

    public void showTextProviderDialog(String title, String text, int inputType, OnTextInputListener listener) {
        showTextProviderDialog(title, text, inputType, "OK", "CANCEL", new StringSelectionListener() {
            @Override
            public void onSelection(String entered) {
                listener.onStringEntered(entered);
            }

            @Override
            public void onCancel() {
                listener.onDialogDismissed();
            }
        });
    }
}
