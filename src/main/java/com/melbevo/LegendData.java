package com.melbevo;

/**
 * One legend row: its name, its icon and whether it is shown.
 */
public class LegendData {

	private String name;
	private int imageResource;
	private boolean selected;

	public LegendData(String name, int imageResource, boolean selected) {
		this.name = name;
		this.imageResource = imageResource;
		this.selected = selected;
	}

	public String getName() {
		return name;
	}

	public int getImageResource() {
		return imageResource;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
