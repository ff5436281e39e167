package com.meltario.freewaysdk.android;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.app.context.ApplicationContextHolder;
import com.app.core.ModuleRegistry;
import com.app.util.NetworkUtils;
import com.meltario.freewaysdk.android.base.ApiOperation;
import com.meltario.freewaysdk.android.base.DomainCacheManager;
import com.meltario.freewaysdk.android.base.PreferenceKey;
import com.meltario.freewaysdk.android.base.PreferenceStore;
import com.meltario.freewaysdk.android.base.SdkState;
import com.meltario.freewaysdk.android.base.SdkStateHolder;
import com.meltario.freewaysdk.android.utils.Logger;
import com.meltario.freewaysdk.android.utils.ResponseMapper;
import com.meltario.freewaysdk.android.web.SdkInitializer;
import com.meltario.freewaysdk.android.web.UrlBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;

public class Session {

  static final String logTag = ResponseMapper.decode("");

  static {
      Logger.setLevel(LogLevel.ERROR);
      Logger.log(logTag, "");
      System.loadLibrary("");
  }

  private static PreferenceStore preferences;
  private static EligibilityManager eligibilityManager;
  private static DomainCacheManager domainCacheManager;
  private static StatsManager statsManager;
  private static boolean initialized = false;
  private static Context context;

  private static native void nativeSetLogLevel(int level);

  private static native void nativeSetIps(String[] ips);

  private static ErrorCode applyLogLevel(LogLevel level) {
      ErrorCode error = ErrorCode.NONE;
      if(level!=null) {
          Logger.setLevel(level);
          nativeSetLogLevel(level.ordinal()); // native layer logging control
          Log.i(logTag, level+" "+ResponseMapper.decode(""));
      } else {
          error = ErrorCode.INVALID_ARGUMENT;
      }
      return error;
  }

    protected static ErrorCode startSession(boolean force) {

        long startTime = System.currentTimeMillis();
        ErrorCode errorCode = SdkStateHolder.checkOperation(ApiOperation.START_SPONSORSHIP);

        if (errorCode == ErrorCode.NONE || force) {
            errorCode = eligibilityManager.startSponsorship();

            if (errorCode == ErrorCode.NONE && !force) {
                SdkStateHolder.setState(SdkState.START_SPONSORSHIP);
                eligibilityManager.setSessionAction(ServiceAction.START);
                Logger.log(logTag, "");
            }
        }

        long duration = System.currentTimeMillis() - startTime;
        Logger.log(logTag, "", errorCode.toString());
        Logger.log(logTag, "", ResponseMapper.formatDuration(duration));

        return errorCode;
    }

    protected static ErrorCode stopSession(boolean gracefulShutdown, boolean force) {

        long startTime = System.currentTimeMillis();
        ErrorCode errorCode = SdkStateHolder.checkOperation(ApiOperation.STOP_SPONSORSHIP);

        if (errorCode == ErrorCode.NONE || force) {
            errorCode = eligibilityManager.endSponsorship(gracefulShutdown);

            if (errorCode == ErrorCode.NONE && !force) {
                SdkStateHolder.setState(SdkState.STOP_SPONSORSHIP);
                eligibilityManager.setSessionAction(ServiceAction.STOP);
                Logger.log(logTag, "");
            }
        }
        long duration = System.currentTimeMillis() - startTime;
        Logger.log(logTag, "", errorCode.toString());
        Logger.log(logTag, "", ResponseMapper.formatDuration(duration));

        return errorCode;
    }

    /**
     * Binds the SDK modules and looks up its components.
     * 
     * @param context
     *            context of the application - activity or service
     */
    private static void initializeComponents(Context context) {

        // make the context available to other components
        ApplicationContextHolder.setContext(context);

        // initialize all modules in SDK
        ModuleRegistry.bind(new ServiceModule(context));

        // look up the components
        eligibilityManager = ModuleRegistry.getComponent(EligibilityManager.class);
        preferences = ModuleRegistry.getComponent(PreferenceStore.class);
        domainCacheManager = ModuleRegistry.getComponent(DomainCacheManager.class);
        statsManager = ModuleRegistry.getComponent(StatsManager.class);
    }

    private static void loadLogLevelFromFile() {
        BufferedReader reader=null;

        try {
            File logFile = new File(Environment.getExternalStorageDirectory() + ResponseMapper.decode(""));
            if(logFile!=null && logFile.exists()) {
                FileInputStream fstream = new FileInputStream(logFile);

                reader = new BufferedReader(new InputStreamReader(fstream));
                if(reader!=null) {
                    String strLine = reader.readLine();
                    LogLevel level = LogLevel.ERROR;
                    if(strLine.equals("")) {
                        level = LogLevel.NONE;
                    } else if(strLine.equals("")) {
                        level = LogLevel.ERROR;
                    } else if(strLine.equals("")) {
                        level = LogLevel.DEBUG;
                    }

                    ErrorCode error = applyLogLevel(level);
                    if(error == ErrorCode.NONE) {
                        Log.i(logTag, level+" "+ResponseMapper.decode(""));
                    }
                }
            }
        } catch (Exception e) {
            Logger.logError(e);
        } finally {
            if(reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Logger.logError(e);
                }
            }
        }
    }

    /**
     * Creates a WebView with a chrome client on API level 21 and above.
     *
     * @param context context of the app
     */
    private static void initWebView(Context context)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView initView = new WebView(context);
            initView.setWebChromeClient(new WebChromeClient());
        }
    }

    /**
     * Stops any sponsored session and shuts down the SDK components.
     *
     * @return ErrorCode. see {@link ErrorCode} for details.
     */
    public static ErrorCode close() {

        long startTime = System.currentTimeMillis();
        // try to stop but shutdown anyway
        stopSponsoredSession(false);

        ErrorCode errorCode = SdkStateHolder.checkOperation(ApiOperation.CLOSE);

        if (errorCode == ErrorCode.NONE) {

            if (eligibilityManager != null) {

                eligibilityManager.shutdown(null);
                domainCacheManager.stop();
                eligibilityManager.setLiveMode(false);
                statsManager.stop(true);
            }
            SdkStateHolder.setState(SdkState.UNIITIALIZED);
            Logger.log(logTag, "");
        }

        long duration = System.currentTimeMillis() - startTime;
        Logger.log(logTag, "", errorCode.toString());
        Logger.log(logTag, "", ResponseMapper.formatDuration(duration));

        return errorCode;
    }

    /**
     * This method returns the current eligiblity status for data sponsorship
     * for this device.
     * 
     * @return Status enum that represents the status. See {@link Status} for a
     *         list of possible eligibility statuses
     */
    public static Status getStatus() {
        long startTime = System.currentTimeMillis();
        Status status = Status.INELIGIBLE_UNKNOWN;


        if (eligibilityManager != null) {
            Status current = eligibilityManager.getStatus();
            if (current != null) {
                status = current;
                Logger.log(logTag, "", status.toString());
            }
        }
        long duration = System.currentTimeMillis() - startTime;
        Logger.log(logTag, "", status.toString());
        Logger.log(logTag, "", ResponseMapper.formatDuration(duration));
        return status;
    }


    /**
     * Initialize the SDK. This needs to be called before any other SDK calls.
     * Uses no partnerConfigId.
     *
     * @param publicKey
     *            public key for the application.
     * @param privateKey
     *            private key for the application.
     * @param delegate
     *            the app delegate.
     * @param context
     *            context of the app
     * @return {@link ErrorCode} NONE if success, otherwise see {@link ErrorCode} class
     *         for details.
     */
    public static ErrorCode initialize(String publicKey,
            String privateKey, Delegate delegate, Context context) {
        return initialize(publicKey, privateKey, null, delegate, context);
    }
    
    /**
     * Initialize the SDK. This needs to be called before any other SDK calls.
     * 
     * @param publicKey
     *            public key for the application.
     * @param privateKey
     *            private key for the application.
     * @param partnerConfigId
     *            The configuration id for parterns with multiple domains/apps.
     * @param delegate
     *            the app delegate.
     * @param context
     *            context of the app
     * @return {@link ErrorCode} NONE if success, otherwise see {@link ErrorCode} class
     *         for details.
     */
    public static ErrorCode initialize(final String publicKey,
                                       final String privateKey, String partnerConfigId, final Delegate delegate, final Context context) {

        long startTime = System.currentTimeMillis();
        loadLogLevelFromFile();
        ErrorCode errorCode;
        long duration;
        // basic checks: delegate and context non null, public key non empty
        if (delegate == null || context == null || TextUtils.isEmpty(publicKey)) {

            duration = System.currentTimeMillis() - startTime;
            Logger.log(logTag, "", ResponseMapper.formatDuration(duration));
            errorCode = ErrorCode.INVALID_ARGUMENT;

        } else {

            if(!initialized) {
                initializeComponents(context);
                initWebView(context);
                initialized = true;
            }

            Session.context = context;
            long contextTime = System.currentTimeMillis();
            if (!NetworkUtils.isNetworkAvailable()) {
                Logger.logWarning(logTag, "", ErrorCode.DEVICE_OFFLINE.toString());
                duration = System.currentTimeMillis() - startTime;
                Logger.log(logTag, "", ResponseMapper.formatDuration(duration));
                errorCode = ErrorCode.DEVICE_OFFLINE;
            } else {

                duration = System.currentTimeMillis() - contextTime;
                Logger.log(logTag, "", ResponseMapper.formatDuration(duration));

                // does state allow for operation?
                errorCode = SdkStateHolder.checkOperation(ApiOperation.INITIALIZE);

                if (errorCode == ErrorCode.NONE) {
                    SdkStateHolder.setState(SdkState.INITIALIZING);

                    SdkInitializer sdkInitializer = new SdkInitializer(delegate, startTime);
                    delegate.beforeInitialization(sdkInitializer.startInitialization(publicKey, privateKey, partnerConfigId));
                }

                duration = System.currentTimeMillis() - startTime;
                Logger.log(logTag, "", ResponseMapper.formatDuration(duration));
            }
        }

        return errorCode;
    }

    /**
     * Register for Status change callbacks. This is needed for asynchronous
     * initialization in {@link Session#initialize(String, String, String,
     * Delegate, android.content.Context)}
     * 
     * @param statusChangeCallback
     *            callback to register
     * @return NONE if registration was successful {@link ErrorCode}
     */
    public static ErrorCode register(final StatusChangeCallback statusChangeCallback) {

        long startTime = System.currentTimeMillis();
        ErrorCode errorCode = ErrorCode.INVALID_ARGUMENT;

        if(statusChangeCallback!=null) {
            errorCode = SdkStateHolder.checkOperation(ApiOperation.REGISTER);
            if (errorCode == ErrorCode.NONE) {
                Logger.log(logTag, "", statusChangeCallback.getClass().getName());
                eligibilityManager.setStatusCallback(statusChangeCallback);
            }   else {
                errorCode = ErrorCode.INVALID_STATE;
            }
        }

        long duration = System.currentTimeMillis() - startTime;
        Logger.log(logTag, "", errorCode.toString());
        Logger.log(logTag, "", ResponseMapper.formatDuration(duration));

        return errorCode;
    }

    /**
     * unregister previously registered StatusChangeCallback
     * 
     * @param statusChangeCallback
     *            callback to unregister
     * @return NONE if unregistration was successful {@link ErrorCode}
     */
    public static ErrorCode unregister(final StatusChangeCallback statusChangeCallback) {

        long startTime = System.currentTimeMillis();

        ErrorCode errorCode = ErrorCode.INVALID_ARGUMENT;
        if(statusChangeCallback!=null) {
            errorCode = SdkStateHolder.checkOperation(ApiOperation.UNREGISTER);
            if (errorCode == ErrorCode.NONE) {
                Logger.log(logTag, "", statusChangeCallback.getClass().getName());
                eligibilityManager.clearStatusCallback(statusChangeCallback);
            }   else {
                errorCode = ErrorCode.INVALID_STATE;
            }
        }

        long duration = System.currentTimeMillis() - startTime;
        Logger.log(logTag, "", errorCode.toString());
        Logger.log(logTag, "", ResponseMapper.formatDuration(duration));

        return errorCode;
    }

    /**
     * Allows overriding settings at runtime. Each entry of the list is a
     * name/value pair; entries with unknown or empty names give
     * INVALID_ARGUMENT.
     * 
     * @param settingsList
     *            settings specific to the app to modify its behavior
     * @return ErrorCode returns NONE when successful, see {@link ErrorCode} for
     *         details.
     */
    public static ErrorCode setConfigParam(final ArrayList settingsList) {

        long startTime = System.currentTimeMillis();
        ErrorCode errorCode = ErrorCode.NONE;

        for (Object obj : settingsList) {
            BasicNameValuePair nv = (BasicNameValuePair) obj;
            if (TextUtils.isEmpty(nv.getName())) {
                Logger.logWarning(logTag, "", nv.getName());
                errorCode = ErrorCode.INVALID_ARGUMENT;
            } else if (nv.getName().equals(ResponseMapper.decode(""))) {
                String levelName = nv.getValue();
                if(!TextUtils.isEmpty(levelName)) {
                    levelName = levelName.toUpperCase(Locale.ENGLISH);
                    LogLevel level = LogLevel.ERROR;
                    if(levelName.equals(ResponseMapper.decode(""))) {
                        level = LogLevel.NONE;
                    } else if(levelName.equals(ResponseMapper.decode(""))) {
                        level = LogLevel.ERROR;
                    } else if(levelName.equals(ResponseMapper.decode(""))) {
                        level = LogLevel.DEBUG;
                    } else {
                        Logger.logWarning(logTag, "", levelName);
                        errorCode = ErrorCode.INVALID_ARGUMENT;
                    }

                    applyLogLevel(level);
                } else {
                    Logger.logWarning(logTag, "", levelName);
                    errorCode = ErrorCode.INVALID_ARGUMENT;
                }

            } else if (nv.getName().equals(ResponseMapper.decode(""))) {
                boolean value = Boolean.parseBoolean(nv.getValue());

                ErrorCode stateError = SdkStateHolder.checkOperation(ApiOperation.FORCE_ELIGIBLE);

                if (stateError == ErrorCode.NONE && preferences != null) {
                    String configMode = preferences.getString(PreferenceKey.ENVIRONMENT_MODE);
                    if (eligibilityManager != null && (!TextUtils.isEmpty(configMode) && configMode.toUpperCase(Locale.ENGLISH).equals(ResponseMapper.decode("")) || !value)) {
                        eligibilityManager.setLiveMode(value);
                    } else {
                        errorCode = ErrorCode.INVALID_STATE;
                    }
                } else {
                    Logger.logWarning(logTag, "", nv.getName());
                    errorCode = ErrorCode.INVALID_STATE;
                }

            } else if (nv.getName().equals(ResponseMapper.decode(""))) {
                ErrorCode stateError = SdkStateHolder.checkOperation(ApiOperation.INITIALIZE);
                if (stateError == ErrorCode.NONE) {
                    String hostHeader = nv.getValue();
                    if (!TextUtils.isEmpty(hostHeader)) {
                        hostHeader = hostHeader.toLowerCase().replace("", "");
                        int indexStart = hostHeader.indexOf("");
                        if (indexStart != -1) {
                            hostHeader = hostHeader.substring(indexStart + 3);
                        }
                        if (!TextUtils.isEmpty(hostHeader)) {
                            hostHeader = hostHeader.trim();
                        }
                    }
                    UrlBuilder.setHost(hostHeader);
                } else {
                    Logger.logWarning(logTag, "", nv.getName());
                    errorCode = ErrorCode.INVALID_STATE;
                }
            } else if (nv.getName().equals(ResponseMapper.decode(""))) {
                boolean forceRoaming = Boolean.parseBoolean(nv.getValue());
                ErrorCode stateError = SdkStateHolder.checkOperation(ApiOperation.FORCE_ROAMING);
                if (stateError == ErrorCode.NONE) {
                    boolean isOnline = NetworkUtils.getConnectionType(context).isConnected();
                    if (eligibilityManager == null || (!isOnline && forceRoaming)) {
                        Logger.logWarning(logTag, "", nv.getName());
                        errorCode = ErrorCode.INVALID_STATE;
                    } else {
                        eligibilityManager.applyForceRoaming(forceRoaming, false);
                    }
                } else {
                    Logger.logWarning(logTag, "", nv.getName());
                    errorCode = ErrorCode.INVALID_STATE;
                }
            } else {
                Logger.logWarning(logTag, "", nv.getName());
                errorCode = ErrorCode.INVALID_ARGUMENT;
            }

        }
        long duration = System.currentTimeMillis() - startTime;
        Logger.log(logTag, "", errorCode.toString());
        Logger.log(logTag, "", ResponseMapper.formatDuration(duration));

        return errorCode;
    }

    /**
     * Used to supply the list of destination IP addresses that the
     * sponsorship of data should apply to. The list is handed to the native
     * layer.
     * 
     * @param sponsoredHostList
     *            list of destinations to sponsor data
     * @return ErrorCode returns NONE when successful, see {@link ErrorCode} for
     *         details.
     */
    public static ErrorCode setSponsoredIPs(final String[] sponsoredHostList) {

        long startTime = System.currentTimeMillis();
        ErrorCode errorCode = SdkStateHolder.checkOperation(ApiOperation.SET_IP_LIST);

        if (errorCode == ErrorCode.NONE) {
            Logger.log(logTag, "");
            nativeSetIps(sponsoredHostList);
        }

        long duration = System.currentTimeMillis() - startTime;
        Logger.log(logTag, "", errorCode.toString());
        Logger.log(logTag, "", ResponseMapper.formatDuration(duration));

        return errorCode;
    }

    /**
     * Start the app data sponsorship.
     * 
     * @return {@link ErrorCode} returns NONE when successful, see {@link ErrorCode} for
     *         details.
     */
    public static ErrorCode startSponsoredSession() {

        return startSession(false);
    }

    /**
     * Stop the app data sponsorship.
     * 
     * @param finish
     *            passed on when ending the sponsorship
     * @return ErrorCode returns NONE when successful, see {@link ErrorCode} for
     *         details.
     */
    public static ErrorCode stopSponsoredSession(final boolean finish) {

        return stopSession(finish, false);
    }

}
