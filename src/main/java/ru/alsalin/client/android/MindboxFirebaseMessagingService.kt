/*
 * Handles Firebase pushes. Each incoming message is first reported through PushManager and then
 * shown as a notification by the push SDK. Refreshed tokens go to the SDK under the Firebase
 * provider.
 */
package ru.alsalin.client.android

import android.content.Context
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import ru.alsalin.pushmanager.PushManager
import unnamed.PushProviders
import unnamed.PushSdk

class MindboxFirebaseMessagingService : FirebaseMessagingService() {

    private val prefsName: String = "FlutterSharedPreferences"

    override fun onMessageReceived(remoteMessage: RemoteMessage) {

        // Reads the device id that the Flutter shared_preferences plugin stored under its flutter.
        // prefix, and a missing value becomes an empty string.
        val prefs = applicationContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        val deviceUuid = prefs?.getString("flutter.ANDROID_APP_ID_KEY", "") ?: ""

        // When the send fails, PushManager caches a report that Flutter can later load over the
        // method channel.
        PushManager(applicationContext).sendPush(
            url = "https://push-monitor.example",
            pushData = remoteMessage.data,
            sync = false,
            deviceUUID = deviceUuid
        )

        val urls = mapOf(
            "https://*" to MainActivity::class.java
        )

        PushSdk.showNotification(
            context = applicationContext,
            message = remoteMessage,
            channelGroupId = "basic_channel_group",
            channelGroupName = "Basic group",
            smallIconId = R.drawable.push,
            defaultActivity = MainActivity::class.java,
            channelDescription = "Basic group",
            testActivities = urls,
        )
    }

    override fun onNewToken(token: String) {
        PushSdk.sendToken(applicationContext, token, PushProviders.firebase)
    }
}
