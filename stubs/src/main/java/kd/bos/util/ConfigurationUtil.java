// Stand-in for the host platform: configuration read from system properties.
package kd.bos.util;

public class ConfigurationUtil {

    private ConfigurationUtil() {
    }

    public static String getString(String key) {
        return System.getProperty(key);
    }

    public static String getString(String key, String defaultValue) {
        return System.getProperty(key, defaultValue);
    }
}
