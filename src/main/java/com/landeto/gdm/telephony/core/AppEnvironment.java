package com.landeto.gdm.telephony.core;

/**
 * The hosts and ids of one server environment. buildType is the id that
 * networking.request.Environment2 takes (dev, test, ote, prod, mock).
 */
public class AppEnvironment {

    final String buildType;
    final String flexlineUrl;
    final String gdApiUrl;
    final String reamazeUrl;
    final String ssoUrl;
    final String baseUrl;
    final String appId;

    /**
     * Any other set of hosts, e.g. a local stand-in server: EnvironmentHelper.setEnvironment(new
     * AppEnvironment("dev", url, url, url, url, url, appId)).
     */
    public AppEnvironment(String buildType, String flexlineUrl, String gdApiUrl, String reamazeUrl, String ssoUrl, String baseUrl, String appId) {
        this.buildType = buildType;
        this.flexlineUrl = flexlineUrl;
        this.gdApiUrl = gdApiUrl;
        this.reamazeUrl = reamazeUrl;
        this.ssoUrl = ssoUrl;
        this.baseUrl = baseUrl;
        this.appId = appId;
    }

    /**
     * "devEnv", "testEnv", "oteEnv" or "prodEnv"; anything else gives prod.
     */
    public static AppEnvironment fromEnvName(String envName) {
        String id = "prod";
        for (Environment environment : Environment.values()) {
            if (environment.envName.equals(envName)) {
                id = environment.name().toLowerCase(java.util.Locale.US);
            }
        }
        String prefix = id.equals("prod") ? "" : id + "-";
        return new AppEnvironment(id,
                "https://api." + prefix + "service.example",
                "https://api." + prefix + "partner.example",
                "https://support.example",
                "https://sso." + prefix + "service.example",
                "https://account." + prefix + "service.example",
                "smartline");
    }
}
