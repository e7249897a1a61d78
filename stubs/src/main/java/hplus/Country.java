/*
 * Stand-in for the host program's country type, which can't be had here: a country's number.
 */
package hplus;

public class Country {
	private final int country;

	public Country(int country) {
		this.country = country;
	}

	public int getCountry() {
		return country;
	}
}
