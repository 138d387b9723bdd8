/*
 * Tests DiscreteRange arithmetic and the touch handling of two slider views. The helpers build a
 * range, force an exact size and layout so that pixel positions are known, and send single
 * MotionEvents. HorizontalSlider must be grabbed only at its thumb and report a value only when a
 * drag reaches a new step. It must stay silent for values set from code and while disabled.
 * VolumeSlider must jump to the touched point and pass each user action to its listener after the
 * value has changed.
 */
package com.galvemex.phonak.dsapp.commonui.slider.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SliderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Float> values = new ArrayList<>();

    private static DiscreteRange range(float value, float min, float max, int steps) {
        DiscreteRange range = new DiscreteRange();
        range.init(value, 0f, min, max, steps);
        return range;
    }

    /**
     * EXACTLY specs plus a layout at the origin make the view exactly width by height, so touch
     * coordinates map straight into it.
     */
    private static void layOut(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    private static void touch(View view, int action, float x, float y) {
        // Zero down and event times are enough here; the event is recycled once it has been
        // dispatched.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void rangeMapsValuesToTheNearestStepInsideTheRange() {
        DiscreteRange range = range(0f, -1f, 1f, 10);
        // With -1..1 in 10 steps each step is 0.2; 0.13 lies 1.13 above min, which is 5.65 steps,
        // so the nearest step is 6, and snapping gives -1 + 6 * 0.2 = 0.2.
        assertEquals(6, range.stepOf(0.13f));
        assertEquals(0.2f, range.snap(0.13f), 1e-5);
        // 7 lies beyond max and snaps to 1.
        assertEquals(1f, range.snap(7f), 1e-5);
        // valueAt takes a fraction of the range: -0.5 is held at the low end, giving -1, and 0.8
        // gives -1 + 0.8 * 2 = 0.6.
        assertEquals(-1f, range.valueAt(-0.5f), 1e-5);
        assertEquals(0.6f, range.valueAt(0.8f), 1e-5);
        // Without steps any value inside the range stays.
        assertEquals(1.3f, range(0f, 0f, 2f, 0).snap(1.3f), 1e-5);
    }

    @Test
    public void draggingTheThumbReportsEachNewStepAndCodeChangesReportNothing() {
        HorizontalSlider slider = new HorizontalSlider(context);
        slider.setValueChangedListener(values::add);
        List<DiscreteRange> ranges = new ArrayList<>();
        slider.setDiscreteRangeChangedListener(ranges::add);
        slider.setDiscreteRange(range(0f, 0f, 10f, 10));
        layOut(slider, 400, 100);
        // The touch y is the view height minus the thumb radius and the shadow radius and offset,
        // which is the height the test uses for the rail.
        float railY = 100 - (slider.thumbRadiusPx + slider.shadowRadius + slider.shadowOffset);

        // A touch away from the thumb does not grab it.
        touch(slider, MotionEvent.ACTION_DOWN, 300, railY);
        // A press and release at x 300 away from the thumb report nothing.
        touch(slider, MotionEvent.ACTION_UP, 300, railY);
        assertTrue(values.isEmpty());

        // Pressing at currentPosition grabs the thumb. The moves to 200 and 202 both land on step
        // 5 of 0..10, so only one value is reported.
        touch(slider, MotionEvent.ACTION_DOWN, slider.currentPosition, railY);
        touch(slider, MotionEvent.ACTION_MOVE, 200, railY);
        touch(slider, MotionEvent.ACTION_MOVE, 202, railY);
        touch(slider, MotionEvent.ACTION_UP, 200, railY);
        assertEquals(List.of(5f), values);
        assertEquals(5f, slider.getCurrentValue(), 0f);
        // The single range change comes from the setDiscreteRange call before the drag; the drag
        // itself reports none.
        assertEquals(1, ranges.size());

        // Replacing the range moves the value to the new range's 3 without calling the value
        // listener, but the range listener hears it.
        slider.setDiscreteRange(range(3f, 0f, 10f, 10));
        assertEquals(3f, slider.getCurrentValue(), 0f);
        assertEquals(List.of(5f), values);
        assertEquals(2, ranges.size());

        // While disabled, a press on the thumb and a move to 390 add no value.
        slider.setEnabled(false);
        touch(slider, MotionEvent.ACTION_DOWN, slider.currentPosition, railY);
        touch(slider, MotionEvent.ACTION_MOVE, 390, railY);
        assertEquals(List.of(5f), values);
    }

    @Test
    public void volumeSliderJumpsToTheTouchAndTellsUserActionsAfterTakingTheValue() {
        VolumeSlider slider = new VolumeSlider(context);
        // -8..4 in 12 steps gives steps of 1.
        slider.setDiscreteRange(range(0f, -8f, 4f, 12));
        slider.setValueChangedListener(values::add);
        List<String> actions = new ArrayList<>();
        slider.setUserActionListener(action -> {
            actions.add(action + "@" + slider.getCurrentValue());
            return false;
        });
        // In this tall, narrow layout a touch at the top edge (y 0) gives the maximum 4, and the
        // minimum puts the thumb start past 200 of 400, so values rise towards the top.
        layOut(slider, 80, 400);

        touch(slider, MotionEvent.ACTION_DOWN, 40, 0);
        touch(slider, MotionEvent.ACTION_UP, 40, 0);
        // The actions are MotionEvent codes 0 (ACTION_DOWN) and 1 (ACTION_UP). Both already see
        // 4.0, so the value is taken before the listener is told.
        assertEquals(List.of("0@4.0", "1@4.0"), actions);
        assertEquals(List.of(4f), values);

        // The boolean decides whether the value listener is told: false stays silent, and true
        // reports -7.
        slider.setCurrentValue(-8f, false);
        assertEquals(List.of(4f), values);
        assertTrue(slider.getThumbStartPosition() > 200);
        slider.setCurrentValue(-7f, true);
        assertEquals(List.of(4f, -7f), values);
    }
}
