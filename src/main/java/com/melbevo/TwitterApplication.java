package com.melbevo;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

/**
 * App-wide state: which tweet sources the legend shows, the row image size, the image loader, the
 * chosen radio station and the Twitter login.
 */
public class TwitterApplication extends Application {

	private static boolean showOffice = true;
	private static boolean showStates = true;
	private static boolean showRadios = true;
	private static boolean showGeos = true;
	private static boolean userLoggedIn;
	private static int wrapSize;
	private static ImageManager imageManager = new ImageManager();
	private static SharedPreferences prefs;
	// The chosen radio station as "city~state~url".
	private String nwsOffice;

	@Override
	public void onCreate() {
		super.onCreate();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Row images are 48dp square.
		wrapSize = (int) (48 * getResources().getDisplayMetrics().density);
		getUserLoggedIn();
	}

	public static boolean isShowOffice() {
		return showOffice;
	}

	public static void setShowOffice(boolean show) {
		showOffice = show;
	}

	public static boolean isShowStates() {
		return showStates;
	}

	public static void setShowStates(boolean show) {
		showStates = show;
	}

	public static boolean isShowRadios() {
		return showRadios;
	}

	public static void setShowRadios(boolean show) {
		showRadios = show;
	}

	public static void setShowGeos(boolean show) {
		showGeos = show;
	}

	public static int getWrapHeight() {
		return wrapSize;
	}

	public static int getWrapWidth() {
		return wrapSize;
	}

	public static ImageManager getImageManager() {
		return imageManager;
	}

	public String getNwsOffice() {
		return nwsOffice;
	}

	public void setNwsOffice(String nwsOffice) {
		this.nwsOffice = nwsOffice;
	}

	/**
	 * The keys and the app's own access token come from twitter4j.properties. A stored login puts
	 * the user's token and secret in place of the app's.
	 */
	public Twitter getTwitter() {
		if (getUserLoggedIn()) {
			return new TwitterFactory().getInstance(new AccessToken(
					prefs.getString(SettingsDialog.PREF_KEY_OAUTH_TOKEN, ""),
					prefs.getString(SettingsDialog.PREF_KEY_OAUTH_SECRET, "")));
		}
		return new TwitterFactory().getInstance();
	}

	/**
	 * Reads the stored login flag again and returns it.
	 */
	public static boolean getUserLoggedIn() {
		userLoggedIn = prefs.getBoolean(SettingsDialog.PREF_KEY_TWITTER_LOGIN, false);
		return userLoggedIn;
	}

	public static boolean isUserLoggedIn() {
		return userLoggedIn;
	}

	public static void setUserLoggedIn(boolean loggedIn) {
		userLoggedIn = loggedIn;
	}
}
