/*
 * Reports received pushes to a server and keeps failed reports in a cache that Flutter can read or
 * clear. The cache is built from cacheSize and a preferences key. sendPush builds the request from
 * the push data and saves a PushReport when the send ends in an exception. loadCachedPushes and
 * clearCache wrap cache access in Result instead of throwing an Exception.
 */
package ru.alsalin.pushmanager

import android.content.Context
import android.util.Log
import com.google.gson.reflect.TypeToken
import unnamed.CacheRepository
import unnamed.PushReport
import unnamed.Sender

class PushManager(
    private val context: Context,
    private val cacheSize: Int = 10,
    private val sharedPreferencesKey: String = "EXTENSION_PUSH_DATA",
) {

    private val cacheRepository: CacheRepository<PushReport>
    private val sender: Sender

    init {
        // The anonymous TypeToken subclass keeps the generic List<PushReport> type at runtime,
        // which type erasure would otherwise drop.
        val listType = object : TypeToken<List<PushReport>>() {}.type
        cacheRepository =
            CacheRepository<PushReport>(context, sharedPreferencesKey, cacheSize, listType)
        sender = Sender.getInstance()
    }

    fun clearCache(): Result<Any?> {
        return try {
            cacheRepository.clear()
            Result.success("success")
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    fun loadCachedPushes(): Result<Any?> {
        return try {
            // Each cached report is turned into its serialized form before it is returned.
            Result.success(cacheRepository.load().map { it.serialize() })
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    fun sendPush(
        url: String,
        pushData: Map<String, String>,
        sync: Boolean,
        deviceUUID: String
    ) {
        // Missing keys default to empty strings. For example, a message without clickUrl sends
        // click_url as an empty string. The raw map is also sent whole under message_data.
        val parsedPushData: Map<String, Any?> = mapOf(
            "domain" to url,
            // 'uniqueKey' - наш уникальный идентификатор пуша
            "push_uuid" to pushData.getOrDefault("uniqueKey", ""),
            "device_uuid" to deviceUUID,
            // 'title' - заголовок пуша
            "title" to pushData.getOrDefault("title", ""),
            // 'message' - тело пуша
            "message" to pushData.getOrDefault("message", ""),
            "click_url" to pushData.getOrDefault("clickUrl", ""),
            // передаем все данные пуша
            "message_data" to pushData,
        )
        val requestBody = mapOf(
            "push" to parsedPushData,
        )

        sender.send(url, requestBody, deviceUUID, sync) { _, response, exception ->
            if (exception != null) {
                // Report fields are read back from parsedPushData, and the as? casts fall back to
                // empty strings.
                cacheRepository.save(
                    PushReport(
                        title = parsedPushData["title"] as? String ?: "",
                        message = parsedPushData["message"] as? String ?: "",
                        pushUuid = parsedPushData["push_uuid"] as? String ?: "",
                        deviceUuid = parsedPushData["device_uuid"] as? String ?: "",
                        error = exception.localizedMessage ?: "",
                    )
                )
            } else if (response != null) {
                Log.d("pumon_work", response.toString())
            } else {
                Log.d("pumon_work", "Unknown error occurred")
            }
        }
    }
}
