package com.meltario.freewaysdk.android.web;

import com.app.core.ModuleRegistry;
import com.meltario.freewaysdk.android.Delegate;
import com.meltario.freewaysdk.android.EligibilityListener;
import com.meltario.freewaysdk.android.EligibilityManager;
import com.meltario.freewaysdk.android.ErrorCode;
import com.meltario.freewaysdk.android.base.DomainCacheManager;
import com.meltario.freewaysdk.android.base.SdkState;
import com.meltario.freewaysdk.android.base.SdkStateHolder;
import com.meltario.freewaysdk.android.utils.Logger;
import com.meltario.freewaysdk.android.utils.ResponseMapper;

/**
 * Starts the SDK's components for Session.initialize and tells the delegate the outcome once the
 * first eligibility status is known.
 */
public class SdkInitializer implements EligibilityListener {

    /**
     * Used as the log tag when the outcome is logged.
     */
    private static final String logTag = ResponseMapper.decode("");

    private final Delegate delegate;
    private final long startTime;
    private DomainCacheManager domainCacheManager;

    public SdkInitializer(Delegate delegate, long startTime) {
        this.delegate = delegate;
        this.startTime = startTime;
    }

    /**
     * Resolves the endpoints and starts the eligibility manager, which loads the access token for
     * the developer key; the outcome arrives later through this listener.
     *
     * @return NONE: the outcome is told to the delegate's onInitializationComplete
     */
    public ErrorCode startInitialization(String publicKey, String privateKey, String partnerConfigId) {
        // Kept in a field because onError stops it, so onError must not run before this method
        // has.
        domainCacheManager = ModuleRegistry.getComponent(DomainCacheManager.class);
        domainCacheManager.start();
        EligibilityManager eligibilityManager = ModuleRegistry.getComponent(EligibilityManager.class);
        eligibilityManager.start(this, publicKey, null, partnerConfigId);
        return ErrorCode.NONE;
    }

    @Override
    public void onSuccess() {
        // The state is set before the delegate is told, so the delegate already sees INITIALIZED
        // inside onInitializationComplete.
        SdkStateHolder.setState(SdkState.INITIALIZED);
        complete(ErrorCode.NONE);
    }

    @Override
    public void onError(ErrorCode errorCode) {
        // The domain cache is stopped only on failure; after success it keeps running.
        domainCacheManager.stop();
        SdkStateHolder.setState(SdkState.UNIITIALIZED);
        complete(errorCode);
    }

    private void complete(ErrorCode errorCode) {
        // The elapsed time runs from the startTime given to the constructor, not from
        // startInitialization.
        Logger.log(logTag, "", errorCode.toString(), ResponseMapper.formatDuration(System.currentTimeMillis() - startTime));
        delegate.onInitializationComplete(errorCode);
    }
}
