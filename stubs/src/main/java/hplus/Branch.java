/*
 * Stand-in for the host program's hplus.Branch, which can't be had here: a branch of a zone, its
 * names and address read from the Branch table.
 */
package hplus;

public class Branch {
	private final Zone zone;
	private final int branch;
	private final String branchName, shortName, address;

	private Branch(int country, int zone, int branch) {
		this.zone = Zone.create(country, zone);
		this.branch = branch;
		String[] row = Names.read("SELECT BranchName, ShortName, Address FROM Branch WHERE Country = ? AND Zone = ? AND Branch = ?",
				country, zone, branch);
		branchName = row[0];
		shortName = row[1];
		address = row[2];
	}

	public static Branch createGroupBranch(int country, int zone, int branch) {
		return new Branch(country, zone, branch);
	}

	public Country getCountry() {
		return zone.getCountry();
	}

	public Zone getZone() {
		return zone;
	}

	public int getBranch() {
		return branch;
	}

	public String getBranchName() {
		return branchName;
	}

	public String getShortName() {
		return shortName;
	}

	public String getAddress() {
		return address;
	}
}
