/*
 * Builds a DisplayView and finds which display listeners its construction registered with the
 * system DisplayManager, by comparing listener lists taken before and after. Those new listeners
 * are unregistered, and a DisplayListenerDispatch holding them and the manager is registered in
 * their place.
 */
package app.bridge

import android.content.Context
import android.hardware.display.DisplayManager
import com.google.android.gms.internal.measurement.F1_2

class DisplayChannel(
    registrar: PigeonRegistrar,
    variant: Int,
) {
    val registrar: PigeonRegistrar

    /**
     * Every variant value, matched or not, stores the given registrar unchanged.
     */
    init {
        when (variant) {
            1 -> this.registrar = registrar
            2 -> this.registrar = registrar
            else -> this.registrar = registrar
        }
    }

    fun observeDisplays(): DisplayView {
        // registrar.context must be a Context here, or the cast throws.
        val displayManager = (registrar.context as Context).getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        // The snapshot must come before DisplayView is built. removeAll then keeps only listeners
        // added during construction, so before [a] and after [a, b] leaves [b].
        val oldDisplayListeners = F1_2.v(displayManager)
        val view = DisplayView(this)
        val newDisplayListeners = F1_2.v(displayManager)
        newDisplayListeners.removeAll(oldDisplayListeners)
        // Listeners added while the view was constructed are unregistered and replaced.
        if (newDisplayListeners.isNotEmpty()) {
            for (listener in newDisplayListeners as ArrayList<DisplayManager.DisplayListener>) {
                displayManager.unregisterDisplayListener(listener)
                displayManager.registerDisplayListener(
                    DisplayListenerDispatch(
                        newDisplayListeners,
                        displayManager,
                        0,
                    ),
                    null,
                )
            }
        }
        return view
    }
}
