/*
 * Checks the Popup dialog helper under Robolectric. Each test builds a themed AppCompatActivity
 * and has Popup create an AlertDialog from a layout, an icon, texts and a listener. It then shows
 * the dialog, reads its views and clicks its buttons. Listener calls are written to clicks, so
 * their order can be asserted.
 */
package com.galvemex.phonak.dsapp.commonui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.galvemex.phonak.dsapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PopupTest {

    /**
     * Filled by the listeners in click order; JUnit builds a new test object for each test method,
     * so every test starts with an empty list.
     */
    private final List<String> clicks = new ArrayList<>();

    private AppCompatActivity activity() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup() creates the activity, because AppCompat components need
        // a Theme.AppCompat theme.
        controller.get().setTheme(R.style.Theme_AppCompat_Light);
        return controller.setup().get();
    }

    @Test
    public void twoButtonPopupShowsItsTextsAndEachButtonCallsTheListener() {
        AppCompatActivity activity = activity();
        // As the asserts below read back, the first text becomes the title (Close) and the fourth
        // becomes the negative button (Previous); the two middle texts are not checked here.
        AlertDialog dialog = new Popup(activity, R.layout.dialog_alert_2_button, R.drawable.icon_info,
                R.string.rc_coachmarks_close, R.string.rc_coachmarks_next, R.string.rc_coachmarks_next,
                R.string.rc_coachmarks_previous, new Popup.DialogListener() {
                    @Override
                    public void onPositiveButtonClicked() {
                        clicks.add("positive");
                    }

                    @Override
                    public void onNegativeButtonClicked() {
                        clicks.add("negative");
                    }
                }).createDialog();
        dialog.show();

        assertEquals("Close", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        TextView negative = dialog.findViewById(R.id.dialog_negative_button);
        assertEquals("Previous", negative.getText().toString());
        // Positive is clicked before negative, so the expected order proves that each button calls
        // its own listener method.
        dialog.findViewById(R.id.dialog_positive_button).performClick();
        negative.performClick();
        assertEquals(List.of("positive", "negative"), clicks);
    }

    @Test
    public void singleButtonPopupCallsThePositiveClickListener() {
        // This variant takes plain strings instead of resource ids, and a single click callback.
        AlertDialog dialog = Popup.createSingleButton(activity(), R.layout.dialog_alert_1_button_green,
                R.drawable.icon_info, "Title", "Body", "OK", () -> clicks.add("ok")).createDialog();
        dialog.show();

        // The one-button layout has no negative button view, so the lookup returns null.
        assertNull(dialog.findViewById(R.id.dialog_negative_button));
        dialog.findViewById(R.id.dialog_positive_button).performClick();
        assertEquals(List.of("ok"), clicks);
    }
}
