/*
 * Stand-in for the host program's country type, which can't be had here: a country's number and
 * names, read from the Country table.
 */
package hplus;

public class Country {
	private final int country;
	private final String name, shortName;

	public Country(int country) {
		this.country = country;
		String[] row = Names.read("SELECT CountryName, ShortName FROM Country WHERE Country = ?", country);
		name = row[0];
		shortName = row[1];
	}

	public int getCountry() {
		return country;
	}

	public String getName() {
		return name;
	}

	public String getShortName() {
		return shortName;
	}
}
