/*
 * Logging hooks with empty bodies, so every call does nothing.
 */
package com.hd.desktop.beauty.stockings.girl;

public class Debug {
	public static void v(String aContent){
	}
	public static void cb(String aContent){
	}
	public static void vsp(String aContent){
	}

}
