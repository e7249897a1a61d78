/*
 * Holds the cost of the link between two subnets, which NetworkMap uses to pick the cheapest link
 * that touches a subnet.
 */
package com.calrovio.controller.util;

public class NetworkCost
{
	private String subnet1;
	private String subnet2;
	private int cost;
	
	public NetworkCost(String subnet1, String subnet2, int cost)
	{
		this.subnet1 = subnet1;
		this.subnet2 = subnet2;
		this.cost = cost;
	}
	
	/**
	 * Either end can match, so a link is found from both of its subnets, and a null net never
	 * matches.
	 */
	public boolean isFound(String net)
	{
		if ((subnet1.equals(net)) || (subnet2.equals(net)))
			return true;
		return false;
	}
	
	public int getCost()
	{
		return cost;
	}
	
	public String getSubnet1()
	{
		return subnet1;
	}
	
	public String getSubnet2()
	{
		return subnet2;
	}
	
	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append(getClass().getSimpleName());
		builder.append("[subnet1=");
		builder.append(subnet1);
		builder.append(", subnet2=");
		builder.append(subnet2);
		builder.append(", cost=");
		builder.append(cost);
		builder.append("]");
		return builder.toString();
	}
}
