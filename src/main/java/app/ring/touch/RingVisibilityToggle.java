/*
 * Flips the ring's item layout on each click; any state other than VISIBLE, including GONE,
 * becomes VISIBLE.
 */
package app.ring.touch;

import android.view.View;

import com.ralbenia.rdplib.screen.elring.CElring;

public final class RingVisibilityToggle implements View.OnClickListener
{

    public final CElring ring;

    public RingVisibilityToggle(CElring elRing)
    {
        this.ring = elRing;
    }

    @Override
    public final void onClick(View view)
    {
        CElring ring = this.ring;
        if (ring.itemLayout.getVisibility() == View.VISIBLE)
        {
            // INVISIBLE rather than GONE keeps the layout's space reserved.
            ring.itemLayout.setVisibility(View.INVISIBLE);

        }
        else
        {
            ring.itemLayout.setVisibility(View.VISIBLE);

        }
    }

}
