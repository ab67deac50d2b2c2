/*
 * The constructor moves the target into a new FrameLayout at the target's old index, using the
 * target's old layout params, and adds the badge text over it at the top right. The remaining
 * methods style the badge and switch it between VISIBLE and GONE.
 */
package cn.lanberen.smartcommunity.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A badge at the top right corner of a target view: the target is wrapped, where it stands, in a
 * frame that holds the badge too. The badge starts hidden.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context, View target) {
        super(context);
        setGravity(Gravity.CENTER);
        setPadding(8, 0, 8, 0);
        setVisibility(View.GONE);
        // The target must already have a ViewGroup parent and layout params when the badge is
        // built.
        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout container = new FrameLayout(context);
        // The container takes the target's index and its original params object, so the parent
        // lays the container out exactly where the target was.
        parent.addView(container, index, params);
        // The target keeps only its width and height. Margins or other parent-specific settings
        // stay with the container's params.
        container.addView(target, new FrameLayout.LayoutParams(params.width, params.height));
        container.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
    }

    public void setBadgeBackgroundColor(int color) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        // A radius of 100 is larger than half the height of a small badge, so the ends draw fully
        // round.
        background.setCornerRadius(100);
        setBackground(background);
    }

    public void setBadgeMargin(int horizontal, int vertical) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        // Sets only the right and top margins, which move the badge inward from the top-right
        // corner. This requires the badge to be already in its FrameLayout, as the constructor
        // arranges.
        params.setMargins(0, vertical, horizontal, 0);
        setLayoutParams(params);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void toggle() {
        setVisibility(getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /**
     * The animate flag is ignored; this behaves exactly like toggle().
     */
    public void toggle(boolean animate) {
        toggle();
    }
}
