/*
 * Checks how taps on the two sides of ModifierTemplateSelection change its selection and notify
 * its listener. In the default mode a tap on the side already selected is ignored. In the
 * deselectable mode that tap clears the selection. While the view is disabled, taps are ignored.
 */
package com.galvemex.phonak.dsapp.commonui.modeselection;

import static org.junit.Assert.assertEquals;

import com.galvemex.phonak.dsapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModifierTemplateSelectionTest {

    @Test
    public void tapsSelectASideAndOnlyTheDeselectableModeClearsIt() {
        ModifierTemplateSelection selection = new ModifierTemplateSelection(RuntimeEnvironment.getApplication());
        List<Integer> heard = new ArrayList<>();
        selection.setSelectionChangeListener(heard::add);
        // Starts with no side selected (-1); this code-side set does not reach the listener, since
        // the first value heard is 1.
        selection.setSelection(-1);

        selection.findViewById(R.id.right_text).performClick();
        // A second tap on the already selected right side changes nothing, so 1 is heard only
        // once.
        selection.findViewById(R.id.right_text).performClick();
        assertEquals(List.of(1), heard);

        selection.setMode(ModifierTemplateSelection.MODE_DESELECTABLE);
        selection.findViewById(R.id.right_text).performClick();
        assertEquals(List.of(1, 0), heard);
        // The cleared selection reads back as 0, not as the -1 used above.
        assertEquals(0, selection.getSelection());

        selection.setEnabled(false);
        selection.findViewById(R.id.left_text).performClick();
        assertEquals(List.of(1, 0), heard);
    }
}
