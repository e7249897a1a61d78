/*
 * Holds a control group, an Integer control key with a description, plus three flags saying
 * whether it is picked as a To, Cc or Bcc address in the UI. Instances come only from the static
 * getControlGroup methods, which look the key up in a static HashMap and create and cache a group
 * on first request. Callers asking for the same key therefore share one object, so changes made
 * through setters or selection flags are seen by all of them. clone is the way to get an
 * independent copy.
 */
package com.calrovio.controller.util.hplusmail.model;

import com.calrovio.controller.util.hplusmail.ui.DisplayableAddress;

import java.util.HashMap;
import java.util.Map;

/**
 * Control Group data object
 */
public class ControlGroup implements Cloneable, DisplayableAddress {
	
	private Integer control;
	private String description;
	
	private boolean selectedInUIForTo;
	private boolean selectedInUIForCc;
	private boolean selectedInUIForBcc;
	
	/**
	 * The cache of all control groups.
	 */
	private static final Map<Integer, ControlGroup> CONTROL_GROUP_MAP = 
		new HashMap<Integer, ControlGroup>();

	private ControlGroup(Integer control, String description) {
		this.control = control;
		this.description = description;
	}

	/**
	 * Get or create a control group with the specified control 
	 * and description.
	 * @return The control group.
	 */
	public static ControlGroup getControlGroup(Integer control, String description) {
		// Lookup uses only the control; the description matters only on creation, so
		// getControlGroup(5, "A") then getControlGroup(5, "B") both return the group described
		// "A".
		ControlGroup cg = CONTROL_GROUP_MAP.get(control);
		if (cg == null) {
			cg = new ControlGroup(control, description);
			CONTROL_GROUP_MAP.put(control, cg);
		}
		return cg;
	}

	/**
	 * Get the control group with the specified control.
	 * @return The control group or null if the control group does not exist.
	 */
	public static ControlGroup getControlGroup(Integer control) {
		return CONTROL_GROUP_MAP.get(control);
	}

	/**
	 * Unboxes the Integer field, so a group created with a null control throws
	 * NullPointerException here.
	 */
	public int getControl() {
		return this.control;
	}

	public String getDescription() {
		return this.description;
	}

	/**
	 * Only the field changes; the cache entry stays under the key the group was created with, so
	 * getControlGroup(oldKey) still returns this object.
	 */
	public void setControl(int control) {
		this.control = control;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
    /**
     * Both titles are the description, so the UI shows the same text twice.
     */
    @Override
    public String getPrimaryTitle() {
        return getDescription();
    }

    @Override
    public String getSecondaryTitle() {
        return getDescription();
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
		// A description "Sales" renders as "Sales(ControlGroup)".
		sb.append(getPrimaryTitle()).append("(").append("ControlGroup").append(")");
		return sb.toString();
	}	
	
	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		// Equality depends on control and description only; the three UI selection flags are
		// ignored.
		if (this == obj) { return true; }
		if ((obj == null) || (getClass() != obj.getClass()))
			return false;
		if (obj instanceof ControlGroup == false)
			return false;
		ControlGroup cg = (ControlGroup) obj;
		if (this.control != null ? !this.control.equals(cg.control) :
			cg.control != null)
			return false;
		if (this.description != null ? 
			!this.description.equals(cg.description) :
			cg.description != null)
			return false;
		return true;
	}
	
    /* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	@Override
	public ControlGroup clone() {
		try {
			// super.clone already copies every field, including the selection flags, so the clone
			// starts with the same To/Cc/Bcc state.
			ControlGroup clone = (ControlGroup)super.clone();
			clone.control = this.control;
			clone.description = this.description;
			return clone;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace(System.out);
			// Unreachable while the class implements Cloneable; with assertions disabled the
			// method would return null.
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
		// Uses the same two fields as equals, e.g. control 3 with null description gives (3 + 29)
		// * 29 = 928.
		result = control.intValue();
		result = result + (description == null ? 29 : description.hashCode());
		result *= 29;
		return result;
	}
}
