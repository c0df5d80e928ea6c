/*
 * Holds one tweet's id, author, time, text, avatar address and link. messageSet and imageSet start
 * false, and avatar stays null until it is assigned.
 */
package com.melbevo;

import android.graphics.Bitmap;

public class Tweet {

  public Long Id;
  public String username;  
  public String message;
  public String time;
  public String image_url;
  public String tweetUrl;
  public Boolean messageSet = false;
  public Boolean imageSet = false;
  public Bitmap avatar;
  
    public Tweet(Long Id, String username, String time, String message, String url, String tweetUrl) {
        
    	this.Id = Id;
    	this.username = username;
    	this.time = time;
        this.message = message;
        this.image_url = url;
        this.tweetUrl = tweetUrl;
    }

}
