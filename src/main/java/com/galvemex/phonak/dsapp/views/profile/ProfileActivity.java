/*
 * Runs sign-in, account creation, password reset and sign-out against SetupInteractor and shows
 * progress and outcome in one message view. showState picks the signed-out or signed-in panel from
 * SetupProgress.isLoggedIn, and when signed in shows the user name read from configuration. Each
 * action first checks its fields with anyEmpty, then shows the busy message and starts the
 * interactor call; the callback sets the message and redraws the panels. A successful sign-in
 * either stays on this screen or opens the class named by FROM_ACTIVITY_ID in a cleared task.
 */
package com.galvemex.phonak.dsapp.views.profile;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galvemex.distancesupport.common.dto.SubscriptionAccountInfo;
import com.galvemex.distancesupport.common.error.MyPhonakError;
import com.galvemex.distancesupport.model.factory.Factory;
import com.galvemex.distancesupport.model.setup.AuthenticationHelper;
import com.galvemex.distancesupport.model.setup.SetupInteractor;
import com.galvemex.distancesupport.model.setup.SetupInteractorCallback;
import com.galvemex.distancesupport.model.setup.SetupProgress;
import com.galvemex.phonak.dsapp.R;
import com.galvemex.phonak.dsapp.views.helper.navigator.ActivityNavigator;
import com.galvemex.phonak.dsapp.views.helper.navigator.ActivityNavigatorName;

import java.util.Locale;

/**
 * The user's account: sign in, create an account or reset the password while signed out; the
 * account and sign out while signed in. Reached from the side menu and from the navigator's login
 * gate, whose extra FROM_ACTIVITY_ID names the activity class to open after a sign-in ("" or
 * absent: stay here).
 */
public class ProfileActivity extends AppCompatActivity {

    /**
     * Read only in signedIn, after a sign-in without error.
     */
    public static final String FROM_ACTIVITY_ID = "FROM_ACTIVITY_ID";
    /** Configuration parameter that holds the e-mail of the signed-in user (see AuthenticationHelper). */
    private static final String USERNAME = "DSM_PARAM_AUTHENTICATION_B2C_USERNAME";

    private EditText email;
    private EditText password;
    private EditText firstName;
    private EditText lastName;
    private TextView message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_activity);
        email = findViewById(R.id.profile_email);
        password = findViewById(R.id.profile_password);
        firstName = findViewById(R.id.profile_first_name);
        lastName = findViewById(R.id.profile_last_name);
        message = findViewById(R.id.profile_message);
        findViewById(R.id.profile_sign_in).setOnClickListener(view -> signIn());
        findViewById(R.id.profile_create_account).setOnClickListener(view -> createAccount());
        findViewById(R.id.profile_reset_password).setOnClickListener(view -> resetPassword());
        findViewById(R.id.profile_sign_out).setOnClickListener(view -> signOut());
        // Makes the visible panel match the stored login state before any action runs.
        showState();
    }

    private void showState() {
        // The state is read again on every call, so after a login or logout the panels follow the
        // latest stored value.
        boolean signedIn = SetupProgress.isLoggedIn(this);
        findViewById(R.id.profile_signed_out).setVisibility(signedIn ? View.GONE : View.VISIBLE);
        findViewById(R.id.profile_signed_in).setVisibility(signedIn ? View.VISIBLE : View.GONE);
        if (signedIn) {
            ((TextView) findViewById(R.id.profile_account))
                    .setText(Factory.instance.getConfiguration().getParameter(USERNAME));
        }
    }

    private void signIn() {
        // Stops at the first empty field and shows the field-empty message; no request is sent.
        if (anyEmpty(email, password)) {
            return;
        }
        // The e-mail is trimmed but the password is taken as typed, so spaces around a password
        // are kept.
        AuthenticationHelper.setCredentials(text(email), password.getText().toString());
        busy();
        // An invite accepted before the sign-in is checked and updated by the login.
        SetupInteractor.getInstance().login(this, SetupProgress.isInviteAccepted(), this::signedIn);
    }

    private void createAccount() {
        if (anyEmpty(email, password, firstName, lastName)) {
            return;
        }
        // Its subscription id is sent with the request, or null when there is no invite.
        SubscriptionAccountInfo invite = SetupProgress.getSubscriptionAccountInfo();
        busy();
        // With an accepted invite the account is activated with it and signed in at once;
        // otherwise the new account is signed in with afterwards.
        SetupInteractor.getInstance().createAccount(text(email), text(firstName), text(lastName),
                Locale.getDefault().getCountry(), password.getText().toString(),
                invite != null ? invite.getSubscriptionId() : null, this, error -> {
                    // A creation without error that leaves the user signed out only shows
                    // account-created; an error, or a creation that signed in, goes through
                    // signedIn.
                    if (error == null && !SetupProgress.isLoggedIn(this)) {
                        showMessage(getString(R.string.profile_account_created));
                    } else {
                        signedIn(error);
                    }
                });
    }

    private void resetPassword() {
        if (anyEmpty(email)) {
            return;
        }
        busy();
        Locale locale = Locale.getDefault();
        // Sends the default locale's language and country, for example "en" and "US" for en_US.
        SetupInteractor.getInstance().resetPassword(text(email), locale.getLanguage(), locale.getCountry(),
                error -> showMessage(error == null ? getString(R.string.profile_password_reset_sent)
                        : getString(R.string.profile_error, error.getMessage())));
    }

    private void signOut() {
        busy();
        // The callback's error is ignored; the message is cleared and the panels follow whatever
        // isLoggedIn then reports.
        SetupInteractor.getInstance().logout(this, error -> {
            showMessage(null);
            showState();
        });
    }

    private void signedIn(MyPhonakError error) {
        if (error != null) {
            showMessage(getString(R.string.profile_error, error.getMessage()));
            return;
        }
        // Null or "" keeps the user on this screen; any other value is used as a class name to
        // open.
        String fromActivityId = getIntent().getStringExtra(FROM_ACTIVITY_ID);
        if (!TextUtils.isEmpty(fromActivityId)) {
            // NEW_TASK with CLEAR_TASK empties the current task, so back from the opened screen
            // does not return here.
            startActivity(new Intent().setClassName(this, fromActivityId)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
            return;
        }
        showMessage(null);
        showState();
    }

    /**
     * Fields are checked in the given order and only the first empty one is reported, so two empty
     * fields still show a single message.
     */
    private boolean anyEmpty(EditText... fields) {
        for (EditText field : fields) {
            if (text(field).isEmpty()) {
                showMessage(getString(R.string.profile_field_empty));
                return true;
            }
        }
        return false;
    }

    private void busy() {
        showMessage(getString(R.string.profile_busy));
    }

    private void showMessage(String text) {
        message.setText(text);
    }

    private static String text(EditText field) {
        // Because of the trim, a field holding only spaces counts as empty in anyEmpty.
        return field.getText().toString().trim();
    }

    /**
     * Back goes to Home, as on the other screens.
     */
    @Override
    public void onBackPressed() {
        ActivityNavigator.sharedInstance.navigateTo(ActivityNavigatorName.Home, this, R.anim.slide_in_up);
    }
}
