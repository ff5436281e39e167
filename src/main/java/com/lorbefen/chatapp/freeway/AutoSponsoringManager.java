/*
 * Keeps one shared manager that repeatedly asks the Freeway Session to start a sponsored session
 * on a background scheduled thread, and shows success as a toast on the main thread. startTimer
 * first stops any running schedule, then fires EventRunnable at once and again every mTimeInterval
 * seconds. stopTimer shuts the executor down and stops the session with the keep-alive flag given
 * at creation. setTimeInterval restarts a running timer so the new period takes effect, and the
 * started flag and executor are state shared by these calls.
 */
package com.lorbefen.chatapp.freeway;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltario.freewaysdk.android.ErrorCode;
import com.meltario.freewaysdk.android.Session;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Singleton that runs a repeating timer which calls Session.startSponsoredSession every
 * mTimeInterval seconds; stopping the timer also stops the sponsored session.
 */
public class AutoSponsoringManager {
	
	private static final String TAG = "AutoStartStopManager";
	private static final int MAX_THREADS = 1;
	/**
	 * Created by the first getInstance call and reused afterwards.
	 */
	private static AutoSponsoringManager INSTANCE = null;
	private ScheduledExecutorService mExecutor;
	private final Context mContext;
	private final Handler mHandler;
	private int mTimeInterval;
	private boolean mIsTimerStarted;
	/**
	 * Passed to every Session.stopSponsoredSession call and fixed at construction.
	 */
	private final boolean mKeepActiveConnection;
	private String mUrl = "http://startstop.example:9000/getStartStopState";

	private AutoSponsoringManager(Context context, boolean keepAlive, int timeInterval) {
		mContext = context;
		mKeepActiveConnection = keepAlive;
		// Bound to the main looper so toasts requested from the timer thread are shown on the UI
		// thread.
		mHandler = new Handler(Looper.getMainLooper());
		mTimeInterval = timeInterval;
		mIsTimerStarted = false;
	}

	/**
	 * Only the first call's context, keepAlive and timeInterval are used; later calls return the
	 * existing instance and ignore their arguments, so setTimeInterval is the way to change the
	 * period.
	 */
	public static AutoSponsoringManager getInstance(Context context, boolean keepAlive, int timeInterval) {
		if (INSTANCE == null) {
			INSTANCE = new AutoSponsoringManager(context, keepAlive, timeInterval);
		}
		return INSTANCE;
	}

	public boolean isTimerStarted() {
		return mIsTimerStarted;
	}

	/**
	 * Any running timer is shut down first (which also stops the session), so repeated calls never
	 * stack two schedules. The first run fires immediately (delay 0). mTimeInterval must be
	 * positive or scheduleAtFixedRate throws IllegalArgumentException.
	 */
	public void startTimer() {
		stopTimer();
		if (mExecutor == null || mExecutor.isShutdown()) {
			mExecutor = Executors.newScheduledThreadPool(MAX_THREADS);;
		}
		mExecutor.scheduleAtFixedRate(new EventRunnable(), 0, mTimeInterval, TimeUnit.SECONDS);
		mIsTimerStarted = true;
	}

	public void stopTimer() {
		if (mExecutor != null) {
			// shutdownNow cancels pending ticks and interrupts a running one; the executor is then
			// dropped so the next startTimer builds a fresh one.
			mExecutor.shutdownNow();
			mIsTimerStarted = false;
			mExecutor = null;
			// Runs only when an executor existed, so stopping an idle manager leaves the session
			// untouched.
			Session.stopSponsoredSession(mKeepActiveConnection);
		}
	}

	public void startSponsorship() {
		ErrorCode error = Session.startSponsoredSession();
		// A toast is shown only on success; any other error code is dropped without notice.
		if (error == ErrorCode.NONE) {
			showToast("Sponsorship Started");
		}
	}

	public void stopSponsorship() {
		ErrorCode error = Session.stopSponsoredSession(mKeepActiveConnection);
		if (error == ErrorCode.NONE) {
			showToast("Sponsorship Stoped");
		}
	}
	
	private void showToast(final String toastMessage) {
		// A null or empty message posts nothing.
		if (!TextUtils.isEmpty(toastMessage)) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					Toast toast = Toast.makeText(mContext, toastMessage, Toast.LENGTH_SHORT);
					// Styles the default toast layout by making its first child text view white at
					// size 20.
					LinearLayout layout = (LinearLayout) toast.getView();
					TextView txt = (TextView) layout.getChildAt(0);
					txt.setTextSize(20f);
					txt.setTextColor(Color.WHITE);
					toast.show();
				}
			});
		}
	}

	private class EventRunnable implements Runnable {

		@Override
		public void run() {
			// Runs on the executor's single thread, once per period.
			startSponsorship();
		}

	}

	private int startStopEvent() {
		String response = null;
		HttpURLConnection urlConnection = null;
		URL url;
		try {
			url = new URL(mUrl);
			urlConnection = (HttpURLConnection) url.openConnection();
			// Connecting and reading each time out after 5 seconds.
			urlConnection.setConnectTimeout(5 * 1000);
			urlConnection.setReadTimeout(5 * 1000);
			urlConnection.setRequestMethod("GET");
			urlConnection.connect();
			int responseCode = urlConnection.getResponseCode();
			if (responseCode == 200) {
				InputStream in = new BufferedInputStream(urlConnection.getInputStream());
				response = getStringFromInputStream(in);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return Integer.parseInt(response);
	}

	// convert InputStream to String
	private String getStringFromInputStream(InputStream is) {

		String response = null;

		String line;
		try {

			BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			StringBuilder sb = new StringBuilder();
			// readLine drops line breaks, so a multi-line body is joined into one string with no
			// separators.
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			response = sb.toString();
			is.close();

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null when reading the stream fails.
		return response;
	}

	public void setTimeInterval(int timeInterval) {
		mTimeInterval = timeInterval;
		// A stopped timer only stores the value; a running one is restarted, which stops the
		// session and then starts it again at once.
		if (isTimerStarted()) {
			startTimer();
		}
	}

}
