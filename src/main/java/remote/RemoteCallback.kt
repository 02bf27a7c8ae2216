package remote

import android.os.Binder
import android.os.IBinder
import android.os.IInterface
import com.google.android.gms.tasks.TaskCompletionSource

/** The binder that the remote service answers a request through; the answer completes result. */
class RemoteCallback(val request: RemoteRequest, val result: TaskCompletionSource<Any?>) : Binder(), IInterface {
    override fun asBinder(): IBinder = this
}
