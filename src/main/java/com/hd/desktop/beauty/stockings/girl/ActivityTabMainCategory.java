/*
 * Same tab screen as ActivityTabMain, opened after a category pick in FragmentCategories.
 */
package com.hd.desktop.beauty.stockings.girl;

public class ActivityTabMainCategory extends ActivityTabMain {
}
