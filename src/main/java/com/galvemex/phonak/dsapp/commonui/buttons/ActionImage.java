/*
 * Image view that acts as a checkable toggle. When a checked image resource is set, it swaps
 * between that image and the view's original drawable. An optional ColorStateList tints the view
 * according to its drawable state. Clicks go through one internal wrapper listener, which calls
 * the user's click listener first and then toggles only if a checked-change listener exists.
 * setChecked changes the state silently, while toggle also notifies the listener.
 */
package com.galvemex.phonak.dsapp.commonui.buttons;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.galvemex.phonak.dsapp.R;

public class ActionImage extends AppCompatImageView implements Checkable {

    /**
     * Comes from the tint attribute or from setColorFilter(ColorStateList). While it is null, the
     * tint is never changed.
     */
    private ColorStateList colorState;

    private OnCheckedChangeListener checkedChangeListener;

    private View.OnClickListener clickListener;

    /**
     * Zero means no checked image, so update leaves the drawable alone and only re-tints.
     */
    private int checkedImageRes = 0;
    private boolean checked;

    /**
     * The drawable shown when unchecked, captured from the view the first time update needs it.
     */
    private Drawable unChecked;

    public ActionImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    public ActionImage(Context context) {
        this(context, null);
    }

    public ActionImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(AttributeSet attrs, int defStyleAttr) {
        handleAttributes(attrs, defStyleAttr);
        // Installed even without XML attributes, so that clicking toggles as soon as a
        // checked-change listener is set.
        super.setOnClickListener(wrappedClickListener);
        update();
    }

    private void handleAttributes(@Nullable AttributeSet attrs, int defStyleAttr) {
        if (attrs == null)
            return;
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ActionImage, defStyleAttr, 0);
        try {
            colorState = a.getColorStateList(R.styleable.ActionImage_tint);
            checkedImageRes = a.getResourceId(R.styleable.ActionImage_checkedImageResource, checkedImageRes);
        } finally {
            if (a != null)
                a.recycle();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        update();
    }

    @Override
    public void toggle() {
        checked = !checked;
        update();
        if (checkedChangeListener != null)
            checkedChangeListener.onCheckedChanged(isChecked());
    }

    /**
     * Example: with a checked image set, checking stores the current drawable (if none is stored
     * yet) and shows the checked image. Unchecking shows the stored drawable again. The tint is
     * reapplied at the end.
     */
    private void update() {
        if (checkedImageRes != 0) {
            if (isChecked()) {
                if (unChecked == null)
                    unChecked = getDrawable();
                setImageResource(checkedImageRes);
            } else {
                if (getDrawable() != null && unChecked == null) {
                    unChecked = getDrawable();
                }
                setImageDrawable(unChecked);
            }
        }
        updateTintColor();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    /**
     * Re-tints when the state changes, for example on press or enable. A stateless list is skipped
     * because its color never varies.
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        if (colorState != null && colorState.isStateful()) {
            updateTintColor();
        }
    }

    /**
     * colorState must be non-null here. Unlike updateTintColor, this applies the current color
     * even when it is fully transparent.
     */
    public void setColorFilter(ColorStateList colorState) {
        this.colorState = colorState;
        int currentStateColor = colorState.getColorForState(getDrawableState(), 0);
        super.setColorFilter(currentStateColor);
    }

    /**
     * A state color with alpha 0 removes the filter instead of applying it. This includes the
     * default 0 returned when no state matches.
     */
    private void updateTintColor() {
        if (colorState != null) {
            int currentStateColor = colorState.getColorForState(getDrawableState(), 0);
            if (Color.alpha(currentStateColor) == 0)
                setColorFilter((ColorFilter) null);
            else
                setColorFilter(currentStateColor);
        }
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(boolean checked);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener checkedChangeListener) {
        this.checkedChangeListener = checkedChangeListener;
    }

    /**
     * Stores the listener, which may be null, and re-registers the wrapper so the toggle behavior
     * still runs.
     */
    @Override
    public void setOnClickListener(@Nullable View.OnClickListener listener) {
        this.clickListener = listener;
        super.setOnClickListener(wrappedClickListener);
    }
    private View.OnClickListener wrappedClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The user listener runs before toggle, so it sees the checked state from before the
            // click.
            if (clickListener != null)
                clickListener.onClick(ActionImage.this);

            if (checkedChangeListener != null)
                toggle();
        }
    };
}
