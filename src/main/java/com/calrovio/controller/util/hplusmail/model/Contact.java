/*
 * Models a mail recipient of one of seven kinds, regular, non-regular, terminated, branch,
 * designation, control group or group user, chosen by the type code. Regular and non-regular
 * contacts come from static factories that lowercase the user name and keep one instance per name
 * in a static map, while branch, designation, control group and group contacts are built new on
 * each call around objects from their own factories. getPrimaryTitle and toString pick what to
 * show by type, and the To, Cc and Bcc flags hold UI selection state.
 */
package com.calrovio.controller.util.hplusmail.model;

import com.calrovio.controller.util.hplusmail.ui.DisplayableAddress;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class Contact implements Cloneable, DisplayableAddress {
	public static final int TYPE_REGULAR=1;
	public static final int TYPE_NON_REGULAR=2;
	public static final int TYPE_TERMINATED=3;
	public static final int TYPE_BRANCH=4;
	public static final int TYPE_CONTROL_GROUP=5;
	public static final int TYPE_DESIGNATION=6;
	public static final int TYPE_GROUP_USER=7;
	
	/**
	 * Keyed by lowercased user name; both getRegularContact overloads and getNonRegularContact
	 * read it, and only the two creating factories add to it.
	 */
	private static final Map<String, Contact> MY_CONTACTS_MAP = new HashMap <String, Contact> ();
	
	private String hplususer;
	private int employee;
	private String name;
	private Designation designation;
	private ControlGroup controlGroup;
	private MailGroup[] mailGroupArray;
	private Branch branch;
	private Zone zone;
	private int type;
	private GroupContact groupContact;
	
	private boolean selectedInUIForTo;
	private boolean selectedInUIForCc;
	private boolean selectedInUIForBcc;
	
	/**
	 * The name is lowercased before lookup, so "ABC" and "abc" give the same contact; when one
	 * exists the other arguments are ignored and the stored contact is returned as is. A null
	 * hplususer throws NullPointerException at toLowerCase.
	 */
	public static Contact getRegularContact(String hplususer, int employee,
			String name, Designation designation,
			ControlGroup controlGroup, Branch branch) {
		hplususer=hplususer.toLowerCase();
		Contact contact = MY_CONTACTS_MAP.get(hplususer);
		if(contact == null){
			contact = new Contact(hplususer, employee, name, designation, controlGroup, branch);
			MY_CONTACTS_MAP.put(hplususer, contact);
		}
		return contact;
	}
	
	private Contact(String hplususer, int employee, String name,
			Designation designation, ControlGroup controlGroup,
			Branch branch) {
		// Rejects a null or empty user name or name with IllegalArgumentException; the map entry
		// is added only after this succeeds.
		if (hplususer == null || hplususer.length()==0) {
			throw new IllegalArgumentException("hPLUSUser cannot be null or empty.");
		}
		if (name == null || name.length()==0) {
			throw new IllegalArgumentException("Name cannot be null or empty.");
		}
		this.hplususer = hplususer;
		this.employee = employee;
		this.name = name;
		this.designation=designation;
		this.controlGroup=controlGroup;
		this.branch=branch;
		this.type=TYPE_REGULAR;
	}
	
	/**
	 * Same lookup as getRegularContact; the type argument, such as TYPE_NON_REGULAR or
	 * TYPE_TERMINATED, is used only when a new contact is created, so an existing one keeps its
	 * type.
	 */
	public static Contact getNonRegularContact(String hplususer,
			String name, int type) {
		hplususer=hplususer.toLowerCase();
		Contact contact = MY_CONTACTS_MAP.get(hplususer);
		if(contact == null){
			contact = new Contact(hplususer, name, type);
			MY_CONTACTS_MAP.put(hplususer, contact);
		}
		return contact;
	}
	
	private Contact(String hplususer, String name, int type) {
		if (hplususer == null || hplususer.length()==0) {
			throw new IllegalArgumentException("hPLUSUser cannot be null or empty.");
		}
		if (name == null || name.length()==0) {
			throw new IllegalArgumentException("Name cannot be null or empty.");
		}
		this.hplususer = hplususer;
		this.name = name;
		this.type = type;
	}
	
	/**
	 * Makes a new Contact on every call, not stored in the contact map and with no user name or
	 * name, around the cached Branch for the three numbers.
	 */
	public static Contact getBranchContact(final int country, final int zone,
			final int branch) {
		Contact contact = new Contact(Branch.getBranch(country, zone, branch));
		return contact;
	}
	
	private Contact(final Branch br) {
		this.type = TYPE_BRANCH;
		this.branch = br;
	}
	
	public static Contact getDesignationContact(final int designation) {
		Contact contact = new Contact(Designation.getDesignation(designation));
		return contact;
	}
	
	private Contact(final Designation desig) {
		type = TYPE_DESIGNATION;
		this.designation = desig;
	}
	
	public static Contact getControlGroupContact(final int control) {
		Contact contact = new Contact(ControlGroup.getControlGroup(control));
		return contact;
	}
	
	private Contact(final ControlGroup cg) {
		type = TYPE_CONTROL_GROUP;
		this.controlGroup = cg;
	}
	
	/**
	 * The addresses are lowercased before the GroupContact lookup; the new Contact is not cached.
	 */
	public static Contact getGroupContact(final String emails) {
		Contact contact = new Contact(GroupContact.getGroupContact(emails.toLowerCase()));
		return contact;
	}
	
	private Contact(final GroupContact gc) {
		type = TYPE_GROUP_USER;
		this.groupContact = gc;
	}
	
	/**
	 * Only looks up, never creates: returns null when no regular or non-regular contact was made
	 * for this lowercased name.
	 */
	public static Contact getRegularContact(final String emailSignature) {
		return MY_CONTACTS_MAP.get(emailSignature.toLowerCase());
	}
	
	public String getHplususer() {
		return hplususer;
	}

	public int getEmployee() {
		return employee;
	}

	public String getName() {
		return name;
	}

	public Designation getDesignation() {
		return designation;
	}

	public ControlGroup getControlGroup() {
		return controlGroup;
	}
	
	public Branch getBranch() {
		return branch;
	}
	
	public Zone getZone() {
		return zone;
	}

	public GroupContact getGroupContact() {
		return groupContact;
	}
	
	public int getType() {
		return type;
	}
	
	public void setHplususer(String hplususer) {
		this.hplususer = hplususer;
	}
	public void setEmployee(int employee) {
		this.employee = employee;
	}
	public void setName(String name) {
		if (name == null || name.length()==0) {
			throw new IllegalArgumentException("Name cannot be null or empty.");
		}
		this.name = name;
	}
	public void setDesignation(Designation designation) {
		this.designation = designation;
	}
	public void setControlGroup(ControlGroup controlGroup) {
		this.controlGroup = controlGroup;
	}
	public void setGroupContact(final GroupContact groupContact) {
		this.groupContact = groupContact;
	}
	public void setBranch(final Branch branch) {
		this.branch=branch;
	}
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Compares every field except the UI selection flags; mailGroupArray is compared element by
	 * element with Arrays.equals.
	 */
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (obj == null || getClass() != obj.getClass()) {
			return false;
		} else if (!(obj instanceof Contact)) {
			return false;
		}

		final Contact contact = ((Contact) obj);
		if ((this.hplususer != null ? !this.hplususer.equals(contact.hplususer): contact.hplususer != null)) {
			return false;
		} else if ((this.name != null ? !this.name.equals(contact.name): contact.name != null)) {
			return false;
		} else if ((this.type != contact.type)) {
			return false;
		} else if ((this.employee != contact.employee)) {
			return false;
		} else if ((this.designation != null ? !this.designation.equals(contact.designation): contact.designation != null)) {
			return false;
		} else if ((this.controlGroup != null ? !this.controlGroup.equals(contact.controlGroup): contact.controlGroup != null)) {
			return false;
		} else if ((this.groupContact != null ? !this.groupContact.equals(contact.groupContact): contact.groupContact != null)) {
			return false;
		} else if ((!Arrays.equals(this.mailGroupArray, contact.mailGroupArray))) {
			return false;
		} else if ((this.branch != null ? !this.branch.equals(contact.branch): contact.branch != null)) {
			return false;
		} else if ((this.zone != null ? !this.zone.equals(contact.zone): contact.zone != null)) {
			return false;
		}

		return true;
	}

	/**
	 * Uses only user name and name, both part of equals, so equal contacts hash alike; a null
	 * field counts as 29, so a branch contact with both null gives 29 * (29 + 29) = 1682.
	 */
	public int hashCode() {
		int result = (this.hplususer != null ? (this.hplususer.hashCode()) : 29);
		result = 29 * (result + (this.name != null ? (this.name.hashCode()): 29));
		return result;
	}
	
	/**
	 * super.clone copies all fields and selection flags; branch, zone, control group, group
	 * contact and designation are then replaced by their clones, while mailGroupArray stays the
	 * same array in both.
	 */
	public Contact clone(){
		try{
			final Contact clone = (Contact) super.clone();
			clone.setBranch(this.branch == null ? null : this.branch.clone());
			clone.setZone(this.zone == null ? null : this.zone.clone());
			clone.setControlGroup(this.controlGroup == null ? null : this.controlGroup.clone());
			clone.setGroupContact(this.groupContact == null ? null : this.groupContact.clone());
			clone.setDesignation(this.designation == null ? null : this.designation.clone());
			clone.setEmployee(this.employee);
			clone.setHplususer(this.hplususer);
			// Set directly: branch, designation, control group and group contacts have no name.
			clone.name = this.name;
			clone.setType(this.type);
				
			return clone;
		}catch(CloneNotSupportedException e){
			e.printStackTrace(System.out);
			assert false;
		}
			
		return null;
	}
	
	public String toString(){
		StringBuilder sb=new StringBuilder("");
		// Only regular contacts produce text: designation short name, control group description if
		// present, and branch short name, joined by commas; other types give an empty string, and
		// an exception while reading the control group skips just that part.
		switch(type){
			case TYPE_REGULAR:
				sb.append(this.designation.getShortName());
				
				try{
					if(this.controlGroup.getDescription()!=null){
						sb .append(", ").append(this.controlGroup.getDescription());
					}
				}catch(Exception e){
					
				}
				
				sb.append(", ").append(this.branch.getShortName());
				break;
		}

		return sb.toString();
	}

	@Override
	public String getPrimaryTitle() {
		String str=null;
		// Regular, non-regular and terminated contacts show their name; the other types show the
		// short name or description of the object they wrap; an unknown type gives null.
		switch (type) {
		case TYPE_REGULAR:
		case TYPE_NON_REGULAR:
		case TYPE_TERMINATED:
			str = this.name;
			break;
		case TYPE_BRANCH:
			str = this.branch.getShortName();
			break;
		case TYPE_CONTROL_GROUP:
			str = this.controlGroup.getDescription();
			break;
		case TYPE_DESIGNATION:
			str = this.designation.getDescription();
			break;
		case TYPE_GROUP_USER:
			str = this.groupContact.getPrimaryTitle();
			break;
		}
		return str;
	}

	/**
	 * Same text as toString, so empty for all but regular contacts.
	 */
	@Override
	public String getSecondaryTitle() {
		return toString();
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
		selectedInUIForBcc=selectedInUI;
	}

	@Override
	public void setSelectedInUIForCc(boolean selectedInUI) {
		selectedInUIForCc=selectedInUI;
	}

	@Override
	public void setSelectedInUIForTo(boolean selectedInUI) {
		selectedInUIForTo=selectedInUI;
	}

	public MailGroup[] getMailGroupArray() {
		return mailGroupArray;
	}

	public void setMailGroupArray(MailGroup[] mailGroupArray) {
		this.mailGroupArray = mailGroupArray;
	}

	public void setZone(Zone zone) {
		this.zone = zone;
	}
}
