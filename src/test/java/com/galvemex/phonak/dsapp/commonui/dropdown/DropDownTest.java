/*
 * Drives the DropDown view end to end. The adapter's list rows mark the selected item with a
 * trailing star, and the selected-item holder logs every bind, show and hide into log. The test
 * opens the list with a click, takes the popup window that Robolectric recorded last, and taps the
 * third row. It then checks that the popup closed and the exact order of events, from the first
 * bind to the selection callback.
 */
package com.galvemex.phonak.dsapp.commonui.dropdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvemex.phonak.dsapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class DropDownTest {

    private final List<String> log = new ArrayList<>();

    /**
     * List row: a TextView showing the item, with an asterisk appended when it is the selected
     * one, so row 0 reads a* after setSelectedItem(0).
     */
    private class Row extends DropDownViewHolder<String> {
        Row(View view) {
            super(view);
        }

        @Override
        public void bind(String item, boolean selected) {
            ((TextView) itemView).setText(selected ? item + "*" : item);
        }
    }

    /**
     * Holder for the closed dropdown's own display. It also receives open and close notifications
     * and writes each to log, so their order relative to binds can be checked.
     */
    private class Selected extends BindableViewHolder<String> implements DropDownListener {
        Selected(View view) {
            super(view);
        }

        @Override
        public void bind(String item) {
            log.add("shows " + item);
        }

        @Override
        public void onShow() {
            log.add("open");
        }

        @Override
        public void onHide() {
            log.add("closed");
        }
    }

    @Test
    public void tappingARowSelectsItClosesTheListAndTellsItsPosition() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DropDown dropDown = new DropDown(activity);
        activity.setContentView(dropDown);
        dropDown.setDropDownAdapter(new DropDownAdapter<String>(List.of("a", "b", "c")) {
            @Override
            public DropDownViewHolder<String> onCreateViewHolder(ViewGroup parent, int viewType) {
                return new Row(new TextView(parent.getContext()));
            }

            @Override
            public BindableViewHolder<String> onCreateSelectedViewHolder(ViewGroup parent) {
                // The selected holder reuses a view that already exists inside the DropDown, found
                // by id in parent, instead of creating a new one.
                return new Selected(parent.findViewById(R.id.tv_name));
            }
        });
        dropDown.setSelectedItem(0);
        // The listener is a Kotlin function type, so the Java lambda has to return Unit.INSTANCE.
        dropDown.setOnItemSelected(position -> {
            log.add("selected " + position);
            return Unit.INSTANCE;
        });
        // Runs posted main-looper work before the click, so the setup binds are logged first.
        shadowOf(Looper.getMainLooper()).idle();

        dropDown.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView list = (RecyclerView) popup.getContentView();
        // Idle again so the RecyclerView in the popup lays out its rows;
        // findViewHolderForAdapterPosition returns null for rows that are not laid out.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a*", ((TextView) list.findViewHolderForAdapterPosition(0).itemView).getText().toString());
        // Adapter position 2 holds item c.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();

        assertFalse(popup.isShowing());
        // The first two entries come from setup: a bind of null, then a bind of a, the item at
        // position 0. Then come open, the bind of c, and closed, and only after that the selection
        // callback with position 2.
        assertEquals(List.of("shows null", "shows a", "open", "shows c", "closed", "selected 2"), log);
    }
}
