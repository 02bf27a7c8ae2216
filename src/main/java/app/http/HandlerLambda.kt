/*
 * A single Function1 whose behaviour depends on kind, with target and extra holding the inputs for
 * that case. Kind 0 completes a FutureCompleter from a Deferred's outcome. Kind 1 calls two
 * functions in turn. Kind 2 fills a HeaderListBuilder, and kind 3 reads a channel into a buffer.
 * Any other kind copies TLS settings into a TlsSettings. Each case casts its argument and fields
 * to the types it expects, so a mismatch throws ClassCastException.
 */
package app.http

import content.OutgoingBody
import futures.FutureCompleter
import http.HeaderListBuilder
import http.WebViewClientApi
import io.ktor.client.engine.cio.q_2
import java.nio.ByteBuffer
import java.nio.channels.ReadableByteChannel
import java.util.concurrent.CancellationException
import kotlin.collections.x_2
import kotlin.jvm.internal.H_2
import kotlinx.coroutines.Deferred
import net.ResolvedAddress
import tls.TlsSettings

class HandlerLambda(private val kind: Int, val target: Any?, val extra: Any?)
    : Function1<Any?, Unit> {
    override operator fun invoke(process: Any?): Unit {
        when(kind) {
            0 -> {
                when (process) {
                    is Throwable -> {
                        val self = target as FutureCompleter
                        when (process) {
                            is CancellationException -> {
                                // A cancellation marks the completer as attempted. Its references
                                // are cleared only if cancelling the delegate returned true.
                                self.attemptedSetting = true
                                val oldXMLRequest = self.future
                                if (oldXMLRequest != null && oldXMLRequest.delegate.cancel(true)) {
                                    self.tag = null
                                    self.future = null
                                    self.cancellationFuture = null
                                }
                            }
                            else -> {
                                self.setException(process)
                            }
                        }
                    }
                    else -> {
                        // Any non-Throwable argument, null included, means the Deferred finished
                        // normally. getCompleted throws if it has not completed.
                        val self = target as FutureCompleter
                        val callback = extra as Deferred<*>
                        self.set(callback.getCompleted())
                    }
                }
            }
            // target may be null and is then skipped. extra is always called, after target.
            1 -> {
                (target as kotlin.jvm.functions.Function1<Any?, Any?>?)?.invoke(process)
                (extra as kotlin.jvm.functions.Function1<Any?, Any?>).invoke(process);
            }
            2 -> {
                val builder = process as HeaderListBuilder
                // The target's headers are appended before the body's, so the builder keeps that
                // order.
                builder.appendAll(target as WebViewClientApi)
                builder.appendAll((extra as OutgoingBody).headers())
            }
            3 -> {
                val buffer = process as ByteBuffer
                val channel = extra as ReadableByteChannel
                // read returns the byte count, or -1 at end of stream, and that value is stored on
                // target.
                val result = channel.read(buffer)
                (target as H_2).a = result
            }
            else -> {
                val response = process as TlsSettings
                val call = (target as q_2).d
                val realCall = call.b
                x_2.j(realCall.certificates, response.certificates)
                response.cipherSuites = realCall.cipherSuites
                response.serverName = realCall.serverName
                // If serverName is still null after copying, it falls back to the host name of the
                // address in extra.
                response.serverName = response.serverName ?: (extra as ResolvedAddress).address.hostName
            }
        }
    }
}
