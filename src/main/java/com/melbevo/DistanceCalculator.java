/*
 * Computes haversine great-circle distances and lists reference tables with each row's distance
 * from a "lat~lng" position. The three GetCloset methods share one loop. They split the position
 * on "~", read each row's coordinates and compute kilometres with CalculateDistance. Each row then
 * becomes a Sort wrapper holding its fields joined by commas and ended with "|", plus that
 * distance. Rows with missing or unparseable fields are skipped. Intermediate values live in
 * instance fields, so one instance must not be used by two threads at once.
 */
package com.melbevo;

import java.util.ArrayList;
import java.util.List;

public class DistanceCalculator {

	double lat1;

	double lon1;

	double lat2;

	double lon2;

	private double Radius;

	double haversineA;

	double angularC;

	double dLat;

	double dLon;

	double nRadius;

	double nDLat;

	double nDLon;

	double nA;

	double nC;

	double nD;

	Double mylat;

	Double mylng;

	Double lat;

	Double lng;


	private double presentRadar = 10000000;

	private double nextRadar;

	String[][] radarsPars;

	String[] location1;

	String[] tempRadar;

	public DistanceCalculator() {
		super();

	}

	/**
	 * Radius sets the unit of CalculationByDistance's result; the no-argument constructor leaves
	 * it 0.0, so that method then returns 0.
	 */
	DistanceCalculator(double R) {
		Radius = R;

	}

	/**
	 * Takes both latitudes first, then both longitudes, as decimal-degree strings; a malformed
	 * string throws NumberFormatException from parseDouble.
	 */
	public double CalculationByDistance(String Lat1, String Lat2, String Lon1, String Lon2) {

		lat1 = Double.parseDouble(Lat1);

		lat2 = Double.parseDouble(Lat2);

		lon1 = Double.parseDouble(Lon1);

		lon2 = Double.parseDouble(Lon2);

		dLat = Math.toRadians(lat2 - lat1);

		dLon = Math.toRadians(lon2 - lon1);

		haversineA = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);

		angularC = 2 * Math.atan2(Math.sqrt(haversineA), Math.sqrt(1 - haversineA));

		return Radius * angularC;

	}

	private static double ToRad(double deg) {

		return (Math.PI) * deg / 180.0;

	}

	/**
	 * Example: (0,0) to (1,0) gives nDLat ≈ 0.017453 rad, nA ≈ 7.615e-5, nC ≈ 0.017453, and nD ≈
	 * 6371 × 0.017453 ≈ 111.2 km.
	 */
	public double CalculateDistance(double nLat1, double nLon1, double nLat2, double nLon2) {

		nRadius = 6371;

		// Earth's mean radius in km

		nDLat = ToRad(nLat2 - nLat1);

		nDLon = ToRad(nLon2 - nLon1);

		nLat1 = ToRad(nLat1);

		nLat2 = ToRad(nLat2);

		nA = Math.pow(Math.sin(nDLat / 2), 2) + Math.cos(nLat1) * Math.cos(nLat2)
				* Math.pow(Math.sin(nDLon / 2), 2);

		nC = 2 * Math.atan2(Math.sqrt(nA), Math.sqrt(1 - nA));

		nD = nRadius * nC;

		return nD;

	}

	public List<SortOffices> GetClosetRadar(String currentLocation) {
		List<SortOffices> col = new ArrayList<SortOffices>();

		TweetLocations tweets = new TweetLocations();
		presentRadar = 10000000;
		radarsPars = tweets.tweetList;
		// The position must be "lat~lng", e.g. "40.1~-74.3"; this parse sits outside the try, so a
		// bad position throws instead of returning an empty list.
		location1 = currentLocation.split("~");
		mylat = Double.parseDouble(location1[0]);
		mylng = Double.parseDouble(location1[1]);
		for (String[] innerString : radarsPars) {
			try {
				lat = Double.parseDouble(innerString[3]);
				lng = Double.parseDouble(innerString[4]);
				nextRadar = CalculateDistance(mylat, mylng, lat, lng);
				// Columns 3 and 4 are read as latitude and longitude; the key keeps columns 0 to
				// 4, e.g. "a,b,c,40.1,-74.3|".
				col.add(new SortOffices(innerString[0]+","+innerString[1]+","+innerString[2]+","+innerString[3]+","+innerString[4]+"|", nextRadar));
				if (presentRadar != 10000000) {
					if (nextRadar < presentRadar) {
						presentRadar = nextRadar;
					}
				} else {
					presentRadar = nextRadar;
				}
			} catch (Exception ex) {
				continue;
			}
		}		
		return col;

	}
	
	public List<SortStates> GetClosetStates(String currentLocation) {
		String[] tempRadar;
		List<SortStates> col = new ArrayList<SortStates>();

		Locations locs = new Locations();
		presentRadar = 10000000;
		radarsPars = locs.statesList;
		location1 = currentLocation.split("~");
		mylat = Double.parseDouble(location1[0]);
		mylng = Double.parseDouble(location1[1]);
		for (String[] innerString : radarsPars) {
			try {
				// Column 1 holds "lat~lng"; a row whose pair doesn't parse or that lacks column 2
				// throws inside the try and is skipped, so it never reaches the list.
				tempRadar = innerString[1].split("~");
				lat =  Double.parseDouble(tempRadar[0]);
				lng =  Double.parseDouble(tempRadar[1]);
				nextRadar = CalculateDistance(mylat, mylng, lat, lng);
				col.add(new SortStates(innerString[0]+","+innerString[1]+","+innerString[2]+","+"|", nextRadar));
				if (presentRadar != 10000000) {
					if (nextRadar < presentRadar) {
						presentRadar = nextRadar;
					}
				} else {
					presentRadar = nextRadar;
				}
			} catch (Exception ex) {
				continue;
			}
		}		
		return col;

	}
	
	public List<SortRadios> GetClosetRadios(String currentLocation) {
		List<SortRadios> col = new ArrayList<SortRadios>();

		RadioList locs = new RadioList();
		presentRadar = 10000000;
		radarsPars = locs.items;
		location1 = currentLocation.split("~");
		mylat = Double.parseDouble(location1[0]);
		mylng = Double.parseDouble(location1[1]);
		for (String[] innerString : radarsPars) {
			try {
				lat = Double.parseDouble(innerString[3]);
				lng = Double.parseDouble(innerString[4]);
				nextRadar = CalculateDistance(mylat, mylng, lat, lng);
				// Unlike GetClosetRadar, this key has a comma before the closing "|".
				col.add(new SortRadios(innerString[0]+","+innerString[1]+","+innerString[2]+","+innerString[3]+","+innerString[4]+","+"|", nextRadar));
				if (presentRadar != 10000000) {
					if (nextRadar < presentRadar) {
						presentRadar = nextRadar;
					}
				} else {
					presentRadar = nextRadar;
				}
			} catch (Exception ex) {
				continue;
			}
		}		
		return col;

	}
	
}
