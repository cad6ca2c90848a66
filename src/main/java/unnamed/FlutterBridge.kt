package unnamed

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

/**
 * Carries native events to the Dart side over its own channel on the engine set up last.
 */
object FlutterBridge {
    const val CHANNEL = "flutter_bridge_channel"
    const val METHOD_LINK = "open_link"

    private var channel: MethodChannel? = null

    fun setup(engine: FlutterEngine) {
        channel = MethodChannel(engine.dartExecutor.binaryMessenger, CHANNEL)
    }

    fun sendLink(url: String) {
        channel?.invokeMethod(METHOD_LINK, url)
    }
}
