/*
 * Maps screen names to activities, starts them, and decides where the setup flow goes next from
 * stored progress. navigateFrom asks getNextActivityNavigatorName for the target and force-starts
 * the result. That method walks Main, Introduction, CoachMarksDiscover, PrivacyNotice,
 * DataCollection and BluetoothClassic, skipping each step already completed by recursing into the
 * rule for the next one. navigateTo and forceNavigateTo share a private path. It skips a repeat of
 * the current screen unless forced, redirects screens that need login to Profile, and triggers
 * notification token upload. currentActivityNavigatorName is the only state and records the last
 * screen started.
 */
package com.galvemex.phonak.dsapp.navigation;

import android.app.Activity;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.galvemex.distancesupport.common.preferences.FeedbackPreferences;
import com.galvemex.distancesupport.model.setup.AuthenticationHelper;
import com.galvemex.distancesupport.model.setup.CoachMarksPreferences;
import com.galvemex.distancesupport.model.setup.SetupProgress;
import com.galvemex.phonak.dsapp.MainActivity;
import com.galvemex.phonak.dsapp.R;
import com.galvemex.phonak.dsapp.views.aboutapp.AboutActivity;
import com.galvemex.phonak.dsapp.views.bluetoothclassicpairing.BluetoothClassicPairingSettingsActivity;
import com.galvemex.phonak.dsapp.views.coachmarks.CoachMarksActivity;
import com.galvemex.phonak.dsapp.views.coachmarks.CoachMarksDiscoverActivity;
import com.galvemex.phonak.dsapp.views.datacollection.LegalAnalyticsActivity;
import com.galvemex.phonak.dsapp.views.discoverpair.DiscoveryThenPairingActivity;
import com.galvemex.phonak.dsapp.views.faq.FAQActivity;
import com.galvemex.phonak.dsapp.views.feedbackweb.FeedbackActivity;
import com.galvemex.phonak.dsapp.views.healthyliving.HealthyLivingActivity;
import com.galvemex.phonak.dsapp.views.hearingaids.HearingAidsActivity;
import com.galvemex.phonak.dsapp.views.hearingdiary.hearingdiary.FeedbackListActivity;
import com.galvemex.phonak.dsapp.views.helper.navigator.ActivityNavigator;
import com.galvemex.phonak.dsapp.views.helper.navigator.ActivityNavigatorName;
import com.galvemex.phonak.dsapp.views.introduction.IntroductionActivity;
import com.galvemex.phonak.dsapp.views.invite.InviteActivity;
import com.galvemex.phonak.dsapp.views.invite.ManageInvitesActivity;
import com.galvemex.phonak.dsapp.views.license.LicenseAgreementsActivity;
import com.galvemex.phonak.dsapp.views.privacypolicy.PrivacyPolicyActivity;
import com.galvemex.phonak.dsapp.views.profile.ProfileActivity;
import com.galvemex.phonak.dsapp.views.remotecontrol.RemoteControlActivity;
import com.galvemex.phonak.dsapp.views.remotesupport.RemoteSupportHomeActivity;

public class AppActivityNavigator extends ActivityNavigator {

    /**
     * Last screen this navigator started. It is null before the first navigation and after a
     * redirect to Profile, which makes the next navigation run and attempt notification
     * registration.
     */
    private ActivityNavigatorName currentActivityNavigatorName = null;


    /**
     * This method defines the navigation rules from one end screen to another
     *
     * @param sourceActivityNavigatorName source screen to navigate from
     * @param context                     a context from where the navigation is performed
     * @return next screen destination
     */
    private ActivityNavigatorName getNextActivityNavigatorName(
            ActivityNavigatorName sourceActivityNavigatorName,
            final Context context) {
        // Stays null for any source without a case, such as every screen past the setup steps;
        // navigateFrom then only logs.
        ActivityNavigatorName targetActivityNavigatorName = null;

        // The source must not be null, since switching on a null enum throws. Recursion always
        // moves forward and ends at BluetoothClassic, which does not recurse. Example: with
        // introduction shown, coach marks done, privacy and analytics settled, no pairing and
        // classic Bluetooth accepted, Main resolves to DiscoverAndPair.
        switch (sourceActivityNavigatorName) {
            case Main:
                if (SetupProgress.isIntroductionAlreadyShown(context)) {
                    // Introduction was already shown, so continue as if leaving it.
                    targetActivityNavigatorName = getNextActivityNavigatorName(ActivityNavigatorName.Introduction, context);
                } else {
                    targetActivityNavigatorName = ActivityNavigatorName.Introduction; // first launch
                }
                break;
            case Introduction:
                if (CoachMarksPreferences.isCoachMarksDone(context)) {
                    targetActivityNavigatorName = getNextActivityNavigatorName(ActivityNavigatorName.CoachMarksDiscover, context);
                } else {
                    targetActivityNavigatorName = ActivityNavigatorName.CoachMarksDiscover;
                }
                break;
            case CoachMarksDiscover:
            case CoachMarks:
                if (SetupProgress.isPrivacyNeedToBeAccepted(context)) {
                    targetActivityNavigatorName = ActivityNavigatorName.PrivacyNotice;
                } else {
                    targetActivityNavigatorName = getNextActivityNavigatorName(ActivityNavigatorName.PrivacyNotice, context);
                }
                break;
            case PrivacyNotice:
                if (SetupProgress.isAnalyticsDecisionNeedsToBeDone(context)) {
                    targetActivityNavigatorName = ActivityNavigatorName.DataCollection;
                } else {
                    targetActivityNavigatorName = getNextActivityNavigatorName(ActivityNavigatorName.DataCollection, context);
                }
                break;
            case DataCollection:
                // Once paired, the chain ends at Profile or Home instead of the pairing screens.
                if (SetupProgress.isPaired()) {
                    // Verify invite if an invite has been sent.
                    if (SetupProgress.isInviteAccepted() && !SetupProgress.isLoggedIn(context)) {
                        // An accepted invite without a login sends the user to Profile before
                        // Home.
                        targetActivityNavigatorName = ActivityNavigatorName.Profile;
                    } else {
                        // Token upload starts only when credentials are set; see
                        // registerForNotifications.
                        registerForNotifications();
                        targetActivityNavigatorName = ActivityNavigatorName.Home;
                    }
                } else {
                    // Not paired: resolve the Bluetooth step, which returns either itself or
                    // DiscoverAndPair.
                    targetActivityNavigatorName = getNextActivityNavigatorName(ActivityNavigatorName.BluetoothClassic, context);
                }
                break;
            case BluetoothClassic:
                if (!SetupProgress.isClassicBluetoothAccepted(context)) {
                    // Returning the source itself makes navigateFrom force-restart this screen
                    // until classic Bluetooth is accepted.
                    targetActivityNavigatorName = ActivityNavigatorName.BluetoothClassic;
                } else {
                    targetActivityNavigatorName = ActivityNavigatorName.DiscoverAndPair;
                }
                break;
            default:
                break;
        }

        return targetActivityNavigatorName;
    }

    @Override
    public void navigateFrom(final ActivityNavigatorName activityNavigatorName,
                             final Context context, final int slideDownAnimationId) {
        final ActivityNavigatorName targetActivityNavigatorName =
                getNextActivityNavigatorName(activityNavigatorName, context);

        if (targetActivityNavigatorName != null) {
            Log.d(AppActivityNavigator.class.getName(), String.format("Navigating from '%s' to '%s'", activityNavigatorName.name(), targetActivityNavigatorName.name()));
            // Forced so the target starts even when it equals the current screen, as in the
            // BluetoothClassic case.
            forceNavigateTo(targetActivityNavigatorName, context, slideDownAnimationId);
        } else {
            Log.d(AppActivityNavigator.class.getName(), "There is no navigation rule defined to navigate from " + activityNavigatorName.name());
        }
    }

    @Override
    public void navigateTo(final ActivityNavigatorName activityNavigatorName,
                           final Context context, final int slideDownAnimationId) {
        // Not forced: a request for the screen that is already current is ignored.
        navigateTo(activityNavigatorName, context, slideDownAnimationId, false);
    }

    @Override
    public void forceNavigateTo(final ActivityNavigatorName activityNavigatorName,
                                final Context context, final int slideDownAnimationId) {
        navigateTo(activityNavigatorName, context, slideDownAnimationId, true);
    }

    @Override
    public void startInviteActivityWith(final String rendezvouzId,
                                        final Context context, final int slideDown) {
        // Records ManageInvite although InviteActivity is started, so a later unforced
        // navigateTo(ManageInvite) is ignored. This path skips the login check and notification
        // registration.
        currentActivityNavigatorName = ActivityNavigatorName.ManageInvite;
        startActivity(context, InviteActivity.getStartActivityIntent(context, rendezvouzId), slideDown);
    }

    private void navigateTo(final ActivityNavigatorName activityNavigatorName,
                            final Context context, final int slideDownAnimationId,
                            final boolean forceNavigation) {
        // The whole body runs only when forced or when the target differs from the current screen.
        if (forceNavigation || currentActivityNavigatorName != activityNavigatorName) {
            Log.d(AppActivityNavigator.class.getName(), "Navigating to: " + activityNavigatorName.name());

            // Registration is attempted on the first navigation and whenever the previous screen
            // was Profile.
            if (currentActivityNavigatorName == null ||
                    currentActivityNavigatorName == ActivityNavigatorName.Profile) {
                registerForNotifications();
            }

            // Set before the login check so the redirect below can clear it again.
            currentActivityNavigatorName = activityNavigatorName;

            Intent intent;
            if (requiresLogin(activityNavigatorName)) {
                // The requested screen is replaced by Profile. Profile receives the requested
                // activity's class name under FROM_ACTIVITY_ID, or an empty string when no class
                // is mapped.
                intent = intentForActivityNavigatorName(ActivityNavigatorName.Profile, context);
                if (intent != null) {
                    intent.putExtra("FROM_ACTIVITY_ID",
                            stringForActivityNavigatorName(activityNavigatorName));
                }
                // Cleared so the same target can be requested again after Profile without being
                // skipped.
                currentActivityNavigatorName = null;
            } else {
                if (activityNavigatorName == ActivityNavigatorName.Home) {
                    // Stored feedback preferences are cleared on each navigation to Home.
                    FeedbackPreferences.clear(context);
                }
                intent = intentForActivityNavigatorName(activityNavigatorName, context);
            }

            // Null when the screen has no mapped activity class; then only an error is logged.
            if (intent != null) {
                startActivity(context, intent, slideDownAnimationId);
            } else {
                Log.e(AppActivityNavigator.class.getName(), "Navigating to: " + activityNavigatorName.name() + " failed");
            }
        }
    }

    private void startActivity(final Context context, final Intent intent,
                               final int slideDownAnimationId) {
        // Clearing the task leaves the started activity as the only one, so Back does not return
        // to earlier screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The context must be an Activity or the cast below throws ClassCastException. The new
        // screen enters without animation while the old one leaves with the given animation.
        TaskStackBuilder.create(context).addNextIntent(intent).startActivities();
        ((Activity) context)
                .overridePendingTransition(R.anim.no_animation, slideDownAnimationId);
    }

    private boolean requiresLogin(final ActivityNavigatorName activityNavigatorName) {
        // Login is required only when no credentials are set. In that case HearingDiary and
        // Feedback always need it, and ManageInvite and RemoteSupportHome need it only when no
        // rendezvous id is stored.
        return !AuthenticationHelper.areCredentialsSet() &&
                ((activityNavigatorName == ActivityNavigatorName.ManageInvite &&
                        !SetupProgress.hasRendezvousId()) ||
                        (activityNavigatorName == ActivityNavigatorName.HearingDiary) ||
                        (activityNavigatorName == ActivityNavigatorName.RemoteSupportHome &&
                                !SetupProgress.hasRendezvousId()) ||
                        (activityNavigatorName == ActivityNavigatorName.Feedback));
    }

    private String stringForActivityNavigatorName(final ActivityNavigatorName activityNavigatorName) {
        final Class<?> activityClass = classForActivityNavigatorName(activityNavigatorName);
        // Empty string when the screen has no mapped class.
        return activityClass != null ? activityClass.getName() : "";
    }

    private Intent intentForActivityNavigatorName(final ActivityNavigatorName activityNavigatorName,
                                                  final Context context) {
        final Class<?> activityClass = classForActivityNavigatorName(activityNavigatorName);
        // Null for screens with no mapped class, which navigateTo treats as a failed navigation.
        return activityClass != null ? new Intent(context, activityClass) : null;
    }

    /**
     * Feedback and FeedbackWeb share one activity, and Home opens RemoteControlActivity; any value
     * not listed yields null.
     */
    private Class<?> classForActivityNavigatorName(final ActivityNavigatorName activityNavigatorName) {
        Class<?> activityClass = null;
        switch (activityNavigatorName) {
            case Main:
                activityClass = MainActivity.class;
                break;
            case Introduction:
                activityClass = IntroductionActivity.class;
                break;
            case CoachMarksDiscover:
                activityClass = CoachMarksDiscoverActivity.class;
                break;
            case CoachMarks:
                activityClass = CoachMarksActivity.class;
                break;
            case PrivacyNotice:
                activityClass = PrivacyPolicyActivity.class;
                break;
            case DataCollection:
                activityClass = LegalAnalyticsActivity.class;
                break;
            case BluetoothClassic:
                activityClass = BluetoothClassicPairingSettingsActivity.class;
                break;
            case DiscoverAndPair:
                activityClass = DiscoveryThenPairingActivity.class;
                break;
            case Feedback:
            case FeedbackWeb:
                activityClass = FeedbackActivity.class;
                break;
            case Home:
                activityClass = RemoteControlActivity.class;
                break;
            case HearingDiary:
                activityClass = FeedbackListActivity.class;
                break;
            case RemoteSupportHome:
                activityClass = RemoteSupportHomeActivity.class;
                break;
            case ManageInvite:
                activityClass = ManageInvitesActivity.class;
                break;
            case Profile:
                activityClass = ProfileActivity.class;
                break;
            case HealthyLiving:
                activityClass = HealthyLivingActivity.class;
                break;
            case Faq:
                activityClass = FAQActivity.class;
                break;
            case HearingAid:
                activityClass = HearingAidsActivity.class;
                break;
            case AboutApp:
                activityClass = AboutActivity.class;
                break;
            case LicenseAgreements:
                activityClass = LicenseAgreementsActivity.class;
                break;
            default:
                break;
        }
        return activityClass;
    }

    private void registerForNotifications() {
        // Without credentials nothing happens; otherwise a fresh helper is created for each call.
        if (AuthenticationHelper.areCredentialsSet()) {
            new FcmTokenHelper().checkFcmTokenAndUpdate();
        }
    }
}
