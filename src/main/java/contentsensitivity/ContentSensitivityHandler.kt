package contentsensitivity

/** Reads and sets the content sensitivity of a view (handed in by the engine). */
interface ContentSensitivityHandler {
    fun getContentSensitivity(): Int

    fun setContentSensitivity(mode: Int)
}
