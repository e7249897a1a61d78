/*
 * Orders the registered document hosts for a client subnet. Hosts in that subnet come first. If
 * there are none, hosts in either subnet of the cheapest link naming it come first. Every other
 * host follows in insertion order, so each call returns all hosts. Adds lock on the Vector they
 * change.
 */
package com.calrovio.controller.util;

import java.util.Vector;

public class NetworkMap
{
	private Vector<NetworkCost> ncl = new Vector<NetworkCost>();
	private Vector<DocumentHost> dhl = new Vector<DocumentHost>();
	
	public void add(NetworkCost nc)
	{
		synchronized(ncl)
		{
			ncl.add(nc);
		}
	}
	
	public void add(DocumentHost dh)
	{
		synchronized(dhl)
		{
			dhl.add(dh);
		}
	}
	
	/**
	 * Puts vdh first, then fills the rest of an array sized like the full host list with every
	 * host whose status flag is false, in dhl order; status must flag exactly the hosts in vdh for
	 * the array to come out full.
	 */
	private DocumentHost[] getDocumentList(Vector<DocumentHost> vdh, boolean[] status)
	{
		DocumentHost[] l = new DocumentHost[status.length];
		int i = 0;
		for(DocumentHost dh: vdh)
			l[i++] = dh;
		
		int j = 0;
		while(i < status.length)
		{
			if (!status[j])
				l[i++] = dhl.elementAt(j);
			j++;
		}
		return l;
	}
	
	public DocumentHost[] getDocumentHost(String net)
	{
		Vector<DocumentHost> vdh = new Vector<DocumentHost>();
		boolean status[] = new boolean[dhl.size()];
		int i = 0;
		for(DocumentHost dh: dhl)
		{
			if (dh.getSubnet().equals(net))
			{
				vdh.add(dh);
				status[i] = true;
			}
			i++;
		}
		if (vdh.size() > 0)
			return getDocumentList(vdh, status);
		
		// Find the lowest cost
		status = new boolean[dhl.size()];
		NetworkCost nc = getCost(net);
		
		// With no link naming net, no host is preferred and the host list comes back in its own
		// order.
		if (nc == null)
			return getDocumentList(dhl, status);
		
		status = new boolean[dhl.size()];
		
		vdh = new Vector<DocumentHost>();
		String subnet1 = nc.getSubnet1();
		String subnet2 = nc.getSubnet2();
		i = 0;
		for(DocumentHost dh: dhl)
		{
			if (dh.getSubnet().equals(subnet1))
			{
				vdh.add(dh);
				status[i] = true;
			}
			else if (dh.getSubnet().equals(subnet2))
			{				
				vdh.add(dh);
				status[i] = true;
			}
			i++;
		}

		if (vdh.size() > 0)
			return getDocumentList(vdh, status);
		
		return getDocumentList(dhl, status);
	}
	
	/**
	 * Returns the lowest-cost link naming net; only a strictly lower cost replaces the current
	 * pick, so costs 10, 5, 5 select the first 5.
	 */
	private NetworkCost getCost(String net)
	{
		NetworkCost found = null;
		for(NetworkCost nc: ncl)
		{
			if (!nc.isFound(net))
				continue;
			
			int cost = nc.getCost();					
			if (found == null)
			{
				found = nc;
				continue;
			}
			if (found.getCost() > cost)
				found = nc;
		}
		return found;
	}
	
	public static void main(String[] args) throws Exception
	{
		NetworkMap nm = new NetworkMap();
		nm.add(new DocumentHost(1, "10.10.10.10", 9999));
		nm.add(new DocumentHost(2, "10.10.11.11", 9999));
		
		NetworkCost nc = new NetworkCost("10.10.10", "10.10.12", 10);
		nm.add(nc);
		nc = new NetworkCost("10.10.12", "10.10.11", 5);
		nm.add(nc);
		nc = new NetworkCost("10.10.14", "10.10.14", 5);
		nm.add(nc);
		
		String[] nl = {"10.10.10", "10.10.11", "10.10.12", "10.10.13", "10.10.14" };
		for(String n: nl)
		{
			System.out.println("For host in network : " + n);
			DocumentHost[] l = nm.getDocumentHost(n);
			for(DocumentHost dh: l)
				System.out.println(dh);
			System.out.println("\n");
		}
	}
}
