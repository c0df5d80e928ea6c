/*
 * Shows a forecast list and a tweet list for the home saved under "Home". onCreate calls
 * SetSettings, which splits the home, picks the nearest office, state and radio station through
 * DistanceCalculator, requests the forecast asynchronously and then calls SetLegend to reload
 * tweets on a background task. TweetTask reads the office and state fields that SetSettings sets,
 * so SetSettings has to run before any tweet load. The activity is handed to the settings and
 * legend dialogs as their listener. Its options and context menus open dialogs or pass tweet
 * actions to the current TweetItemAdapter.
 */
package com.melbevo;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import twitter4j.Query;
import twitter4j.Twitter;

/**
 * The start: the forecast for the saved home and the tweets of the nearest NWS office and of the
 * nearest state's weather hashtag. With no home saved it opens the settings.
 */
public class MainActivity extends Activity implements SettingsDialog.SettingsListener,
		TweetDialog.LegendListener {

	/**
	 * The forecast handler and TweetTask fill these lists; the tests read their adapters to tell
	 * when loading has finished.
	 */
	ListView forcastList;
	ListView tweetList;
	/**
	 * Each TweetTask replaces this, even one that failed, and onContextItemSelected takes the
	 * current tweet from it.
	 */
	TweetItemAdapter tweetAdapter;
	/**
	 * Twitter screen name of the nearest office, the third comma field of its entry, for example
	 * NWSMelbourne. It stays null until SetSettings has found a home.
	 */
	String office;
	/**
	 * Lower-case state abbreviation, the third comma field of the nearest state's entry; for
	 * example fl becomes the search #flwx.
	 */
	String state;
	AsyncHttpResponseHandler forcastHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		forcastList = (ListView) findViewById(R.id.forcastList);
		tweetList = (ListView) findViewById(R.id.tweetList);
		SetSettings();
	}

	/**
	 * Reads "Home" ("name~lat~lng"), finds the nearest office, state and radio station, and loads
	 * the forecast and the tweets for them.
	 */
	public void SetSettings() {
		// A home is stored as "name~lat~lng", for example "Melbourne, FL,~28.0836~-80.6081". The
		// name may contain commas, so only the tildes separate the fields.
		String home = PreferenceManager.getDefaultSharedPreferences(this).getString("Home", null);
		if (home == null) {
			// Returns before anything is loaded, so both lists stay without adapters and office
			// and state stay unset until a home is chosen.
			new SettingsDialog(this, this).show();
			return;
		}
		String[] homeArray = home.split("~");
		// DistanceCalculator takes only "lat~lng", so the name is dropped. A home with fewer than
		// three fields throws ArrayIndexOutOfBoundsException here.
		String position = homeArray[1] + "~" + homeArray[2];
		DistanceCalculator calculator = new DistanceCalculator();
		List<SortOffices> offices = calculator.GetClosetRadar(position);
		// Each list is sorted by ascending distance, so get(0) gives the nearest entry.
		Collections.sort(offices);
		office = offices.get(0).getOffice().split(",")[2];
		List<SortStates> states = calculator.GetClosetStates(position);
		Collections.sort(states);
		state = states.get(0).getState().split(",")[2];
		List<SortRadios> radios = calculator.GetClosetRadios(position);
		Collections.sort(radios);
		// The first three comma fields of a radio entry are city, state and stream URL. Joined
		// with tildes they become the chosen station, which the Radio menu item needs before it
		// can be visible.
		String[] radio = radios.get(0).getRadio().split(",");
		((TwitterApplication) getApplication()).setNwsOffice(radio[0] + "~" + radio[1] + "~" + radio[2]);

		// loopj holds its handler weakly, so the field keeps it until the forecast arrives.
		forcastHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				// Every array is indexed by the position in startPeriodName, so a shorter array
				// throws JSONException. That, like any parse failure, ends in a toast and leaves
				// the forecast list as it was.
				try {
					JSONObject json = new JSONObject(response);
					JSONObject time = json.getJSONObject("time");
					JSONObject data = json.getJSONObject("data");
					JSONArray names = time.getJSONArray("startPeriodName");
					List<Forcast> forcasts = new ArrayList<Forcast>();
					for (int i = 0; i < names.length(); i++) {
						Forcast forcast = new Forcast();
						forcast.valid = names.getString(i);
						forcast.hilo = time.getJSONArray("tempLabel").getString(i);
						forcast.temp = data.getJSONArray("temperature").getString(i);
						forcast.format = "F";
						forcast.weather = data.getJSONArray("weather").getString(i);
						forcast.text = data.getJSONArray("text").getString(i);
						String icon = data.getJSONArray("iconLink").getString(i);
						// Keeps only the part after the last slash, so ".../large/ra.png" gives
						// "ra.png". A link with no slash is kept whole, because lastIndexOf
						// returns -1 and the substring starts at 0.
						forcast.image = icon.substring(icon.lastIndexOf('/') + 1);
						forcasts.add(forcast);
					}
					forcastList.setAdapter(new ForcastItemAdapter(MainActivity.this, R.layout.forcastrows, forcasts));
				} catch (Exception ex) {
					Toast.makeText(MainActivity.this, ex.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		};
		new AsyncHttpClient().get("http://forecast.weather.gov/MapClick.php?lat=" + homeArray[1]
				+ "&lon=" + homeArray[2] + "&FcstType=json", forcastHandler);
		// The tweets start loading right away, alongside the forecast rather than after it.
		SetLegend();
	}

	/**
	 * Reloads the tweets of the sources the legend shows, and shows the Radio item only when radios
	 * are shown.
	 */
	public void SetLegend() {
		// Makes Android call onPrepareOptionsMenu again, so the Radio item follows the current
		// show-radios flag.
		invalidateOptionsMenu();
		new TweetTask().execute();
	}

	/**
	 * Loads tweets off the UI thread. error carries the message of the first exception to
	 * onPostExecute, which runs on the UI thread.
	 */
	private class TweetTask extends AsyncTask<Void, Void, ArrayList<Tweet>> {
		String error;

		@Override
		protected ArrayList<Tweet> doInBackground(Void... params) {
			ArrayList<Tweet> tweets = new ArrayList<Tweet>();
			// Statuses order by id, which grows with time: reversed, the newest come first, each once.
			TreeSet<twitter4j.Status> statuses = new TreeSet<twitter4j.Status>(Collections.reverseOrder());
			try {
				Twitter twitter = ((TwitterApplication) getApplication()).getTwitter();
				// The legend sets these static, app-wide flags. With both off, the list ends up
				// empty.
				if (TwitterApplication.isShowOffice()) {
					statuses.addAll(twitter.getUserTimeline(office));
				}
				if (TwitterApplication.isShowStates()) {
					statuses.addAll(twitter.search(new Query("#" + state + "wx")).getTweets());
				}
			} catch (Exception ex) {
				// A failure keeps whatever was fetched before it. If the timeline loaded but the
				// search failed, the office's tweets still show and the message is toasted.
				error = ex.getMessage();
			}
			// Uses the device's locale and time zone, giving for example "Dec 17, 12:10 PM".
			SimpleDateFormat format = new SimpleDateFormat("MMM d, h:mm a");
			for (twitter4j.Status status : statuses) {
				String user = status.getUser().getScreenName();
				// Each row carries the id for retweet and favorite, the name with @ for follow,
				// and a status link built from user and id that Share appends.
				tweets.add(new Tweet(status.getId(), "@" + user, format.format(status.getCreatedAt()),
						status.getText(), status.getUser().getProfileImageURL(),
						"https://twitter.com/" + user + "/status/" + status.getId()));
			}
			return tweets;
		}

		@Override
		protected void onPostExecute(ArrayList<Tweet> tweets) {
			if (error != null) {
				Toast.makeText(MainActivity.this, error, Toast.LENGTH_LONG).show();
			}
			// A new adapter is set even after an error, so the list always reflects the latest
			// attempt.
			tweetAdapter = new TweetItemAdapter(MainActivity.this, R.layout.two, tweets);
			tweetList.setAdapter(tweetAdapter);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Hidden until SetSettings has stored a station, and whenever the legend hides radios.
		menu.findItem(R.id.radio).setVisible(TwitterApplication.isShowRadios()
				&& ((TwitterApplication) getApplication()).getNwsOffice() != null);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.settings:
			new SettingsDialog(this, this).show();
			return true;
		case R.id.legend:
			new TweetDialog(this, this).show();
			return true;
		case R.id.radio:
			new NewRadioDialog(this).show();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The tweet is the one the adapter reports as current. Its id or name is joined by a tilde
		// to a code: 0 for retweet, 1 for follow, 2 for favorite.
		Tweet tweet = tweetAdapter.GetCurrentTweet();
		switch (item.getItemId()) {
		case R.id.retweet:
			tweetAdapter.new TwitterAction().execute(tweet.Id + "~0");
			return true;
		case R.id.follow:
			tweetAdapter.new TwitterAction().execute(tweet.username + "~1");
			return true;
		case R.id.favorite:
			tweetAdapter.new TwitterAction().execute(tweet.Id + "~2");
			return true;
		case R.id.share:
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_TEXT, tweet.message + " " + tweet.tweetUrl);
			startActivity(Intent.createChooser(share, "Share"));
			return true;
		}
		return super.onContextItemSelected(item);
	}
}
