package com.melbevo;

/**
 * One forecast period as ForcastItemAdapter shows it.
 */
public class Forcast {
	public String valid;
	public String hilo;
	public String temp;
	public String format;
	public String weather;
	public String text;
	public String image;
}
