package remote

import android.content.Context
import android.os.IBinder
import android.os.Looper
import com.google.android.gms.common.internal.BaseGmsClient

/** A Play services client bound to the remote service. */
class RemoteClient(context: Context, looper: Looper) :
    BaseGmsClient<RemoteService>(context, looper, 0, null, null, null) {
    override fun createServiceInterface(binder: IBinder): RemoteService = RemoteService(binder)

    override fun getServiceDescriptor(): String = RemoteService.DESCRIPTOR

    override fun getStartServiceAction(): String = "remote.START"
}
