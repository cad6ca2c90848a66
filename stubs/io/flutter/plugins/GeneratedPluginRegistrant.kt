// Stand-in for the registrant that the Flutter tool generates; this build has no Flutter plugins.
package io.flutter.plugins

import io.flutter.embedding.engine.FlutterEngine

object GeneratedPluginRegistrant {
    fun registerWith(flutterEngine: FlutterEngine) = Unit
}
