/*
 * Builds the account screen from two objects held by managedActivity: the account singleton
 * (balance, progress, referrals, teacher-request status) and the school singleton (branding,
 * feature switches, distributor details). setUpView fills the views once and wires the menus, the
 * wallet actions and the teacher-request page. Actions that leave the screen set shouldRefresh, so
 * the next refreshFragment logs in again and calls refreshView. Sticky ProfileRefreshEvent and
 * AccountUpdateEvent posts also call refreshView, and each is removed after handling.
 * walletbalance is shared by setUpView, setUpWallet, refreshPage, refreshView and the transfer
 * callback, so it must be bound before any of them write to it.
 */
package com.norvivia.newlms.AccountManager;

import android.content.Intent;
import android.graphics.Color;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvivia.newlms.Groups.StarLevelsActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Events.AccountUpdateEvent;
import com.norvivia.newlms.Objects.Events.MyCourseUpdateEvent;
import com.norvivia.newlms.Objects.Events.ProfileRefreshEvent;
import com.norvivia.newlms.Objects.Events.TimelineRefreshEvent;
import com.norvivia.newlms.R;
import com.norvivia.newlms.School.TeacherRequestsActivity;
import com.norvivia.newlms.UserGuide.UserGuideActivity;
import com.norvivia.newlms.Utils.BaseFragment;
import com.norvivia.newlms.Utils.DownloadManagerActivity;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.LoginListener;
import com.norvivia.newlms.Utils.ProgressImageView;
import com.norvivia.newlms.Utils.TextProviderListener;
import com.norvivia.newlms.Utils.User;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserProfileFragment extends BaseFragment {

    private static final int REQUEST_PHONE_VERIFICATION = 1010;
    /**
     * Bound in setUpView before setUpWallet or refreshView touch it. Later callbacks write new
     * balances into it.
     */
    TextView walletbalance;
    final String careLine="2340000000000";

    /**
     * Layout resource for this fragment's view.
     */
    @Override
    public int getLayout() {
        return R.layout.user_profile_fragment;
    }



    @Override
    public void setUpView(View view) {
        // shouldRefresh starts false, so this first call returns at once without logging in.
        refreshFragment();
        ImageView editBiz  = root.findViewById(R.id.editbiz);
        ImageView editUser = root.findViewById(R.id.edituser);
        ImageView viewer = root.findViewById(R.id.viewer);
        TextView level = root.findViewById(R.id.level);
        TextView refer = root.findViewById(R.id.refer);
        // The referral count, level label and badge image all come from the account singleton. The
        // label and the badge are both derived from the same getProgress value.
        refer.setText(managedActivity.getMyAccountSingleton().getReferrerCount()+" referred");
        level.setText(ProgressImageView.getLevelAsString(managedActivity.getMyAccountSingleton().getProgress()));
        viewer.setImageResource(ProgressImageView.getImage(managedActivity.getMyAccountSingleton().getProgress()));
        TextView txtTitle5 = root.findViewById(R.id.txtTitle5);
        TextView uprofile = root.findViewById(R.id.uprofile);
        TextView courseProfile = root.findViewById(R.id.courseprofile);
        TextView reff = root.findViewById(R.id.reff);


        root.findViewById(R.id.downloads).setOnClickListener(view1 -> {
            managedActivity.startActivity(DownloadManagerActivity.class);
        });


        // The referral row stays visible only for schools with networking marketing.
        if (!managedActivity.getCurrentSchoolSingleton().hasNetworkingMarketing(managedActivity)){
            root.findViewById(R.id.referee).setVisibility(View.GONE);
        }

        // Shows the stored "refurl" value, or "not set" when nothing is stored.
        reff.setText(managedActivity.global.readrec("refurl", "not set"));

            courseProfile.setText(managedActivity.getMyAccountSingleton().getCourseProfile());

        ((TextView)root.findViewById(R.id.tutorrequest)).setText(managedActivity.getMyAccountSingleton().getTeacherRequestStatus().length()>0? managedActivity.getMyAccountSingleton().getTeacherRequestStatus() : "SEND REQUEST");
        root.findViewById(R.id.tutorview).setOnClickListener(view1 -> {
           loadTeacherRequestPage();
        });
        uprofile.setText("User Profile - " + managedActivity.getMyAccountSingleton().getId());
        TextView textView = root.findViewById(R.id.textView);
        TextView textView5 = root.findViewById(R.id.textView5);
        TextView aboutTxt = root.findViewById(R.id.aboutTxt);
        TextView channelMsg = root.findViewById(R.id.channelmsg);
        root.findViewById(R.id.referee).setOnClickListener(view1 -> {
            managedActivity.startActivity(ReferAndEarnActivity.class);
        });

        // Any exception from building the channel text is swallowed, so the view keeps its layout
        // text.
        try {
            channelMsg.setText(managedActivity.getCurrentSchoolSingleton().getCreateChannelText(managedActivity));
        } catch (Exception e) {

        }

        root.findViewById(R.id.profiler).setOnClickListener(view1 -> {
            managedActivity.getMyAccountSingleton().updateProfile(managedActivity, false, managedActivity.getMyAccountSingleton().getInstitution());

        });

        // Profile and divider visibility is decided only for non-aggregator schools: secondary
        // schools show them and others hide them. For aggregators the layout defaults stay.
        if (!managedActivity.getCurrentSchoolSingleton().isAggregator(managedActivity)) {
            if (managedActivity.getCurrentSchoolSingleton().isSecondary(managedActivity)){
                root.findViewById(R.id.profiler).setVisibility(View.VISIBLE);
                root.findViewById(R.id.linex).setVisibility(View.VISIBLE);
            }else {
                root.findViewById(R.id.profiler).setVisibility(View.GONE);
                root.findViewById(R.id.linex).setVisibility(View.GONE);
            }

        }

        View options = root.findViewById(R.id.options);
        // Admin options appear if the school allows Wi-Fi usage or the current account is an app
        // manager.
        options.setVisibility( managedActivity.getCurrentSchoolSingleton().allowWifiUsage(managedActivity) || managedActivity.getMyAccountSingleton().isAppManager() ? View.VISIBLE : View.GONE);
        options.setOnClickListener(view1 -> {
            new ActionUtil(managedActivity).showAppAdminOptions();
        });

        txtTitle5.setText(managedActivity.getCurrentSchoolSingleton().getFixedAppName(managedActivity));

        String currentMsg = managedActivity.getMyAccountSingleton().getAboutApp();
        // An empty custom "about" text from the account falls back to the school's fixed text.
        aboutTxt.setText(currentMsg.isEmpty()?managedActivity.getCurrentSchoolSingleton().getFixedAbout(managedActivity):currentMsg);
        textView.setText(managedActivity.getCurrentSchoolSingleton().getFixedLongName(managedActivity));
        textView5.setText(managedActivity.getCurrentSchoolSingleton().getFixedPhoneNumber(managedActivity));
        // Color.parseColor throws IllegalArgumentException unless getTheme returns a colour string
        // it accepts, such as "#RRGGBB".
        textView.setTextColor(Color.parseColor(managedActivity.getCurrentSchoolSingleton().getTheme()));
        txtTitle5.setTextColor(Color.parseColor(managedActivity.getCurrentSchoolSingleton().getTheme()));
        textView5.setTextColor(Color.parseColor(managedActivity.getCurrentSchoolSingleton().getTheme()));
        walletbalance = root.findViewById(R.id.walletbalance);

        // The info block and the sign-up button are opposites, driven by isNotLoggedIn.
        view.findViewById(R.id.info).setVisibility(managedActivity.getCurrentUser().isNotLoggedIn() ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.myoffice).setVisibility(managedActivity.getCurrentUser().isAppManager() ? View.VISIBLE : View.GONE);
        // This check runs after the app-manager check, so a school with a cart hides "my office"
        // even for app managers.
        if (managedActivity.getCurrentSchoolSingleton().hasCart(managedActivity)){
            view.findViewById(R.id.myoffice).setVisibility(View.GONE);
        }
        view.findViewById(R.id.myoffice).setOnClickListener(view1 -> {
            managedActivity.getMyAccountSingleton().workReport(managedActivity);
        });
        view.findViewById(R.id.signup).setVisibility(managedActivity.getCurrentUser().isNotLoggedIn() ? View.VISIBLE : View.GONE);



        root.findViewById(R.id.stars).setOnClickListener(view1 -> {
            managedActivity.startActivity(StarLevelsActivity.class);
        });
        root.findViewById(R.id.share).setOnClickListener(view1 -> {
            managedActivity.shareApp();
        });

        // shouldRefresh makes the next refreshFragment re-fetch the account. Meanwhile the
        // transfer callback writes the returned string straight into the balance view.
        root.findViewById(R.id.transfer).setOnClickListener(view1 -> {
            shouldRefresh = true;
            new ActionUtil(managedActivity).transferFromWallet(s -> walletbalance.setText((String)s));
        });

        TextView help = root.findViewById(R.id.help);
        help.setTextColor(Color.parseColor(managedActivity.getCurrentSchoolSingleton().getTheme()));
        help.setText("Tap to learn more about "+managedActivity.getCurrentSchoolSingleton().getFixedAppName(managedActivity));
        root.findViewById(R.id.instructor).setVisibility(managedActivity.getCurrentSchoolSingleton().allowChannelCreation(managedActivity) ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.instructor).setOnClickListener(view1 -> {
            new ActionUtil(managedActivity).createNewChannel(managedActivity);
        });

        root.findViewById(R.id.recharge).setOnClickListener(view1 -> {
            managedActivity.getMyAccountSingleton().viewAnalytics(managedActivity);
        });


        CircleImageView profile = root.findViewById(R.id.profile);
        // Tapping the caption behaves like tapping the picture, which opens the profile bottom
        // sheet.
        root.findViewById(R.id.profiletext).setOnClickListener(view1 -> profile.performClick());
        profile.setOnClickListener(view1 -> {

            ArrayList<DynamicMenuButton> buttons = new ArrayList<>();
            buttons.add(new DynamicMenuButton("View Profile", () -> {
                managedActivity.getMyAccountSingleton().viewProfile(managedActivity);
            }));
            buttons.add(new DynamicMenuButton("View Profile Picture", () -> {
                managedActivity.viewImage(managedActivity.getMyAccountSingleton().getImageUrl());
            }));
            buttons.add(new DynamicMenuButton("Update Profile Picture", () -> {
                new ActionUtil(managedActivity).updateProfilePicture(profile);
            }));

            // Switching accounts is offered to school owners or when more than one user is saved.
            // After a switch, sticky events are posted so the timeline and course screens refresh
            // even if they subscribe later, and then the activity itself refreshes.
            if (managedActivity.getMyAccountSingleton().isSchoolOwner() || managedActivity.getSavedUsers().size()>1){
                buttons.add(new DynamicMenuButton("Switch Account", () -> {
                    new ActionUtil(managedActivity).selectUserAccount(s -> {
                        EventBus.getDefault().postSticky(new TimelineRefreshEvent());
                        EventBus.getDefault().postSticky(new MyCourseUpdateEvent());
                        managedActivity.refreshActivity();
                    });
                }));
            }


            buttons.add(new DynamicMenuButton("Update Referral", () -> {
                // The referrer ID is entered in a numeric-only field, and the text is passed to
                // ActionUtil.addReferrer.
                managedActivity.showTextProviderDialog("Enter referrer ID", "", InputType.TYPE_CLASS_NUMBER, new TextProviderListener() {
                    @Override
                    public void onClick(String text) {
                        new ActionUtil(managedActivity).addReferrer(text);
                    }
                }, "CANCEL");
            }));

            managedActivity.showBottomSheet("Profile Picture", buttons,R.drawable.def_logo);

        });
        // The profile picture loads from the account's image URL, with R.drawable.user given as
        // the default image resource.
        managedActivity.global.loadWebImage(profile, managedActivity.getMyAccountSingleton().getImageUrl(),R.drawable.user,managedActivity);
        root.findViewById(R.id.help).setOnClickListener(view1 -> {
            managedActivity.startActivity(UserGuideActivity.class);
        });
        root.findViewById(R.id.whatsapp).setOnClickListener(view1 -> {
            managedActivity.sendWhatsAppMessage(managedActivity.getCurrentSchoolSingleton().getFixedWhatsAppNumber(managedActivity),managedActivity.getCurrentSchoolSingleton().getFixedAppName(managedActivity)+". I need more help");
        });



        editBiz.setVisibility(managedActivity.getCurrentUser().isSchoolOwner() ? View.VISIBLE : View.GONE);


        // SignUpActivity reads these extras: "edit" switches it to edit mode, and "data" is parsed
        // with User.fromJSONObject, so the current user's toString must yield that form. The map
        // is built once in setUpView, so it holds the user data as it was at that moment.
        HashMap params= new HashMap<String,String>();
        params.put("edit","true");
        params.put("data",managedActivity.getCurrentUser().toString());

        refreshView();


        editUser.setOnClickListener(view1 -> {
            ArrayList<DynamicMenuButton> buttons = new ArrayList<>();

            if (managedActivity.getMyAccountSingleton().isSchoolOwner() || managedActivity.getSavedUsers().size()>1){
                buttons.add(new DynamicMenuButton("Switch Account", () -> {
                    new ActionUtil(managedActivity).selectUserAccount(s -> {
                        EventBus.getDefault().postSticky(new TimelineRefreshEvent());
                        EventBus.getDefault().postSticky(new MyCourseUpdateEvent());
                        managedActivity.refreshActivity();
                    });
                }));

            }
            // Opens SignUpActivity with request code 4545 in edit mode. shouldRefresh and the
            // callback's login make the screen pick up the edited profile.
            buttons.add(new DynamicMenuButton("Edit Profile", () -> {
                shouldRefresh=true;
                managedActivity.startActivity(SignUpActivity.class, 4545, params, s -> {
                    managedActivity.Login(new LoginListener() {
                        @Override
                        public void onLoggedIn() {

                        }

                        @Override
                        public void onFail(String message) {
                        }
                    });
                });
            }));
            buttons.add(new DynamicMenuButton("Change Password", () -> {
                new ActionUtil(managedActivity).showChangePasswordDialog("","");
            }));


            // Teacher requests share the same condition as account switching: a school owner, or
            // more than one saved user.
            if (managedActivity.getMyAccountSingleton().isSchoolOwner() || managedActivity.getSavedUsers().size()>1){
                buttons.add(new DynamicMenuButton("View Teacher Requests", () -> {
                    managedActivity.startActivity(TeacherRequestsActivity.class);
                }));
            }

            managedActivity.showBottomSheet("Update Account", buttons,R.drawable.def_logo);
        });


        // Both setup calls come last because setUpWallet writes to walletbalance, which was bound
        // earlier in this method.
        shouldPost = true;
        setUpWallet();
        setUpDistributor();

    }

    /**
     * Requests the agreement from the "functions.php?getagreement=true" endpoint with the user's
     * ID as "myid", showing a progress message. The raw response becomes the "data" extra of
     * MOUActivity. A connection error only shows a toast.
     */
    private void loadTeacherRequestPage() {
        InternetReader reader = new InternetReader(managedActivity);
        reader.setUrl("functions.php?getagreement=true");
        reader.addParams("myid",managedActivity.getCurrentUser().getId());
        reader.setShowProgress(true);
        reader.setProgressMessage("Setting up page");
        reader.setOnInternetCompleteListener(s -> {
            Intent intent = new Intent(managedActivity, MOUActivity.class);
            intent.putExtra("data",s);
            managedActivity.startActivity(intent);
        });
        reader.setOnErrorListener(s -> managedActivity.toast("Could not connect"));
        reader.start();

    }

    /**
     * Fills the distributor block from the school's fixed texts. The distributor block and the
     * school phone view textView5 get opposite visibility, so only one of the two phone numbers
     * shows.
     */
    private void setUpDistributor() {
        ((TextView)root.findViewById(R.id.aboutTxtb)).setText(managedActivity.getCurrentSchoolSingleton().getFixedDistributorMessage(managedActivity));
        ((TextView)root.findViewById(R.id.textViewb)).setText(managedActivity.getCurrentSchoolSingleton().getFixedDistributorCompany(managedActivity));
        ((TextView)root.findViewById(R.id.textView5b)).setText(managedActivity.getCurrentSchoolSingleton().getFixedDistributorPhone(managedActivity));
        root.findViewById(R.id.distributor).setVisibility(managedActivity.getCurrentSchoolSingleton().showDistributor(managedActivity) ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.textView5).setVisibility(managedActivity.getCurrentSchoolSingleton().showDistributor(managedActivity) ? View.GONE : View.VISIBLE);

    }



    /**
     * Shows the cached balance at once. A recharge sets shouldRefresh and then re-fetches the user
     * through refreshPage.
     */
    private void setUpWallet() {

        walletbalance.setText(managedActivity.getMyAccountSingleton().getBalance());
        root.findViewById(R.id.rechargewallet).setOnClickListener(view -> {
            shouldRefresh = true;
            new ActionUtil(managedActivity).showWalletRechargeOptions(s -> refreshPage());
        });
    }

    /**
     * Fetches the user by ID, replaces the account singleton with the result, and shows its
     * balance. Later reads of getMyAccountSingleton then see the new data.
     */
    void refreshPage(){

        new ActionUtil(managedActivity).getUser(managedActivity.getMyAccountSingleton().getId(),"", s -> {
            User user = (User)s;
            managedActivity.setMyAccountSingleton(user);
            walletbalance.setText(user.getBalance());
        },true);

    }


    /**
     * Because the subscription is sticky, an event posted before this fragment registered is still
     * delivered. Removing it afterwards stops the same event from firing again at the next
     * registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ProfileRefreshEvent event) {
        Log.d("UserProfileFragment","about to refresh profile view");
        refreshView();
        ProfileRefreshEvent stickyEvent = EventBus.getDefault().getStickyEvent(ProfileRefreshEvent.class);
        // Better check that an event was actually posted before
        if(stickyEvent != null) {
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }
    }


    /**
     * Handles account updates the same way as profile refreshes: refresh the view, then remove the
     * sticky copy.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AccountUpdateEvent event) {
        Log.d("UserProfileFragment","about to refresh profile view");
        refreshView();
        AccountUpdateEvent stickyEvent = EventBus.getDefault().getStickyEvent(AccountUpdateEvent.class);
        // Better check that an event was actually posted before
        if(stickyEvent != null) {
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }
    }

    /**
     * Runs on the UI thread so event or network callbacks may call it. Name, phone and role come
     * from getCurrentUser, while the course profile, balance and request status come from the
     * account singleton.
     */
    void refreshView(){
        managedActivity.runOnUiThread(() -> {
            TextView name = root.findViewById(R.id.name);
            TextView phone = root.findViewById(R.id.phone);
            TextView role =  root.findViewById(R.id.role);
            ((TextView)root.findViewById(R.id.tutorrequest)).setText(managedActivity.getMyAccountSingleton().getTeacherRequestStatus().length()>0? managedActivity.getMyAccountSingleton().getTeacherRequestStatus() : "SEND REQUEST");
            TextView courseProfile = root.findViewById(R.id.courseprofile);
            name.setText(managedActivity.getCurrentUser().getFullName());
            phone.setText(managedActivity.getCurrentUser().getPhoneNumber());
            role.setText(managedActivity.getCurrentUser().getRole());
            courseProfile.setText(managedActivity.getMyAccountSingleton().getCourseProfile());
            walletbalance.setText(managedActivity.getMyAccountSingleton().getBalance());
        });
    }


    /**
     * Set by actions that leave the screen (transfer, recharge, edit profile) and cleared only
     * after a successful login in refreshFragment.
     */
    boolean shouldRefresh=false;
    boolean shouldPost=false;
    @Override
    public void refreshFragment() {

        if (!shouldRefresh)
            return;

        // A failed login leaves shouldRefresh true, so the next refreshFragment tries again.
        managedActivity.Login(new LoginListener() {
            @Override
            public void onLoggedIn() {
               refreshView();
               shouldRefresh = false;
            }

            @Override
            public void onFail(String message) {

            }
        });
    }

}
