/*
 * Response key name and success/failure codes shared by engine subclasses.
 */
package net.cyvoria.game.base;

public class BaseEngine {
	protected static final String DATA_KEY = "retCode";
	protected static final int RETURN_SUCC = 1;
	protected static final int RETURN_FAIL = 0;
}
