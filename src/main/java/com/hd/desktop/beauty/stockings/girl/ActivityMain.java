/*
 * An activity that adds nothing beyond what ActivityBase provides.
 */
package com.hd.desktop.beauty.stockings.girl;

public class ActivityMain extends ActivityBase {}
