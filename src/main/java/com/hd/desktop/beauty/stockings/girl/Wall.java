/*
 * Plain data record of three strings: name, thumb and big.
 */
package com.hd.desktop.beauty.stockings.girl;

public class Wall {
	public String name;
	public String thumb;
	public String big;
}
