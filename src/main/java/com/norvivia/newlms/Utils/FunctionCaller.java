package com.norvivia.newlms.Utils;

import com.norvivia.newlms.ManagedActivity;

/** Screen-level calls that several screens share. */
public class FunctionCaller {
    final ManagedActivity activity;

    public FunctionCaller(ManagedActivity activity) {
        this.activity = activity;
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
}
