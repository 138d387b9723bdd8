/*
 * Manages the signed-in user's invites. onCreate wires the views and calls load, whose reply goes
 * to show, which rebuilds the list. Adding by code and removing a row both report through changed,
 * which reloads on success. The message view is shared: showError clears it when there is no error
 * and writes the error text otherwise.
 */
package com.galvemex.phonak.dsapp.views.invite;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galvemex.distancesupport.common.dto.SubscriptionInfo;
import com.galvemex.distancesupport.common.error.MyPhonakError;
import com.galvemex.distancesupport.model.setup.SetupInteractor;
import com.galvemex.phonak.dsapp.R;
import com.galvemex.phonak.dsapp.views.helper.navigator.ActivityNavigator;
import com.galvemex.phonak.dsapp.views.helper.navigator.ActivityNavigatorName;

import java.util.List;

/**
 * The invites (subscriptions) of the signed-in user: lists them, adds one by its invite code and
 * removes one.
 */
public class ManageInvitesActivity extends AppCompatActivity {

    private ViewGroup list;
    private EditText code;
    private TextView message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_manage_activity);
        list = findViewById(R.id.invite_list);
        code = findViewById(R.id.invite_code);
        message = findViewById(R.id.invite_message);
        findViewById(R.id.invite_add).setOnClickListener(view -> add());
        load();
    }

    private void load() {
        // show is the callback, so the list is rebuilt only when the reply arrives.
        SetupInteractor.getInstance().fetchSubscriptionInfos(this::show);
    }

    private void show(List<SubscriptionInfo> invites, MyPhonakError error) {
        // Runs first, so a successful reload also clears any earlier message, including the
        // empty-code notice.
        showError(error);
        list.removeAllViews();
        // The list is iterated as given, so the reply must carry a list even when an error comes
        // with it.
        for (final SubscriptionInfo invite : invites) {
            View row = getLayoutInflater().inflate(R.layout.invite_item, list, false);
            ((TextView) row.findViewById(R.id.invite_name)).setText(
                    invite.getHcpName() != null ? invite.getHcpName() : invite.getSubscriptionId());
            // The remove button captures its row's invite, so each row removes only its own
            // subscription; the name shown above falls back to the subscription id when there is
            // no name.
            row.findViewById(R.id.invite_remove).setOnClickListener(view ->
                    SetupInteractor.getInstance().removeSubscription(invite.getSubscriptionId(), this::changed));
            list.addView(row);
        }
    }

    private void add() {
        // Trimmed, so a code made only of spaces counts as empty and is never sent.
        String inviteCode = code.getText().toString().trim();
        if (inviteCode.isEmpty()) {
            message.setText(R.string.invite_code_empty);
            return;
        }
        SetupInteractor.getInstance().addSubscriptionWithCode(inviteCode, this::changed);
    }

    private void changed(MyPhonakError error) {
        if (error == null) {
            // On success the input is cleared and the list reloaded; on failure the typed code
            // stays, and showError below writes the error.
            code.setText("");
            load();
        }
        showError(error);
    }

    private void showError(MyPhonakError error) {
        message.setText(error == null ? null : getString(R.string.invite_error, error.getMessage()));
    }

    /**
     * Back goes to Home, as on the other screens.
     */
    @Override
    public void onBackPressed() {
        // Back is routed to Home through the navigator rather than to the previous screen.
        ActivityNavigator.sharedInstance.navigateTo(ActivityNavigatorName.Home, this, R.anim.slide_in_up);
    }
}
