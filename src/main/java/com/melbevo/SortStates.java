package com.melbevo;

/**
 * Pairs a state with a distance. The natural order is ascending distance, so sorting puts the
 * nearest first.
 */
public class SortStates implements Comparable<SortStates> {

	private double distance;
	private String State;

	public String getState() {
		return State;
	}

	public SortStates(String State, double Distance) {
		this.State = State;
		this.distance = Distance;
	}

	@Override
	public int compareTo(SortStates arg0) {
		return Double.compare(this.distance, arg0.distance);
	}
}
