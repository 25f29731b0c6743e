/*
 * Plain stand-in for the platform's RequestContext: the tenant, account and user of the current
 * request, set by the host.
 */
package kd.bos.context;

public class RequestContext {

    private static RequestContext current;

    private final String tenantId;

    private final String accountId;

    private final long currUserId;

    private RequestContext(String tenantId, String accountId, long currUserId) {
        this.tenantId = tenantId;
        this.accountId = accountId;
        this.currUserId = currUserId;
    }

    /**
     * Sets and returns the current context.
     */
    public static RequestContext set(String tenantId, String accountId, long currUserId) {
        current = new RequestContext(tenantId, accountId, currUserId);
        return current;
    }

    public static RequestContext get() {
        return current;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getAccountId() {
        return accountId;
    }

    public long getCurrUserId() {
        return currUserId;
    }
}
