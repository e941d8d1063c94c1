// Stand-in for the host platform: parts of cache keys taken from the current context.
package kd.bos.entity.cache;

import kd.bos.context.RequestContext;

public class CacheKeyUtil {

    private CacheKeyUtil() {
    }

    public static String getAcctId() {
        return RequestContext.get().getAccountId();
    }
}
