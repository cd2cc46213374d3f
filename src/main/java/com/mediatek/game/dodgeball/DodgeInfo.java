/*
 * Holds the logical screen size in static fields, 176x220 by default; SetSize picks one of three
 * preset sizes, and an unknown mode changes m_mode but keeps the old size.
 */
package com.mediatek.game.dodgeball;

public class DodgeInfo{
	// file variable
	final static String MENUNAME =  "/menu.txt";
	public final static int MODE_176X220 = 0;
	public final static int MODE_128X160 = 1;
	public final static int MODE_128X128 = 2;
	
	public static int SCR_WIDTH  = 176;
	public static int SCR_HEIGHT = 220;
	public static int m_mode = MODE_176X220;

	public static void SetSize(int mode){
		m_mode = mode;
		if(m_mode == MODE_176X220){
			SCR_WIDTH  = 176;
			SCR_HEIGHT = 220;
		}
		else if(m_mode == MODE_128X160){
			SCR_WIDTH  = 128;
			SCR_HEIGHT = 160;
		}
		else if(m_mode == MODE_128X128){
			SCR_WIDTH  = 128;
			SCR_HEIGHT = 128;
		}
	}
}
