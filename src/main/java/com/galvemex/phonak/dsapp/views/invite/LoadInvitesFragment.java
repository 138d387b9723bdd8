/*
 * Loads the user's subscription ids and passes them to a callback as a list, while the layout
 * shows a wait indicator. Callers set the callback and the section before the view is created. The
 * fetch starts in onViewCreated, and the section is used only in the log line. Rendezvous ids and
 * the error are logged but not passed on.
 */
package com.galvemex.phonak.dsapp.views.invite;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galvemex.distancesupport.common.dto.SubscriptionInfo;
import com.galvemex.distancesupport.model.setup.SetupInteractor;
import com.galvemex.phonak.dsapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a wait indicator while the subscription ids of the user and the rendezvous ids of the
 * hearing aids are loaded, then hands the subscriptions to the callback (an empty list when
 * nothing could be loaded).
 */
public class LoadInvitesFragment extends Fragment {

    private static final String TAG = LoadInvitesFragment.class.getSimpleName();

    /**
     * Receives the loaded invites; the list is never null, and a failed or empty load gives an
     * empty list.
     */
    public interface Callback {
        void onInvitesLoaded(List<SubscriptionInfo> invites);
    }

    /** The screen that loads the invites. */
    public enum Section {
        REMOTE_SUPPORT
    }

    /**
     * May be left unset, in which case the result is dropped.
     */
    private Callback callback;
    private Section section;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setSection(Section section) {
        this.section = section;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.invite_load_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fetch starts once per created view, so recreating the view fetches again.
        SetupInteractor.getInstance().fetchSubscriptionIds(requireContext(), (subscriptionIds, rendezvousIds, error) -> {
            Log.d(TAG, section + ": subscriptions " + subscriptionIds + ", rendezvous ids " + rendezvousIds + ", error " + error);
            List<SubscriptionInfo> invites = new ArrayList<>();
            // A null id list leaves the invites empty rather than null; each id becomes a
            // SubscriptionInfo that carries only that id.
            if (subscriptionIds != null) {
                for (String subscriptionId : subscriptionIds) {
                    invites.add(new SubscriptionInfo(subscriptionId));
                }
            }
            // The reply may arrive after the fragment has left its host; the isAdded check keeps
            // the callback from running then.
            if (callback != null && isAdded()) {
                callback.onInvitesLoaded(invites);
            }
        });
    }
}
