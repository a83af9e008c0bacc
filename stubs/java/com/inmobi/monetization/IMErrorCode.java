/*
 * Stand-in for com.inmobi.monetization.IMErrorCode (InMobi ad SDK, not served here). The app only
 * names the type in its failure callback, and the stand-in banner never fails, so it has no values.
 */
package com.inmobi.monetization;

public enum IMErrorCode {
}
