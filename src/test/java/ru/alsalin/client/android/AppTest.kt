package ru.alsalin.client.android

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import cloud.mindbox.mindbox_huawei.MindboxHuawei
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.yandex.mapkit.MapKitFactory
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import ru.alsalin.pushmanager.PushManager
import unnamed.FlutterBridge
import unnamed.PushProviders
import unnamed.PushReport
import unnamed.PushSdk
import com.huawei.hms.push.RemoteMessage as HuaweiMessage

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val app = RuntimeEnvironment.getApplication()
    private val pushData =
        mapOf("uniqueKey" to "u1", "title" to "Sale", "message" to "Today only", "clickUrl" to "https://shop/sale")

    private fun launch(intent: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!) =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup()

    private fun pushIntent(key: String, url: String) =
        Intent(app, MainActivity::class.java).putExtra("uniq_push_key", key).putExtra(PushSdk.EXTRA_URL, url)

    private val MainActivity.messenger get() = flutterEngine!!.dartExecutor.binaryMessenger

    private fun MainActivity.links() =
        messenger.sentToDart.filter { it.first == FlutterBridge.CHANNEL }.map { it.second.arguments }

    /** What Dart gets back for a call on device_uuid_channel: the value, "error: ..." or "notImplemented". */
    private fun MainActivity.call(method: String): Any? {
        var reply: Any? = null
        messenger.callFromDart("device_uuid_channel", MethodCall(method), object : MethodChannel.Result {
            override fun success(result: Any?) { reply = result }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { reply = "error: $errorMessage" }
            override fun notImplemented() { reply = "notImplemented" }
        })
        return reply
    }

    private fun reports(pushManager: PushManager = PushManager(app)) =
        (pushManager.loadCachedPushes().getOrThrow() as List<*>).map { Gson().fromJson(it as String, PushReport::class.java) }

    /** A URL on this machine that refuses connections. */
    private fun refusingUrl() = MockWebServer().run { start(); url("/").toString().also { shutdown() } }

    private fun postedNotification() =
        shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()

    @Test
    fun launcherStartsAppAndActivity() {
        val controller = launch()
        assertTrue(app is MainApplication)
        assertEquals(app.getString(R.string.yandex_map_api_key), MapKitFactory.key)
        assertEquals(listOf(MindboxHuawei, PushProviders.firebase), PushSdk.providers)
        assertTrue(PushSdk.listener is PushEventListener)
        assertEquals(emptyList<Any>(), controller.get().call("load_pumon_errors"))
    }

    @Test
    fun pushOpenReachesDartOnCreateAndOnNewIntent() {
        val controller = launch(pushIntent("k1", "https://a/1"))
        controller.newIntent(pushIntent("k2", "https://a/2"))
        assertEquals(listOf("https://a/1", "https://a/2"), controller.get().links())
        assertEquals(
            listOf("push opened: key=k1 url=https://a/1", "push opened: key=k2 url=https://a/2"),
            ShadowLog.getLogsForTag("PushStats").map { it.msg })
    }

    @Test
    fun blankLinkIsNotSentAndIntentsWithoutPushKeyAreIgnored() {
        val controller = launch(pushIntent("k1", " "))
        controller.newIntent(Intent(Intent.ACTION_VIEW).putExtra(PushSdk.EXTRA_URL, "https://a/1"))
        assertEquals(emptyList<Any>(), controller.get().links())
        assertEquals(listOf("push opened: key=k1 url= "), ShadowLog.getLogsForTag("PushStats").map { it.msg })
    }

    @Test
    fun firebasePushIsReportedPostedAndOpened() {
        app.getSharedPreferences("FlutterSharedPreferences", 0).edit()
            .putString("flutter.ANDROID_APP_ID_KEY", "dev-1").commit()
        Robolectric.setupService(MindboxFirebaseMessagingService::class.java).onMessageReceived(RemoteMessage(pushData))

        val posted = postedNotification()
        assertEquals("Sale", posted.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Today only", posted.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(listOf("https://shop/sale"), launch(shadowOf(posted.contentIntent).savedIntent).get().links())

        // The monitor host does not resolve here, so the report is cached once the send fails.
        repeat(50) { if (reports().isEmpty()) Thread.sleep(100) }
        val report = reports().single()
        assertEquals(PushReport("Sale", "Today only", "u1", "dev-1", report.error), report)
        assertTrue(report.error.isNotEmpty())
    }

    @Test
    fun huaweiPushIsPosted() {
        Robolectric.setupService(MindboxHuaweiMessagingService::class.java).onMessageReceived(HuaweiMessage(pushData))
        val tap = shadowOf(postedNotification().contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component!!.className)
        assertEquals("u1", PushSdk.getPushKey(tap))
        assertEquals("https://shop/sale", PushSdk.getPushUrl(tap))
    }

    @Test
    fun newTokensAreRegisteredUnderTheirProviders() {
        Robolectric.setupService(MindboxHuaweiMessagingService::class.java).onNewToken("hms-token")
        Robolectric.setupService(MindboxFirebaseMessagingService::class.java).onNewToken("fcm-token")
        val tokens = app.getSharedPreferences("push_tokens", 0)
        assertEquals("hms-token", tokens.getString(MindboxHuawei.name, null))
        assertEquals("fcm-token", tokens.getString(PushProviders.firebase.name, null))
    }

    @Test
    fun reportIsPostedAsJsonAndNotCached() {
        val server = MockWebServer().apply { enqueue(MockResponse()); start() }
        PushManager(app).sendPush(server.url("/push").toString(), pushData, sync = true, deviceUUID = "dev-3")
        val request = server.takeRequest()
        server.shutdown()
        assertEquals("dev-3", request.getHeader("device-uuid"))
        val push = JsonParser.parseString(request.body.readUtf8()).asJsonObject["push"].asJsonObject
        assertEquals(
            setOf("domain", "push_uuid", "device_uuid", "title", "message", "click_url", "message_data"),
            push.keySet())
        assertEquals("https://shop/sale", push["click_url"].asString)
        assertEquals("Today only", push["message_data"].asJsonObject["message"].asString)
        assertEquals(emptyList<PushReport>(), reports())
    }

    @Test
    fun cacheKeepsOnlyTheNewestReports() {
        val url = refusingUrl()
        val pushManager = PushManager(app, cacheSize = 2)
        for (key in listOf("a", "b", "c")) pushManager.sendPush(url, mapOf("uniqueKey" to key), true, "dev")
        assertEquals(listOf("b", "c"), reports(pushManager).map { it.pushUuid })
    }

    @Test
    fun dartLoadsAndCleansCachedReports() {
        val activity = launch().get()
        PushManager(app).sendPush(refusingUrl(), pushData, sync = true, deviceUUID = "dev-2")
        val cached = activity.call("load_pumon_errors") as List<*>
        assertEquals("dev-2", Gson().fromJson(cached.single() as String, PushReport::class.java).deviceUuid)
        assertEquals("success", activity.call("load_pumon_clean"))
        assertEquals(emptyList<Any>(), activity.call("load_pumon_errors"))
        assertEquals("notImplemented", activity.call("load_pumon_other"))
    }

    @Test
    fun unreadableCacheAnswersDartWithAnError() {
        app.getSharedPreferences("EXTENSION_PUSH_DATA", 0).edit().putString("EXTENSION_PUSH_DATA", "{broken").commit()
        assertTrue((launch().get().call("load_pumon_errors") as String).startsWith("error: "))
    }
}
