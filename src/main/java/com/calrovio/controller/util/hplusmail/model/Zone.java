/*
 * Wraps an hplus.Zone so it can serve as an address in the mail UI. getZone caches one wrapper per
 * country and zone pair, so all callers asking for the same pair share its To, Cc and Bcc
 * selection flags. The titles come from the wrapped zone's name and short name. clone gives a
 * separate wrapper over a freshly created hplus.Zone, with flags copied from the original, and it
 * is not added to the cache.
 */
package com.calrovio.controller.util.hplusmail.model;

import com.calrovio.controller.util.hplusmail.ui.DisplayableAddress;

import java.util.HashMap;
import java.util.Map;

public class Zone implements Cloneable, DisplayableAddress
{
  private hplus.Zone hplusZone;

  private boolean selectedInUIForTo;
  private boolean selectedInUIForCc;
  private boolean selectedInUIForBcc;

  //One shared instance per country and zone pair
  private static final Map<IntArrayWrapper, Zone> ZONE_MAP = new HashMap<IntArrayWrapper, Zone>();

  private Zone(int country, int zone)
  {
    this.hplusZone = hplus.Zone.create(country, zone);
  }

  public static Zone getZone(int country, int zone)
  {
    int[] intArray = {country, zone};
    // A fresh wrapper around a new array of the pair is built on each call and serves as the map
    // key.
    IntArrayWrapper iaw = new IntArrayWrapper(intArray);
    Zone z = ZONE_MAP.get(iaw);
    if (z == null)
    {
      // Only the first request for a pair creates the underlying hplus.Zone; later requests return
      // the cached wrapper.
      z = new Zone(country, zone);
      ZONE_MAP.put(iaw, z);
    }
    return z;
  }

  public int getCountry()
  {
    return hplusZone.getCountry().getCountry();
  }

  public int getZone()
  {
    return hplusZone.getZone();
  }
  
  @Override
  public String getPrimaryTitle()
  {
    return hplusZone.getName();
  }

  @Override
  public String getSecondaryTitle()
  {
    return hplusZone.getShortName();
  }

  public boolean isSelectedInUIForBcc()
  {
    return selectedInUIForBcc;
  }

  public boolean isSelectedInUIForCc()
  {
    return selectedInUIForCc;
  }

  public boolean isSelectedInUIForTo()
  {
    return selectedInUIForTo;
  }

  public void setSelectedInUIForBcc(boolean selectedInUI)
  {
    this.selectedInUIForBcc = selectedInUI;
  }

  public void setSelectedInUIForCc(boolean selectedInUI)
  {
    this.selectedInUIForCc = selectedInUI;
  }

  public void setSelectedInUIForTo(boolean selectedInUI)
  {
    this.selectedInUIForTo = selectedInUI;
  }

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append(getPrimaryTitle()).append("(").append("Zone").append(")");
    return sb.toString();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if (obj == null || getClass() != obj.getClass())
      return false;
    if (!(obj instanceof Zone))
      return false;

    Zone zone = (Zone) obj;
    
    // Compares the underlying country and zone numbers and both titles; the selection flags are
    // not compared.
    if (getCountry() != zone.getCountry()) return false;
    if (getZone() != zone.getZone()) return false;
    if (getPrimaryTitle() != null ? !getPrimaryTitle().equals(zone.getPrimaryTitle()) : zone.getPrimaryTitle() != null) return false;
    if (getSecondaryTitle() != null ? !getSecondaryTitle().equals(zone.getSecondaryTitle()) : zone.getSecondaryTitle() != null) return false;

    return true;
  }

  @Override
  public int hashCode()
  {
    // Country times zone times 29, for example country 2 and zone 3 give 174, and any pair with a
    // zero gives 0. Zones equal by country and zone get the same value.
    int result = getCountry() * getZone() * 29;
    return result;
  }

  @Override
  public Zone clone()
  { 
    try
    { 
      // super.clone copies the three selection flags; only hplusZone is replaced, by one created
      // from the same country and zone.
      Zone clone = (Zone) super.clone();
      hplus.Zone hZone = hplus.Zone.create(this.hplusZone.getCountry().getCountry(),
                                           this.hplusZone.getZone());
      clone.hplusZone = hZone;
      return clone;
    }
    catch(CloneNotSupportedException e)
    { 
      // Zone implements Cloneable, so Object.clone does not throw here; if it did, the method
      // would fail with assertions enabled and return null without them.
      e.printStackTrace(System.out);
      assert false;
      return null;
    }
  }
}
