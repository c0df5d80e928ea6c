package com.melbevo;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;

/**
 * Dialog that streams the station stored in TwitterApplication and shows the seconds elapsed while
 * it loads.
 */
public class NewRadioDialog extends Dialog {

	private Context context;
	private MediaPlayer mediaPlayer;
	private Button btn, btnCancel;
	private boolean playPause;
	private TextView tv1,tvTime;
	private boolean intialStage = true;
	private String[] stationArray;
	private String city,state,url;
	private Handler handler = new Handler();
	private int count = 0;

	Player player = new Player();

	/**
	 * Prepares the player off the UI thread, because prepare() blocks while the stream is fetched.
	 */
	class Player extends AsyncTask<String, Void, Boolean> {

		public Player() {
		}

		@Override
		protected Boolean doInBackground(String... params) {

			Boolean prepared;

			try {

				// mediaPlayer is created in onCreate. This task must not run before that.
				mediaPlayer.setDataSource(params[0]);
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						// After completion the player is reset to idle, so it needs a new data
						// source before it can play again.
						intialStage = true;
						playPause = false;
						btn.setBackgroundResource(R.drawable.abs__btn_cab_done_default_holo_light);
						mediaPlayer.stop();
						mediaPlayer.reset();
					}
				});

				mediaPlayer.prepare();

				prepared = true;

			} catch (IllegalArgumentException e) {
				Log.d("IllegarArgument", e.getMessage());
				prepared = false;
				e.printStackTrace();
			} catch (SecurityException e) {
				prepared = false;
				e.printStackTrace();
			} catch (IllegalStateException e) {
				prepared = false;
				e.printStackTrace();
			} catch (IOException e) {
				prepared = false;
				e.printStackTrace();
			}

			return prepared;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			Log.d("Prepared", "//" + result);
			// A stream that failed to prepare is not started, and the button stays hidden.
			if (result) {
				mediaPlayer.start();
				intialStage = false;
				btn.setText("Stop");
				btn.setVisibility(View.VISIBLE);
			}
			// The counter stops once loading ends, so tvTime ends showing how long loading
			// took.
			handler.removeCallbacks(RunUpdateTime);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			
		}

	}

	public NewRadioDialog(Context context) {
		super(context);
		this.context = context;
		// The office string must have at least three "~"-separated parts: city, state, stream URL.
		// Fewer parts throws here.
		stationArray = ((TwitterApplication) getContext().getApplicationContext()).getNwsOffice().split("~");
		city=stationArray[0];
		state=stationArray[1];
		url=stationArray[2];
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.web);
		tv1 = (TextView) findViewById(R.id.textView1);
		tv1.setText(city+","+state);
		tvTime = (TextView) findViewById(R.id.textTime);
		
		// Sizes the dialog to 90% of the screen width and 70% of its height.
		getWindow().setLayout((int) (getWindow().getWindowManager().getDefaultDisplay().getWidth() * .90),
				(int) (getWindow().getWindowManager().getDefaultDisplay().getHeight() * .70));
		btn = (Button) findViewById(R.id.button1);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		// The play/stop button stays hidden until preparation finishes.
		btn.setVisibility(View.GONE);
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		handler.postDelayed(RunUpdateTime, 1000);
		// ".m3u" is stripped from the URL before it is handed to the player. An AsyncTask runs
		// only once, so this Player cannot be executed again.
		player.execute(url.replace(".m3u", ""));


		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (intialStage) {
					// After completion the player is idle: a new Player sets the stream again.
					btn.setVisibility(View.GONE);
					player = new Player();
					player.execute(url.replace(".m3u", ""));
				} else if (!mediaPlayer.isPlaying()) {
					mediaPlayer.start();
					btn.setText("Stop");

				} else {

					mediaPlayer.pause();
					btn.setText("Play");
				}

			}
		});

		// bind onclick event to btnCancel
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// close the dialog
				player.cancel(true);
				// The counter is removed before closing, so it stops reposting after the dialog is
				// gone.
				handler.removeCallbacks(RunUpdateTime);
				// Only a stream that started can be stopped; onStop releases the player.
				if (!intialStage) {
					mediaPlayer.stop();
				}
				Close();
			}
		});
	}

	// Dismiss the dialog
	public void Close() {
		dismiss();
	}

	// Back, a touch outside and Cancel all dismiss the dialog: loading stops and the player is
	// released.
	@Override
	protected void onStop() {
		super.onStop();
		player.cancel(true);
		handler.removeCallbacks(RunUpdateTime);
		mediaPlayer.release();
	}
	
	//Monitor for time spent on the dialog so far
	final Runnable RunUpdateTime = new Runnable() {
		
        // Reposts itself every second until removeCallbacks is called.
        public void run() {
        	count++;
            UpdateTime(count);
            handler.postDelayed(this, 1000);
        }
    };
    
    //update the TextView
    public void UpdateTime(int sec) {
    	
    	tvTime.setText(sec+" seconds.");
    	
    }
    

}
