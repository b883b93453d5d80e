package com.norvivia.newlms.Utils;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Post;
import com.norvivia.newlms.Objects.School;
import com.norvivia.newlms.Objects.SchoolSettingSelectionListener;
import com.norvivia.newlms.Payment.SubscriptionPaymentActivity;
import com.norvivia.newlms.R;

import org.json.JSONException;
import org.json.JSONObject;

/** Screen-level calls that several screens share. */
public class FunctionCaller {
    final ManagedActivity activity;

    public FunctionCaller(ManagedActivity activity) {
        this.activity = activity;
    }

    /** Finds the account with this phone number; the listener gets the User, an unknown number is shown. */
    public void findUser(String phone, OnActionCompleteListener listener) {
        InternetReader reader = new InternetReader(activity);
        reader.setUrl("functions.php?finduser=true");
        reader.addParams("phone", phone);
        reader.setShowProgress(true);
        reader.setProgressMessage("Finding user. Please wait");
        reader.setOnInternetCompleteListener(response -> {
            try {
                listener.onComplete(new User(new JSONObject(response)));
            } catch (JSONException e) {
                activity.showAlert(response);
            }
        });
        reader.setOnErrorListener(activity::showAlert);
        reader.start();
    }

    /** Opens the pay portal for payer; it answers the activity with request code 610 and int extra "amount" when paid. */
    public void openPayPortal(User payer, String amount, String item, String purpose) {
        Intent intent = new Intent(activity, SubscriptionPaymentActivity.class).putExtra("payer", payer.toString())
                .putExtra("amount", amount).putExtra("item", item).putExtra("purpose", purpose);
        activity.startActivityForResult(intent, 610);
    }

    /**
     * Asks for the school's subject, arm, term and class, each only when its flag is set, and
     * hands on the chosen names as (subject, term, class, arm, "", ""); CANCEL calls onNothingSelected.
     */
    public void showSubjectOrClassChooserDialog(boolean subject, boolean arm, boolean term, boolean schoolClass, SchoolSettingSelectionListener listener) {
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_school_setting_chooser, null);
        School school = activity.getCurrentSchool();
        Spinner subjects = chooser(view, R.id.subject, subject, school, "subjects");
        Spinner arms = chooser(view, R.id.arm, arm, school, "arms");
        Spinner terms = chooser(view, R.id.term, term, school, "terms");
        Spinner classes = chooser(view, R.id.schoolclass, schoolClass, school, "classes");
        new AlertDialog.Builder(activity).setTitle("Choose").setView(view).setCancelable(false)
                .setPositiveButton("OK", (dialog, which) -> listener.onSelected(chosen(subjects), chosen(terms), chosen(classes), chosen(arms), "", ""))
                .setNegativeButton("CANCEL", (dialog, which) -> listener.onNothingSelected())
                .show();
    }

    private static Spinner chooser(View view, int id, boolean shown, School school, String list) {
        Spinner spinner = view.findViewById(id);
        spinner.setVisibility(shown ? View.VISIBLE : View.GONE);
        spinner.setAdapter(new ArrayAdapter<>(view.getContext(), android.R.layout.simple_spinner_dropdown_item, school.getNames(list)));
        return spinner;
    }

    private static String chosen(Spinner spinner) {
        Object item = spinner.getSelectedItem();
        return spinner.getVisibility() == View.VISIBLE && item != null ? item.toString() : "";
    }

    /** Asks the licence server to release the memory-card product activated with pin; "OK" means released, else its reason shows. */
    public void deActivateCode(String phone, String pin, StringRequestSuccessFailListener listener) {
        InternetReader reader = new InternetReader(activity);
        reader.setUrl("functions.php?deactivatecode=true");
        reader.addParams("phone", phone);
        reader.addParams("pin", pin);
        reader.setShowProgress(true);
        reader.setProgressMessage("Deactivating product");
        reader.setOnInternetCompleteListener(response -> {
            if (response.equalsIgnoreCase("OK")) {
                listener.onSuccess(response);
                return;
            }
            activity.showAlert(response);
            listener.onFail(response);
        });
        reader.setOnErrorListener(error -> {
            activity.showAlert(error);
            listener.onFail(error);
        });
        reader.start();
    }

    // ---- channel lessons

    /** Asks for the lesson's new place in its tab and saves it on the server. */
    public void updatePostPosition(Post post) {
        activity.showTextProviderDialog("New position of this lesson", "", InputType.TYPE_CLASS_NUMBER, position ->
                new ActionUtil(activity).sendChange("functions.php?updatepostposition=true", "Updating position",
                        o -> activity.toast("Position updated"), "postid", post.getId(), "position", position), "CANCEL");
    }

    /** Deletes the lesson on the server; listener hears once it is gone. */
    public void deletePost(Post post, OnActionCompleteListener listener) {
        new ActionUtil(activity).sendChange("functions.php?deletepost=true", "Deleting lesson", listener, "postid", post.getId());
    }
}
