// Stand-in for an internal class of the Google Mobile Ads SDK (ad services are not rebuilt): l joins
// a number between two texts.
package com.google.android.gms.internal.ads

object sp {
    fun l(value: Int, prefix: String, suffix: String): String = prefix + value + suffix
}
