/*
 * Checks that BassTrebleBalancer gives each of its three bands its own range and value listener,
 * with children 0, 1 and 2 taken as bass, middle and treble. The middle band gets a null range and
 * becomes invisible. After an exact 300 by 300 layout, a tap in each visible third should drive
 * that band to its maximum.
 */
package com.galvemex.phonak.dsapp.commonui.tuning;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;

import com.galvemex.phonak.dsapp.commonui.slider.base.DiscreteRange;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BassTrebleBalancerTest {

    @Test
    public void eachBandTakesItsOwnRangeAndListenerAndABandWithoutRangeIsHidden() {
        BassTrebleBalancer balancer = new BassTrebleBalancer(RuntimeEnvironment.getApplication());
        List<String> heard = new ArrayList<>();
        balancer.setBassValueChangeListener(v -> heard.add("bass " + v));
        balancer.setMiddleValueChangeListener(v -> heard.add("middle " + v));
        balancer.setTrebleValueChangeListener(v -> heard.add("treble " + v));
        DiscreteRange bass = new DiscreteRange();
        bass.init(0f, 0f, -6f, 6f, 12);
        DiscreteRange treble = new DiscreteRange();
        treble.init(0f, 0f, -3f, 3f, 6);
        balancer.setBassDiscreteRange(bass);
        balancer.setMiddleDiscreteRange(null);
        balancer.setTrebleDiscreteRange(treble);
        balancer.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        balancer.layout(0, 0, 300, 300);

        // A null range hides the band with INVISIBLE, not GONE, so the band keeps its space and
        // the other two keep their thirds.
        assertEquals(View.INVISIBLE, balancer.getChildAt(1).getVisibility());
        for (int band : new int[]{0, 2}) {
            assertEquals(View.VISIBLE, balancer.getChildAt(band).getVisibility());
            // x = band * 100 + 50 is the centre of each 100-pixel third (50 and 250). At y 0 each
            // band takes its maximum: 6 for bass (-6..6) and 3 for treble (-3..3).
            MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, band * 100 + 50, 0, 0);
            balancer.dispatchTouchEvent(down);
            MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, band * 100 + 50, 0, 0);
            balancer.dispatchTouchEvent(up);
        }
        // A touch on the hidden middle band reaches nobody.
        balancer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 0, 0));
        // Only two entries: the middle listener never fires, so the touch at x 150 changed
        // nothing.
        assertEquals(List.of("bass 6.0", "treble 3.0"), heard);
    }
}
