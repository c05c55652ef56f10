/*
 * Selects the deployment environment, held in a static CURRENT that starts as DEV and changes only
 * through setCurrentById. toString yields a host prefix for each environment: 'dev-', 'test-',
 * 'ote-', an empty string for PROD, and the mock environment string for MOCK, throwing when that
 * string is unset.
 */
package networking.request;

import com.landeto.gdm.networking.core.GdmNetworkingRuntimeException;

public enum Environment2 {
    DEV("dev"),
    TEST("test"),
    PROD("prod"),
    MOCK("mock"),
    OTE("ote");

    private static Environment2 CURRENT = DEV;
    private static String mockEnvironment;

    private String id;
    Environment2(String id) {
        this.id = id;
    }

    public static Environment2 getCurrent() {
        return CURRENT;
    }

    /**
     * Matching is exact and case-sensitive on the lowercase ids. So 'prod' selects PROD, while
     * 'PROD' or null throws and leaves CURRENT at its old value.
     */
    public static void setCurrentById(final String id) throws GdmNetworkingRuntimeException {
        for (final Environment2 val : Environment2.values()) {
            if (val.id.equals(id)) {
                CURRENT = val;
                return;
            }
        }
        throw new GdmNetworkingRuntimeException("Unsupported environment id (valid values are dev, test, prod, mock or ote), " + id + " was passed !!!");
    }

    @Override
    public String toString() {
        switch(id) {
            case "dev":
                return "dev-";
            case "test":
                return "test-";
            case "prod":
                return "";
            case "ote":
                return "ote-";
            case "mock":
                if (mockEnvironment == null) {
                    throw new GdmNetworkingRuntimeException("use specific mock endpoint rather than this value or call setMockEnvironment.");
                }
                return mockEnvironment;
            default:
                return "dev-";
        }
    }
}
