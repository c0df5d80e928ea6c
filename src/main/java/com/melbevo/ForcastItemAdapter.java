/*
 * Adapts a list of Forcast records to forecast rows, treating a null list as empty. getView
 * inflates a row once and caches its child views in a ViewHolder kept as the view's tag. On every
 * call it fills those views from the record at that position. It then asks the application's image
 * manager to load the icon from the forecast.weather.gov large-icon path plus the record's image
 * name.
 */
package com.melbevo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

public class ForcastItemAdapter extends ArrayAdapter<Forcast> {
	private List<Forcast> forcasts;
	private Activity activity;
	public ForcastItemAdapter(Activity a,
            int textViewResourceId, List<Forcast> forcasts) {
		super(a, textViewResourceId,forcasts );
		this.forcasts = forcasts;
	    this.activity = a;
	}
	@Override
	public int getCount() {
	        return forcasts != null ? forcasts.size() : 0;
	}
	@Override
	public Forcast getItem(int position) {
	        return forcasts != null ? forcasts.get(position) : null;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Only a freshly inflated view gets a holder; a recycled convertView already carries one
		// from an earlier call, and the cast below relies on that.
		if (v == null) {
	            LayoutInflater inflater = (LayoutInflater) activity
	                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            v = inflater.inflate(R.layout.forcastrows, null);
	            
	            ViewHolder viewHolder = new ViewHolder();
	            viewHolder.valid = (TextView) v.findViewById(R.id.valid);
	            viewHolder.temp = (TextView) v.findViewById(R.id.temp);
	            viewHolder.weather = (TextView) v.findViewById(R.id.weather);
	            viewHolder.message = (TextView) v.findViewById(R.id.message);
                viewHolder.avater = (ImageView) v.findViewById(R.id.avatar);
                viewHolder.progress = (ProgressBar) v.findViewById(R.id.progress_bar);
                v.setTag(viewHolder);	            
	            
		}
		
        ViewHolder viewHolder = (ViewHolder) v.getTag();
        Forcast forcast = getItem(position);       
        viewHolder.imageUrl= "http://forecast.weather.gov/images/wtf/large/"+forcast.image;
        viewHolder.valid.setText(forcast.valid);
        // Any hilo value containing "L" is shown as a blue low, and every other value, including
        // an empty one, as a red high; e.g. temp "54" with format "F" gives "High: 54 F".
        if (forcast.hilo.contains("L"))
        {
        	viewHolder.temp.setText("Low: "+forcast.temp+" "+forcast.format);
        	viewHolder.temp.setTextColor(Color.BLUE);
        }
        else
        {
        	viewHolder.temp.setText("High: "+forcast.temp+" "+forcast.format);
        	viewHolder.temp.setTextColor(Color.RED);
        }
        // The minimum size comes from the application's stored wrap dimensions, and FIT_XY
        // stretches the icon to fill the view without keeping its aspect ratio.
        viewHolder.avater.setMinimumHeight(TwitterApplication.getWrapHeight());
        viewHolder.avater.setMinimumWidth(TwitterApplication.getWrapWidth());
        viewHolder.avater.setScaleType(ImageView.ScaleType.FIT_XY);
        viewHolder.weather
        .setText(forcast.weather);
        viewHolder.message
        .setText(forcast.text);
        // The avatar is tagged with the same URL passed to displayImage on every bind, so a
        // recycled view carries the URL of the row it currently shows.
        viewHolder.avater.setTag("http://forecast.weather.gov/images/wtf/large/"+forcast.image);
        	TwitterApplication.getImageManager().displayImage(
                "http://forecast.weather.gov/images/wtf/large/"+forcast.image , activity, viewHolder.avater,
                viewHolder.progress);
		return v;
	}
    /**
     * Holds one row's child views; imageUrl mirrors the icon URL of the current row.
     */
    public static class ViewHolder {
        public String imageUrl;
        public Bitmap bitmap;
        public ImageView avater;
        public TextView temp;
        public TextView valid;
        public TextView weather;
        public TextView message;
        public ProgressBar progress;
    }

}
