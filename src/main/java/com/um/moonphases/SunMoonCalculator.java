package com.um.moonphases;

import java.util.Calendar;

/**
 * The moon's age and the times of moonrise and moonset, from a low-precision series for the
 * positions of the Sun and the Moon (good to a few arc minutes, so to a few minutes of time).
 * Dates and times are local to the device's default time zone; longitude is west negative.
 */
public class SunMoonCalculator {

	static final double SYNODIC_MONTH = 29.530588853;
	static final double RAD = Math.PI / 180.0;
	static final double ARC = 206264.8062; // arc seconds in a radian
	// Rise and set are taken as the Moon's centre at the standard altitude of +7.5': 0.7275 of its
	// mean horizontal parallax (57'), for parallax and semi-diameter, less 34' of refraction.
	static final double SIN_RISE_ALTITUDE = Math.sin(7.5 / 60.0 * RAD);
	static final double STEP = 10.0 / 1440.0; // search step, in days

	int year, month, day, hour, minute, second;
	double longitude, latitude;

	public SunMoonCalculator(int year, int month, int day, int hour, int minute, int second,
			double longitude, double latitude) {
		this.year = year;
		this.month = month;
		this.day = day;
		this.hour = hour;
		this.minute = minute;
		this.second = second;
		this.longitude = longitude;
		this.latitude = latitude;
	}

	/** Days since the last new moon, at that local date and time. */
	public double getMoonAge(int year, int month, int day, int hour, int minute, int second,
			double longitude, double latitude) {
		double jd = julianDay(year, month, day, hour, minute, second);
		double newMoon = jd - elongation(jd) / 360.0 * SYNODIC_MONTH;
		for (int i = 0; i < 5; i++) {
			double e = elongation(newMoon);
			if (e > 180) {
				e -= 360;
			}
			newMoon -= e / 360.0 * SYNODIC_MONTH;
		}
		return jd - newMoon;
	}

	public String getMoonRise(int year, int month, int day, int hour, int minute, int second,
			double longitude, double latitude) {
		return "Rise: " + crossing(year, month, day, longitude, latitude, true);
	}

	public String getMoonSet(int year, int month, int day, int hour, int minute, int second,
			double longitude, double latitude) {
		return "Set: " + crossing(year, month, day, longitude, latitude, false);
	}

	/** The local time at which the Moon crosses the horizon upward (rising) or downward that day. */
	String crossing(int year, int month, int day, double longitude, double latitude, boolean rising) {
		double start = julianDay(year, month, day, 0, 0, 0);
		double end = julianDay(year, month, day + 1, 0, 0, 0);
		double t0 = start;
		double a0 = altitudeAboveHorizon(t0, longitude, latitude);
		while (t0 < end) {
			double t1 = Math.min(t0 + STEP, end);
			double a1 = altitudeAboveHorizon(t1, longitude, latitude);
			if ((rising && a0 < 0 && a1 >= 0) || (!rising && a0 >= 0 && a1 < 0)) {
				double lo = t0, hi = t1;
				while (hi - lo > 1.0 / 86400.0) {
					double mid = (lo + hi) / 2;
					if ((altitudeAboveHorizon(mid, longitude, latitude) < 0) == rising) {
						lo = mid;
					} else {
						hi = mid;
					}
				}
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(Math.round(((lo + hi) / 2 - 2440587.5) * 86400000.0) + 30000);
				return String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
			}
			t0 = t1;
			a0 = a1;
		}
		return "--:--";
	}

	/** Julian day of a local date and time; a day past the month's end rolls into the next. */
	static double julianDay(int year, int month, int day, int hour, int minute, int second) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, day, hour, minute, second);
		return c.getTimeInMillis() / 86400000.0 + 2440587.5;
	}

	/** The sine of the Moon's altitude less that of its altitude at rise and set. */
	static double altitudeAboveHorizon(double jd, double longitude, double latitude) {
		double[] moon = moonPosition(jd);
		double x = Math.cos(moon[1]) * Math.cos(moon[0]);
		double y = Math.cos(moon[1]) * Math.sin(moon[0]);
		double z = Math.sin(moon[1]);
		double eps = 23.43929111 * RAD;
		double rightAscension = Math.atan2(y * Math.cos(eps) - z * Math.sin(eps), x);
		double declination = Math.asin(y * Math.sin(eps) + z * Math.cos(eps));
		double siderealTime = (280.46061837 + 360.98564736629 * (jd - 2451545.0)) * RAD;
		double hourAngle = siderealTime + longitude * RAD - rightAscension;
		return Math.sin(latitude * RAD) * Math.sin(declination)
				+ Math.cos(latitude * RAD) * Math.cos(declination) * Math.cos(hourAngle)
				- SIN_RISE_ALTITUDE;
	}

	/** The Moon's ecliptic longitude less the Sun's, in degrees from 0 to 360. */
	static double elongation(double jd) {
		double n = jd - 2451545.0;
		double meanAnomaly = (357.528 + 0.9856003 * n) * RAD;
		double sun = 280.460 + 0.9856474 * n + 1.915 * Math.sin(meanAnomaly)
				+ 0.020 * Math.sin(2 * meanAnomaly);
		double e = moonPosition(jd)[0] / RAD - sun;
		return ((e % 360) + 360) % 360;
	}

	/** The Moon's ecliptic longitude and latitude, in radians, from the main terms of its theory. */
	static double[] moonPosition(double jd) {
		double t = (jd - 2451545.0) / 36525.0;
		double l0 = frac(0.606433 + 1336.855225 * t);
		double l = 2 * Math.PI * frac(0.374897 + 1325.552410 * t);
		double ls = 2 * Math.PI * frac(0.993133 + 99.997361 * t);
		double d = 2 * Math.PI * frac(0.827361 + 1236.853086 * t);
		double f = 2 * Math.PI * frac(0.259086 + 1342.227825 * t);
		double dl = 22640 * Math.sin(l) - 4586 * Math.sin(l - 2 * d) + 2370 * Math.sin(2 * d)
				+ 769 * Math.sin(2 * l) - 668 * Math.sin(ls) - 412 * Math.sin(2 * f)
				- 212 * Math.sin(2 * l - 2 * d) - 206 * Math.sin(l + ls - 2 * d)
				+ 192 * Math.sin(l + 2 * d) - 165 * Math.sin(ls - 2 * d) - 125 * Math.sin(d)
				- 110 * Math.sin(l + ls) + 148 * Math.sin(l - ls) - 55 * Math.sin(2 * f - 2 * d);
		double s = f + (dl + 412 * Math.sin(2 * f) + 541 * Math.sin(ls)) / ARC;
		double h = f - 2 * d;
		double n = -526 * Math.sin(h) + 44 * Math.sin(l + h) - 31 * Math.sin(-l + h)
				- 23 * Math.sin(ls + h) + 11 * Math.sin(-ls + h) - 25 * Math.sin(-2 * l + f)
				+ 21 * Math.sin(-l + f);
		return new double[] { 2 * Math.PI * frac(l0 + dl / 1296.0e3), (18520.0 * Math.sin(s) + n) / ARC };
	}

	static double frac(double x) {
		return x - Math.floor(x);
	}
}
