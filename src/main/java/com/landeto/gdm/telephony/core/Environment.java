package com.landeto.gdm.telephony.core;

/**
 * The server environments a developer can switch between; each names its AppEnvironment.
 */
public enum Environment {
    DEV("devEnv"),
    TEST("testEnv"),
    OTE("oteEnv"),
    PROD("prodEnv");

    final String envName;

    Environment(String envName) {
        this.envName = envName;
    }
}
