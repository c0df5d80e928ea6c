/*
 * Drives MainActivity under Robolectric against the local server that answers its network calls
 * with fixed cities, a forecast and tweets. start stores a home, builds the activity and uses
 * waitFor to pump the main looper until both lists have adapters, because the forecast and tweets
 * arrive on other threads. Tests then work through menus and dialogs with click, which idles the
 * looper after each click so posted work has run before the asserts. The @Before hook makes media
 * players fail on illegal calls. The @After hook resets the static legend flags, which otherwise
 * survive from one test to the next.
 */
package com.melbevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app as Robolectric launches it, against the stand-ins that stubs/StubServer.java serves.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The same "name~lat~lng" form that MainActivity splits. The name keeps its trailing comma, so
	 * the settings dialog shows "Melbourne, FL,".
	 */
	static final String HOME = "Melbourne, FL,~28.0836~-80.6081";

	// As on a device, a player fails on a call that its state does not allow, such as start() with no stream.
	@Before
	public void playersFailAsOnADevice() {
		// Every player created after this throws on a call its state forbids instead of only
		// logging it. A start() before the stream is prepared therefore fails the test.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
	}

	/**
	 * TwitterApplication keeps these flags in static fields that outlive a single test. Without
	 * this reset, the legend test's unticked boxes would change the tweets the following tests
	 * see.
	 */
	@After
	public void showAll() {
		TwitterApplication.setShowOffice(true);
		TwitterApplication.setShowStates(true);
		TwitterApplication.setShowRadios(true);
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * Polls done for up to 10 seconds and runs queued main-thread tasks between polls, so
	 * callbacks posted by onPostExecute or runOnUiThread get delivered. The 1 ms sleep gives
	 * worker threads time to progress.
	 */
	static void waitFor(Callable<Boolean> done) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(1);
		}
	}

	static MainActivity start(String home) throws Exception {
		if (home != null) {
			// Uses commit rather than apply, so the home is already stored when onCreate reads it.
			prefs().edit().putString("Home", home).commit();
		}
		// setup() runs the activity through create, start, resume and visible, so SetSettings has
		// already been called.
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With no home nothing is loaded, so waiting here would only time out.
		if (home != null) {
			waitFor(() -> activity.forcastList.getAdapter() != null && activity.tweetList.getAdapter() != null);
		}
		return activity;
	}

	static void logIn() {
		// Stores a login whose token and secret getTwitter then uses in place of the app's own
		// token.
		prefs().edit().putBoolean(SettingsDialog.PREF_KEY_TWITTER_LOGIN, true)
				.putString(SettingsDialog.PREF_KEY_OAUTH_TOKEN, "1-user-token")
				.putString(SettingsDialog.PREF_KEY_OAUTH_SECRET, "user-secret").commit();
	}

	static View root(Dialog dialog) {
		return dialog.getWindow().getDecorView();
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static void click(View parent, int id) {
		parent.findViewById(id).performClick();
		// Runs whatever the click posted to the main thread before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String tweetsBy(MainActivity activity) {
		StringBuilder users = new StringBuilder();
		for (int i = 0; i < activity.tweetList.getAdapter().getCount(); i++) {
			users.append(((Tweet) activity.tweetList.getAdapter().getItem(i)).username).append(' ');
		}
		return users.toString();
	}

	@Test
	public void startShowsForecastAndTweetsForHome() throws Exception {
		MainActivity activity = start(HOME);
		ListView forcasts = activity.forcastList;
		// The served forecast has four periods. Row 0 is a low period shown in blue and row 1 a
		// high period shown in red.
		assertEquals(4, forcasts.getAdapter().getCount());
		View low = forcasts.getChildAt(0);
		assertEquals("Tonight", text(low, R.id.valid));
		assertEquals("Low: 61 F", text(low, R.id.temp));
		assertEquals(Color.BLUE, ((TextView) low.findViewById(R.id.temp)).getCurrentTextColor());
		assertEquals("Mostly Clear", text(low, R.id.weather));
		View high = forcasts.getChildAt(1);
		assertEquals("High: 78 F", text(high, R.id.temp));
		assertEquals(Color.RED, ((TextView) high.findViewById(R.id.temp)).getCurrentTextColor());

		// The office's timeline and the state's #flwx search, newest first, the office's #flwx tweet once.
		assertEquals("@NWSMiami @NWSMelbourne @NWSMelbourne @NWSTampaBay @NWSMelbourne @NWSMelbourne ", tweetsBy(activity));
		// The newest status is by NWSMiami. Its message carries a link span for FLwx, and its
		// avatar loads through ImageManager.
		final View row = activity.tweetList.getChildAt(0);
		assertEquals("@NWSMiami", text(row, R.id.username));
		assertEquals("Dec 17, 12:10 PM", text(row, R.id.txtTime));
		TextView message = (TextView) row.findViewById(R.id.message);
		URLSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), URLSpan.class);
		assertEquals("http://www.twitter.com/search/FLwx", links[0].getURL());
		// The avatar reaches the view from the loader pool through runOnUiThread, so it is polled.
		// The progress bar is hidden only once the bitmap is set.
		waitFor(() -> ((ImageView) row.findViewById(R.id.avatar)).getDrawable() != null);
		assertEquals(View.GONE, row.findViewById(R.id.progress_bar).getVisibility());
		// The nearest radio entry joined by tildes, as SetSettings stores it.
		assertEquals("Melbourne~FL~http://audioplayer.wunderground.com:80/wxuser15/Melbourne.mp3.m3u",
				((TwitterApplication) activity.getApplication()).getNwsOffice());
	}

	@Test
	public void startWithoutHomeOpensSettings() throws Exception {
		start(null);
		// With no home, SetSettings shows the settings dialog and loads nothing.
		assertTrue(ShadowDialog.getLatestDialog() instanceof SettingsDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void settingsPicksCityAndOkReloads() throws Exception {
		final MainActivity activity = start(null);
		final SettingsDialog dialog = (SettingsDialog) ShadowDialog.getLatestDialog();
		CustomAutoComplete city = (CustomAutoComplete) dialog.findViewById(R.id.autocomplete);
		// Each appended letter triggers a city lookup. Six served cities start with "A", and "Au"
		// narrows them to one.
		city.append("A");
		waitFor(() -> dialog.adapter != null && dialog.adapter.getCount() == 6);
		city.append("u");
		waitFor(() -> dialog.adapter.getCount() == 1);
		assertEquals("Austin, TX", dialog.adapter.getItem(0));

		city.showDropDown();
		shadowOf(Looper.getMainLooper()).idle();
		// The dropdown list is reached through the private popup field, because
		// AutoCompleteTextView offers no accessor for it.
		ListView suggestions = ((ListPopupWindow) ReflectionHelpers.getField(city, "mPopup")).getListView();
		suggestions.performItemClick(suggestions.getChildAt(0), 0, 0);
		// Choosing a suggestion stores the home only after the city's coordinates arrive, so the
		// stored value is polled.
		waitFor(() -> prefs().getString("Home", null) != null);
		assertEquals("Austin, TX~30.2672~-97.7431", prefs().getString("Home", null));
		assertEquals("Austin, TX", text(root(dialog), R.id.selectedLocation));

		// OK closes the dialog and reloads both lists for the new home, which yields different
		// tweets than Melbourne's.
		click(root(dialog), R.id.buttonOk);
		assertFalse(dialog.isShowing());
		waitFor(() -> activity.forcastList.getAdapter() != null && activity.tweetList.getAdapter() != null);
		assertEquals("@NWSFortWorth @NWSSanAntonio ", tweetsBy(activity));
	}

	@Test
	public void settingsDeletesHomeLogsOutAndCancels() throws Exception {
		// Logging in before start makes the settings dialog offer to remove the login.
		logIn();
		MainActivity activity = start(HOME);
		shadowOf(activity).clickMenuItem(R.id.settings);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Melbourne, FL,", text(root(dialog), R.id.selectedLocation));
		assertEquals("Remove Twitter Login.", text(root(dialog), R.id.btnTwitter));

		// Delete clears the stored home at once, and the label then says there is none.
		click(root(dialog), R.id.btnDelete);
		assertNull(prefs().getString("Home", null));
		assertEquals("No Home Location", text(root(dialog), R.id.selectedLocation));

		// Removing the login clears both the stored flag and the static one that isUserLoggedIn
		// reads.
		click(root(dialog), R.id.btnTwitter);
		assertFalse(prefs().getBoolean(SettingsDialog.PREF_KEY_TWITTER_LOGIN, true));
		assertFalse(TwitterApplication.isUserLoggedIn());
		assertEquals("Twitter Login", text(root(dialog), R.id.btnTwitter));

		click(root(dialog), R.id.buttonCancel);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void legendUntickedOfficeAndRadiosApplyOnOk() throws Exception {
		final MainActivity activity = start(HOME);
		shadowOf(activity).clickMenuItem(R.id.legend);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView legend = (ListView) dialog.findViewById(R.id.LegendListView);
		assertEquals("NWS Office", text(legend.getChildAt(0), R.id.LegendText));
		// Rows 0 and 2 are the office and radio sources. Ticking their boxes changes the static
		// flags at once, before OK is pressed.
		click(legend.getChildAt(0), R.id.LegendCheck);
		click(legend.getChildAt(2), R.id.LegendCheck);
		assertFalse(TwitterApplication.isShowOffice());
		assertTrue(TwitterApplication.isShowStates());
		assertFalse(TwitterApplication.isShowRadios());

		// Only OK reloads the tweets; a new adapter object shows that TweetTask has finished.
		final TweetItemAdapter before = activity.tweetAdapter;
		click(root(dialog), R.id.buttonOk);
		assertFalse(dialog.isShowing());
		waitFor(() -> activity.tweetAdapter != before);
		// With only the state search left, the tweets that came from the office's own timeline
		// drop out.
		assertEquals("@NWSMiami @NWSTampaBay @NWSMelbourne ", tweetsBy(activity));
		// The menu is built and prepared by hand on a fresh RoboMenu to read the Radio item's
		// visibility after the legend change.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.radio).isVisible());
	}

	/**
	 * The .mp3 address the radio dialog plays for the Melbourne station; media info and errors are
	 * registered against this source.
	 */
	static final DataSource STATION = DataSource.toDataSource("http://audioplayer.wunderground.com:80/wxuser15/Melbourne.mp3");

	static ShadowMediaPlayer player(Dialog dialog) {
		// Reads the dialog's private mediaPlayer field and returns its Robolectric shadow.
		return Shadow.extract(ReflectionHelpers.getField(dialog, "mediaPlayer"));
	}

	@Test
	public void radioPlaysNearestStationAgainAfterItEndsAndCancelOrBackStops() throws Exception {
		// A 60 000 ms stream that takes 2500 ms to prepare, so the dialog goes through a loading
		// phase first.
		ShadowMediaPlayer.addMediaInfo(STATION, new ShadowMediaPlayer.MediaInfo(60000, 2500));
		MainActivity activity = start(HOME);
		shadowOf(activity).clickMenuItem(R.id.radio);
		final Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Melbourne,FL", text(root(dialog), R.id.textView1));
		// The button appears only once the stream has been prepared and started.
		waitFor(() -> dialog.findViewById(R.id.button1).getVisibility() == View.VISIBLE);
		final MediaPlayer player = ReflectionHelpers.getField(dialog, "mediaPlayer");
		assertTrue(player.isPlaying());
		assertEquals("Stop", text(root(dialog), R.id.button1));
		assertTrue(text(root(dialog), R.id.textTime).matches("\\d+ seconds."));

		// Simulates the end of the stream; pressing the button afterwards has to start playback
		// again.
		player(dialog).invokeCompletionListener();
		click(root(dialog), R.id.button1);
		waitFor(() -> player.isPlaying());

		// Cancel closes the dialog and releases the player, which leaves it in END.
		click(root(dialog), R.id.btnCancel);
		assertFalse(dialog.isShowing());
		assertEquals(ShadowMediaPlayer.State.END, player(dialog).getState());

		// Back while the stream loads: it is neither started nor kept.
		shadowOf(activity).clickMenuItem(R.id.radio);
		Dialog loading = ShadowDialog.getLatestDialog();
		// Waits for the preparation without running main-thread tasks, so Back arrives before the
		// dialog can act on the prepared stream.
		while (player(loading).getState() != ShadowMediaPlayer.State.PREPARED) {
			Thread.sleep(1);
		}
		loading.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ShadowMediaPlayer.State.END, player(loading).getState());
	}

	@Test
	public void radioThatCannotLoadIsNotStartedAndCancelCloses() throws Exception {
		// Every prepare of the station throws, so the dialog's background task ends without a
		// playable stream.
		ShadowMediaPlayer.addException(STATION, new IOException("unreachable"));
		MainActivity activity = start(HOME);
		shadowOf(activity).clickMenuItem(R.id.radio);
		final Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog's private AsyncTask field named player is polled until it has finished, after
		// which the button must still be hidden.
		waitFor(() -> ((AsyncTask<?, ?, ?>) ReflectionHelpers.getField(dialog, "player")).getStatus() == AsyncTask.Status.FINISHED);
		assertEquals(View.GONE, dialog.findViewById(R.id.button1).getVisibility());

		click(root(dialog), R.id.btnCancel);
		assertFalse(dialog.isShowing());
		// Cancel releases even a player that never started.
		assertEquals(ShadowMediaPlayer.State.END, player(dialog).getState());
	}

	/**
	 * Opens a tweet row's quick-action list and clicks the entry with the given label, failing if
	 * that label is missing.
	 */
	static void choose(MainActivity activity, int row, String action) {
		click(activity.tweetList.getChildAt(row), R.id.buttonQuickAction);
		ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < menu.getCount(); i++) {
			if (menu.getAdapter().getItem(i).toString().equals(action)) {
				menu.performItemClick(menu.getChildAt(i), i, menu.getAdapter().getItemId(i));
				return;
			}
		}
		throw new AssertionError(action + " is not on the menu");
	}

	static void assertToast(String start) throws Exception {
		// Matches only the start of the text, because error toasts carry more text after the code.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith(start));
	}

	@Test
	public void signedInTweetActionsShowTheirResults() throws Exception {
		logIn();
		MainActivity activity = start(HOME);
		// Row 1 is an NWSMelbourne status; retweet, follow and favorite each succeed against the
		// server's in-memory state.
		choose(activity, 1, "Retweet");
		assertToast("Success, Tweet was retweeted.");
		choose(activity, 1, "Follow");
		assertToast("Success, You are now a follower of @NWSMelbourne");
		choose(activity, 1, "Favorite");
		assertToast("Success, Tweet is now a favorite.");

		// The server knows no status with id 99, so favoriting it fails with a 404 and the error's
		// text.
		activity.tweetAdapter.getItem(1).Id = 99L;
		choose(activity, 1, "Favorite");
		assertToast("Error, 404");
		assertTrue(ShadowToast.getTextOfLatestToast().contains("No status found with that ID."));
	}

	@Test
	public void signedOutMenuOnlySharesTheTweet() throws Exception {
		MainActivity activity = start(HOME);
		click(activity.tweetList.getChildAt(1), R.id.buttonQuickAction);
		// When signed out, the quick-action list holds Share alone.
		assertEquals(1, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
		choose(activity, 1, "Share");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The shared text is the message, a space, and the status link built from the user and id.
		assertEquals("Small craft should exercise caution offshore today. @NWSMiami has more for South Florida."
				+ " https://twitter.com/NWSMelbourne/status/1006", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void imageGoesOnlyToViewStillTaggedWithItsUrl() throws Exception {
		// Started without a home, so no list rows compete with these views for images.
		MainActivity activity = start(null);
		String url = "http://forecast.weather.gov/images/wtf/large/ra.png";
		ImageView recycled = new ImageView(activity);
		ProgressBar recycledProgress = new ProgressBar(activity);
		recycled.setTag(url);
		TwitterApplication.getImageManager().displayImage(url, activity, recycled, recycledProgress);
		assertEquals(View.VISIBLE, recycledProgress.getVisibility());
		// Retagging before the bitmap arrives makes this view stale, while the second view keeps
		// the URL as its tag.
		recycled.setTag("http://forecast.weather.gov/images/wtf/large/sn.png");
		final ImageView kept = new ImageView(activity);
		ProgressBar keptProgress = new ProgressBar(activity);
		kept.setTag(url);
		TwitterApplication.getImageManager().displayImage(url, activity, kept, keptProgress);

		waitFor(() -> kept.getDrawable() != null);
		// Waits another 300 ms so that any late delivery to the retagged view would have happened
		// before the asserts.
		long settle = System.currentTimeMillis() + 300;
		waitFor(() -> System.currentTimeMillis() > settle);
		assertEquals(View.GONE, keptProgress.getVisibility());
		// The retagged view got no bitmap and its progress bar stays visible, because only a view
		// still tagged with the URL is updated.
		assertNull(recycled.getDrawable());
		assertEquals(View.VISIBLE, recycledProgress.getVisibility());
	}
}
