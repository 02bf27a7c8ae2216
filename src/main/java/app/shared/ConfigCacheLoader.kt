/*
 * On a cache miss, c takes the key as an app id, readies the owning ConfigStore and reads that
 * app's stored EES config from the database. If no row exists it returns null and changes nothing.
 * Otherwise it logs, parses the stored bytes, hands the parsed config to cacheConfig, then copies
 * the config cache's entries under that cache's lock and returns the entry found for the app id.
 */
package app.shared

import com.google.android.gms.common.internal.Preconditions

import java.util.LinkedHashMap

import locking.CacheLock
import lru.LruStore

// Per-app EES config cache that loads the stored config from the database on a miss.
class ConfigCacheLoader(val owner: ConfigStore) : androidx.recyclerview.widget.q0_2(20) {
    /**
     * The key is cast to String, so a key of any other type throws ClassCastException; an empty id
     * fails checkNotEmpty before ensureReady or any database read runs.
     */
    override fun c(key: Any?): Any? {
        val appId = key as String
        Preconditions.checkNotEmpty(appId)
        val events = owner
        events.ensureReady()
        Preconditions.checkNotEmpty(appId)
        val database: Database = events.services.database
        Services.checkRegistered(database)
        val storedConfig = database.loadConfig(appId)

        // A missing stored row yields null without logging, parsing or touching configCache.
        return if (storedConfig == null) {
            null
        } else {
            val logger: LogChannel = (events.host as AnalyticsHost).log
            AnalyticsHost.checkInitialized(logger)
            logger.verbose.log(appId, "Populate EES config from database on cache miss. appId")
            val parsedConfig = events.parseConfig(appId, storedConfig.bytes as ByteArray)
            events.cacheConfig(appId, parsedConfig)
            // Snapshot the cached entries under the cache's lock, then look up this app.
            val cache = events.configCache
            // Entries are copied into a local LinkedHashMap while the lock is held, so the lookup
            // below runs after the lock is released; the result is null if the store holds no
            // entry for appId.
            val snapshot = LinkedHashMap<Any?, Any?>()
            synchronized(cache.g as CacheLock) {
                val store = cache.b as LruStore
                val abstractMap = store.map as LinkedHashMap<*, *>
                for ((key2, value2) in abstractMap) {
                    snapshot.put(key2, value2)
                }
            }
            snapshot.get(appId) as com.google.android.gms.internal.measurement.E_2?
        }
    }
}
