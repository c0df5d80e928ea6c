/*
 * Renders tweets in a list and runs retweet, follow and favorite actions on them. getView reuses
 * rows through a ViewHolder kept in the row's tag, links mentions, hashtags and URLs, and loads
 * each avatar through the app's image manager. The quick-action button records its tweet with
 * SetCurrentTweet and opens a context menu whose contents depend on whether the user is logged in.
 * TwitterAction runs the requested actions off the main thread using the client that getView
 * captured. It keeps the failure text or followed user in adapter fields and hands a result code
 * to ShowResult, which shows a toast.
 */
package com.melbevo;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.util.Linkify;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import twitter4j.Twitter;
import twitter4j.TwitterException;

public class TweetItemAdapter extends ArrayAdapter<Tweet> {
    private final int QUICK_ACTION_DELETE = 0;
    private final int QUICK_ACTION_OPTION_1 = 1;
    private final int QUICK_ACTION_OPTION_2 = 2;
    
    private ArrayList<Tweet> tweets;
    private Activity activity;
    String tweetError;
    /**
     * Taken from the application whenever getView inflates a new row, so it stays null until the
     * first row is built. TwitterAction calls the API through it.
     */
    Twitter twitter;
    String followUser;

    /**
     * The tweet whose quick-action button was pressed last. This is one shared slot for all rows.
     */
    private Tweet tweet;
    
    public TweetItemAdapter(Activity activity, int textViewResourceId, ArrayList<Tweet> tweets) {
        super(activity, textViewResourceId, tweets);
        this.tweets = tweets;
        this.activity = activity;
    }
    
    public static class ViewHolder {
    	//how the view is displayed
    	public ImageView image;
    	public TextView username;    
    	public TextView txtTime;
    	public TextView message;
    	public ImageButton buttonPlus;
    	public ProgressBar progress;
    }
    

    static Linkify.TransformFilter myTransformFilter = new Linkify.TransformFilter() {
        public String transformUrl(final Matcher match, String url) {
                return url.substring(1);
        }
    };
    
       
	public static void setHyperLink(TextView txtTwit)
    {
		/*
		 * Makes the @users, the hashtags and the plain urls
		 * in the twitter text clickable.
		 */
    	//the user can click on person with @person
    	Pattern mentionPattern = Pattern.compile("(@[a-zA-Z0-9_]+)"); 
    	String mentionScheme = "http://www.twitter.com/"; 

    	Linkify.addLinks(txtTwit, mentionPattern, mentionScheme, null, myTransformFilter); 
    	
    	//the user can click on the hashtags and search twitter
    	Pattern hashtagPattern = Pattern.compile("#([A-Za-z0-9_-]+)"); 
    	String hashtagScheme = "http://www.twitter.com/search/"; 

    	Linkify.addLinks(txtTwit, hashtagPattern, hashtagScheme, null, myTransformFilter); 

    	//the user can click on just plain urls
    	Pattern urlPattern = Pattern.compile("\\b(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]"); 
    	// Full URLs already carry their own scheme, so they are linked as matched, with no prefix
    	// or filter.
    	Linkify.addLinks(txtTwit, urlPattern, null); 
    
    }
	
    public void SetCurrentTweet(Tweet tweet)
    {
    	this.tweet = tweet;
    }
    
    public Tweet GetCurrentTweet()
    {
    	return this.tweet;
    }
    
    /**
     * A null list counts as empty, so the view shows no rows instead of failing.
     */
    @Override
    public int getCount() {
        int cnt = 0;
        if (tweets != null) {
            cnt = tweets.size();
        }
        return cnt;
    }

    @Override
    public Tweet getItem(int position) {
        Tweet item = null;
        if (tweets != null) {
            item = tweets.get(position);
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        View row = v;
        ViewHolder holder;
                
        // A row is inflated only when there is none to recycle. Its views are looked up once, kept
        // in a ViewHolder in the tag, and read back from there on reuse.
        if (row == null)
        {  
        	twitter =  ((TwitterApplication) this.activity.getApplicationContext()).getTwitter();
            
        	LayoutInflater li = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
           
            row = li.inflate(R.layout.two, null);

            holder = new ViewHolder();
            holder.username = (TextView) row.findViewById(R.id.username);
            holder.txtTime = (TextView)row.findViewById(R.id.txtTime);
            holder.message = (TextView) row.findViewById(R.id.message);
            holder.buttonPlus = (ImageButton) row.findViewById(R.id.buttonQuickAction);
            // These first calls only link the layout's own text. The calls after setText below
            // link the tweet, because setText replaces the text along with its earlier links.
            setHyperLink(holder.message);
            setHyperLink(holder.username);
            
            holder.image =  (ImageView) row.findViewById(R.id.avatar);
            holder.progress = (ProgressBar) row.findViewById(R.id.progress_bar);
            
            holder.image.setMinimumHeight(TwitterApplication.getWrapHeight());
            holder.image.setMinimumWidth(TwitterApplication.getWrapWidth());
            
            holder.progress.setMinimumHeight(TwitterApplication.getWrapHeight());
            holder.progress.setMinimumWidth(TwitterApplication.getWrapWidth());
            
            holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
            
            row.setTag(holder);
            
            TwitterApplication.getUserLoggedIn();
        }
        else
        {
        	holder = (ViewHolder) row.getTag();
        }
        
        final Tweet tweet = tweets.get(position);
        // The menu is picked when it opens, not when the row is bound, so logging in or out later
        // changes which menu appears.
        row.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
        	@Override
        	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
        	{  
        		MenuInflater inflater = activity.getMenuInflater();  
        		
        		if (TwitterApplication.isUserLoggedIn())
        			inflater.inflate(R.menu.context, menu); 
        		else
        			inflater.inflate(R.menu.contentshare, menu); 
        	}  
        });
        
        if (tweet != null) {
        	holder.username.setText(tweet.username);
            holder.message.setText(tweet.message);
            holder.txtTime.setText(tweet.time);
            // Removing "_normal" changes, for example, ".../pic_normal.png" into ".../pic.png".
            // The same address becomes the image view's tag and is what the image manager loads.
            holder.image.setTag(tweet.image_url.replace("_normal", ""));

            setHyperLink(holder.message);
            setHyperLink(holder.username);
            
            TwitterApplication.getImageManager().displayImage(tweet.image_url.replace("_normal", ""),this.activity,  holder.image,  holder.progress);
           
            // The button stores this row's tweet before opening the menu, so GetCurrentTweet then
            // returns it.
            holder.buttonPlus.setOnClickListener
            	(
            			new View.OnClickListener() {
			     			 @Override
					         public void onClick(View v) {
					             SetCurrentTweet(tweet);
					             v.showContextMenu();
					         }
        	});
        }
        return row;
    }
    
  
    /**
     * Tests each code character on its own. TwitterAction returns "x" for an error, shown with
     * tweetError, or "0", "1" or "2" for retweet, follow and favorite; an empty result shows
     * nothing.
     */
    public void ShowResult(String results)
    {
    	if(results.contains("x"))
    	{
    		Toast.makeText(activity.getApplicationContext(), "Error, " + tweetError, Toast.LENGTH_LONG).show();
    	}
    	if(results.contains("0"))
    	{
    		Toast.makeText(activity.getApplicationContext(), "Success, Tweet was retweeted.", Toast.LENGTH_LONG).show();
        }
    	if(results.contains("1"))
    	{
    		Toast.makeText(activity.getApplicationContext(), "Success, You are now a follower of " + followUser, Toast.LENGTH_LONG).show();
        }
    	if(results.contains("2"))
    	{
    		Toast.makeText(activity.getApplicationContext(), "Success, Tweet is now a favorite.", Toast.LENGTH_LONG).show();
        }
    }
    
    class TwitterAction extends AsyncTask<String, Void, String> 
    {
        @Override
        protected String doInBackground(String... urls) {
        
        	String returnValue = "";
        	
        	String[] values = urls[0].split("~");
        	
        	try
        	{
        		// returnValue is set before each call, so a TwitterException leaves "x" and puts
        		// the exception text in tweetError.
        		if(values[1].contains("0"))
            	{
            		try
            		{
            			returnValue = "0";
            			long id = Long.parseLong(values[0]);
            			twitter.retweetStatus(id);
            		} catch (TwitterException e) {
            			returnValue = "x";
            			tweetError = e.getLocalizedMessage();
            		}
                }
            	if(values[1].contains("1"))
            	{
            		try
            		{            			
            			returnValue = "1";
            			followUser = values[0];
            			twitter.createFriendship(values[0].replace("@", ""));
            		} catch (TwitterException e) {
            			returnValue = "x";
            			tweetError = e.getLocalizedMessage();
            		}
                }
            	if(values[1].contains("2"))
            	{
            		try
            		{
            			returnValue = "2";
            			long id = Long.parseLong(values[0]);
            			twitter.createFavorite(id);
            		} catch (TwitterException e) {
            			returnValue = "x";
            			tweetError = e.getLocalizedMessage();
            		}
                }
        	}
        	catch(Exception ex)
        	{
        		// Any other failure, such as a missing "~" part or a non-numeric ID, is an error too.
        		returnValue = "x";
        		tweetError =  ex.getMessage();
        	}
        	return returnValue;
        }
        
        @Override
        protected void onCancelled() {
            cancel(false);
        }

        /**
         * Runs on the main thread, where the toasts can be shown, after doInBackground has written
         * tweetError or followUser.
         */
        @Override
        protected void onPostExecute(String results) {
        	ShowResult(results);
        }
    }
}
