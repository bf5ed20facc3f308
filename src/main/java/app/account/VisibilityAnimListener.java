/*
 * Animator update listener that, on each frame, requests a new layout for a row's default-server
 * button and shows or hides it according to a fixed flag.
 */
package app.account;

import android.animation.ValueAnimator;
import android.view.View;

public final class VisibilityAnimListener implements ValueAnimator.AnimatorUpdateListener {
    public final ServerListAdapter.ServerViewHolder holder;
    public final boolean visible;

    public VisibilityAnimListener(ServerListAdapter.ServerViewHolder instance, boolean isVisible) {
        this.holder = instance;
        this.visible = isVisible;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        ServerListAdapter.ServerViewHolder holder = this.holder;
        boolean finalVisible = this.visible;
        // Called on every frame, so after the first frame the same visibility is set again each
        // time.
        holder.defaultServerButton.requestLayout();
        holder.defaultServerButton.setVisibility(finalVisible ? View.VISIBLE : View.GONE);
    }
}
