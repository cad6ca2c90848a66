// Stand-in for Huawei push's service and message (not served by any registry here): a Service that
// receives messages and new tokens.
package com.huawei.hms.push

import android.app.Service
import android.content.Intent

class RemoteMessage(val dataOfMap: Map<String, String>)

open class HmsMessageService : Service() {
    open fun onMessageReceived(message: RemoteMessage) = Unit

    open fun onNewToken(token: String) = Unit

    override fun onBind(intent: Intent?) = null
}
