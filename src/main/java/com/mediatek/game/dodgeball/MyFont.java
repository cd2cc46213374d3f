/*
 * Draws text and numbers from bitmap sprite sheets: one of 6 by 8 glyph frames for characters and
 * one of 14 by 18 frames for digits. InitFont must run before any drawing call and loads both
 * sheets only once. DrawStr places a string using anchor flags, DrawStrIn wraps a string inside a
 * column, and ShowScore prints a number right to left, padded to a minimum width. All drawing
 * methods share the static scratch fields i, px, py and tmp.
 */
package com.mediatek.game.dodgeball;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class MyFont {
    public static Sprite m_sprNum;
    public static Image m_imgNum;
    public static Sprite m_sprChar;
    public static Image m_imgChar; 
    /**
     * Bit flags: combine one vertical and one horizontal flag; if none from a group is set, px or
     * py keep whatever the previous call left.
     */
    static final int TOP = 1;
    static final int BOTTOM = 2;
    static final int VCENTER = 4;
    static final int LEFT = 8;
    static final int RIGHT = 16;
    static final int HCENTER = 32;
    static int i,px,py,tmp;
    
    public static void InitFont() {
        if (m_sprNum == null) { 
            try {
                 m_imgNum = Image.createImage("/Color123.png");
                 m_imgChar = Image.createImage("/Font.png");
            } catch (IOException e) {
                e.printStackTrace();
                while(true);
            }
            m_sprNum = new Sprite(m_imgNum,14,18);
            m_sprChar = new Sprite(m_imgChar,6,8);
        }
    }

    public static void DrawStr(Graphics g, String str, int len, int x, int y, int mode) {
        if ((mode & TOP) != 0) {
            py = y;
        } else if ((mode & BOTTOM) != 0) {
            py = y - 8;
        } else if ((mode & VCENTER) != 0) {
            py = y - 4;
        }
        for (i = 0; i < len; i++) {
            if ((mode & LEFT) != 0) {
                px = x + i * 6;
            } else if ((mode & RIGHT) != 0) {
                // RIGHT ends the text at x, e.g. len 3 at x 60 draws at 42, 48 and 54; HCENTER
                // centres it, giving 51, 57 and 63.
                px = x + i * 6 - len * 6;
            } else if ((mode & HCENTER) != 0) {
                px = x + i * 6 - len * 3;
            } 
            
            tmp = str.charAt(i);
            // Frame index is the character code minus 33, so '!' is frame 0; spaces and control
            // characters draw nothing but still take a cell.
            if (tmp >= 33 ) {
                m_sprChar.setFrame(tmp-33);
                m_sprChar.setPosition(px, py);
                m_sprChar.paint(g);
            }
        }
    }
    
   public static void DrawStrIn(Graphics g, String str, int len, int x, int y, int startx, int mx) {
        py = y; px = x;
        for (i = 0; i < len; i++) {
            tmp = str.charAt(i);
            if (tmp >= 33 ) {
                m_sprChar.setFrame(tmp-33);
                m_sprChar.setPosition(px, py);
                m_sprChar.paint(g);
            }
            px += 6;
            // Wraps back to startx, 10 pixels lower, when the next 6-pixel glyph would pass mx.
            if (px+6 > mx){
                px = startx;
                py += 10;
            }
        }
    }

    public static void ShowScore(Graphics g, int score, int times, int x, int y, int mode) {
        if ((mode & TOP) != 0) {
            py = y;
        } else if ((mode & BOTTOM) != 0) {
            py = y - 18;
        } else if ((mode & VCENTER) != 0) {
            py = y - 9;
        }
    
        // Emits at least times digits, or more if the value is longer, lowest digit first; e.g. 42
        // with times 4, LEFT at x 0 draws 2 at 42, 4 at 28, and the blank frame 10 at 14 and 0.
        for(i=0;i<times||score>0;i++,score/=10){
            if ((mode & LEFT) != 0) {
                px = x + (times-1-i) * 14;
            } else if ((mode & RIGHT) != 0) {
                px = x + (times-1-i) * 14 - times * 14;
            } else if ((mode & HCENTER) != 0) {
                px = x + (times-1-i) * 14 - times * 7;
            } 
    
            // The i == 0 case makes a score of 0 show one "0" digit instead of all padding.
            if( (i==0) || (score!=0)){
                m_sprNum.setFrame(score % 10);
                m_sprNum.setPosition(px, py);
                m_sprNum.paint(g);
            } else{
                m_sprNum.setFrame(10);
                m_sprNum.setPosition(px, py);
                m_sprNum.paint(g);
            }
        }
    }
}
