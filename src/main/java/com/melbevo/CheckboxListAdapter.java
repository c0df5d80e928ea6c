/*
 * Backs a three-row legend list whose checkboxes toggle global display flags. The constructor
 * seeds each LegendData row's selection from the matching TwitterApplication getter. getView binds
 * a row to a new or recycled view and stores the row object as the checkbox tag. onClick reads
 * that tag back, copies the checkbox state into the row and passes it to the matching
 * TwitterApplication setter. Because the row objects hold the state, a recycled view shows the
 * last choice for whichever row it is bound to.
 */
package com.melbevo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class CheckboxListAdapter extends BaseAdapter implements View.OnClickListener {

	private List dataList;
	private LayoutInflater inflator;
	Context c;
	boolean isChecked;

	public CheckboxListAdapter(Context applicationContext, LayoutInflater layoutInflater) {
		inflator = layoutInflater;
		c = applicationContext;
		dataList = new ArrayList();
		// isChecked is only a scratch value that each row copies when it is built, so changing it
		// later affects no row.
		isChecked = TwitterApplication.isShowOffice();
		dataList.add(new LegendData("NWS Office", R.drawable.black, isChecked));
		isChecked = TwitterApplication.isShowStates();
		dataList.add(new LegendData("State WX hash", R.drawable.white, isChecked));
		isChecked = TwitterApplication.isShowRadios();
		dataList.add(new LegendData("Radio Stations", R.drawable.icone_radio, isChecked));
	}

	public int getCount() {
		return dataList.size();
	}

	public Object getItem(int position) {
		return dataList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = inflator.inflate(R.layout.legendlistitem, null);
			// The listener is attached once per inflated view, and a recycled checkbox can later
			// show a different row, so the tag set below, not the listener, identifies the clicked
			// row.
			view.findViewById(R.id.LegendCheck).setOnClickListener(this);
			
		}
		LegendData data = (LegendData) getItem(position);
		CheckBox cb = (CheckBox) view.findViewById(R.id.LegendCheck);
		cb.setChecked(data.isSelected());
		cb.setTag(data);

		TextView tv = (TextView) view.findViewById(R.id.LegendText);
		tv.setText(data.getName());
		
		ImageView im = (ImageView) view.findViewById(R.id.legendImage);
		im.setImageResource(data.getImageResource());
		

		return view;
	}

	public void onClick(View v) {
		LegendData data = (LegendData) v.getTag();
		// Names are matched by substring, so a row whose name contains none of the keys only has
		// its own selection updated.
		if (((CheckBox) v).isChecked())
		{
			data.setSelected(((CheckBox) v).isChecked());
			if (data.getName().contains("NWS Office"))
			{
				TwitterApplication.setShowOffice(true);
			}
			if (data.getName().contains("State WX hash"))
			{
				TwitterApplication.setShowStates(true);
			}
			if (data.getName().contains("Geo hash"))
			{
				TwitterApplication.setShowGeos(true);
			}
			if (data.getName().contains("Radio Stations"))
			{
				TwitterApplication.setShowRadios(true);
			}
		}
		if (!((CheckBox) v).isChecked())
		{
			data.setSelected(((CheckBox) v).isChecked());
			if (data.getName().contains("NWS Office"))
			{
				TwitterApplication.setShowOffice(false);
			}
			if (data.getName().contains("State WX hash"))
			{
				TwitterApplication.setShowStates(false);
			}
			if (data.getName().contains("Geo hash"))
			{
				TwitterApplication.setShowGeos(false);
			}
			if (data.getName().contains("Radio Stations"))
			{
				TwitterApplication.setShowRadios(false);
			}
		}
		
	}
}
