// Stand-in for the bot-protection SDK's protected-endpoint rule (not served): a method, a host and
// a path pattern ("*" matches every path).
package config;

public class ConfigItem {
    public final String method;
    public final String host;
    public final String path;

    private ConfigItem(String method, String host, String path) {
        this.method = method;
        this.host = host;
        this.path = path;
    }

    public static ConfigItem create(String method, String host, String path) {
        return new ConfigItem(method, host, path);
    }

    public boolean matches(String method, String host, String path) {
        return this.method.equalsIgnoreCase(method) && this.host.equalsIgnoreCase(host)
                && ("*".equals(this.path) || this.path.equals(path));
    }
}
