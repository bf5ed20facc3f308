package session.tabbar

import android.content.Context
import android.view.View
import android.widget.LinearLayout

/**
 * The tab bar's pop-up sub menu, placed under the toggle that opens it; its size is cached by the
 * tab bar on first showing.
 */
class TabBarSubMenu(context: Context) : LinearLayout(context) {
    var subMenuWidth = 0
    var subMenuHeight = 0
    var listener: SubMenuListener? = null

    interface SubMenuListener

    fun setOnTabbarSubListener(listener: SubMenuListener) {
        this.listener = listener
    }

    fun dismiss() {
        visibility = View.GONE
    }
}
