/*
 * Stand-in for com.millennialmedia.android.MMException (Millennial Media ad SDK, not served here).
 * The app only names the type in its failure callback; the stand-in banner never fails.
 */
package com.millennialmedia.android;

public class MMException extends Exception {
}
