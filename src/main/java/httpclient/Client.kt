package httpclient

import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.engine.cio.CIOEngineConfig

// ktor's HTTP client and its configuration, under the names this code uses for them.
typealias Client = HttpClient
typealias ClientConfig = HttpClientConfig<CIOEngineConfig>

/** The client's configuration block: the defaults, unchanged. */
object ConfigBlock {
    val instance: ClientConfig.() -> Unit = {}
}

/** Closes the engine when the client's job completes (kind 1). */
class EngineCloser(private val engine: HttpClientEngine, kind: Int) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        engine.close()
    }
}
