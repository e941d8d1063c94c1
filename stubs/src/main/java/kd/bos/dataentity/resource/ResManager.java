// Stand-in for the host platform: resource texts; returns the given text, with {0}-style arguments filled in.
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

public class ResManager {

    private ResManager() {
    }

    public static String loadKDString(String text, String resId, String project) {
        return text;
    }

    public static String loadKDString(String text, String resId, String project, Object... args) {
        if (text == null || args == null || args.length == 0) {
            return text;
        }
        return MessageFormat.format(text, args);
    }
}
