/*
 * Holds the environment chosen in settings, PROD until one is set. Each change is pushed to
 * EnvironmentHelper and to the request layer, then posted as an EnvironmentChange carrying the old
 * and new values.
 */
package com.landeto.gdm.telephony.core;

/**
 * The environment picked in the settings screen: applies its hosts and tells ClientRegistry's
 * environment bus.
 */
public class EnvironmentStore {

    private static final EnvironmentStore instance = new EnvironmentStore();

    private Environment environment = Environment.PROD;

    public static EnvironmentStore getInstance() {
        return instance;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public void setEnvironment(Environment environment) {
        Environment old = this.environment;
        this.environment = environment;
        // This must run first, because the next line reads the build type from EnvironmentHelper,
        // and bus listeners should see both already switched.
        EnvironmentHelper.setEnvironment(AppEnvironment.fromEnvName(environment.envName));
        networking.request.Environment2.setCurrentById(EnvironmentHelper.getInstance().getBuildType());
        ClientRegistry.getEnv().post(new EnvironmentHelper.EnvironmentChange(old, environment));
    }
}
