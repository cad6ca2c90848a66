package unnamed

import android.util.Log

fun logDebug(parent: Any, message: String) {
    Log.d(parent.javaClass.simpleName, message)
}

fun logInfo(parent: Any, message: String) {
    Log.i(parent.javaClass.simpleName, message)
}
