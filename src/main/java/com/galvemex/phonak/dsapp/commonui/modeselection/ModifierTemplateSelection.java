/*
 * Keeps the selection in one int and repaints both sides from it after every change, whether the
 * change comes from code or from a tap. setSelection and setMode store any int without a check. A
 * selection other than the two side constants paints both sides unselected, and any mode other
 * than MODE_DESELECTABLE behaves as select-only.
 */
package com.galvemex.phonak.dsapp.commonui.modeselection;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galvemex.phonak.dsapp.R;

/**
 * Two side-by-side choices (the modifier templates A and B). The selection is -1 for the left
 * side, 1 for the right side and 0 for neither. A tap on a side selects it; in
 * {@link #MODE_DESELECTABLE} a tap on the selected side selects neither again. Only taps reach
 * the listener.
 */
public class ModifierTemplateSelection extends LinearLayout {

    public static final int SELECTION_LEFT = -1;
    public static final int SELECTION_NONE = 0;
    public static final int SELECTION_RIGHT = 1;

    public static final int MODE_SELECT_ONLY = 0;
    public static final int MODE_DESELECTABLE = 1;

    public interface OnSelectionChangeListener {
        void onSelectionChanged(int selection);
    }

    private final TextView leftText;
    private final TextView rightText;
    /**
     * Starts at none, so the constructor's updateSides call paints both sides unselected.
     */
    private int selection = SELECTION_NONE;
    private int mode = MODE_SELECT_ONLY;
    private OnSelectionChangeListener selectionChangeListener;

    public ModifierTemplateSelection(Context context) {
        this(context, null);
    }

    public ModifierTemplateSelection(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ModifierTemplateSelection(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.commonui_modifier_template_selection, this, true);
        leftText = findViewById(R.id.left_text);
        rightText = findViewById(R.id.right_text);
        // Each side's click passes its own constant to onSideTapped.
        leftText.setOnClickListener(v -> onSideTapped(SELECTION_LEFT));
        rightText.setOnClickListener(v -> onSideTapped(SELECTION_RIGHT));
        updateSides();
    }

    public void setSideTitles(String leftTitle, String rightTitle) {
        leftText.setText(leftTitle);
        rightText.setText(rightTitle);
    }

    public int getSelection() {
        return selection;
    }

    /**
     * Stores and repaints at once, even when the value is unchanged.
     */
    public void setSelection(int selection) {
        this.selection = selection;
        updateSides();
    }

    /**
     * Only later taps are affected; the current selection stays as it is.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setSelectionChangeListener(OnSelectionChangeListener selectionChangeListener) {
        this.selectionChangeListener = selectionChangeListener;
    }

    private void onSideTapped(int side) {
        // A disabled view still receives the clicks, but this returns before changing anything.
        if (!isEnabled())
            return;
        int newSelection = side;
        // Example: with the left side selected, a left tap in select-only mode returns with no
        // repaint and no listener call, while in deselectable mode the same tap sets 0 and reports
        // 0. A right tap in either mode selects the right side and reports 1.
        if (side == selection) {
            if (mode != MODE_DESELECTABLE)
                return;
            newSelection = SELECTION_NONE;
        }
        // The selection is stored and repainted before the listener runs, so getSelection() inside
        // the callback already returns newSelection.
        setSelection(newSelection);
        if (selectionChangeListener != null)
            selectionChangeListener.onSelectionChanged(newSelection);
    }

    private void updateSides() {
        paintSide(leftText, selection == SELECTION_LEFT);
        paintSide(rightText, selection == SELECTION_RIGHT);
    }

    private void paintSide(TextView side, boolean selected) {
        // Sets the view's selected state for any state-based drawables; the background and text
        // colours are then set directly from the two colour pairs.
        side.setSelected(selected);
        side.setBackgroundColor(ContextCompat.getColor(getContext(),
                selected ? R.color.commonui_selection_selected : R.color.commonui_selection_unselected));
        side.setTextColor(ContextCompat.getColor(getContext(),
                selected ? R.color.commonui_selection_selected_text : R.color.commonui_selection_unselected_text));
    }
}
