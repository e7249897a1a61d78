/*
 * Wraps an hplus.Branch named by country, zone and branch numbers as an addressable recipient with
 * To, Cc and Bcc selection flags for the UI. Instances come only from the static getBranch
 * factory, which keeps one Branch per key in a static map, so flags set on a cached instance are
 * seen by every caller holding it. Cloning gives a separate object that carries its own
 * hplus.Branch and a copy of the flags.
 */
package com.calrovio.controller.util.hplusmail.model;

import com.calrovio.controller.util.hplusmail.ui.DisplayableAddress;

import java.util.HashMap;
import java.util.Map;

public class Branch implements Cloneable, DisplayableAddress {
	private hplus.Branch hplusBranch;
	
	private boolean selectedInUIForTo;
	private boolean selectedInUIForCc;
	private boolean selectedInUIForBcc;
	
	/**
	 * Cache of each Branch built by getBranch, keyed by a wrapper around the {country, zone,
	 * branch} array; no entry is removed in this class.
	 */
	private static final Map<IntArrayWrapper, Branch> BRANCH_MAP = new HashMap<IntArrayWrapper, Branch>();
	
	private Branch(int country, int zone, int branch) {
		hplusBranch=hplus.Branch.createGroupBranch(country, zone, branch);
	}
	
	/**
	 * Looks up the key and, on a miss, builds the Branch and stores it, so a later call whose key
	 * the map matches gets the same instance.
	 */
	public static Branch getBranch(final int country, final int zone, final int branch){
		final int[] intArray=new int[]{country, zone, branch}; 
		final IntArrayWrapper iaw = new IntArrayWrapper(intArray);
		
		Branch br=BRANCH_MAP.get(iaw);
		if(br==null){
			br= new Branch(country, zone, branch);
			BRANCH_MAP.put(iaw, br);
		}
		
		return br;
	}
	
	public int getCountry(){
		return hplusBranch.getCountry().getCountry();
	}
	
	public int getZone(){
		return hplusBranch.getZone().getZone();
	}
	
	public int getBranch(){
		return hplusBranch.getBranch();
	}
	
	public String getShortName() {
		return hplusBranch.getShortName();
	}
	
	public String getAddress() {
		return hplusBranch.getAddress();
	}
	
	public String getBranchName() {
		return hplusBranch.getBranchName();
	}

	/* (non-Javadoc)
	 * @see com.calrovio.controller.util.hplusmail.ui.DisplayableAddress#getPrimaryTitle()
	 */
	@Override
	public String getPrimaryTitle() {
		return hplusBranch.getBranchName();
	}
	
	/* (non-Javadoc)
	 * @see com.calrovio.controller.util.hplusmail.ui.DisplayableAddress#getSecondaryTitle()
	 */
	@Override
	public String getSecondaryTitle() {
		return hplusBranch.getShortName();
	}	

	/* (non-Javadoc)
	 * @see com.calrovio.controller.util.hplusmail.ui.DisplayableAddress#isSelectedInUIForBcc()
	 */
	@Override
	public boolean isSelectedInUIForBcc() {
		return selectedInUIForBcc;
	}

	/* (non-Javadoc)
	 * @see com.calrovio.controller.util.hplusmail.ui.DisplayableAddress#isSelectedInUIForCc()
	 */
	@Override
	public boolean isSelectedInUIForCc() {
		return selectedInUIForCc;
	}

	/* (non-Javadoc)
	 * @see com.calrovio.controller.util.hplusmail.ui.DisplayableAddress#isSelectedInUIForTo()
	 */
	@Override
	public boolean isSelectedInUIForTo() {
		return selectedInUIForTo;
	}

	/* (non-Javadoc)
	 * @see com.calrovio.controller.util.hplusmail.ui.DisplayableAddress#setSelectedInUIForBcc(boolean)
	 */
	@Override
	public void setSelectedInUIForBcc(boolean selectedInUI) {
		selectedInUIForBcc=selectedInUI;
	}

	/* (non-Javadoc)
	 * @see com.calrovio.controller.util.hplusmail.ui.DisplayableAddress#setSelectedInUIForCc(boolean)
	 */
	@Override
	public void setSelectedInUIForCc(boolean selectedInUI) {
		selectedInUIForCc=selectedInUI;
	}

	/* (non-Javadoc)
	 * @see com.calrovio.controller.util.hplusmail.ui.DisplayableAddress#setSelectedInUIForTo(boolean)
	 */
	@Override
	public void setSelectedInUIForTo(boolean selectedInUI) {
		selectedInUIForTo=selectedInUI;
	}

	@Override
	public String toString() {
		StringBuilder sb=new StringBuilder();
		
		sb.append(getPrimaryTitle()).append("(").append("Branch").append(")");
		
		return sb.toString();
	}
	
	/**
	 * Two branches are equal when country, zone and branch numbers match and branch name and short
	 * name are equal or both null; the selection flags are ignored.
	 */
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (obj == null || getClass() != obj.getClass()) {
			return false;
		} else if(!(obj instanceof Branch)){
			return false;
		}

		final Branch br = ((Branch) obj);
		
		if (this.getCountry() != br.getCountry()) {
			return false;
		} else if (this.getZone() != br.getZone()) {
			return false;
		} else if (this.getBranch() != br.getBranch()) {
			return false;
		} else if ((this.getBranchName() != null ? !this.getBranchName().equals(br.getBranchName())
				: br.getBranchName() != null)) {
			return false;
		} else if ((this.getShortName() != null ? !this.getShortName().equals(br.getShortName())
				: br.getShortName() != null)) {
			return false;
		}

		return true;
	}

	/**
	 * super.clone copies the selection flags; the hplus.Branch is then replaced by a new
	 * createGroupBranch result for the same three numbers, and the clone is not put in the cache.
	 */
	public Branch clone(){
		try{
			Branch clone=(Branch) super.clone();
			hplus.Branch hBranch=hplus.Branch.createGroupBranch(hplusBranch.getCountry().getCountry(),
					hplusBranch.getZone().getZone(),
					hplusBranch.getBranch());
			clone.hplusBranch=hBranch;
			
			return clone;
		}catch(CloneNotSupportedException e){
			e.printStackTrace(System.out);
			assert false;
		}
		return null;
	}
	
	public int hashCode(){
		// Multiplies the three numbers, adds the hashes of both names and scales by 29; for
		// example country 1, zone 2, branch 3 give 6 plus the name hashes, all times 29. Only
		// fields that equals compares are used, so equal branches hash alike.
		int result = getCountry() * getZone() * getBranch() + getBranchName().hashCode() + getShortName().hashCode();
		result*=29;
		return result;
	}	
}
