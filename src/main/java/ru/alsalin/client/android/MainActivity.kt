/*
 * Hosts the Flutter UI, exposes cached push reports to Dart over a method channel, and passes
 * push-opened intents to the push SDK. configureFlutterEngine registers plugins, binds the channel
 * to a PushManager and sets up FlutterBridge. onCreate and onNewIntent both feed intents into
 * handleIntent, which reports the opened push.
 */
package ru.alsalin.client.android

import android.content.Intent
import android.os.Bundle
import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant
import ru.alsalin.pushmanager.PushManager
import unnamed.AppInitializer
import unnamed.FlutterBridge
import unnamed.PushSdk
import unnamed.PushStats

class MainActivity : FlutterFragmentActivity() {

    companion object {

        /**
         * Maps the channel's two method names onto PushManager results. A failure is sent with an
         * empty error code and the exception message, and any other method name gets
         * notImplemented.
         */
        private fun handleMethodCall(
            pm: PushManager, call: MethodCall, result: MethodChannel.Result
        ) {
            when (call.method) {
                "load_pumon_errors" -> {
                    pm.loadCachedPushes()
                        .onSuccess {
                            result.success(it)
                        }
                        .onFailure {
                            result.error("", it.message, null)
                        }
                }
                "load_pumon_clean" -> {
                    pm.clearCache()
                        .onSuccess {
                            result.success(it)
                        }
                        .onFailure {
                            result.error("", it.message, null)
                        }
                }
                else -> result.notImplemented()
            }
        }
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine)
        // One PushManager is built for each engine configuration and shared by every call on this
        // channel.
        val pushManager = PushManager(context = this)
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "device_uuid_channel")
            .setMethodCallHandler { call, result ->
                handleMethodCall(pushManager, call, result)
            }
        FlutterBridge.setup(flutterEngine)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        AppInitializer.attach(this)
        super.onCreate(savedInstanceState)
        // onCreate covers the launching intent, and onNewIntent covers intents delivered to an
        // activity that is already running.
        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    fun handleIntent(intent: Intent?) {
        // Only intents carrying the uniq_push_key extra are treated as pushes, and a null intent
        // is skipped. A missing key or URL is reported as an empty string.
        if (intent?.getStringExtra("uniq_push_key") != null) {
            // Передаём интент на хэндлинг в SDK
            PushSdk.onIntent(this, intent)
            // Отмечаем интент как обработанный
            PushSdk.markHandled(intent)
            val eventKey = PushSdk.getPushKey(intent) ?: ""
            val url = PushSdk.getPushUrl(intent) ?: ""
            PushStats.report(eventKey, url)
        }
    }
}
