/*
 * Periodic job scheduled by DomainCacheManager.scheduleRefresh: it resolves every host, stamping
 * LAST_DNS, then pushes the results to preferences and native code.
 */
package com.meltario.freewaysdk.android.base;

final class RefreshTask implements Runnable {
    final DomainCacheManager manager;

    RefreshTask(DomainCacheManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        this.manager.updateDomains(DomainCacheManager.SERVER_TYPE.ALL);
        this.manager.applyEndpoints(DomainCacheManager.SERVER_TYPE.ALL);
    }
}
