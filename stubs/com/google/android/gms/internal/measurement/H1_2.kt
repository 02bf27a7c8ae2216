// Stand-in for a Play services internal class (not served under this name): the API metadata that
// a client sends with its calls; this app declares none, so it is the empty metadata.
package com.google.android.gms.internal.measurement

import android.content.Context
import com.google.android.gms.common.api.ApiMetadata

object H1_2 {
    fun L(context: Context): ApiMetadata = ApiMetadata.getEmptyInstance()
}
