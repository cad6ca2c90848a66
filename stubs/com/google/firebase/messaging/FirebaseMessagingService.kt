// Stand-in for Firebase messaging's service and message (served only as an AAR chain that Maven
// can't put on a class path): a Service that receives messages and new tokens.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent

class RemoteMessage(val data: Map<String, String>)

open class FirebaseMessagingService : Service() {
    open fun onMessageReceived(remoteMessage: RemoteMessage) = Unit

    open fun onNewToken(token: String) = Unit

    override fun onBind(intent: Intent?) = null
}
