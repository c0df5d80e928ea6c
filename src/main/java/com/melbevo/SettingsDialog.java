/*
 * Lets the user pick a home city and drop the stored Twitter login. Typing into the autocomplete
 * box fetches US city suggestions from a web service into the dropdown. Picking a suggestion looks
 * up that city's coordinates and, on success, saves name, latitude and longitude under the "Home"
 * preference at once. The Delete and Twitter buttons also write preferences at once, so Cancel
 * only closes the dialog and undoes nothing. OK re-reads "Home", calls the listener's SetSettings
 * and then dismisses, so the caller can reload the settings.
 */
package com.melbevo;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsDialog extends Dialog {


	/**
	 * prefs is opened from the dialog's context and preferences from the application context. Both
	 * are the default shared preferences, so a value written through one is read back through the
	 * other.
	 */
	SharedPreferences prefs;
	TextView txtLocation;
	Button btnDelete;
	Button btnTwitter;
	String myLocation;
	SettingsListener readyListener;
	String newLocation;
	/**
	 * Holds the name part of the saved home as it was when the dialog opened, and stays empty if
	 * no home was saved.
	 */
	String originalLocation = "";
	String[] locationArray;
	Context context;
	SharedPreferences preferences;
	CustomAutoComplete myAutoComplete;
	public ArrayAdapter<String> adapter;
	String City;
	ListView lv;
	View v;
	public final static String PREF_KEY_TWITTER_LOGIN = "twitter.oauth.login";
	public final static String PREF_KEY_OAUTH_TOKEN = "twitter.oauth.token";
	public final static String PREF_KEY_OAUTH_SECRET = "twitter.oauth.secret";

	
	boolean IsLoggedIn = false;

	/**
	 * The caller implements this, and SetSettings is called only from OK, after any new home has
	 * already been written.
	 */
	public interface SettingsListener {
		public void SetSettings();
	}

	public SettingsDialog(Context context, SettingsListener readyListener) {
		super(context);
		this.context = context;
		this.readyListener = readyListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);		
		
		
		
		
		setContentView(R.layout.preference);
		v = findViewById(R.id.home_container);
		
		
		// Set this dialog to 90% width and height
		getWindow().setLayout(
								(int) Math.round(getWindow().getWindowManager()
											.getDefaultDisplay().getWidth() * .9),
								(int) Math.round(getWindow().getWindowManager()
											.getDefaultDisplay().getHeight() * .9)
							);


		txtLocation = (TextView) v.findViewById(R.id.selectedLocation);

		btnDelete = (Button) v.findViewById(R.id.btnDelete);
		btnDelete.setOnClickListener(new LocationListener());
		
		btnTwitter = (Button) v.findViewById(R.id.btnTwitter);
		btnTwitter.setOnClickListener(new TwitterListener());

		Button buttonOK = (Button) findViewById(R.id.buttonOk);
		buttonOK.setOnClickListener(new OKListener());
		Button buttonCancel = (Button) findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(new CancelListener());

		// The saved value has the form "name~latitude~longitude" and only the part before the
		// first "~" is shown. For example, "Austin, TX~30.26~-97.74" displays "Austin, TX" and
		// leaves myLocation as "Austin, TX".
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		myLocation = prefs.getString("Home", null);
		
		if (myLocation != null) {
			locationArray = myLocation.split("~");
			txtLocation.setText(locationArray[0]);
			originalLocation = locationArray[0];
			myLocation = locationArray[0];
		}
		
		// The stored login flag sets both the button label and IsLoggedIn, and TwitterListener
		// checks IsLoggedIn before it clears anything.
		if(prefs.getBoolean(PREF_KEY_TWITTER_LOGIN, false)){
			btnTwitter.setText("Remove Twitter Login.");
			IsLoggedIn = true;
		}
		else{
			btnTwitter.setText("Not logged into Twitter.");
			IsLoggedIn = false;
		}
		

		

		

		myAutoComplete = (CustomAutoComplete) v
				.findViewById(R.id.autocomplete);
		myAutoComplete.setTextColor(Color.WHITE);
		myAutoComplete.setBackgroundColor(Color.BLACK);
		// This local adapter shadows the public adapter field. SetAutoComplete later installs a
		// fresh field adapter for each batch of suggestions.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				context, R.layout.spinner_view_dropdown);
		adapter.setNotifyOnChange(true);
		myAutoComplete.setAdapter(adapter);
		preferences = PreferenceManager.getDefaultSharedPreferences(context
				.getApplicationContext());

		myAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				String test = myAutoComplete.getText().toString();

				if (position == -1) {
					City = test.trim().replaceAll(" ", "%20")
							+ ",%20United%20States";
				} else {
					// A suggestion row whose text contains "?" is ignored: the click returns
					// before the keyboard toggle and the lookup.
					if(parent.getItemAtPosition(position).toString().contains("?")){
						return;
					}
					
					City = parent.getItemAtPosition(position).toString()
							.replaceAll(" ", "%20") + ",%20United%20States";
				}
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		    	imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				
				// Spaces become %20 and ",%20United%20States" is appended. For example, "Austin,
				// TX" becomes "Austin,%20TX,%20United%20States", and the setText below turns it
				// back into "Austin, TX".
				City = parent.getItemAtPosition(position).toString()
							.replaceAll(" ", "%20") + ",%20United%20States";

				myAutoComplete.setText(City.replace(",%20United%20States",
						"").replaceAll("%20", " "));
				
				// Looks up the chosen city by its %20-encoded name. The reply is an object wrapped
				// in a JSONP callback.
				AsyncHttpClient client = new AsyncHttpClient();
				client.get("http://gd.geobytes.com/GetCityDetails?callback=?&fqcn="
						+ City, new AsyncHttpResponseHandler() {
						    @Override
						    public void onSuccess(String response) {
						    	// Strips the callback wrapper, so that "?({...});" becomes the
						    	// bare "{...}" that JSONObject can parse.
						    	String temp = response.replace("?(", "").replace(");", "");
						    	try{
						    		JSONObject c = new JSONObject(temp); 
								 
								SharedPreferences.Editor editor = preferences.edit();
								// This is the same "name~latitude~longitude" format that onCreate
								// and OKListener split on "~". Nothing is saved or shown if the
								// reply doesn't parse or lacks either coordinate: a toast tells so.
								editor.putString("Home", myAutoComplete.getText().toString() + "~" +
										c.getString("geobyteslatitude") + "~" + c.getString("geobyteslongitude"));
								// Like onCreate, this leaves only the name in myLocation, not the
								// coordinates.
								myLocation = myAutoComplete.getText().toString();
								editor.commit();
								txtLocation.setText(myAutoComplete.getText().toString());
						    	}
						    	catch(JSONException jex)
						    	{
						    		Toast.makeText(context, "Error, " + jex.getMessage(), Toast.LENGTH_LONG).show();
						    	}
						    	catch(Exception ex)
						    	{
						    		
						    	}
					 		}
						});
				
			}

		});
		
		// onTextChanged's count is the number of new characters just written over the changed
		// span, so a lookup fires when count is 1, 4, 7 and so on. A deletion (count 0) or a
		// two-character paste never fires one, and spaces are sent as %20.
		myAutoComplete.addTextChangedListener(new TextWatcher() {
    		@Override
    	    public void onTextChanged(CharSequence s, int start, int before, int count) {

	    		
	    	        if(count%3==1)
	    	        {
	    	            adapter.clear();
	    	            SetAutoComplete(myAutoComplete.getText().toString().replaceAll(" ", "%20"));
	    	        }
    	 
    	    }

    	    @Override
    	    public void afterTextChanged(Editable s) {
    	    }

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

    	});
	}

	/**
	 * Fetches US city suggestions for text that is already encoded. Each reply replaces the
	 * dropdown's whole list.
	 */
	public void SetAutoComplete(String string) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.get("http://gd.geobytes.com/AutoCompleteCity?callback=?&filter=US&q="
				+ string, new AsyncHttpResponseHandler() {
				    @Override
				    public void onSuccess(String response) {
				    	// The reply is a JSONP string list. After its wrapper is cut, the text is
				    	// split on "\",\"", so ?(["Austin, TX, United States","Austin, MN, United
				    	// States"]); yields "Austin, TX" and "Austin, MN" once ", United States"
				    	// is dropped.
				    	String temp = response.replace("?([\"", "").replace("\"]);", "");
				    	
				    	// If the stripped reply is shorter than three characters, the current
				    	// adapter and its suggestions stay as they are.
				    	if(temp.length() >= 3)
				    	{				    	
						
						// A new adapter is built per reply, so earlier suggestions are dropped
						// rather than appended to. notifyDataSetChanged after each add refreshes
						// the dropdown as it fills.
						SettingsDialog.this.adapter = new ArrayAdapter<String>(context, R.layout.spinner_view_dropdown);
						SettingsDialog.this.adapter.setNotifyOnChange(true);
						myAutoComplete.setAdapter(SettingsDialog.this.adapter);
						String data[] = temp.split("\",\"");

						for (String string : data) {
							SettingsDialog.this.adapter.add(string.replace(", United States", ""));
							SettingsDialog.this.adapter.notifyDataSetChanged();
						}
				    	}
				 		}
					});
	}

	/**
	 * Deletes the saved home at once. originalLocation and myLocation keep their old values.
	 */
	private class LocationListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.remove("Home");
			editor.commit();
			txtLocation.setText("No Home Location");
		}
	}

	/**
	 * Re-reads "Home" with an empty default, so an unset home skips the split. Otherwise
	 * newLocation takes the name part. The listener is told in every case, and then the dialog
	 * closes.
	 */
	private class OKListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
				myLocation = prefs.getString("Home", "");

			if (myLocation != null
					&& myLocation.trim().length() != 0) {
				locationArray = myLocation.split("~");
				newLocation = locationArray[0];
				if (newLocation.trim().equalsIgnoreCase(
						originalLocation.trim())) {
				} else {
				}
			}
			readyListener.SetSettings();

			SettingsDialog.this.dismiss();

		}
	}
	
	/**
	 * Acts only when logged in: it empties the saved token and secret, clears the login flag and
	 * tells TwitterApplication. When logged out, a click does nothing.
	 */
	private class TwitterListener implements View.OnClickListener {
	
		@Override
		public void onClick(View v) {
			if(IsLoggedIn){
				SharedPreferences.Editor e = prefs.edit();
				e.putString(PREF_KEY_OAUTH_TOKEN, "");
				e.putString(PREF_KEY_OAUTH_SECRET, "");
				e.putBoolean(PREF_KEY_TWITTER_LOGIN, false);
				e.commit();
				btnTwitter.setText("Twitter Login");
				IsLoggedIn = false;
				TwitterApplication.setUserLoggedIn(false);
			}
		}	
	}

	// Cancel button
	private class CancelListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			SettingsDialog.this.dismiss();
		}
	}

}
