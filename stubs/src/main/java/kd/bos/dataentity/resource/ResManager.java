// Stand-in for the host platform: resource texts; returns the given text.
package kd.bos.dataentity.resource;

public class ResManager {

    private ResManager() {
    }

    public static String loadKDString(String text, String resId, String project) {
        return text;
    }
}
