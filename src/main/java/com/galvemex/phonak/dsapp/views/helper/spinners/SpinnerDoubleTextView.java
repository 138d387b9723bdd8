/*
 * Compound view that stacks a SpinnerTextView above a body text and keeps both in step with one
 * SpinnerState. Titles and bodies come from XML attributes, and the bodies fall back to a default
 * string array resource. setSpinnerState picks the body at the state's ordinal and restyles the
 * spinner's title by whether that body is empty. It then forwards the state to the inner spinner.
 */
package com.galvemex.phonak.dsapp.views.helper.spinners;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvemex.phonak.dsapp.R;

public class SpinnerDoubleTextView extends LinearLayout {
    private static final String TAG = SpinnerDoubleTextView.class.getSimpleName();
    LinearLayout layout = null;
    SpinnerTextView spinner = null;
    TextView bodyTextView = null;
    Context mContext = null;
    private SpinnerTextView.SpinnerState spinnerState = SpinnerTextView.SpinnerState.OFF;

    public SpinnerDoubleTextView(Context context) {
        super(context);
        mContext = context;
    }

    public SpinnerDoubleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        // Only this constructor reads the titles and bodies attributes and inflates the child
        // layout.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.SpinnerDoubleTextView);

        CharSequence[] mTitles = a.getTextArray(R.styleable.SpinnerDoubleTextView_titles);
        bodiesAtCompileTime = a.getTextArray(R.styleable.SpinnerDoubleTextView_bodies);

        // Without a bodies attribute the default array is used, so the bodies are non-null when
        // this constructor ends.
        if(bodiesAtCompileTime == null){
            Log.d(TAG, "Bodies string are NOT provided to the widget. Using default bodies");
            bodiesAtCompileTime = this.getResources().getStringArray(R.array.default_spinner_bodies);
        }

        // Create and inflate the layout
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = (LinearLayout) li.inflate(R.layout.layout_spinner_double_text, this, true);

        // Assign the spinner
        spinner = layout.findViewById(R.id.single_text_spinner);
        // Titles go straight to the inner spinner, which indexes them by state ordinal.
        spinner.setTitles(mTitles);

        // Assign the description text to the instance
        bodyTextView = layout.findViewById(R.id.bodytext);

        // Recycled only after both arrays have been read from it.
        a.recycle();

    }

    public SpinnerDoubleTextView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        mContext = context;

    }

    /**
     * Indexed by SpinnerState ordinal: 0 OFF, 1 ON, 2 SUCCESS, 3 FAIL. Any array set here needs at
     * least four entries.
     */
    private CharSequence[] bodiesAtCompileTime;

    private void setBodyFromState(SpinnerTextView.SpinnerState state) {
        if (bodiesAtCompileTime != null) {
            String body = bodiesAtCompileTime[state.ordinal()].toString();
            // Example: an empty body for OFF gives a Body-styled title with an empty body line,
            // while a non-empty body gives a Title1-styled title.
            if (body.isEmpty()) {
                spinner.setTextAppearance(mContext, R.style.Body);
            } else {
                spinner.setTextAppearance(mContext, R.style.Title1);
            }
            bodyTextView.setText(body);
        }
    }

    // The public interface
    public void setTitles(CharSequence[] titles) {
        spinner.setTitles(titles);
    }

    public void setBodies(CharSequence[] bodies) {
        // Takes effect only at the next setSpinnerState, because the body shown now is not
        // refreshed. A null array makes later state changes leave the body text untouched.
        this.bodiesAtCompileTime = bodies;
    }

    public void setSpinnerState(SpinnerTextView.SpinnerState state) {
        this.spinnerState = state;
        // The body and title style are set before the inner spinner receives the state.
        setBodyFromState(state);
        spinner.setSpinnerState(state);
    }


}
