package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK: a failed ad load. The stand-in never fails.
 */
public class AdError {
}
