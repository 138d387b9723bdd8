/*
 * Compound view that pairs a SpinnerView with a title text whose content follows a four-value
 * SpinnerState. The constructors that take attributes inflate the layout and read the titles
 * attribute. setSpinnerState then shows the title at the state's ordinal and passes the state to
 * the inner spinner view. Each state also carries a one-element array holding its attribute id,
 * which getAttr exposes.
 */
package com.galvemex.phonak.dsapp.views.helper.spinners;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.galvemex.phonak.dsapp.R;

public class SpinnerTextView extends LinearLayout {
    private static final String TAG = SpinnerTextView.class.getSimpleName();

    LinearLayout layout = null;
    SpinnerView spinner = null;
    AppCompatTextView titleTextView = null;
    Context mContext = null;
    private SpinnerState spinnerState = SpinnerState.OFF;

    public enum SpinnerState {
        OFF(R.attr.spinner_state_off),
        ON(R.attr.spinner_state_on),
        SUCCESS(R.attr.spinner_state_success),
        FAIL(R.attr.spinner_state_fail);

        private int []attr;
        /**
         * getAttr returns this same array instance on every call, so callers must not modify it.
         */
        SpinnerState(int attrId) { attr = new int[]{ attrId };}

        public int[] getAttr(){
            return attr;
        }
    }

    public SpinnerTextView(Context context) {
        super(context);
        mContext = context;
    }

    public SpinnerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SpinnerTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Shared by both attribute constructors. The context-only constructor does not call it, so it
     * has no inflated children.
     */
    private void init(Context context, AttributeSet attrs){
        mContext = context;

        // With no default style attribute or resource, only values set on the element or through
        // its style and theme apply.
        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.SpinnerTextView, 0, 0);

        titles = a.getTextArray(R.styleable.SpinnerTextView_titles);

        // Create and inflate the layout
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = (LinearLayout) li.inflate(R.layout.layout_spinner_text, this, true);

        // Assign the spinner
        spinner = layout.findViewById(R.id.spinnerview);

        // Assign the description text to the instance
        titleTextView = layout.findViewById(R.id.titletext);

        a.recycle();
    }

    /**
     * Indexed by state ordinal, from OFF at 0 through FAIL at 3. Null leaves the title text
     * unchanged on state changes.
     */
    private CharSequence[] titles;

    private void setTitleFromState(SpinnerState state) {
        if (titles != null) {
            String body = titles[state.ordinal()].toString();
            titleTextView.setText(body);
        }
    }

    // The public interface
    public void setTextAppearance( Context context, int textStyleResId) {
        titleTextView.setTextAppearance(context, textStyleResId);
    }

    public void setTextSize(int textSize) {
        // The value is in scaled pixels, the default unit of TextView.setTextSize.
        titleTextView.setTextSize(textSize);
    }

    public void setTitles(CharSequence[] titles) {
        // New titles appear only from the next setSpinnerState onward.
        this.titles = titles;
    }
    public void setSpinnerState(SpinnerState state) {
        this.spinnerState = state;
        // Example: titles {"Idle", "Searching", "Found", "Failed"} with state SUCCESS, ordinal 2,
        // show "Found".
        setTitleFromState(state);
        spinner.setState(state);
        }
}
