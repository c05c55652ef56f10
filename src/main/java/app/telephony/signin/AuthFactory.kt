package app.telephony.signin

import networking.api.ApiClient
import app.auth.GDAuth
import com.landeto.gdm.telephony.TelephonyApp
import com.google.gson.Gson
import config.ConfigItem
import networking.api.behaviors.Endpoint
import app.network.okhttp.OkHttpClientImpl
import app.log.AndroidLogger
import app.log.LoggerRegistry
import app.network.NetworkClient
import settings.SharedPreferencesSettingStore
import okhttp3.Interceptor
import okhttp3.OkHttpClient

object AuthFactory {
    /**
     * Every call builds a fresh Gson, logger registry, HTTP client, ApiClient and settings store;
     * nothing is cached.
     */
    fun createAuthService(): GDAuth {
        val serializer = Gson()
        val registry = LoggerRegistry()
        registry.addLogger(AndroidLogger())
        // This host must match the one registered in createHttpClient, or requests fall outside
        // the configured rules.
        val endpoints = listOf(
            Endpoint(
                "https",
                "sso.vendor.example"
            )
        )
        val client = buildApiService()
        val api = ApiClient(client, endpoints, serializer, registry)
        val appContext = TelephonyApp.getContext()
        // The same Gson serializes both API payloads and stored settings.
        val settingsStore = SharedPreferencesSettingStore(
            appContext,
            "telephony-prefs",
            serializer
        )

        return GDAuth(api, registry, settingsStore)
    }

    fun createHttpClient(instance: TelephonyApp = TelephonyApp.getInstance()): Interceptor {
        val networkClient = NetworkClient.getInstance(instance)
        // Only GET, POST and PUT are registered for the sign-in host.
        networkClient.setParams(
            "com.example.phoneapp",
            ConfigItem.create("GET", "sso.vendor.example", "*"),
            ConfigItem.create("POST", "sso.vendor.example", "*"),
            ConfigItem.create("PUT", "sso.vendor.example", "*")
        )

        return networkClient.config
    }

    private fun buildApiService(): OkHttpClientImpl {
        val client = OkHttpClient.Builder()
        val config =
            client.addInterceptor(createHttpClient())
                .build()
        return OkHttpClientImpl(config)
    }
}
