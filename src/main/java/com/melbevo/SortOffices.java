package com.melbevo;

/**
 * Pairs an NWS office with a distance. The natural order is ascending distance, so sorting puts the
 * nearest first.
 */
public class SortOffices implements Comparable<SortOffices> {

	private double distance;
	private String Office;

	public String getOffice() {
		return Office;
	}

	public SortOffices(String Office, double Distance) {
		this.Office = Office;
		this.distance = Distance;
	}

	@Override
	public int compareTo(SortOffices arg0) {
		return Double.compare(this.distance, arg0.distance);
	}
}
