/*
 * Tracks whether the device can get sponsored data and publishes the result as a Status held in an
 * observable. Work runs on a private HandlerThread. start() queues LOAD_ACCESS_TOKEN, which reuses
 * or fetches an access token and then queues SET_NETWORK_INFO. That step picks an Operator, either
 * from cached SIM and operator codes or from the server's eligibility logic type, attaches a
 * verifier, and queues START_VERIFIER. Verifier results arrive through onEligibilityResult and
 * network changes through onNetworkUpdate; both end in setStatus, which also fires the one-shot
 * EligibilityListener. init() must run before start() or any queued command, because it fills the
 * preferences, network and stats fields those paths read.
 */
package com.meltario.freewaysdk.android;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.app.context.ApplicationContextHolder;
import com.app.core.ChangeObserver;
import com.app.core.ChangePolicy;
import com.app.core.Component;
import com.app.core.ModuleRegistry;
import com.app.core.ObservableFactory;
import com.app.core.ValueObservable;
import com.app.http.ErrorType;
import com.app.http.Event;
import com.app.http.EventType;
import com.meltario.freewaysdk.android.base.DomainCacheManager;
import com.meltario.freewaysdk.android.base.NetworkStateManager;
import com.meltario.freewaysdk.android.base.OperatorInfo;
import com.meltario.freewaysdk.android.base.PreferenceKey;
import com.meltario.freewaysdk.android.base.PreferenceStore;
import com.meltario.freewaysdk.android.base.SdkState;
import com.meltario.freewaysdk.android.base.SdkStateHolder;
import com.meltario.freewaysdk.android.base.ServiceCommand;
import com.meltario.freewaysdk.android.utils.Logger;
import com.meltario.freewaysdk.android.utils.ResponseMapper;
import com.meltario.freewaysdk.android.web.UrlBuilder;
import com.meltario.freewaysdk.android.web.WebApi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object plays several roles: handleMessage runs the worker thread's commands, it registers
 * itself as the network listener, and it passes itself to each verifier as the result callback.
 */
public final class EligibilityManager extends ListenerRegistry implements Handler.Callback, Component, NetworkStateManager.NetworkChangeListener, EligibilityCallback  {

	protected PreferenceStore preferences;
	/**
	 * Commands travel as their ordinal in Message.what, and handleMessage maps them back through
	 * this cached array. Every message sent to workerHandler must therefore use a ServiceCommand
	 * ordinal.
	 */
	private static final ServiceCommand[] eventValues = ServiceCommand.values();
	private static final String logTag = ResponseMapper.map("3e5c11252d235d5a2a413c301a5e19252133");
	private Context context;
	private NetworkStateManager networkStateManager;
	private NetworkStateManager.NetworkState networkState;
	private String developerKey, sponsoredId, userId;
    private HandlerThread handlerThread;
	private Handler workerHandler;
	private EligibilityListener eligibilityListener;
	/**
	 * Current Status, starting at INELIGIBLE_UNKNOWN. It is written from the worker thread and
	 * also from public methods such as startSponsorship and endSponsorship.
	 */
	private final ValueObservable statusHolder;
	private final ChangeObserver statusListener;
	private Operator currentOperator;
	private StatsManager statsManager;
	private boolean liveMode;
    private DomainCacheManager domainCacheManager;
	/**
	 * Only updateStats assigns this, setting it to true the first time it starts stats; nothing in
	 * this class sets it back to false.
	 */
	private boolean sessionStarted;

	/**
	 * 
	 * @param	context
	 * 			SDK context
	 */
	public EligibilityManager(Context context) {
		this.context = context;
	
		// The worker thread starts here, so commands can be queued at once. Handling them still
		// needs the fields filled by init().
		handlerThread = new HandlerThread("Eligibility-Manager Thread");
		handlerThread.start();
		workerHandler = new Handler(handlerThread.getLooper(), this);
		statusHolder = ObservableFactory.create(ChangePolicy.DEFAULT);
		statusListener = new StatusEventListener(this);
		// Subscribing before the first setValue means statusListener is attached before the holder
		// gets its initial INELIGIBLE_UNKNOWN.
		statusHolder.subscribe(statusListener);
		statusHolder.setValue(Status.INELIGIBLE_UNKNOWN);
	}

	/**
	 * Returns a cached Operator only when every check passes: a SIM MCC is stored (not -1),
	 * networkInfo is non-null, the SIM MCC/MNC match, the cell MCC/MNC match, the roaming flag
	 * matches, and PREVIOUS_VERIFIER is set. Example: stored SIM 310/410, cell 310/410, roaming
	 * false, verifier "ATT", with the same current values, gives Operator.ATT. Any mismatch
	 * returns null, and the caller then asks the server.
	 */
	private Operator resolveOperator(OperatorInfo networkInfo) {
		int prevSavedSimMcc, prevSavedSimMnc;
		boolean prevRoamingState;
		if (((prevSavedSimMcc = preferences.getInt(PreferenceKey.SIM_MCC)) != -1)
				&& networkInfo != null) {
			
			int currSimMcc, currSimMnc;
			currSimMcc = networkInfo.simMcc;
			currSimMnc = networkInfo.simMnc;			

			Logger.log(logTag, "28510e272061675f2e15083e381042",
					prevSavedSimMcc);
			Logger.log(logTag, "28510e272061675f2e150833381042",
					(prevSavedSimMnc = preferences.getInt(PreferenceKey.SIM_MNC)));
			Logger.log(logTag, "38450a30212f4016105c285d36733b627e",
					currSimMcc);
			Logger.log(logTag, "38450a30212f4016105c285d367e3b627e",
					currSimMnc);

			if (currSimMcc == prevSavedSimMcc
					&& currSimMnc == prevSavedSimMnc) {

				int prevSavedMcc, prevSavedMnc;
				int currCellMcc, currCellMnc;
				boolean currRoamingState;
				
				prevSavedMcc = preferences.getInt(PreferenceKey.OPERATOR_MCC);
				prevSavedMnc = preferences.getInt(PreferenceKey.OPERATOR_MNC);
				currCellMcc = networkInfo.operatorMcc;
				currCellMnc = networkInfo.operatorMnc;
				currRoamingState = networkInfo.roaming;

				Logger.log(logTag, "28510e2720617b46264724091442580f0702140c",
						prevSavedMcc);
				Logger.log(logTag, "28510e2720617b46264724091442580f0a02140c",
						prevSavedMnc);
				Logger.log(logTag,
						"38450a30212f40160c45200f1a441730640c7775630f",
						currCellMcc);
				Logger.log(logTag, "28510e2720617b46264724091442580f0a02140c",
						currCellMnc);

				if (prevSavedMcc == currCellMcc && prevSavedMnc == currCellMnc) {

					prevRoamingState = preferences
							.getBoolean(PreferenceKey.PREVIOUS_OPERATOR_ROMAING_STATE);

					if (prevRoamingState == currRoamingState) {
						/*
						 * This is the only case so far where we can return an
						 * existing (cached) verifier after verifying same
						 * parameters
						 */
						String previousVerifier = preferences.getString(PreferenceKey.PREVIOUS_VERIFIER);
						if (previousVerifier != null) {
							// operatorFromName knows only ATT and OTHERS. A stored "DUMMY"
							// therefore yields null, so a dummy verifier is never restored from
							// this cache.
							Operator operator = operatorFromName(previousVerifier);
							if (operator == Operator.ATT) {
								Log.i(logTag, "Loaded ATT Verifier from the cache.");
								return operator;
							} else if (operator == Operator.OTHERS)	{
								Log.i(logTag, "Loaded OTHERS Verifier from the cache.");
							}
							return operator;
						} else {
							Logger.log(logTag,
									"355f583125375152634537180d59173737614253315c23141e4256");
						}
					} else {
						Logger.log(logTag,
								"28510e27206155582715350f1e46112d313214442c5428141557583130204053635c365d1f591e2421335158371b652f1e440d302a285a51635b30111710283021375d593646650b1e4211242d244618");
					}
				} else {
					Logger.log(logTag,
							"34401d3025355b4463762d1c15571d266a");

				}
			} else {
				Logger.log(logTag, "285915622720465263762d1c15571d266a");
			}
		} else {
			Logger.log(logTag,
					"355f58123624425f2c40365d36733b6d090f77162a5b2312095d19362d2e5a16305433181f1e");
			// Records the current values (or -1 resets for null info) so the next call has
			// something to compare against.
			storeOperatorInfo(networkInfo);
		}
		Logger.log(
				logTag,
				"2d550a2b2228514463592a1c1f591625642746592e15261c18581d6222205d5a26516b");
		return null;
	}

	/**
	 * Releases the current verifier first, then tries the cache, then posts the network info to
	 * the server. When the request does not succeed, it returns null and starts a follow-up
	 * instead: 401 clears the token and reloads it, 402/403/404 queue NO_OPERATOR_FOUND, and
	 * anything else sets a status.
	 */
	private final Operator determineOperator(OperatorInfo networkInfo, String authToken) {
		Operator operator = null;
		releaseVerifier();

		operator = resolveOperator(networkInfo); 
		if (operator == null)
		{
			int eligibilityLogicType = -1;
			String proxyUrl = null;
			try {
				// Stores the operator info before the request, so a later resolveOperator can
				// match it once initVerifier has saved a verifier name.
				storeOperatorInfo(networkInfo);
				Event event = WebApi.setNetworkInfo(authToken, networkInfo);
				if (event.type == EventType.SUCCESS && event.response.body != null) {
					
					// getInt throws JSONException when the key is missing. The catch then leaves
					// eligibilityLogicType at -1, which the switch below maps to OTHERS with
					// whatever proxyUrl was read, possibly null.
					eligibilityLogicType = ((JSONObject)event.response.body).getInt("eligibilityLogicType");
					proxyUrl = ((JSONObject)event.response.body).optString("proxyEndPoint");
					String mode = ((JSONObject)event.response.body).optString("mode");

					// A missing mode is stored as "sandbox". SET_NETWORK_INFO reads this key
					// afterwards to call setModeNative.
					if (TextUtils.isEmpty(mode))
						mode = "sandbox";
					
					preferences.setString(PreferenceKey.ENVIRONMENT_MODE, mode);
					if (!mode.equalsIgnoreCase("sandbox"))
						liveMode = false;
					
					Logger.log(logTag, "1e5c11252d235d5a2a413c311457112110384453630f", eligibilityLogicType);
					ResponseMapper.showMessage(context, "eligibilityLogicType = " + eligibilityLogicType, Toast.LENGTH_SHORT);
				}
				else {
					// Clearing PREVIOUS_VERIFIER stops resolveOperator from reusing a cached
					// verifier after a failed lookup. Storing "sandbox" gives the mode read in
					// SET_NETWORK_INFO a value.
					preferences.setString(PreferenceKey.PREVIOUS_VERIFIER, null);
					preferences.setString(PreferenceKey.ENVIRONMENT_MODE, "sandbox");
					
					if (event.status == 401) {	/* User Not Authorized */
						// notifyListener(null) wipes the token and queues LOAD_ACCESS_TOKEN, which
						// reruns the whole token and network chain.
						notifyListener(null);
					} else if (event.status == 403 || event.status == 402 || event.status == 404) {
						workerHandler.sendMessage(workerHandler.obtainMessage(ServiceCommand.NO_OPERATOR_FOUND.ordinal()));
					} else {
						if (event.type == EventType.ERROR)
							setStatus(Status.INELIGIBLE_UNKNOWN);
						else {
							setStatus(toStatus(ResponseMapper.mapErrorCode(event.status, (ErrorType)event.data)));
						}
					}
					return null;
				}

			} catch (InterruptedException e) {
				e.printStackTrace();
				
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Example: a body {"eligibilityLogicType":1,"proxyEndPoint":"p"} selects ATT with
			// proxy "p". A value of 2, or -1 after an exception, selects OTHERS.
			switch(eligibilityLogicType) {
			
			case 1:
				Logger.log(logTag, "3858172d372414771761652b1e4211242d244618");
				// setCspProxyUrl changes the enum constant itself, so the URL is shared by every
				// holder of Operator.ATT.
				operator = Operator.ATT;	operator.setCspProxyUrl(proxyUrl); break;				
			default:
				Logger.log(logTag, "3858172d3724147931542b1a1e102e273628525f26476b");
				operator = Operator.OTHERS; operator.setCspProxyUrl(proxyUrl); 	break;
			}
		}

		return operator;
	}

	private Operator operatorFromName(String operatorName)
	{
		Operator retVal = null;
		if (Operator.ATT.name().equals(operatorName))
			retVal=Operator.ATT;
		else if (Operator.OTHERS.name().equals(operatorName))
			retVal=Operator.OTHERS;
		
		return retVal;
	}
	
	/**
	 * The include flag decides how Wi-Fi and WWAN are reported. setStatus passes true, so they map
	 * to NONE and the listener gets onSuccess. startSponsorship passes false, so starting while
	 * INELIGIBLE_WIFI returns INELIGIBLE. Statuses not listed keep NONE.
	 */
	private ErrorCode toErrorCode(Status status, boolean include) {
		ErrorCode retVal = ErrorCode.NONE;

		switch(status){
		case INELIGIBLE_NO_NETWORK:
			retVal = ErrorCode.DEVICE_OFFLINE;break;
		case INELIGIBLE_WIFI:
		case INELIGIBLE_WWAN:
			retVal = include ? ErrorCode.NONE : ErrorCode.INELIGIBLE; break;
		case INELIGIBLE_UNKNOWN:
			retVal = ErrorCode.UNKNOWN; break;
		case INELIGIBLE_DEVKEY:
			retVal = ErrorCode.DEVKEY_INVALID; break;
		case ELIGIBLE_FOR_SPONSORSHIP:
		case SPONSORED:
			retVal = ErrorCode.NONE;break;
		}
		return retVal;
	}
	
	/**
	 * Runs only from handleMessage, so each new Handler() binds to the worker thread's looper. The
	 * operator name is saved so resolveOperator can restore it later.
	 */
	private void initVerifier(Operator operator) {
		switch (operator) {
			case ATT:
				operator.setVerifier(new WebEligibilityVerifier(new Handler(), this, liveMode));
				break; 
			case OTHERS:	
				operator.setVerifier(new ServerEligibilityChecker(new Handler(), this, liveMode));
				break; 
			case DUMMY:
				operator.setVerifier(new DummyEligibilityVerifier(new Handler(), this, liveMode));
				break; 
		}

		preferences.setString(PreferenceKey.PREVIOUS_VERIFIER, operator.name());
		currentOperator = operator;
		domainCacheManager.setCspDomain(currentOperator.getCspProxyUrl());
		setCurrentVerifierNative(currentOperator);
	}

	/**
	 * The listener is one-shot: it is cleared before being called, so each start() gets at most
	 * one callback. NONE and INELIGIBLE both count as success; every other code goes to onError.
	 */
	private void notifyEligibility(ErrorCode ecode) {
		EligibilityListener callback = eligibilityListener;
		if (callback != null) {
			eligibilityListener = null;
			if (ecode != ErrorCode.NONE && ecode != ErrorCode.INELIGIBLE) {
				callback.onError(ecode);
			} else {
				callback.onSuccess();
			}
		}		
	}

	/**
	 * When still SPONSORED and the verifier reports ELIGIBLE, the status drops back to
	 * ELIGIBLE_FOR_SPONSORSHIP through setValue, not setStatus, so no listener is notified.
	 * Otherwise the status is derived from the current network. The native session is stopped in
	 * every case, and the method always returns NONE.
	 */
	public ErrorCode endSponsorship(boolean stopApps) {
		// keep the eligible state while the verifier still reports eligibility,
		// otherwise derive the status from the current network
		if (currentOperator != null) {
			if (statusHolder.getValue() == Status.SPONSORED && currentOperator.getVerifier().getStatus() == EligibilityStatus.ELIGIBLE){
				statusHolder.setValue(Status.ELIGIBLE_FOR_SPONSORSHIP);
			}
			else {
				handleNetworkState(networkStateManager.getCurrentStatus(ApplicationContextHolder.getContext()));
			}	
		}	
		nativeStopSponsoredSession(stopApps);

		return ErrorCode.NONE;
	}

	/**
	 * A field initializer runs before the constructor body, so this Handler binds to the looper of
	 * the thread that builds the manager; that thread must have one.
	 */
	Handler mainHandler = new Handler();

	public Status getStatus() {
		return (Status)statusHolder.getValue();
	}

	/**
	 * Returns the stored token when shouldReauthenticate says it is still valid. Otherwise it
	 * picks a user id. Without a caller id it reuses the stored generated id or creates and stores
	 * a new one. With a caller id it clears the generated id and stores the caller's id.
	 */
	protected final EligibilityResult requestAccessToken(String key, String userId, String sponsoredId) {
		String token = preferences.getString(PreferenceKey.AUTH_TOKEN);
		String userIdValue = preferences.getString(PreferenceKey.USER_ID);
		String generatedUserId = preferences.getString(PreferenceKey.GENERATED_USER_ID);

		if (!shouldReauthenticate(userId, sponsoredId, token, key)) {
			return new EligibilityResult(this, token, preferences.getBoolean(PreferenceKey.COLLECT_NON_SPONSORED_STATS));
		}

		// Re-authentication required
		if (TextUtils.isEmpty(userId)) {
			if (TextUtils.isEmpty(generatedUserId)) {
				userId = ResponseMapper.generateUserId();
				preferences.setString(PreferenceKey.GENERATED_USER_ID, userId);
				
				if (!TextUtils.isEmpty(userIdValue))
					preferences.setString(PreferenceKey.USER_ID, null);
			} else {
				userId = generatedUserId;
				// The generatedUserId argument of getAccessToken is non-empty only when the caller
				// supplied a userId and a generated id was stored. Example: stored "g1" and caller
				// "u1" send u1 plus g1, and g1 is then cleared.
				generatedUserId = null;
			}
		} else {
			if (!TextUtils.isEmpty(generatedUserId))
				preferences.setString(PreferenceKey.GENERATED_USER_ID, null);
			
			if (!userId.equals(userIdValue)) 
				preferences.setString(PreferenceKey.USER_ID, userId);
		}
		
		try
		{
			boolean collectNonSponsoredData = true;
			
			Event event = WebApi.getAccessToken(key, userId, generatedUserId, sponsoredId);
			if (event.type == EventType.SUCCESS && event.response.body != null) {
				Logger.log(logTag, "145e2b372722514530152a1b5b571d3605225753304611121055166205315d18");
				token = ((JSONObject)event.response.body).optString("accessToken");
				collectNonSponsoredData = ((JSONObject)event.response.body).optBoolean("trackNonSponsoredStats");
				Logger.log(logTag, "0f4219212f0f5b5810452a13085f0a272012405737466547", collectNonSponsoredData ? "TRUE":"FALSE");
				// A success response with an empty token still counts as a failure and gives
				// UNKNOWN. The credentials are persisted only together with a usable token.
				if (!TextUtils.isEmpty(token)) {
					preferences.setString(PreferenceKey.AUTH_TOKEN, token);
					preferences.setBoolean(PreferenceKey.COLLECT_NON_SPONSORED_STATS, collectNonSponsoredData);
					preferences.setString(PreferenceKey.SPONSORED_ID, sponsoredId);
					preferences.setString(PreferenceKey.DEVELOPER_KEY, key);
					
					return new EligibilityResult(this, token, collectNonSponsoredData);
				}
				else {
					return new EligibilityResult(this, ErrorCode.UNKNOWN);
				}
			}
			else {
				// The stored token is cleared on failure, so the next shouldReauthenticate call
				// returns true.
				preferences.setString(PreferenceKey.AUTH_TOKEN, null);
				
				if (event.type == EventType.ERROR)
					return new EligibilityResult(this, ErrorCode.UNKNOWN);
				else
					return new EligibilityResult(this, ResponseMapper.mapErrorCode(event.status, (ErrorType)event.data));
			}
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}

		// Reached only when the request was interrupted.
		return new EligibilityResult(this, ErrorCode.UNKNOWN);
	}

	/**
	 * Stops and unhooks the verifier without destroying it, unregisters from network updates, and
	 * persists forced roaming as off. It then sets the given status, or INELIGIBLE_UNKNOWN for
	 * null, which also fires the pending listener.
	 */
	public void shutdown(Status status) {
		if (currentOperator != null) {
			EligibilityChecker verifier = currentOperator.getVerifier();
			if (verifier != null) {
				verifier.pausePolling();
				verifier.removeCallback(this);
			}
		}
		Logger.log(logTag, "2844173234285a51635824131a571d2f212f4018");
		networkStateManager.unregisterListener(this);
		applyForceRoaming(false, true);
		if (status != null) {
			setStatus(status);		
		} else {
			setStatus(Status.INELIGIBLE_UNKNOWN);		
		}
		
		clearStatusCallback(null);
	}

	/**
	 * define by user
	 */
	StatusChangeCallback statusCallback;
	
	public void setStatusCallback(StatusChangeCallback callback){
		statusCallback = callback;	
	}

	/**
	 * Stats run only while the result asks for non-sponsored stats. The first such result also
	 * marks the session as started.
	 */
	private void updateStats(EligibilityResult result) {
        if (sessionStarted && result.collectNonSponsoredStats) {

            if (!statsManager.isStarted())
                statsManager.start();

        } else if (sessionStarted && !result.collectNonSponsoredStats) {
            if (statsManager.isStarted())
            statsManager.stop(true);
        } else if (!sessionStarted && result.collectNonSponsoredStats) {
            if (!statsManager.isStarted()) {
                statsManager.start();
				sessionStarted = true;
			}
        } else if (!sessionStarted && !result.collectNonSponsoredStats ){
            if (statsManager.isStarted())
                statsManager.stop(true);
        }

	}
	
	/**
	 * Credentials count as changed when any of these holds: the stored developer key differs
	 * (ignoring case), a stored generated id differs from a given caller id, a stored user id
	 * differs from the caller's while no generated id exists, or the sponsored id differs.
	 * Example: stored sponsored "s1" with a null caller id gives true.
	 */
	private boolean shouldReauthenticate(String userId, String sponsoredId, String authToken, String key) {
		boolean credentialsChanged = false;
		
		String userIdValue = preferences.getString(PreferenceKey.USER_ID);
		String generatedUserId = preferences.getString(PreferenceKey.GENERATED_USER_ID);
		final String storedDeveloperKey=preferences.getString(PreferenceKey.DEVELOPER_KEY);
		final String storedSponsoredId=preferences.getString(PreferenceKey.SPONSORED_ID);
		
		if((storedDeveloperKey!=null && !storedDeveloperKey.equalsIgnoreCase(key)) ||
				(!TextUtils.isEmpty(generatedUserId) 
				&& !TextUtils.isEmpty(userId) 
				&& !generatedUserId.equals(userId)) ||
				(!TextUtils.isEmpty(userIdValue) 
				&& !userIdValue.equals(userId)
				&& TextUtils.isEmpty(generatedUserId))){				
			credentialsChanged = true;
		}
		// check for sponsored id
		if(!credentialsChanged)
		{
			if(TextUtils.isEmpty(sponsoredId)){
				 if(!TextUtils.isEmpty(storedSponsoredId)){
					 credentialsChanged=true;
				 }
			}else if(!sponsoredId.equals(storedSponsoredId))
				credentialsChanged=true;
		}
		
		// a pending reset forces re-authentication once
		boolean resetRequired = ResponseMapper.isPendingReset();
		// The pending-reset flag is consumed on every call, even when another condition already
		// forces re-authentication.
		if (resetRequired)
			ResponseMapper.setPendingReset(false);
		
		return TextUtils.isEmpty(authToken) || credentialsChanged || resetRequired;
	}
	
	/**
	 * Unlisted codes such as NONE fall back to INELIGIBLE_UNKNOWN. Example: DEVICE_OFFLINE gives
	 * INELIGIBLE_NO_NETWORK.
	 */
	private Status toStatus(ErrorCode error) {
		Status retVal = Status.INELIGIBLE_UNKNOWN;
		
		switch(error) {
		case SERVER_UNAVAILABLE:
		case UNKNOWN:
		case INELIGIBLE:
		case INVALID_ARGUMENT:
		case INVALID_STATE:
			retVal = Status.INELIGIBLE_UNKNOWN; break; 
		case DEVICE_OFFLINE:
			retVal = Status.INELIGIBLE_NO_NETWORK;
			break;
		case DEVKEY_INVALID:
			retVal = Status.INELIGIBLE_DEVKEY;
		}
		
		return retVal;
	}
	/**
	 * Every status change also tries the one-shot listener. Example: INELIGIBLE_WIFI gives NONE,
	 * which calls onSuccess; INELIGIBLE_NO_NETWORK gives DEVICE_OFFLINE, which calls onError.
	 */
	private void setStatus(Status status) {
		statusHolder.setValue(status);
		ErrorCode err= toErrorCode(status,true);
		notifyEligibility(err);		
	}
	
	/**
	 * A mobile network is reported as WWAN and any other connected type as WIFI.
	 */
	private void handleNetworkState(NetworkStateManager.NetworkState inf) {
		// 1. Network is not connected
		NetworkStateManager.NETWORK_STATES state = inf.getNetworkState();
		if ((state == NetworkStateManager.NETWORK_STATES.NO_CONNECTION || state == NetworkStateManager.NETWORK_STATES.NOT_CONNECTED)) {
			setStatus(Status.INELIGIBLE_NO_NETWORK);
		}
		else if (state == NetworkStateManager.NETWORK_STATES.CONNECTED) {
			setStatus(inf.getNetworkType() == ConnectivityManager.TYPE_MOBILE ? Status.INELIGIBLE_WWAN : Status.INELIGIBLE_WIFI);
		}
		else {
			setStatus(Status.INELIGIBLE_UNKNOWN);
		}
	}
	
	private void storeOperatorInfo(OperatorInfo optInfo) {
		// Fetches the store lazily, because this can run before init() has set preferences.
		if (preferences == null)
			preferences=ModuleRegistry.getComponent(PreferenceStore.class);
		
		if (optInfo == null){
			// The -1 in SIM_MCC is the value resolveOperator treats as "nothing stored".
			preferences.setInt(PreferenceKey.OPERATOR_MCC, -1); // reset SIM data
			preferences.setInt(PreferenceKey.OPERATOR_MNC, -1);
			preferences.setInt(PreferenceKey.SIM_MCC, -1);
			preferences.setInt(PreferenceKey.SIM_MNC, -1);
			preferences.setBoolean(PreferenceKey.PREVIOUS_OPERATOR_ROMAING_STATE, false);
		}
		else {
			Logger.log(logTag, "28510e2b2a2614593350371c0f5f0a78640c77756308", optInfo.operatorMcc);
			Logger.log(logTag, "28510e2b2a2614593350371c0f5f0a78640c7a756308", optInfo.operatorMnc);
			Logger.log(logTag, "28510e2b2a2614452a587f5d36733b6279", optInfo.simMcc);
			Logger.log(logTag, "28510e2b2a2614452a587f5d367e3b6279", optInfo.simMnc);
		
			preferences.setInt(PreferenceKey.OPERATOR_MCC, optInfo.operatorMcc);
			preferences.setInt(PreferenceKey.OPERATOR_MNC, optInfo.operatorMnc);
			preferences.setInt(PreferenceKey.SIM_MCC, optInfo.simMcc);
			preferences.setInt(PreferenceKey.SIM_MNC, optInfo.simMnc);
			preferences.setBoolean(PreferenceKey.PREVIOUS_OPERATOR_ROMAING_STATE, optInfo.roaming);
		}
	}
	
	/**
	 * Static entry point so other classes in the package can reach the private instance method.
	 */
	static boolean verifySession(EligibilityManager manager, String state) {
		return manager.verifySession(state);
	}

	/**
	 * Sends START or STOP for the session and returns true only for a success response with a
	 * body. With no token, or on 401, notifyListener reloads the token and carries the
	 * VerificationTask. LOAD_ACCESS_TOKEN calls its onComplete once a new token is in hand.
	 */
	private boolean verifySession(String state) {
		boolean retVal = false;
		VerificationTask callback = new VerificationTask(this, state);	
		
		try
		{
			String currentAuthToken = preferences.getString(PreferenceKey.AUTH_TOKEN);
			
			if (TextUtils.isEmpty(currentAuthToken)) {
				notifyListener(callback);
			}
			else {
				Event event = WebApi.setSessionState(currentAuthToken, state);
				Logger.log(logTag, "28550b312d2e5a16104124091e100a2737315b5830506547", event.status);
				if (event.type == EventType.SUCCESS && event.response.body != null) {
					Logger.log(logTag, "28550b312d2e5a16104124091e545817342555422651652e0e531b27373252432f593c5d145e583121334253311b");
					return true;
				}
				else
					if (event.status == 401) {
						notifyListener(callback);
						Logger.log(logTag, "28550c62172447452a5a2b5d2844193621610e1602562618084358362b2a515863503d0d12421d266a");
				}
			}
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		
		Logger.log(logTag, "28550b312d2e5a16104124091e545817342555422651651b1a59142720615b586346200f0d550a6c");
		return retVal;
	}

	/**
	 * Compares the new state with the last one seen, which init() seeds. On a change it stops a
	 * sponsored session or derives the status. It then acts per state, and finally remembers the
	 * new state.
	 */
	protected void onNetworkStateChanged(NetworkStateManager.NetworkState state) {
		Logger.log(logTag, "325e0b2b2024145e225b21111e7e1d36332e465d1645211c0f55582334281a");
		// based on the state take action accordingly
		if (networkState != null && networkState.getNetworkState() != null) {
			Logger.log(logTag, "087e1d36332e465d104124090e43", networkState.getNetworkState().toString());
			Logger.log(logTag, "2f4908277e", networkState.getNetworkType());
			Logger.log(logTag, "35550f620a2440412c472e2e0f510c3737610e", state.getNetworkState().toString());
			Logger.log(logTag, "2f4908277e", state.getNetworkType());

		}

		if (networkState == null || !networkState.equals(state)) {

			Logger.log(logTag, "35550c352b335f16205d24131c5558242b345a526d150011125711202d2d5d423a15785d1d51143121");

			
			if (statusHolder.getValue() == Status.SPONSORED) {
				Session.stopSession(false, true);
			}
			else {
				handleNetworkState(state);
			}
		}

		// For CONNECTING and the disconnected states, the status may be set twice in one call.
		// Only the first setStatus can reach the listener, because it is one-shot.
		switch (state.getNetworkState()) {
			case CONNECTING:
				Logger.log(logTag, "38510b27647b14752c5b2b181844112d2a");
				handleNetworkState(state);
				break;
	
			case CONNECTED:
				Logger.log(logTag, "38510b277e6177592d5b201e0f551c");
				// networkState still holds the previous value here, because it is reassigned only
				// after the switch. This check must stay before that assignment.
				if (networkState == null || !networkState.equals(state)) {
					requestNetworkInfo();
				}
				break;
			
			case NOT_CONNECTED:
			case NO_CONNECTION:
				handleNetworkState(state);
				Logger.log(logTag, "38510b27647b14782c41653e145e1627273551526349395d355f58012b2f5a5320412c121510043e64135b572e5c2b1a55");
				if(networkState.getNetworkState() != NetworkStateManager.NETWORK_STATES.NOT_CONNECTED && networkState.getNetworkState() != NetworkStateManager.NETWORK_STATES.NO_CONNECTION)
					Logger.log(logTag, "2f5f0c23286177592d5b201e0f590e2b3038147a2c4631");
				break;	
	
			default:
				break;
		}
		
		this.networkState = state;
		
		if (networkState != null && networkState.getNetworkState() != null) {
			Logger.log(logTag, "2e401c2330245016307b20090c5f0a291735554236466547", networkState.getNetworkState().toString());
		}
	}
	
	public void sendEvent(ServiceCommand command) {
		workerHandler.sendEmptyMessage(command.ordinal());
	}

	/**
	 * Wipes the token, the stats flag and the cached verifier name, then queues LOAD_ACCESS_TOKEN.
	 * The empty token makes shouldReauthenticate return true, so a fresh token is requested. A
	 * non-null callback rides in message.obj and runs after a successful reload.
	 */
	@Override
	public void notifyListener(VerificationCallback callback) {

		String authToken = preferences.getString(PreferenceKey.AUTH_TOKEN);
		Logger.log(logTag, "3e1857abe5c3f2eee5cd6fe527a15e", TextUtils.isEmpty(authToken) ? authToken : "****");

		preferences.setString(PreferenceKey.AUTH_TOKEN, null);
		preferences.setBoolean(PreferenceKey.COLLECT_NON_SPONSORED_STATS, false);
		preferences.setString(PreferenceKey.PREVIOUS_VERIFIER, null);
		
		//call setNetwork info after refreshing token
		final Message message = workerHandler.obtainMessage(ServiceCommand.LOAD_ACCESS_TOKEN.ordinal());
		if (callback != null)
			message.obj = callback;

		message.sendToTarget();
	}
	
	/**
	 * The credentials go into fields that LOAD_ACCESS_TOKEN reads on the worker thread. A new
	 * listener replaces any earlier one that has not yet fired.
	 */
	public void start(EligibilityListener eligibilityListener, String key, String userId, String sponsoredId) {
		Logger.log(logTag, "325e11362d20405f2d5265101a5e1925212c5158371b");
		networkStateManager.registerListener(this);
		this.eligibilityListener = eligibilityListener;
		this.developerKey = key;
		this.userId = userId;
		this.sponsoredId = sponsoredId;
		
		sendEvent(ServiceCommand.LOAD_ACCESS_TOKEN);
	}

	/**
	 * On the worker thread, msg.obj equal to ServiceAction.START sends "START"; any other value,
	 * null included, sends "STOP".
	 */
	public void setSessionAction(ServiceAction action) {		
		final Message message = workerHandler.obtainMessage(ServiceCommand.SET_SESSION_STATE.ordinal());
		message.obj = action;
		message.sendToTarget();
	}
	
	/**
	 * ELIGIBLE raises the status to ELIGIBLE_FOR_SPONSORSHIP unless it is already SPONSORED, and
	 * starts a session when the SDK state asks for sponsorship. NOT_ELIGIBLE stops a sponsored
	 * session or falls back to the network status. VERIFICATION_ERROR stops any session and takes
	 * the status from the first error code.
	 */
	@Override
	public void onEligibilityResult(EligibilityStatus estatus,
			ErrorCode... errorCodes) {
		Logger.log(logTag, "325e0b2b202414592d63200f1256010f252f5d502646313e1a5c142025225f1622452c53");

		Status currStatus = (Status)statusHolder.getValue();
		if (estatus == EligibilityStatus.ELIGIBLE) {
			if (currStatus != Status.SPONSORED) {
				setStatus(Status.ELIGIBLE_FOR_SPONSORSHIP);
				if (SdkStateHolder.getState() == SdkState.START_SPONSORSHIP) {
					Session.startSession(true);
				}
			}
		}
		else if (estatus == EligibilityStatus.NOT_ELIGIBLE) {
			/*
			 * What to do when already in active session?
			 */
			if (currStatus == Status.SPONSORED) { 		 
				Logger.log(logTag, "3e5c11252d235d5a2a413c5d1d51112e212514572d51650a1e10193021615d586346351215431730212514453754311855103b23282d5d582415360914402b322b2f47593150212e1e430b2b2b2f1a");				
				Session.stopSession(false, true);
			}		
			else {
				handleNetworkState(networkStateManager.getCurrentStatus(ApplicationContextHolder.getContext()));
			}	
		}
		else if (estatus == EligibilityStatus.VERIFICATION_ERROR) {
			if (currStatus == Status.SPONSORED) {
				Logger.log(logTag, "3e5c11252d235d5a2a413c5d1d51112e212514572d51650a1e10193021615d586346351215431730212514453754311855103b23282d5d582415360914402b322b2f47593150212e1e430b2b2b2f1a");
				Session.stopSession(false, true);
			}
			
			if (errorCodes != null) {
				setStatus(toStatus(errorCodes[0]));
			} else {
				setStatus(Status.INELIGIBLE_UNKNOWN);
			}
		}			
	}

	public void applyForceRoaming(boolean forced, boolean persist)
	{
		networkStateManager.setForceRoaming(context, forced, persist);
	}	
	
	/**
	 * Sponsorship starts only from ELIGIBLE_FOR_SPONSORSHIP. The native session starts first, then
	 * the status becomes SPONSORED. Any other status returns its error without include, for
	 * example INELIGIBLE_NO_NETWORK returns DEVICE_OFFLINE.
	 */
	public ErrorCode startSponsorship() {
		ErrorCode retVal = ErrorCode.NONE;
		Status stat = (Status)statusHolder.getValue();
		
		if (stat == Status.ELIGIBLE_FOR_SPONSORSHIP) {
			nativeStartSponsoredSession();
			setStatus(Status.SPONSORED);
		}
		else
			retVal = toErrorCode(stat, false);
		return retVal;
	}
	
	/**
	 * The argument is ignored; the stored callback is always cleared.
	 */
	public void clearStatusCallback(StatusChangeCallback callback) {
		statusCallback = null;
	}

    /**
     * The field reaches verifiers created later through initVerifier; the current verifier is
     * updated directly.
     */
    public void setLiveMode(boolean mode) {
        liveMode = mode;		
		if (currentOperator != null) {
			currentOperator.getVerifier().setConnectivityGated(liveMode);
		}
    }

	protected void requestNetworkInfo() {
		sendEvent(ServiceCommand.SET_NETWORK_INFO);		
	}

	/**
	 * Runs on the worker thread, so the commands run one at a time, in the order they were queued.
	 * It always returns true.
	 */
	@Override
	public boolean handleMessage(Message msg) {

		ServiceCommand event=eventValues[msg.what];

		switch(event) {
		// Drops every pending command and quits the looper, so nothing sent afterwards is handled.
		case RELEASE:
			workerHandler.removeCallbacksAndMessages(null);
			workerHandler.getLooper().quit();
			break;
			
		case LOAD_ACCESS_TOKEN: // based on response received update the status accordingly
			Logger.log(logTag, "375f19262d2f5316375a2e18151e");

			EligibilityResult result = requestAccessToken(developerKey, userId, sponsoredId);
			// A missing access token means the token request failed. An invalid developer key clears
			// the stored key and shuts down. Other errors only set the status.
			if (result.accessToken == null) {
				if (result.errorCode == ErrorCode.DEVKEY_INVALID) {
					preferences.setString(PreferenceKey.DEVELOPER_KEY, null);
					shutdown(Status.INELIGIBLE_DEVKEY);
					break;
				} else {
					if (statusHolder.getValue() == Status.SPONSORED) {
						Logger.log(logTag, "3e5c11252d235d5a2a413c5d1d51112e212514572d51650a1e10193021615d586346351215431730212514453754311855103b23282d5d582415360914402b322b2f47593150212e1e430b2b2b2f1a");				
						Session.stopSession(false, true);
					}
					setStatus(toStatus(result.errorCode));
					break;
				}
			}
			
			// Stats are updated and the waiting callback completed before the network step is
			// queued, so the callback runs with the new token already stored.
			updateStats(result);	
	
			if (msg.obj != null)
				((VerificationCallback)msg.obj).onComplete();
				
			sendEvent(ServiceCommand.SET_NETWORK_INFO);
			
			break;

		case SET_NETWORK_INFO:	
			Logger.log(logTag, "28550c362d2f53162d50310a144213620d2f52596d");

			// Releasing here clears currentOperator, so the check below sees only an operator
			// chosen in this pass.
			releaseVerifier();
	
			NetworkStateManager.NetworkState state = networkStateManager.getCurrentStatus(context);
	
			if (state.getNetworkState() == NetworkStateManager.NETWORK_STATES.CONNECTED) {
				OperatorInfo optInfo = state.getOperatorInfo();
	
				// On a mobile network without operator info there is nothing to send, so only the status is
				// derived from the network.
				if((state.getNetworkType() == ConnectivityManager.TYPE_MOBILE) && optInfo == null){
					Logger.logWarning(logTag, "2e431d30642e5a162e5a27141755582625355516205a2b131e530c2b2b2f14543641651314103501076e7978001523120e5e1c6c64155c5f3015361514451426642f5b42635d240b1e1010233431515826516b");
					handleNetworkState(state);
				}
				else {
					// On Wi-Fi, optInfo can be null. resolveOperator then resets the stored codes,
					// and the server request is made without operator info.
					Operator operator = determineOperator(optInfo, preferences.getString(PreferenceKey.AUTH_TOKEN));
					
					if (operator != null) {
						initVerifier(operator);					
					}
				}
	
				// START_VERIFIER is queued only when an operator was set. When determineOperator
				// returned null, its own failure handling has already queued any follow-up.
				if (currentOperator != null)
					sendEvent(ServiceCommand.START_VERIFIER);
			}
			else {
				handleNetworkState(state);
			}

			// true is passed exactly when the stored mode is "sandbox", ignoring case.
			setModeNative (preferences.getString(PreferenceKey.ENVIRONMENT_MODE).equalsIgnoreCase("sandbox"));
			break;
			
		case START_VERIFIER:
			Logger.log(logTag, "2844193030285a51637029141c591a2b2828404f6363200f12561127366f");

			// With no operator the network step runs again, and that step queues START_VERIFIER if
			// it sets one.
			if (currentOperator == null) {
				sendEvent(ServiceCommand.SET_NETWORK_INFO);
				break;
			}
			
			EligibilityChecker verifier = currentOperator.getVerifier();
			verifier.setCallback(this);
			verifier.restart();
			
			break;
			
		case NO_OPERATOR_FOUND:

			// The server found no operator, so the DUMMY verifier is used with the route host as
			// its proxy. Native mode is forced to sandbox whatever mode is stored.
			Operator operator = Operator.DUMMY;
			operator.setCspProxyUrl(UrlBuilder.getRouteHost());
			initVerifier(operator);
			setModeNative(true);
			sendEvent(ServiceCommand.START_VERIFIER);
			
			break;

		case SET_SESSION_STATE:

			// The boolean returned by verifySession is not used here; failures act through its own
			// token reload.
			verifySession(msg.obj == ServiceAction.START ? "START" : "STOP");
		}

		return true;
	}

	/**
	 * The callback is removed before destroy(). currentOperator is cleared even when it had no
	 * verifier, and the enum constant loses its verifier so it cannot be reused.
	 */
	private void releaseVerifier() {
		if (currentOperator != null) {
			EligibilityChecker verifier = currentOperator.getVerifier();
			if (verifier != null) {
				verifier.removeCallback(this);
				verifier.destroy();
				currentOperator.setVerifier(null);
			}
	
			currentOperator = null;
		}
	}

	private native void setCurrentVerifierNative(Operator operator);
	private native void setModeNative(boolean value);	
	private static native void nativeStartSponsoredSession();
	private static native void nativeStopSponsoredSession(boolean stopApps);

	/**
	 * Fills the fields that start() and handleMessage need. It also seeds networkState, so the
	 * first onNetworkStateChanged compares against the state seen here.
	 */
	@Override
	public void init() {
		preferences=ModuleRegistry.getComponent(PreferenceStore.class);
		networkStateManager=ModuleRegistry.getComponent(NetworkStateManager.class);
		domainCacheManager=ModuleRegistry.getComponent(DomainCacheManager.class);
		networkState = networkStateManager.getCurrentStatus(ApplicationContextHolder.getContext());
		statsManager=ModuleRegistry.getComponent(StatsManager.class);
	}

	@Override
	public void onNetworkUpdate(Intent intent, NetworkStateManager.NetworkState netInfo) {
		Logger.log(logTag, "325e0b2b202414592d7b20090c5f0a29113150573750651c0b5956");

		// A Wi-Fi network wipes the stored operator info, so the next resolveOperator call will not reuse a
		// cached verifier.
		if(netInfo.getNetworkType() == ConnectivityManager.TYPE_WIFI){
			storeOperatorInfo(null);
		}
		onNetworkStateChanged(netInfo);
	}
}
