/*
 * Base for fragments. onCreateView stores the hosting ManagedActivity, inflates the subclass's
 * layout without attaching it, and passes the root to setUpView before returning it. Between
 * onStart and onStop the fragment is registered on the default EventBus, but only when
 * ManagedActivity.hasSubscribers reports its class.
 */
package com.norvivia.newlms.Utils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.norvivia.newlms.ManagedActivity;

import org.greenrobot.eventbus.EventBus;

/** A screen part: inflates getLayout() into root and hands it to setUpView. */
public abstract class BaseFragment extends Fragment {
    public View root;
    public ManagedActivity managedActivity;

    public abstract int getLayout();

    public abstract void setUpView(View root);

    public abstract void refreshFragment();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cast throws ClassCastException if the host is not a ManagedActivity.
        managedActivity = (ManagedActivity) getActivity();
        root = inflater.inflate(getLayout(), container, false);
        setUpView(root);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (ManagedActivity.hasSubscribers(getClass())) EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The check is needed because onStart may have skipped registration, and unregistering an
        // unknown subscriber is not wanted.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }
}
