/*
 * Empty class with no fields or methods.
 */
package com.hd.desktop.beauty.stockings.girl;

public class Utility {
}
