// A small stand-in for the library materialiconlib (MaterialIconView), which no reachable registry
// serves, written from the app's callers. It draws a plain solid placeholder shape per icon in the
// icon's colour: a triangle up or down for names holding the word "up" or "down", otherwise a
// square, a diamond or a circle picked by the name.
// Layout attributes: materialIcon (icon name, e.g. "arrow_up_thick"), materialIconColor,
// materialIconSize (declared in res/values/attrs.xml).
package net.steamcrafted.materialiconlib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.telegram.messenger.R;

/**
 * Unlike the library's MaterialIconView, which renders the named icon's own glyph from the
 * Material Design Icons font, this stub draws only a triangle, square, diamond or circle, so
 * different icons can look the same here.
 */
public class MaterialIconView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private String icon = "";
    private int sizePx;

    public MaterialIconView(Context context) {
        this(context, null);
    }

    public MaterialIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaterialIconView);
        String name = a.getString(R.styleable.MaterialIconView_materialIcon);
        if (name != null) icon = name.toLowerCase(Locale.ROOT);
        paint.setColor(a.getColor(R.styleable.MaterialIconView_materialIconColor, Color.BLACK));
        sizePx = a.getDimensionPixelSize(R.styleable.MaterialIconView_materialIconSize,
                Math.round(24 * getResources().getDisplayMetrics().density));
        a.recycle();
    }

    public void setIcon(MaterialDrawableBuilder.IconValue value) {
        icon = value.name().toLowerCase(Locale.ROOT);
        invalidate();
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setSizeDp(int dp) {
        sizePx = Math.round(dp * getResources().getDisplayMetrics().density);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(
                resolveSize(sizePx + getPaddingLeft() + getPaddingRight(), widthSpec),
                resolveSize(sizePx + getPaddingTop() + getPaddingBottom(), heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        float s = Math.min(sizePx, Math.min(w, h)) * 0.75f;
        if (s <= 0) return;
        float cx = getPaddingLeft() + w / 2f, cy = getPaddingTop() + h / 2f, r = s / 2f;
        List<String> words = Arrays.asList(icon.split("_"));
        path.reset();
        if (words.contains("up") || words.contains("down")) {
            float tip = words.contains("up") ? -r : r;
            path.moveTo(cx, cy + tip);
            path.lineTo(cx + r, cy - tip);
            path.lineTo(cx - r, cy - tip);
        } else {
            switch (Math.floorMod(icon.hashCode(), 3)) {
                case 0:
                    canvas.drawRoundRect(cx - r, cy - r, cx + r, cy + r, r / 4, r / 4, paint);
                    return;
                case 1:
                    path.moveTo(cx, cy - r);
                    path.lineTo(cx + r, cy);
                    path.lineTo(cx, cy + r);
                    path.lineTo(cx - r, cy);
                    break;
                default:
                    canvas.drawCircle(cx, cy, r, paint);
                    return;
            }
        }
        path.close();
        canvas.drawPath(path, paint);
    }
}
