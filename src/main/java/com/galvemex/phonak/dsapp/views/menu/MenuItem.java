package com.galvemex.phonak.dsapp.views.menu;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A side-menu row that opens and closes the entries below it; its open state shows through the
 * activated state (res/color/shell_menu_row_text.xml).
 */
public class MenuItem extends AppCompatTextView {

    public MenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOpen(boolean open) {
        setActivated(open);
    }
}
