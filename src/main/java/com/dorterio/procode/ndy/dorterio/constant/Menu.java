/*
 * Static String labels for menu entries; they are not final, so any code can reassign them.
 */
package com.dorterio.procode.ndy.dorterio.constant;

public class Menu {
	public static String PROFILE_LIST = "Senarai Calon";
	public static String MESSAGE_LIST = "Senarai Mesej";
	public static String CONFIG = "Tetapan";
	public static String MY_PROFILE = "Profile Saya";
	public static String FAV_LIST = "Senarai Calon kegemaran";
}
