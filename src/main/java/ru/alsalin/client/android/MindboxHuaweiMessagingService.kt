package ru.alsalin.client.android

import cloud.mindbox.mindbox_huawei.MindboxHuawei
import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.RemoteMessage
import unnamed.PushSdk

/**
 * Handles HMS pushes like the Firebase service but without reporting to PushManager. It shows the
 * notification through the push SDK and forwards new tokens under the MindboxHuawei provider.
 */
class MindboxHuaweiMessagingService : HmsMessageService() {
    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)

        // Every https pattern is paired with MainActivity and passed as testActivities.
        val urls = mapOf(
            "https://*" to MainActivity::class.java
        )

        PushSdk.showNotification(
            context = applicationContext,
            message = message,
            channelGroupId = "basic_channel_group",
            channelGroupName = "Basic group",
            smallIconId = R.drawable.push,
            defaultActivity = MainActivity::class.java,
            channelDescription = "Basic group",
            testActivities = urls,
        )
    }

    override fun onNewToken(token: String) {
        PushSdk.sendToken(applicationContext, token, MindboxHuawei)
    }
}
