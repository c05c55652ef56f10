package app.telephony.signin

import networking.ApiClient
import auth.AuthClient
import com.landeto.gdm.telephony.TelephonyApp
import com.google.gson.Gson
import config.ConfigItem
import networking.api.behaviors.Endpoint
import app.network.okhttp.OkHttpClientImpl
import app.log.AndroidLogger
import app.log.LoggerRegistry
import app.network.NetworkClient
import settings.SharedPreferencesSettingStore
import xh.a0_2
import xh.x_2

object AuthFactory {
    /**
     * Every call builds a fresh Gson, logger registry, HTTP client, ApiClient and settings store;
     * nothing is cached.
     */
    fun createAuthService(): AuthClient {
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

        return AuthClient(api, registry, settingsStore)
    }

    fun createHttpClient(instance: TelephonyApp = TelephonyApp.getInstance()): x_2 {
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
        val client = a0_2.a_2()
        val config =
            client.a(createHttpClient())
                .b()
        return OkHttpClientImpl(config)
    }
}
