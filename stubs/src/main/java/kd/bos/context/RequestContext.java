// Stand-in for the host platform: the request context of the current thread.
package kd.bos.context;

public class RequestContext {

    private static final ThreadLocal<RequestContext> CURRENT = ThreadLocal.withInitial(RequestContext::new);

    private final String accountId = System.getProperty("kd.acct", "default");

    public static RequestContext get() {
        return CURRENT.get();
    }

    public static void set(RequestContext context) {
        if (context == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(context);
        }
    }

    public String getAccountId() {
        return accountId;
    }
}
