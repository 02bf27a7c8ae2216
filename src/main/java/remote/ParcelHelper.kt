package remote

import android.os.Parcel
import android.os.Parcelable

/** Writes parcelables with a leading 1, or a lone 0 for null. */
object ParcelHelper {
    val flags = 0

    fun writeParcelable(parcel: Parcel, value: Parcelable?) {
        if (value == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            value.writeToParcel(parcel, flags)
        }
    }
}
