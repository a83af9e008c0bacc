/*
 * Stand-in for com.millennialmedia.android.MMRequest (Millennial Media ad SDK, not served here):
 * an empty request; the app only creates one and hands it to the banner.
 */
package com.millennialmedia.android;

public class MMRequest {
}
