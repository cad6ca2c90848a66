/*
 * Sets up app-wide services at process start: the map API key from resources, the push SDK with
 * two providers, and a listener for push actions.
 */
package ru.alsalin.client.android

import android.app.Application
import cloud.mindbox.mindbox_huawei.MindboxHuawei
import com.yandex.mapkit.MapKitFactory
import unnamed.PushProviders
import unnamed.PushSdk

class MainApplication: Application() {
    override fun onCreate() {
        super.onCreate()

        //Initialize Yandex map
        MapKitFactory.setApiKey(getString(R.string.yandex_map_api_key))

        //Инициализируем Push Sdk
        PushSdk.initialize(
            context = this,
            pushProviders = listOf(
                MindboxHuawei,
                PushProviders.firebase,
            )
        )

        // PushEventListener forwards tapped links to Flutter.
        PushSdk.setPushListener(PushEventListener())

    }
}
