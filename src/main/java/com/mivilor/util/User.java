package com.mivilor.util;

/**
 * The signed-in user and the chosen province and group-buy area, shared by every screen.
 */
public class User {
	public static String token;
	public static String username;
	public static String password;
	public static String cocode;
	public static String logincocode;
	public static String userIcon;
	public static long provinceId = 1;
	public static long aeraId;
}
