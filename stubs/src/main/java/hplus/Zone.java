/*
 * Stand-in for the host program's hplus.Zone, which can't be had here: a zone of a country, its
 * names read from the Zone table.
 */
package hplus;

public class Zone {
	private final Country country;
	private final int zone;
	private final String name, shortName;

	private Zone(int country, int zone) {
		this.country = new Country(country);
		this.zone = zone;
		String[] row = Names.read("SELECT ZoneName, ShortName FROM Zone WHERE Country = ? AND Zone = ?", country, zone);
		name = row[0];
		shortName = row[1];
	}

	public static Zone create(int country, int zone) {
		return new Zone(country, zone);
	}

	public Country getCountry() {
		return country;
	}

	public int getZone() {
		return zone;
	}

	public String getName() {
		return name;
	}

	public String getShortName() {
		return shortName;
	}
}
