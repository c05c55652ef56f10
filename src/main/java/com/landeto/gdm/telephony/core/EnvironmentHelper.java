package com.landeto.gdm.telephony.core;

/**
 * The environment the app talks to now, and the event sent on ClientRegistry.getEnv() when it
 * changes.
 */
public class EnvironmentHelper {

    private static final EnvironmentHelper instance = new EnvironmentHelper();

    private AppEnvironment environment = AppEnvironment.fromEnvName("prodEnv");

    /** The SSO host of the app's settings (sso_host), used over the environment's; null: none set. */
    private String ssoHost;

    public static EnvironmentHelper getInstance() {
        return instance;
    }

    public static void setEnvironment(AppEnvironment environment) {
        instance.environment = environment;
    }

    public String getBuildType() {
        return environment.buildType;
    }

    public String getFlexlineUrl() {
        return environment.flexlineUrl;
    }

    public String getGdApiUrl() {
        return environment.gdApiUrl;
    }

    public String getReamazeUrl() {
        return environment.reamazeUrl;
    }

    public String getSsoUrl() {
        return ssoHost != null ? ssoHost : environment.ssoUrl;
    }

    public void setSsoHost(String ssoHost) {
        this.ssoHost = ssoHost;
    }

    public String getBaseUrl() {
        return environment.baseUrl;
    }

    public String getAppId() {
        return environment.appId;
    }

    public static class EnvironmentChange {
        public final Environment oldEnv;
        public final Environment newEnv;

        public EnvironmentChange(Environment oldEnv, Environment newEnv) {
            this.oldEnv = oldEnv;
            this.newEnv = newEnv;
        }
    }
}
