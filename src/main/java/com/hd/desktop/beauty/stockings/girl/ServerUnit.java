/*
 * Plain data record of server addresses, display text and update package details.
 */
package com.hd.desktop.beauty.stockings.girl;

public class ServerUnit {
	public String mainServer;
	public String appsServer;
	public String showInfo;
	public String updatePKGName;
	public String updateLevel;
}
