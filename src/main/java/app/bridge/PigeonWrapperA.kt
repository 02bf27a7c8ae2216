/*
 * Holds a registrar; every branch stores the given registrar unchanged, so variant changes
 * nothing.
 */
package app.bridge

class PigeonWrapperA(registrar: PigeonRegistrar, variant: Int) {
    val registrar: PigeonRegistrar

    init {
        when (variant) {
            1 -> this.registrar = registrar
            else -> this.registrar = registrar
        }
    }
}
