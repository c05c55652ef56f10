package accountverification

import android.view.View
import app.compat.ShopperContact

/**
 * View helpers of the account verification screen.
 */
object VerificationHelper {

    fun setVisible(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Hands the selected method to the handler; nothing happens without a handler, a list or a
     * selection.
     */
    fun selectMethod(handler: ((ShopperContact) -> Unit)?, methods: List<ShopperContact>?, index: Int?,
                     selector: (((ShopperContact) -> Unit), List<ShopperContact>, Int) -> Unit) {
        if (handler != null && methods != null && index != null) {
            selector(handler, methods, index)
        }
    }
}
