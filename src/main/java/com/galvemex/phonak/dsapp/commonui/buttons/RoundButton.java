/*
 * Button with rounded ends whose background, text and compound-drawable tint colors are chosen by
 * one of four types. Each type's colors come from XML attributes or built-in black and white
 * defaults. update resolves the type into the current colors, tints the drawables and applies the
 * background. onLayout sets the background's corner radius to half the measured height and
 * re-tints. setType switches the type at runtime by running update again.
 */
package com.galvemex.phonak.dsapp.commonui.buttons;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.IntDef;
import androidx.appcompat.widget.AppCompatButton;

import com.galvemex.phonak.dsapp.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class RoundButton extends AppCompatButton {

    /**
     * The default 0 is primary. Any value that is not a known type is handled as primary by the
     * switch's default branch.
     */
    private int type = 0;
    /**
     * Source-retention marker for the allowed type values. It is checked by tools at build time
     * and has no effect at runtime.
     */
    @IntDef({Types.primary, Types.destructive, Types.inactive, Types.plain})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    interface Types {
        int primary = 0;
        int destructive = 1;
        int inactive = 2;
        int plain = 3;
    }

    private int primaryStateBackgroundColor = Color.BLACK;
    private int primaryStateFontColor = Color.WHITE;
    private int primaryStateImageTintColor = Color.WHITE;

    private int destructiveStateBackgroundColor = Color.BLACK;
    private int destructiveStateFontColor = Color.WHITE;
    private int destructiveStateImageTintColor = Color.WHITE;

    private int inactiveStateBackgroundColor = Color.BLACK;
    private int inactiveStateFontColor = Color.WHITE;
    private int inactiveStateImageTintColor = Color.WHITE;

    private int plainStateFontColor = Color.BLACK;

    /**
     * The resolved current colors, written by updateType and read by applyColors and
     * applyStyleToDrawable.
     */
    private int bgColor;
    private int fontColor;
    private int imageTintColor;

    /**
     * Only the destructive type shows compound drawables. The other types tint them fully
     * transparent.
     */
    private boolean showDrawable;

    /**
     * One drawable per button, changed in place for color and radius.
     */
    private GradientDrawable background = new GradientDrawable();

    public RoundButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs, defStyleAttr);
    }

    public RoundButton(Context context){
        this(context, null);
    }

    public RoundButton(Context context, AttributeSet attrs) {
        // Uses the theme's buttonStyle as the default style, so theme button defaults apply under
        // these attributes.
        this(context, attrs, R.attr.buttonStyle);
    }

    private void initView(AttributeSet attrs, int defStyleAttr) {
        handleAttributes(attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        update();
    }

    private void handleAttributes(AttributeSet attrs, int defStyleAttr) {
        // attrs is null when the button is built from code. Values then come only from the theme
        // and the default style, or from the field defaults.
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RoundButton, defStyleAttr, 0);
        try {
            type = a.getInteger(R.styleable.RoundButton_type, type);
            primaryStateBackgroundColor = a.getColor(R.styleable.RoundButton_primaryStateBackgroundColor, primaryStateBackgroundColor);
            primaryStateFontColor = a.getColor(R.styleable.RoundButton_primaryStateFontColor, primaryStateFontColor);
            primaryStateImageTintColor = a.getColor(R.styleable.RoundButton_primaryStateImageTintColor, primaryStateImageTintColor);

            destructiveStateBackgroundColor = a.getColor(R.styleable.RoundButton_destructiveStateBackgroundColor, destructiveStateBackgroundColor);
            destructiveStateFontColor = a.getColor(R.styleable.RoundButton_destructiveStateFontColor, destructiveStateFontColor);
            destructiveStateImageTintColor = a.getColor(R.styleable.RoundButton_destructiveStateImageTintColor, destructiveStateImageTintColor);

            inactiveStateBackgroundColor = a.getColor(R.styleable.RoundButton_inactiveStateBackgroundColor, inactiveStateBackgroundColor);
            inactiveStateFontColor = a.getColor(R.styleable.RoundButton_inactiveStateFontColor, inactiveStateFontColor);
            inactiveStateImageTintColor = a.getColor(R.styleable.RoundButton_inactiveStateImageTintColor, inactiveStateImageTintColor);

            plainStateFontColor = a.getColor(R.styleable.RoundButton_plainStateFontColor, plainStateFontColor);
        } finally {
            if (a != null)
                a.recycle();
        }
    }

    private void update(){
        updateType();
        applyStyleToDrawable();
        applyColors();
    }

    private void updateType() {
        // Re-enables the button first, so that switching away from inactive undoes the
        // setEnabled(false) below.
        setEnabled(true);
        showDrawable = false;

        switch (type){
            case Types.destructive:
                showDrawable = true;

                bgColor = destructiveStateBackgroundColor;
                fontColor = destructiveStateFontColor;
                imageTintColor = destructiveStateImageTintColor;
                break;
            case Types.inactive:
                setEnabled(false);
                bgColor = inactiveStateBackgroundColor;
                fontColor = inactiveStateFontColor;
                imageTintColor = inactiveStateImageTintColor;
                break;
            case Types.plain:
                // Transparent makes applyColors remove the background entirely instead of painting
                // it.
                bgColor = Color.TRANSPARENT;
                fontColor = plainStateFontColor;
                imageTintColor = Color.TRANSPARENT;
                break;
            case Types.primary:
            default:
                bgColor = primaryStateBackgroundColor;
                fontColor = primaryStateFontColor;
                imageTintColor = primaryStateImageTintColor;
                break;
        }
    }

    private void applyColors() {
        setTextColor(fontColor);

        // Compares the exact value 0. A configured color 0x00000000 also removes the background,
        // but 0x00FFFFFF, which is transparent but non-zero, is painted.
        if(bgColor == Color.TRANSPARENT)
            setBackground(null);
        else {
            background.setColor(bgColor);
            setBackground(background);
        }
    }

    /**
     * The radius is half the measured height, using integer division: 48 px gives 24 and 49 gives
     * 24. It is set only while a background is present.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if(getBackground() != null)
            background.setCornerRadius(getMeasuredHeight()/2);

        // Re-tints on every layout, so compound drawables set after update are also hidden or
        // tinted.
        applyStyleToDrawable();
    }

    private void applyStyleToDrawable() {
        Drawable [] drawables = getCompoundDrawables();
        for(Drawable drawable : drawables){
            if(drawable != null) {
                // mutate() keeps the tint from affecting other users of the same drawable
                // resource.
                drawable.mutate().setTint(showDrawable ? imageTintColor : Color.TRANSPARENT);
            }
        }

    }

    /**
     * No validation is done. The new type takes effect immediately through update.
     */
    public void setType(int type) {
        this.type = type;
        update();
    }
}
