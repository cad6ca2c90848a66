// Stand-in for Flutter's BinaryMessenger (the Flutter engine is not available here). It plays the
// Dart side: callFromDart calls a channel's handler, sentToDart holds what native code invoked.
package io.flutter.plugin.common

class BinaryMessenger {
    internal val handlers = mutableMapOf<String, MethodChannel.MethodCallHandler>()
    val sentToDart = mutableListOf<Pair<String, MethodCall>>()

    fun callFromDart(channel: String, call: MethodCall, result: MethodChannel.Result) =
        handlers.getValue(channel).onMethodCall(call, result)
}
