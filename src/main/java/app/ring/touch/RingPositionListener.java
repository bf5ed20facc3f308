/*
 * Receives a ring's new top and left offsets plus screen width.
 */
package app.ring.touch;

public interface RingPositionListener
{

    public abstract void onPositionChanged(int ringTop, int ringLeft, int screenWidth);

}
