/*
 * Shows the feedback screen by returning its feedback title, subtitle, body, header image, link
 * and button text resource ids for the WebOpenerActivity base class to read. Pressing back goes to
 * the Home screen through ActivityNavigator with a slide-in-up animation rather than using the
 * default back behaviour.
 */
package com.galvemex.phonak.dsapp.views.feedbackweb;

import com.galvemex.phonak.dsapp.R;
import com.galvemex.phonak.dsapp.views.helper.navigator.ActivityNavigator;
import com.galvemex.phonak.dsapp.views.helper.navigator.ActivityNavigatorName;
import com.galvemex.phonak.dsapp.views.opener.WebOpenerActivity;

public class FeedbackActivity extends WebOpenerActivity {

    @Override
    public void onBackPressed() {
        ActivityNavigator.sharedInstance.navigateTo(ActivityNavigatorName.Home, this, R.anim.slide_in_up);
    }

    @Override
    protected int getTitleId() {
        return R.string.feedback_title;
    }

    @Override
    protected int getSubtitleId() {
        return R.string.feedback_subtitle;
    }

    @Override
    protected int getBodyId() {
        return R.string.feedback_body;
    }

    @Override
    protected int getImageId() {
        return R.drawable.feedback_web_header;
    }

    @Override
    protected int getLinkId() {
        return R.string.feedback_link;
    }

    @Override
    protected int getButtonTextId() {
        return R.string.feedback_button;
    }
}
