// Stand-in for the Flutter engine (not available here): it runs no Dart code; its executor's
// binary messenger is where the Dart side of the method channels is played.
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.plugin.common.BinaryMessenger

class FlutterEngine(context: Context) {
    val dartExecutor = DartExecutor()

    class DartExecutor {
        val binaryMessenger = BinaryMessenger()
    }
}
