/*
 * Draws a screen toolbar with a title, an optional subtitle, a home button that opens a slide-in
 * menu and a back button that finishes the host activity. Title, offline text and button flags
 * come from XML attributes in onInflate, which runs before onCreateView and onViewCreated apply
 * them to the views. The menu is inflated once into popupView, shown in a PopupWindow, and its
 * content panel is dragged by a touch listener. The listener, closeMenu and the position helpers
 * share the swipe fields. When an offline body resource is set, a ReachabilityPresenter reports
 * connectivity back through the three InternetOnOfflineView callbacks. Going offline opens
 * OfflineActivity, and coming back online restarts the host activity.
 */
package com.galvemex.phonak.dsapp.views.menu;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galvemex.phonak.dsapp.R;
import com.galvemex.phonak.dsapp.views.helper.navigator.ActivityNavigator;
import com.galvemex.phonak.dsapp.views.helper.navigator.ActivityNavigatorName;
import com.galvemex.phonak.dsapp.views.utils.offlineHandling.OfflineActivity;
import com.galvemex.phonak.dsapp.views.utils.offlineHandling.ReachabilityPresenter;

public class SettingsToolbarFragment extends Fragment implements ReachabilityPresenter.InternetOnOfflineView {

    private static final String TAG = SettingsToolbarFragment.class.getSimpleName();

    /**
     * Title string resource; 0 means none, so updateTitle leaves the title text alone and
     * onViewCreated only logs.
     */
    private int mToolbarTitleStringID = 0;
    /**
     * A null value hides the subtitle view (GONE); setTitle clears it whenever the title id
     * changes.
     */
    private String mToolbarSubtitle = null;
    /**
     * Offline message resource; a nonzero value turns on reachability in onViewCreated and is
     * passed to every OfflineActivity intent.
     */
    private int mOfflineBody = 0;
    /**
     * Non-null only between bindReachability and ignoreReachability.
     */
    private ReachabilityPresenter reachabilityPresenter;
    /**
     * closeMenu resets the field to this same literal, and ACTION_MOVE tests for it, so after a
     * reset the first move only records x and does not shift the panel.
     */
    private float lastSwipingXPosition = -1.1111111E11f; // swiping started position of x axis

    /**
     * Kept so startSettingsActivity can inflate the menu layout later, after the view exists.
     */
    private LayoutInflater layoutInflater;

    /**
     * A new window is built on every open, while popupView is inflated once and reused.
     */
    private PopupWindow popupWindow;
    private View popupView;
    private ImageButton homeButton;
    private ImageButton backButton;

    // true -> swipe to left(show settings). False -> swipe to right(close settings)
    private boolean swipeOrientationLeft = false;

    // true -> swiping gesture detected. False otherwise
    private boolean gestureDetected = false;

    /**
     * These defaults match the ones in onInflate; onCreateView reads both flags, so values set
     * before the view exists take effect there.
     */
    private boolean backButtonEnabled = false;
    private boolean homeIconEnabled = true;

    /**
     * Looks the fragment up by id in the host's support fragment manager and stops reachability;
     * the id must belong to a SettingsToolbarFragment or the cast throws ClassCastException.
     */
    public static void ignoreReachability(FragmentActivity activity, int fragmentID) {
        SettingsToolbarFragment fragment = (SettingsToolbarFragment) activity.getSupportFragmentManager().
                findFragmentById(fragmentID);
        if (fragment != null)
            fragment.ignoreReachability();
        else
            Log.w(TAG, "Fragemnt is null");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        layoutInflater = inflater;
        View fragView = inflater.inflate(R.layout.fragment_settings_toolbar, container,false);

        homeButton = fragView.findViewById(R.id.home_button);
        homeButton.setOnClickListener(v -> onMenuHomeClick(v));
        // homeIconEnabled also gates the menu's touch listener.
        homeButton.setVisibility(homeIconEnabled ? View.VISIBLE : View.INVISIBLE);

        backButton = fragView.findViewById(R.id.back_button);
        backButton.setOnClickListener(v -> onMenuBackClick(v));
        backButton.setVisibility(backButtonEnabled ? View.VISIBLE : View.INVISIBLE);

        return fragView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onStart();

        // The view exists now, so values stored earlier by onInflate or setTitle can be written
        // into it.
        if (mToolbarTitleStringID != 0) {
            updateTitle();
        } else {
            Log.d(TAG, "TitleString should be provided to be displayed");
            setHasOptionsMenu(true);
        }

        // Screens without an offline body never get connectivity callbacks.
        if (mOfflineBody != 0)
            bindReachability();
    }

    /**
     * Only hides the view and leaves backButtonEnabled unchanged, so a recreated view shows the
     * button again; must run after onCreateView, which assigns backButton.
     */
    public void disableBackButton(){
        backButton.setVisibility(View.INVISIBLE);
    }


    /**
     * Example: with title A and subtitle "x", setTitle(B) clears "x" while setTitle(A) keeps it.
     * Before the view exists the values are only stored.
     */
    public void setTitle(int titleStringResID) {
        if (mToolbarTitleStringID != titleStringResID)  // Reset the subtitle when the title changes.
            mToolbarSubtitle = null;
        mToolbarTitleStringID = titleStringResID;
        updateTitle();
    }

    public void setSubtitle(String subtitle) {
        mToolbarSubtitle = subtitle;
        updateTitle();
    }

    /**
     * Does nothing without a view. The subtitle is always rewritten, and the button icons take the
     * title's text colors so they match it.
     */
    private void updateTitle(){
        if (getView() != null) {
            if (mToolbarTitleStringID != 0) {
                TextView titleTextView = getView().findViewById(R.id.toolbar_title);
                titleTextView.setText(mToolbarTitleStringID);
                setButtonsTint(titleTextView.getTextColors());
            }
            TextView subtitleTextView = getView().findViewById(R.id.toolbar_subtitle);
            subtitleTextView.setSelected(true);
            subtitleTextView.setText(mToolbarSubtitle);
            subtitleTextView.setVisibility(mToolbarSubtitle != null ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Does nothing at all, including the flag, when called before the view exists. Disabling also
     * dismisses an open menu and resets the swipe state.
     */
    public void setMenuEnabled(boolean enabled) {
        if (getView() != null) {
            ImageButton menu_button = getView().findViewById(R.id.home_button);
            int visibility = View.VISIBLE;
            if (enabled == false) {
                visibility = View.INVISIBLE;
                closeMenu();  // Close menu when disabling.
            }
            menu_button.setVisibility(visibility);
            homeIconEnabled = enabled;
        }
    }

    public boolean isBackButtonEnabled(){
        return backButtonEnabled;
    }

    /**
     * The flag is stored even without a view, so onCreateView applies it later.
     */
    public void setBackButtonEnabled(boolean enabled){
        backButtonEnabled = enabled;
        if (getView() != null) {
            ImageButton backButton = getView().findViewById(R.id.back_button);
            int visibility = enabled ? View.VISIBLE : View.INVISIBLE;
            backButton.setVisibility(visibility);
        }
    }

    /**
     * Uses a ColorStateList, so each button state is tinted the same as the title's matching
     * state.
     */
    private void setButtonsTint(ColorStateList color){
        homeButton.setImageTintList(color);
        backButton.setImageTintList(color);
    }

    private void bindReachability(){
        reachabilityPresenter = new ReachabilityPresenter(this);
    }

    private void onMenuHomeClick(View view) {
        startSettingsActivity();
    }

    private void onMenuBackClick(View view){
        getActivity().finish();
    }

    /**
     * Called when the fragment is declared in an XML layout. A missing resource attribute (0)
     * leaves the current id unchanged, but both booleans are always overwritten, defaulting to
     * false and true.
     */
    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingsToolbarFragment);

        int res = a.getResourceId(R.styleable.SettingsToolbarFragment_titleString, 0);
        if (res != 0)
            mToolbarTitleStringID = res;

        res = a.getResourceId(R.styleable.SettingsToolbarFragment_offlineBody, 0);
        if (res != 0)
            mOfflineBody = res;

        backButtonEnabled = a.getBoolean(R.styleable.SettingsToolbarFragment_backButtonEnabled, false);

        homeIconEnabled = a.getBoolean(R.styleable.SettingsToolbarFragment_homeIconEnabled, true);

        // The TypedArray has to be recycled after use.
        a.recycle();
    }

    /**
     * Reads the host activity's theme from the package manager so the offline screen can use it;
     * returns 0 if the lookup fails.
     */
    private int getTheme () {
        int theme = 0;
        try {
            theme = getActivity().getPackageManager().getActivityInfo(getActivity().getComponentName(), 0).getThemeResource();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return theme;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Stops the presenter so it no longer calls back into a destroyed fragment.
        ignoreReachability();
    }

    /**
     * Nulling the field makes a second call, for example from the static helper and then
     * onDestroy, do nothing.
     */
    private void ignoreReachability() {
        if (reachabilityPresenter != null) {
            reachabilityPresenter.destroyPresenter();
            reachabilityPresenter = null;
        }
    }

    /**
     * Restarts the host screen with its original intent once the connection is back.
     */
    @Override
    public void onInternetOnline() {
        Log.d(TAG, "onOnline VLD");
        Intent intent = getActivity().getIntent();
        getActivity().finish();
        startActivity(intent);
    }

    @Override
    public void onInternetOffline() {
        Log.d(TAG, "onOffline");
        // Request code 0; the result comes back in onActivityResult.
        startActivityForResult(OfflineActivity.getOfflineActivityIntent(getContext(),
                mOfflineBody, mToolbarTitleStringID, getTheme()), 0);
    }

    /**
     * Only an offline starting state does anything; an online start leaves the screen as it is.
     */
    @Override
    public void initialOfflineState(boolean offline) {
        if (offline) {
            startActivityForResult(OfflineActivity.getOfflineActivityIntent(getContext(),
                    mOfflineBody, mToolbarTitleStringID, getTheme()), 0);
        }
    }

    /**
     * Any request code is accepted; only RESULT_CLOSE_CALLER triggers a back press.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code returned by the offline screen to close this screen as well
        if (resultCode == OfflineActivity.RESULT_CLOSE_CALLER) {
            getActivity().onBackPressed();
        }
    }

    private void navigateTo(ActivityNavigatorName screen) {
        // Every menu destination opens through the shared navigator with the slide_in_up
        // animation.
        ActivityNavigator.sharedInstance.navigateTo(screen, getContext(), R.anim.slide_in_up);
    }

    private void onLegalButtonClicked(View v) {
        // Read before toggling: if the sub-items are currently hidden, the Legal item is marked
        // open.
        boolean legalToggleOpen = popupView.findViewById(R.id.menuPrivacyNotice).getVisibility() == View.VISIBLE;
        ((MenuItem)v).setOpen(!legalToggleOpen);
        toggleView(R.id.menuPrivacyNotice);
        toggleView(R.id.menuPrivacyNoticeSeparator);
        toggleView(R.id.menuAnalytics);
        toggleView(R.id.menuAnalyticsSeparator);
        toggleView(R.id.menuAboutApp);
        toggleView(R.id.menuAboutAppSeparator);
        toggleView(R.id.menuLicenseAgreements);
        toggleView(R.id.menuLicenseAgreementsSeparator);

        //scroll if needed.
        ScrollView scrollView =  popupView.findViewById(R.id.menuscrollView);
        // Posted so the scroll runs after the new visibilities are laid out, which brings the
        // expanded items at the bottom into view.
        scrollView.post(() -> scrollView.fullScroll(ScrollView.FOCUS_DOWN));
    }

    /**
     * A VISIBLE view becomes GONE, and any other state, INVISIBLE included, becomes VISIBLE; ids
     * missing from the layout are skipped.
     */
    private void toggleView(int viewId) {
        View v = popupView.findViewById(viewId);
        if (v != null) {
            int visibility = v.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE;
            boolean isCloseState = visibility == View.VISIBLE;
            v.setVisibility(isCloseState ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Returns the gesture fields to their starting values so the next open begins fresh; called on
     * item clicks, on disabling the menu and when a swipe ends closed.
     */
    private void closeMenu() {
        if (popupWindow != null)
            popupWindow.dismiss();
        lastSwipingXPosition = -1.1111111E11f;
        swipeOrientationLeft = false;
        gestureDetected = false;
    }

    /**
     * Runs once, right after the first inflation, wiring click handlers and the touch listener.
     */
    private void initMenu() {
        setUpMenuItem(R.id.menuHome);
        setUpMenuItem(R.id.menuHearingAids);
        setUpMenuItem(R.id.menuRemoteSupport);
        setUpMenuItem(R.id.menuHearingDiary);
        setUpMenuItem(R.id.menuHealthyLiving);
        setUpMenuItem(R.id.menuManageProfile);
        setUpMenuItem(R.id.menuManageInvites);
        setUpMenuItem(R.id.menuFAQ);
        setUpMenuItem(R.id.menuFeedback);
        setUpMenuItem(R.id.menuAppInstructions);
        setUpMenuItem(R.id.menuLegal);
        setUpMenuItem(R.id.menuPrivacyNotice);
        setUpMenuItem(R.id.menuAnalytics);
        setUpMenuItem(R.id.menuAboutApp);
        setUpMenuItem(R.id.menuLicenseAgreements);
        setUpMenuItem(R.id.menuMenuButton);
        addTargetToGestureRecognizer();

        View contentLayout = popupView.findViewById(R.id.menuContentLayout);
        if (getView() != null) {
            // The panel width is 80% of the toolbar width at the moment the menu first opens; for
            // example, a 1080 px toolbar gives 864 px. Without a view, the layout's own width
            // stays.
            int popupWidth = getView().findViewById(R.id.toolbar_constraint_layout).getWidth();
            contentLayout.setLayoutParams(new LinearLayout.LayoutParams((int) getPercentageValue(popupWidth, 80.0f), ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * One listener routes each click by id. Every item except Legal and the menu button closes the
     * menu before navigating. Legal expands its sub-list with the menu kept open, and the menu
     * button closes it in its own branch.
     */
    private void setUpMenuItem(int id) {
        View v = popupView.findViewById(id);
        if (v != null) {
            v.setOnClickListener(view -> {
                if (view.getId() != R.id.menuLegal && view.getId() != R.id.menuMenuButton) {
                    closeMenu();
                }
                if (view.getId() == R.id.menuHome) {
                    navigateTo(ActivityNavigatorName.Home);
                } else if (view.getId() == R.id.menuHearingAids) {
                    navigateTo(ActivityNavigatorName.HearingAid);
                } else if (view.getId() == R.id.menuRemoteSupport) {
                    navigateTo(ActivityNavigatorName.RemoteSupportHome);
                } else if (view.getId() == R.id.menuHearingDiary) {
                    navigateTo(ActivityNavigatorName.HearingDiary);
                } else if (view.getId() == R.id.menuHealthyLiving) {
                    navigateTo(ActivityNavigatorName.HealthyLiving);
                } else if (view.getId() == R.id.menuManageProfile) {
                    navigateTo(ActivityNavigatorName.Profile);
                } else if (view.getId() == R.id.menuManageInvites) {
                    navigateTo(ActivityNavigatorName.ManageInvite);
                } else if (view.getId() == R.id.menuAppInstructions) {
                    navigateTo(ActivityNavigatorName.CoachMarks);
                } else if (view.getId() == R.id.menuFAQ) {
                    navigateTo(ActivityNavigatorName.Faq);
                } else if (view.getId() == R.id.menuFeedback) {
                    navigateTo(ActivityNavigatorName.FeedbackWeb);
                } else if (view.getId() == R.id.menuLegal) {
                    onLegalButtonClicked(view);
                } else if (view.getId() == R.id.menuPrivacyNotice) {
                    navigateTo(ActivityNavigatorName.PrivacyNotice);
                } else if (view.getId() == R.id.menuAnalytics) {
                    navigateTo(ActivityNavigatorName.DataCollection);
                } else if (view.getId() == R.id.menuAboutApp) {
                    navigateTo(ActivityNavigatorName.AboutApp);
                } else if (view.getId() == R.id.menuLicenseAgreements) {
                    navigateTo(ActivityNavigatorName.LicenseAgreements);
                } else if (view.getId() == R.id.menuMenuButton) {
                    closeMenu();
                }
            });
        }
    }

    /**
     * Attached to the whole popup; returns false in every case and ignores touches while the home
     * icon is disabled.
     */
    private void addTargetToGestureRecognizer() {
        popupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!homeIconEnabled)
                    return false;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    lastSwipingXPosition = event.getX();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (lastSwipingXPosition == -1.1111111E11f) {
                        lastSwipingXPosition = event.getX();
                    } else {
                        float currentPosInXAx = event.getX();
                        // Positive when the finger moved left; for example, last x 500 and current
                        // x 480 give 20.
                        float moveCurrentPosInXAx = (lastSwipingXPosition - currentPosInXAx);

                        // In right-to-left layouts the panel opens from the other side, so the
                        // sign that means "open" is reversed.
                        if (isRTLLanguage())
                            changeSwipeOrientation(moveCurrentPosInXAx < 0 ? true : false);
                        else
                            changeSwipeOrientation(moveCurrentPosInXAx > 0 ? true : false);

                        // Example: the panel at 216 with a delta of 20 would go to 196, below the
                        // left-to-right minimum of 216, so it stays put.
                        if (canChangeViewsPosition(moveCurrentPosInXAx)) {
                            animateToNextPosition(moveCurrentPosInXAx);
                        }
                        lastSwipingXPosition = event.getX();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // On release the panel snaps open or shut, following the direction of the last
                    // move.
                    animateToEndPosition(swipeOrientationLeft);
                } else {
                    // Any other action moves the menu out and closes it.
                    animateToEndPosition(false);
                }
                return false;
            }
        });
    }

    private void startSettingsActivity() {
        // Inflated once and reused; initMenu only ever sees the first inflation.
        if (popupView == null) {
            popupView = layoutInflater.inflate(R.layout.activity_menu, null);
            initMenu();
        }
        // An attached popupView means the menu is already showing, so a second tap does not stack
        // another window.
        if (popupView.getParent() == null) {
            this.popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.setTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setAnimationStyle(R.anim.rotate);

            popupWindow.getContentView().setOnClickListener(view -> { });
            popupWindow.setOnDismissListener(() -> { });

            // With no drag gesture this is the only way the panel opens.
            popupWindow.showAtLocation(popupView, Gravity.START, 0, 0);

            final Handler handler = new Handler();
            // After 100 ms, if gestureDetected is still false, the panel is moved to its open
            // position, giving the popup time to lay out so the widths read there are real.
            handler.postDelayed(() -> {
                if (gestureDetected == false)
                    animateToEndPosition(true);
            }, 100);
        } else {
            Log.e(TAG, "popupView has already a parent. Ignore startSettingsActivity()");
        }
    }

    /**
     * Moves the panel against the delta so it follows the finger; a delta of 20 moves it 20 px
     * left.
     */
    private void animateToNextPosition(float movePosition) {

        View contentLayout = popupView.findViewById(R.id.menuContentLayout);
        float nextPosition = (contentLayout.getX() - movePosition);

        contentLayout.setX(nextPosition);
    }

    /**
     * Positions are set directly with setX. In left-to-right layouts, open right-aligns the panel
     * (1080 - 864 = 216) and closed puts it at 1080, just past the right edge. In right-to-left
     * layouts the values are 0 and -864.
     */
    private void animateToEndPosition(boolean finalToLeftPosition) {
        View mainLayout = popupView.findViewById(R.id.menuLinearLayout);
        int mainLayoutWidth = mainLayout.getWidth();
        View contentLayout = popupView.findViewById(R.id.menuContentLayout);

        if (finalToLeftPosition) {
            contentLayout.setX(isRTLLanguage() ? 0 /*left position*/: mainLayoutWidth - contentLayout.getWidth());
        } else {
            contentLayout.setX(isRTLLanguage() ? contentLayout.getWidth() * -1 : mainLayoutWidth);
            // Closing also dismisses the window and resets the gesture state.
            closeMenu();
        }
    }

    /**
     * Accepts a move only if the resulting x stays within bounds; in left-to-right layouts, with a
     * 1080 px main layout and an 864 px panel, that range is [216, 2160].
     */
    private boolean canChangeViewsPosition(float movePosition) {
        final float nextPossMinimum;
        final float nextPossMaximum;

        View contentLayout = popupView.findViewById(R.id.menuContentLayout);
        View mainLayout = popupView.findViewById(R.id.menuLinearLayout);
        float nextPossible = (contentLayout.getX() - movePosition);

        // nextPossMin means the contentLayout view is almost hided out of visible screen on the left, for example x: -540
        // nextPossMax means the contentLayout view is almost hided out of visible screen on the right, for example x: 1080
        if (isRTLLanguage()) {
            nextPossMinimum = -2 * mainLayout.getWidth(); // rtl mode. Left
            nextPossMaximum = mainLayout.getWidth();      // rtl mode. Right
        } else {
            nextPossMinimum = mainLayout.getWidth() - contentLayout.getWidth();
            nextPossMaximum = 2 * mainLayout.getWidth();
        }
        if ((nextPossible >= nextPossMinimum) && (nextPossible <= nextPossMaximum))
            return true;
        return false;
    }

    private void changeSwipeOrientation(boolean left) {
        swipeOrientationLeft = left;
    }

    /**
     * Returns false without a view, so the left-to-right positions are used.
     */
    private boolean isRTLLanguage() {
        if (getView() != null)
            return ViewCompat.getLayoutDirection(getView()) == ViewCompat.LAYOUT_DIRECTION_RTL;
        else
           return false;
    }

    /**
     * For example, a size of 1080 at 80 gives 1080 * 0.8 = 864.
     */
    private float getPercentageValue(float size, float percentage) {
        return (size * (percentage / 100));
    }

}
