package remote

import android.os.IBinder

/** The remote service's interface, on the binder that the client connected to. */
class RemoteService(remote: IBinder) : com.google.android.gms.internal.measurement.x_2(remote, DESCRIPTOR) {
    companion object {
        const val DESCRIPTOR = "remote.RemoteService"
    }
}
