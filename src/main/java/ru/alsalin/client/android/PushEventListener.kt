/*
 * Forwards the redirect URL of a tapped push to Flutter through FlutterBridge and ignores blank
 * URLs. Dismissals do nothing.
 */
package ru.alsalin.client.android

import unnamed.FlutterBridge
import unnamed.PushCallback
import org.apache.commons.lang3.StringUtils

class PushEventListener : PushCallback {
    override fun onAction(id: String, redirectUrl: String, payload: String) {
        if (!StringUtils.isBlank(redirectUrl))
            FlutterBridge.sendLink(redirectUrl)
    }

    override fun onDismiss(id: String) = Unit
}
