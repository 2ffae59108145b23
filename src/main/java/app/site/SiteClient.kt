/*
 * Fetches JSON from an ordered list of servers and keeps its settings in the private "site"
 * preferences. requestJson walks getServerUrls from first to last: the built-in default, then the
 * stored primary, then the stored backups, with duplicates removed. The first reply whose "ok" is
 * true wins. The same preferences hold the cached config and a notification token, which
 * getNotificationToken creates once under a lock shared by all instances.
 */
package app.site

import android.content.Context
import android.content.SharedPreferences
import app.site.VideoHelpers.normalizeHttpsOrigin
import app.site.VideoHelpers.parseStringArray
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import org.json.JSONObject

class SiteClient(context: Context) {
    @JvmField val prefs: SharedPreferences = context.getSharedPreferences("site", Context.MODE_PRIVATE)

    // Tries each known server in turn and returns the first answer that reports "ok".
    fun requestJson(path: String): JSONObject? =
        getServerUrls().firstNotNullOfOrNull { server ->
            runCatching {
                // Any failure to connect, read or parse is caught by runCatching, so the loop
                // moves on to the next server; a reply without "ok" set to true also falls
                // through.
                val connection = URL("$server/wp-json/pian-app/v1/$path").openConnection() as HttpURLConnection
                try {
                    connection.connectTimeout = 5000
                    connection.readTimeout = 5000
                    // Redirects are not followed, so a request never leaves the host taken from
                    // the server list.
                    connection.instanceFollowRedirects = false
                    connection.setRequestProperty("Accept", "application/json")
                    connection.setRequestProperty("Cache-Control", "no-cache")
                    JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
                } finally {
                    // Disconnect runs in finally, so the connection is released whether parsing
                    // succeeded or threw.
                    connection.disconnect()
                }
            }.getOrNull()?.takeIf { it.optBoolean("ok") }
        }

    /**
     * Returns null both when no config is stored and when the stored text is not valid JSON.
     */
    fun loadConfig(): JSONObject? =
        prefs.getString("config", null)?.let { runCatching { JSONObject(it) }.getOrNull() }

    fun getServerUrls(): List<String> =
        (listOf("https://portal.example", getPrimaryUrl()) + @Suppress("UNCHECKED_CAST") (parseStringArray(prefs.getString("backups", "[]")) as List<String>))
            .distinct()

    fun getPrimaryUrl(): String =
        prefs.getString("primary", "https://portal.example") ?: "https://portal.example"

    /**
     * The lock lives in the companion, so two SiteClient instances cannot both create a token;
     * commit writes synchronously before the lock is released, so the next caller reads the saved
     * value.
     */
    fun getNotificationToken(): String = synchronized(LOCK) {
        prefs.getString("notification_token", null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString("notification_token", it).commit() }
    }

    fun isKnownServer(url: String): Boolean {
        // The input is normalized first, then matched exactly against the strings in the server
        // list.
        val origin = normalizeHttpsOrigin(url)
        return origin in getServerUrls()
    }

    private companion object {
        val LOCK = Any()
    }
}
