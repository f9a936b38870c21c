package com.um.moonphases;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.TimeZone;

public class SunMoonCalculatorTest {

	TimeZone saved = TimeZone.getDefault();
	// As the widgets create it; each getter takes its own date and place.
	SunMoonCalculator calc = new SunMoonCalculator(2024, 4, 15, 0, 0, 0, 0.0, 0.0);

	@Before
	public void chicago() {
		TimeZone.setDefault(TimeZone.getTimeZone("America/Chicago"));
	}

	@After
	public void restore() {
		TimeZone.setDefault(saved);
	}

	/** Minutes past midnight of a text such as "Rise: 11:34". */
	static int minutes(String text) {
		String[] clock = text.substring(text.indexOf(' ') + 1).split(":");
		return Integer.parseInt(clock[0]) * 60 + Integer.parseInt(clock[1]);
	}

	@Test
	public void ageAtKnownNewAndFullMoon() {
		// New moon 2024-04-08 18:21 UTC; 20:00 in Chicago is 6.65 hours later.
		assertEquals(0.277, calc.getMoonAge(2024, 4, 8, 20, 0, 0, -90, 40), 0.05);
		// Full moon 2024-04-23 23:49 UTC (18:49 in Chicago), 15.23 days after that new moon.
		assertEquals(15.228, calc.getMoonAge(2024, 4, 23, 18, 49, 0, -90, 40), 0.05);
		// An hour before that new moon the age counts from the one before, 2024-03-10 09:00 UTC.
		assertEquals(29.348, calc.getMoonAge(2024, 4, 8, 12, 21, 0, -90, 40), 0.05);
	}

	@Test
	public void riseAndSetWithinThreeMinutes() {
		String rise = calc.getMoonRise(2024, 4, 15, 20, 0, 0, -90, 40);
		String set = calc.getMoonSet(2024, 4, 15, 20, 0, 0, -90, 40);
		assertEquals("Rise: ", rise.substring(0, 6));
		assertEquals("Set: ", set.substring(0, 5));
		assertEquals(11 * 60 + 37, minutes(rise), 3);
		assertEquals(2 * 60 + 36, minutes(set), 3);
		assertEquals(11 * 60 + 42, minutes(calc.getMoonRise(2026, 12, 16, 20, 0, 0, -90, 40)), 3);
		assertEquals(23 * 60 + 57, minutes(calc.getMoonSet(2026, 12, 16, 20, 0, 0, -90, 40)), 3);
		assertEquals(12 * 60 + 4, minutes(calc.getMoonRise(2026, 12, 17, 20, 0, 0, -90, 40)), 3);
	}

	@Test
	public void dayWithoutAMoonset() {
		assertEquals("Set: --:--", calc.getMoonSet(2026, 12, 17, 20, 0, 0, -90, 40));
	}
}
