/*
 * Pairs a radio name with a distance and orders instances by that distance, smallest first, so
 * sorting a list of them runs from nearest to farthest.
 */
package com.melbevo;

public class SortRadios implements Comparable<SortRadios>{

	private double distance;
	private String Radio;
	public String getRadio() {
		return Radio;
	}
	public void setRadio(String radio) {
		Radio = radio;
	}
	public double getDistance() {
		return distance;
	}
	public void setDistance(double distance) {
		this.distance = distance;
	}
	
	  public SortRadios(String Radio, double Distance) {
	        super();
	        setRadio(Radio);
	        setDistance(Distance);
	    }
	  
	@Override
	public int compareTo(SortRadios arg0) {
		return Double.compare(this.distance, arg0.distance);
	}

}
