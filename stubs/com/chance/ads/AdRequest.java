/*
 * Stand-in for the Chance ad SDK's request (the ad service is not rebuilt here).
 */
package com.chance.ads;

public class AdRequest {
}
