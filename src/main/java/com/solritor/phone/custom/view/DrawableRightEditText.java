package com.solritor.phone.custom.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A password field whose right drawable shows or hides the password when tapped. While the
 * password shows the view is activated, so a selector drawable can change the icon.
 */
public class DrawableRightEditText extends AppCompatEditText {

    public DrawableRightEditText(Context context) {
        super(context);
    }

    public DrawableRightEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableRightEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 is the right drawable, in the order left, top, right, bottom.
        Drawable right = getCompoundDrawables()[2];
        // Only a release over the drawable's width, measured in from the right padding, toggles.
        // Other touches edit normally.
        if (right != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width()) {
            // A masked field means this tap should reveal the text.
            boolean show = getTransformationMethod() instanceof PasswordTransformationMethod;
            setTransformationMethod(show ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
            setActivated(show);
            // Keeps the cursor at the end after the switch.
            setSelection(length());
            return true;
        }
        return super.onTouchEvent(event);
    }
}
