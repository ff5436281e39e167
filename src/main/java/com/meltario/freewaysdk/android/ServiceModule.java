/*
 * Module whose configure binds one instance each of six components to their classes: the socket
 * HTTP executor, the eligibility manager, the preference store, the domain cache manager, the
 * stats manager and the network state manager. The eligibility, preference and stats components
 * are built with the context this module holds.
 */
package com.meltario.freewaysdk.android;

import android.content.Context;

import com.app.core.Module;
import com.app.http.BaseHttpExecutor;
import com.app.http.SocketHttpExecutor;
import com.meltario.freewaysdk.android.base.DomainCacheManager;
import com.meltario.freewaysdk.android.base.NetworkStateManager;
import com.meltario.freewaysdk.android.base.PreferenceStore;
import com.meltario.freewaysdk.android.utils.Logger;

/**
 * Registers the SDK's service bindings.
 */
final class ServiceModule extends Module {

    /**
     * Context handed to the components that are constructed with one.
     */
    final Context context;

    ServiceModule(Context context){
        this.context = context;
    }

    @Override
    protected void configure() {
        Logger.log(Session.logTag, "");
        //Http Executor
        addBinding(BaseHttpExecutor.class, new SocketHttpExecutor(), null);

        //Eligibility
        addBinding(EligibilityManager.class, new EligibilityManager(this.context), null);

        //Preference Store
        addBinding(PreferenceStore.class, new PreferenceStore(this.context), null);

        //Cache manager
        addBinding(DomainCacheManager.class, new DomainCacheManager(), null);

        //Stats manager
        addBinding(StatsManager.class, new StatsManager(context), null);

        //network state manager
        addBinding(NetworkStateManager.class, new NetworkStateManager(), null);
    }
}
