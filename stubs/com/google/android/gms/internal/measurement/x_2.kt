// Stand-in for a Play services internal class (not served under this name): the base of a binder
// proxy, C() starts a call's parcel with the interface token, W(code, parcel) sends it one-way.
package com.google.android.gms.internal.measurement

import android.os.IBinder
import android.os.IInterface
import android.os.Parcel

open class x_2(private val remote: IBinder, private val descriptor: String) : IInterface {
    override fun asBinder(): IBinder = remote

    fun C(): Parcel {
        val parcel = Parcel.obtain()
        parcel.writeInterfaceToken(descriptor)
        return parcel
    }

    fun W(code: Int, parcel: Parcel) {
        try {
            remote.transact(code, parcel, null, IBinder.FLAG_ONEWAY)
        } finally {
            parcel.recycle()
        }
    }
}
