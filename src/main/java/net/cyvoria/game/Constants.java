/*
 * Global mutable settings; MainApplication.initConfig sets GAME_ID, IMEI and AD_PLATFORM at
 * startup.
 */
package net.cyvoria.game;

public class Constants {
	
	public static String GAME_ID = "";

	public static String IMEI = "12345668901";
	
	public static String SHARE_IMG="";
	
	public static String SHARE_URL = "";
	
	public static String AD_PLATFORM = "";

}
