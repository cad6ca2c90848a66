// Stand-in for Flutter's MethodChannel and MethodCall (the Flutter engine is not available here);
// calls go through the stand-in BinaryMessenger.
package io.flutter.plugin.common

class MethodCall(val method: String, val arguments: Any? = null)

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {

    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        fun success(result: Any?)
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
        fun notImplemented()
    }

    fun setMethodCallHandler(handler: MethodCallHandler) {
        messenger.handlers[name] = handler
    }

    fun invokeMethod(method: String, arguments: Any?) {
        messenger.sentToDart += name to MethodCall(method, arguments)
    }
}
