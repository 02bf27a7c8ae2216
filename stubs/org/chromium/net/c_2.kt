// Stand-in for a Cronet internal interface (not served under this name): opens the channel that an
// upload's data is read from.
package org.chromium.net

import java.io.IOException
import java.nio.channels.FileChannel

interface c_2 {
    @Throws(IOException::class)
    fun openChannel(): FileChannel
}
