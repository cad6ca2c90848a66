// Stand-in for the Yandex map kit's factory (a map renderer, not rebuilt here): it keeps the API key.
package com.yandex.mapkit

object MapKitFactory {
    var key: String? = null
        private set

    fun setApiKey(apiKey: String) {
        key = apiKey
    }
}
