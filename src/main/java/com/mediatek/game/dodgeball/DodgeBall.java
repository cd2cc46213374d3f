/*
 * MIDlet entry point: it shows a two-item menu, Play and High Score, then switches the display to
 * the MainCanvas after setting the state of its DodgeGame. Exit from the menu quits. Exit on the
 * canvas also quits, except on the high score pages, where it only sets the game to STATE_HIDE.
 */
package com.mediatek.game.dodgeball;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

public class DodgeBall extends MIDlet implements CommandListener
{
    Display    		m_display;
    MainCanvas 		m_canvas;
    List       		m_mainlist;

    private static final Command CMD_EXIT = new Command("Exit", Command.EXIT, 1);
	private static final Command CMD_OK = new Command("OK", Command.OK, 2);
	private static final Command CMD_CANCEL = new Command("Cancel", Command.EXIT, 3);
	private static final Command CMD_BACK = new Command("Back", Command.EXIT, 3);
    
    /**
     * The font is set up before the canvas is built; the canvas carries only the Exit command,
     * handled in commandAction.
     */
    public DodgeBall(){
        MyFont.InitFont();
        
        m_display = Display.getDisplay(this);
        m_canvas = new MainCanvas(this);
        m_canvas.addCommand(CMD_EXIT);
        m_canvas.setCommandListener(this);
    }

	public void startApp() {
		String[] list = {"Play", "High Score"};
        // The record name is set here, before the menu can open the canvas.
        HighScore.setRecordName("Dodge Score");
        m_mainlist = new List("Dodge Ball", List.IMPLICIT, list, null);
        m_mainlist.addCommand(CMD_EXIT);
		m_mainlist.addCommand(CMD_OK);
        m_mainlist.setCommandListener(this);
		m_display.setCurrent(m_mainlist);
		Alert alert=new Alert("Demo", "Demo version only", null, AlertType.INFO);
		m_display.setCurrent(alert);
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		m_display.setCurrent(null);
		m_canvas.destroy();
	}
	
	public void commandAction(Command cmd, Displayable disp) {
		// Exit while the canvas shows either high score page leaves the app running; the return
		// keeps the quit branch below from running.
		if(disp.equals(m_canvas) && 
		   cmd == CMD_EXIT && 
		   (m_canvas.m_game.m_state == DodgeGame.STATE_HIGHSCORE || 
		    m_canvas.m_game.m_state == DodgeGame.STATE_HIGHSCORE2)){
			m_canvas.m_game.m_state = DodgeGame.STATE_HIDE;
			return;
		}

		if(cmd == CMD_EXIT){
			destroyApp(false);
			notifyDestroyed();
		}
		if(disp.equals(m_mainlist) && 
		   (cmd == List.SELECT_COMMAND || cmd == CMD_OK)){
			// Play resets the game, which puts it in STATE_READY, before showing the canvas; High
			// Score sets the first page state without a reset.
			switch(((List)disp).getSelectedIndex()){
				case 0: // Play
					m_canvas.m_game.Reset();
					m_display.setCurrent(m_canvas);
				break;
				case 1: // High Score
					m_canvas.m_game.m_state = DodgeGame.STATE_HIGHSCORE;
					m_display.setCurrent(m_canvas);
				break;
				case 2:
					m_display.setCurrent(m_canvas);
				break;
				default:
				break;
			}
		}
	}
}
