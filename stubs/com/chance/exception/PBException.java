/*
 * Stand-in for the Chance ad SDK's error (the ad service is not rebuilt here).
 */
package com.chance.exception;

public class PBException extends Exception {
	public PBException(String message) {
		super(message);
	}
}
