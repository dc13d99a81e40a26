// Stand-in for Amazon GameCircle's com.amazon.ags.api.AmazonGamesStatus (why sign-in failed).
// The stand-in's sign-in never fails, so it has no values.
package com.amazon.ags.api;

public enum AmazonGamesStatus {
}
