/*
 * Application class that keeps itself in a static field, so the companion can return the
 * application context and the device ANDROID_ID from anywhere. onCreate then sets up the data
 * layer and AppMetrica analytics.
 */
package ru.sytario.app

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import android.support.multidex.MultiDexApplication
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig
import ru.sytario.app.data.DataStackProvider

class Main : MultiDexApplication() {
    companion object {
        private var instance: Main? = null
        val applicationContext: Context
            get() = instance!!.applicationContext

        val id: String
            get() = instance!!.id
    }

    init {
        // Set in the constructor, so it is available before onCreate runs; id becomes readable
        // only after onCreate has assigned it.
        instance = this
    }

    private lateinit var id: String

    @SuppressLint("MissingPermission")
    override fun onCreate() {
        super.onCreate()
        id = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        DataStackProvider.init(this)

        val configBuilder = YandexMetricaConfig.newConfigBuilder("YOUR_YANDEX_METRICA_API_KEY")
                .withAppVersion("1.2")
        YandexMetrica.activate(applicationContext, configBuilder.build())
        // Lets AppMetrica track activity sessions on its own.
        YandexMetrica.enableActivityAutoTracking(this)


    }
}
