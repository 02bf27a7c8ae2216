package remote

import android.content.Context
import android.os.IBinder
import android.os.Looper
import com.google.android.gms.common.internal.BaseGmsClient

/** A Play services client bound to the remote service; the callbacks hear of its connection. */
class RemoteClient(
    context: Context,
    looper: Looper,
    callbacks: BaseConnectionCallbacks,
    failedListener: BaseOnConnectionFailedListener
) : BaseGmsClient<RemoteService>(context, looper, 0, callbacks, failedListener, null) {
    override fun createServiceInterface(binder: IBinder): RemoteService = RemoteService(binder)

    override fun getServiceDescriptor(): String = RemoteService.DESCRIPTOR

    override fun getStartServiceAction(): String = "remote.START"
}
