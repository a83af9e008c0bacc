/*
 * Plain data record for one app entry, with an integer installed field.
 */
package com.hd.desktop.beauty.stockings.girl;

public class AppUnit {
	  public String appPKGName;
	  public String appIconURL;
	  public String appName;
	  public String rank;
	  
	  public int installed;
}
