package com.fyber.fairbid.ads;

/**
 * Stand-in for the ad SDK's impression details (it carries none).
 */
public class ImpressionData {
}
