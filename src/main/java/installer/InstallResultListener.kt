package installer

import java.io.Serializable

/** Told the result of a profile install and its diagnostics. */
interface InstallResultListener {
    fun onInstallResult(code: Int, serializable: Serializable?)

    fun logCompressedDiagnostic()
}
