/*
 * Fixed integer identifiers for the game, kept as compile-time constants.
 */
package cn.brivalio;

public class GameConfig {
	public static final int CP_ID_VALUE = 1001;
	public static final int GAME_SEQNUM = 91;
	public static final int APPID_91 = 100091;
}
