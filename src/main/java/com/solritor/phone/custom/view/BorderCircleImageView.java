package com.solritor.phone.custom.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.solritor.phone.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * A circle image whose border (the stroke) is switched on and off, e.g. to mark the selected item.
 * The stroke takes civ_border_width / civ_border_color from the layout when given, otherwise the
 * border_circle_stroke_* resources. It starts off.
 */
public class BorderCircleImageView extends CircleImageView {

    private int strokeWidth;
    private boolean stroke;

    public BorderCircleImageView(Context context) {
        this(context, null);
    }

    public BorderCircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BorderCircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        strokeWidth = getBorderWidth();
        // A zero width means the layout gave no civ_border_width, so both the width and the colour
        // come from resources.
        if (strokeWidth == 0) {
            strokeWidth = getResources().getDimensionPixelSize(R.dimen.border_circle_stroke_width);
            setBorderColor(ContextCompat.getColor(context, R.color.border_circle_stroke_color));
        }
        // The width is kept in strokeWidth and the border starts hidden.
        setBorderWidth(0);
    }

    public void setStroke(boolean stroke) {
        this.stroke = stroke;
        // A width of 0 hides the border while the stroked width stays in strokeWidth.
        setBorderWidth(stroke ? strokeWidth : 0);
    }

    public boolean getStroke() {
        return stroke;
    }
}
