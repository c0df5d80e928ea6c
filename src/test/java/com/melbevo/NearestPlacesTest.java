/*
 * Checks DistanceCalculator's lists against a home in Melbourne, FL: once sorted, the nearest
 * office, state and radio come first, and the radios are in nondecreasing distance. It also checks
 * that states lacking coordinates or an abbreviation are dropped, that CalculationByDistance works
 * in degrees, and that a position without a tilde throws.
 */
package com.melbevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class NearestPlacesTest {

	// Melbourne, FL
	private static final String HOME = "28.0836~-80.6081";

	@Test
	public void nearestOfficeStateAndRadioComeFirst() {
		DistanceCalculator calculator = new DistanceCalculator();
		List<SortOffices> offices = calculator.GetClosetRadar(HOME);
		Collections.sort(offices);
		assertTrue(offices.get(0).getOffice().startsWith("Melbourne,FL,NWSMelbourne,"));
		assertTrue(offices.get(1).getOffice().startsWith("Tampa Bay,FL,NWSTampaBay,"));

		List<SortStates> states = calculator.GetClosetStates(HOME);
		Collections.sort(states);
		assertEquals("fl", states.get(0).getState().split(",")[2]);

		List<SortRadios> radios = calculator.GetClosetRadios(HOME);
		Collections.sort(radios);
		assertTrue(radios.get(0).getRadio().startsWith("Melbourne,FL,"));
		for (int i = 1; i < radios.size(); i++) {
			assertTrue(radios.get(i - 1).getDistance() <= radios.get(i).getDistance());
		}
	}

	@Test
	public void statesWithoutCoordinatesOrAbbreviationAreLeftOut() {
		List<SortStates> states = new DistanceCalculator().GetClosetStates(HOME);
		// Exactly two rows of statesList are left out, Guam and the Select Location entry.
		assertEquals(new Locations().statesList.length - 2, states.size());
		for (SortStates state : states) {
			assertFalse(state.getState().startsWith("Guam") || state.getState().startsWith("Select Location"));
		}
	}

	@Test
	public void calculationByDistanceTakesDegrees() {
		// One degree of latitude on a sphere of radius 6371 km.
		assertEquals(6371 * Math.PI / 180, new DistanceCalculator(6371).CalculationByDistance("28", "29", "-80", "-80"), 1e-9);
	}

	@Test(expected = ArrayIndexOutOfBoundsException.class)
	public void positionWithoutTildeThrows() {
		// Splitting on "~" leaves a single field, so reading the longitude index throws.
		new DistanceCalculator().GetClosetRadar("28.0836");
	}
}
