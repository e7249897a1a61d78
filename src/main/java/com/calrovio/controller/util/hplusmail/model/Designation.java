/*
 * Holds a designation, an Integer key with a short name, a description and three flags for
 * selection as a To, Cc or Bcc address in the UI. The static getDesignation methods are the only
 * way to obtain instances; they look the key up in a static HashMap and create and cache an entry
 * on first request. Every caller asking for the same key gets the same shared object, so setter
 * calls and selection changes are visible to all. The UI shows the description as the primary
 * title and the short name as the secondary one.
 */
package com.calrovio.controller.util.hplusmail.model;

import com.calrovio.controller.util.hplusmail.ui.DisplayableAddress;

import java.util.HashMap;
import java.util.Map;

/**
 * Designation data object
 */
public class Designation implements Cloneable, DisplayableAddress {
	
	private Integer designation;
	private String shortName;
	private String description;
	
	private boolean selectedInUIForTo;
	private boolean selectedInUIForCc;
	private boolean selectedInUIForBcc;

	/**
	 * The cache of all designations.
	 */
	private static final Map<Integer, Designation> DESIGNATION_MAP = 
		new HashMap<Integer, Designation>();

	private Designation(Integer designation, String shortName, 
		String description) {
		this.designation = designation;
		this.shortName = shortName;
		this.description = description;
	}

	/**
	 * Get or create a designation group with the specified designation, 
	 * shortName and description.
	 * @return The Designation.
	 */
	public static Designation getDesignation(Integer designation, 
		String shortName, String description) {
		// Only the designation key is looked up; shortName and description are used just when the
		// entry is first created, and later calls with other values return the cached one
		// unchanged.
		Designation d = DESIGNATION_MAP.get(designation);
		if (d == null) {
			d = new Designation(designation, shortName, description);
			DESIGNATION_MAP.put(designation, d);
		}
		return d;
	}

	/**
	 * Get the designation with the specified designation.
	 * @return The Designation or null if the group does not exist.
	 */
	public static Designation getDesignation(Integer designation) {
		return DESIGNATION_MAP.get(designation);
	}

	/**
	 * Unboxing the Integer field throws NullPointerException if the designation was created with a
	 * null key.
	 */
	public int getDesignation() {
		return this.designation;
	}

	public String getShortName() {
		return this.shortName;
	}
	
	public String getDescription() {
		return this.description;
	}

	/**
	 * Changing the key here leaves the cache entry filed under the original key.
	 */
	public void setDesignation(int designation) {
		this.designation = designation;
	}
	
	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public void setDescription(String description) {
		this.description = description;
	}

    @Override
    public String getPrimaryTitle() {
        return getDescription();
    }

    @Override
    public String getSecondaryTitle() {
        // Unlike the other address types, the secondary title differs from the primary, giving the
        // short name.
        return getShortName();
    }
    
	@Override
	public boolean isSelectedInUIForBcc() {
		return selectedInUIForBcc;
	}
	
	@Override
	public boolean isSelectedInUIForCc() {
		return selectedInUIForCc;
	}
	
	@Override
	public boolean isSelectedInUIForTo() {
		return selectedInUIForTo;
	}
	
	@Override
	public void setSelectedInUIForBcc(boolean selectedInUI) {
		this.selectedInUIForBcc = selectedInUI;
	}
	
	@Override
	public void setSelectedInUIForCc(boolean selectedInUI) {
		this.selectedInUIForCc = selectedInUI;
	}
	
	@Override
	public void setSelectedInUIForTo(boolean selectedInUI) {
		this.selectedInUIForTo = selectedInUI;
	}

    /* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// A description "Finance" renders as "Finance(Designation)".
		sb.append(getPrimaryTitle()).append("(").append("Designation").append(")");
		return sb.toString();
	}	
	
	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		// Equality compares designation, shortName and description; selection flags do not take
		// part.
		if (this == obj) { return true; }
		if ((obj == null) || (getClass() != obj.getClass()))
			return false;
		if (obj instanceof Designation == false)
			return false;
		Designation desig = (Designation) obj;
		if (this.designation != null ? 
			!this.designation.equals(desig.designation) :
			desig.designation != null)
			return false;
		if (this.shortName != null ? 
			!this.shortName.equals(desig.shortName) :
			desig.shortName != null)
			return false;
		if (this.description != null ? 
			!this.description.equals(desig.description) :
			desig.description != null)
			return false;		
		return true;
	}
	
    /* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Designation clone() {
		try {
			// super.clone copies all fields, selection flags included, so the copy starts with the
			// same UI state.
			Designation clone = (Designation)super.clone();
			clone.designation = this.designation;
			clone.shortName = this.shortName;
			clone.description = this.description;
			return clone;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace(System.out);
			// Unreachable while the class implements Cloneable; with assertions off the method
			// would return null.
			assert false;
			return null;
		}
	}
	
    /**
     * @see java.lang.Object#hashCode()
     */
	@Override
	public int hashCode() {
		int result;
		// Sums the key with the hashes of both strings (29 standing in for a null), then
		// multiplies by 29, e.g. designation 2 with both strings null gives (2 + 29 + 29) * 29 =
		// 1740.
		result = designation.intValue();
		result = result + (shortName == null ? 29 : shortName.hashCode());
		result = result + (description == null ? 29 : description.hashCode());
		result *= 29;
		return result;
	}
	
}
