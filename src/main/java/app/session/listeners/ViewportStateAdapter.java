package app.session.listeners;

/**
 * Implements SessionView.Marker with no methods; it only holds the owning SessionView.
 */
public final class ViewportStateAdapter implements SessionView.Marker {
    public final SessionView owner;

    public ViewportStateAdapter(SessionView sessionView) {
        this.owner = sessionView;
    }
}
