/*
 * Builds coach-mark pages from an int array argument and shows them in a slider. Arguments are
 * required: "PAGER_ARRAY" holds flat triples of title, body and animation resource ids, and
 * "SHOULD_SHOW_SLIDE_SHOW" turns on automatic paging.
 */
package com.galvemex.phonak.dsapp.views.pager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.galvemex.phonak.dsapp.R;
import com.galvemex.phonak.dsapp.commonui.coachmarks.CoachMarkData;
import com.galvemex.phonak.dsapp.commonui.coachmarks.CoachMarksSlider;

import java.util.ArrayList;
import java.util.List;

/**
 * Info pages given as "PAGER_ARRAY" in triples (title string, body string, raw animation), shown in
 * the coach-marks slider; "SHOULD_SHOW_SLIDE_SHOW" lets the pages turn by themselves.
 */
public class PagerFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pager, container, false);
        Bundle args = requireArguments();
        int[] pages = args.getIntArray("PAGER_ARRAY");
        List<CoachMarkData> data = new ArrayList<>();
        // Steps by three while a whole triple remains, so leftovers are dropped: an array of 7
        // ints gives two pages from indices 0–5 and ignores index 6.
        for (int i = 0; i + 2 < pages.length; i += 3) {
            data.add(new CoachMarkData(pages[i], pages[i + 1], pages[i + 2]));
        }
        CoachMarksSlider slider = view.findViewById(R.id.pager_slider);
        // The close callback does nothing; the previous, next and close labels are fixed string
        // resources, and automatic paging comes from the argument flag.
        slider.initialize(new CoachMarksSlider.Initializer(getChildFragmentManager(), data, () -> { },
                args.getBoolean("SHOULD_SHOW_SLIDE_SHOW"), R.string.rc_coachmarks_previous,
                R.string.rc_coachmarks_next, R.string.rc_coachmarks_close,
                CoachMarksSlider.PAGER_TRANSITION_DURATION_MS, 2000L));
        return view;
    }
}
