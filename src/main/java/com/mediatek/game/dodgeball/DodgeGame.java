/*
 * Runs a dodge-ball round as a state machine whose state value also acts as a timer. READY counts
 * up by elapsed ms to GO, and PLAYING moves the Student and Ball and checks for hits. GAMEOVER
 * counts up to 15000, then the round ends on the sign-in state or the high score pages.
 * ProcessKeyEvent takes a GameCanvas key bitmask, Action advances time from the system clock and
 * paint draws the current state. It also owns the sound players that Ball uses through playMusic.
 */
package com.mediatek.game.dodgeball;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class DodgeGame{
	// state
	final static int STATE_HIDE		  = 0;
	final static int STATE_READY      = 1000;
	final static int STATE_GO		  = 4000;
	final static int STATE_PLAYING	  = 10000;
	final static int STATE_GAMEOVER   = 11000;
	final static int STATE_HIGHSCORE  = 20000;
	final static int STATE_HIGHSCORE2 = 20001;
	final static int STATE_SIGN		  = 20005;
	
	// variables
	long 		m_lasttime;
    int 		m_state;
	Student     m_student;
	Ball		m_ball;
	boolean		m_lock;
	
	// Images
	static Image   m_imgReadyGO = null;
	static Sprite  m_sprReadyGO = null;
	
	// music variable
	static final int MUSIC_BG = 0;
	static final int MUSIC_LONG_WHISTLE = 1;
	static final int MUSIC_SHORT_WHISTLE = 2;
	/**
	 * Index i of music_file, music_format and music is the same sound, named by the MUSIC_
	 * constants.
	 */
	static final String[] music_file = {
		"/bg.mid",
		"/LongWhistle_dvi.wav",
		"/ShortWhistle_dvi.wav",
	};
	static final String[] music_format = {
		"audio/midi",
		"audio/x-wav",
		"audio/x-wav",
	};
	static final int MUSIC_MAX = music_file.length;
	
	Player[] music = new Player[MUSIC_MAX];
	
	/**
	 * Each else binds to the nearest if: the first reports a null player, the last an index out of
	 * range. loop goes to setLoopCount, where -1 repeats until stopped. start runs on a separate
	 * thread, so the caller returns without waiting, and failures are only printed.
	 */
	void playMusic(final int index, final int loop){
		if(0<=index && index < MUSIC_MAX)
        if(music[index] != null){
        	try {
	        	music[index].setLoopCount(loop);
        		new Thread(){
        			public void run(){
        				System.out.println("play music");
	        			try{
	        				music[index].start();
	        			}
		            	catch(Exception e){
		            		System.out.println("music "+music_file[index]+" play "+index+" fail");
		                }
        			}
        		}.start();
        	} catch(IllegalStateException e) {
				System.out.println( e.getMessage() );
        	} catch(IllegalArgumentException e) {
				System.out.println( e.getMessage() );
        	} catch(Exception e) {
				System.out.println( e.getMessage() );
        	}   
	    }
	    else System.out.println("Play music fail");
		else System.out.println(" music index out of boundary " + index); 	// debug 	
	}
	
	/**
	 * Only a player in the STARTED state is stopped; any other state or a null player just prints
	 * a message.
	 */
	void stopMusic(int index){
		if(0<=index && index < MUSIC_MAX)
	    if(music[index] != null && 
		   music[index].getState() == Player.STARTED){
			System.out.println("Stop music");
	        try{
	        	music[index].stop();
	        }
	        catch(Exception e){
	            System.out.println("music "+music_file[index]+" stop "+index+" fail");
	        }
	    }
	    else System.out.println("Stop music fail");
		else System.out.println(" music index out of boundary " + index); 	// debug 	
	}
	
	public DodgeGame(){
		m_state = STATE_HIDE;
		m_student = new Student();
		m_ball    = new Ball(this);
		m_lasttime = -1;
		
		// The ready/go sprite is static and loaded once; its 128x25 frames are 0 for ready and 1
		// for go. Each instance creates and realizes its own players, and a failed one stays null,
		// which playMusic and stopMusic skip.
		if(m_imgReadyGO == null){
			try{ 
				m_imgReadyGO = Image.createImage("/ready.png");
			}
			catch(IOException ex){
				ex.printStackTrace();
			}	
			m_sprReadyGO = new Sprite(m_imgReadyGO, 128, 25);
		}
		
		for(int i=0; i < MUSIC_MAX; i++){
    		try{
		    	music[i]=Manager.createPlayer(getClass().getResourceAsStream(music_file[i]), music_format[i]);
		    	music[i].realize();
    		}
    		catch(IOException e) {
		    	System.out.println("music "+music_file[i]+" load fail");
    		} catch(MediaException e) {
		    	System.out.println("music "+music_file[i]+" realize fail");
    		}
	    }
	}
	
	/**
	 * With m_lasttime at -1 the next Action only reads the clock, so time spent in the menu does
	 * not enter the first delta.
	 */
	public void Reset(){
		m_lasttime = -1;
		m_state = STATE_READY;
		m_ball.Reset();
		m_student.Reset();
	}
	
	/**
	 * In play the keys set the student's velocity to 50 or -50 per axis. Up overrides down and
	 * left overrides right when both are held, and no key stops the student. On the high score
	 * pages, any key pressed after a release flips the page. From 12000, about 1000 ms into game
	 * over, until the high score pages, any key skips the rest of the wait.
	 */
	public void ProcessKeyEvent(int key){
		int vx = 0, vy = 0;
		// process key event
		if(key != 0){
			if(m_state == STATE_PLAYING){
				if((key & GameCanvas.DOWN_PRESSED)  != 0) vy =  50;
				if((key & GameCanvas.UP_PRESSED)    != 0) vy = -50;
				if((key & GameCanvas.RIGHT_PRESSED) != 0) vx =  50;
				if((key & GameCanvas.LEFT_PRESSED)  != 0) vx = -50;
				m_student.SetVel(vx,vy);
			}
			else if(m_state == STATE_HIGHSCORE && m_lock){
				m_state = STATE_HIGHSCORE2;
			}
			else if(m_state == STATE_HIGHSCORE2 && m_lock){
				if((key & GameCanvas.UP_PRESSED) != 0){
					m_state = STATE_HIGHSCORE;
				}
				else{
					m_state = STATE_HIGHSCORE;
				}
			}
			else if(m_state >= 12000 && m_state < STATE_HIGHSCORE){
				// Beating the tenth stored score (index 9) leads to the sign-in state; m_new = -1
				// means no table row is highlighted.
				if(m_ball.m_balls > HighScore.getHighScore(9)){
					m_state = STATE_SIGN;
				}
				else{
					HighScore.m_new = -1;
					m_state = STATE_HIGHSCORE;
				}
			}
			m_lock = false;
		}
		else{
			if(m_state == STATE_PLAYING){
				m_student.SetVel(vx,vy);
			}
			else{
				m_lock = true;
			}
		}
	}
	
	public void Action(){
		long thistime;
		long delta;
		
		// The first call after creation or Reset only stores the clock and returns.
		if(m_lasttime == -1){
			m_lasttime = System.currentTimeMillis();
			return;
		}
		
		thistime = System.currentTimeMillis();
		delta    = thistime - m_lasttime;
		m_lasttime += delta;
		
		// The state counts up by elapsed ms, so READY (1000) passes GO (4000) after about 3000 ms.
		// For example, 3990 plus a 50 ms delta gives 4040, and the next check starts play in this
		// same call.
		if(m_state >= STATE_READY && m_state <= STATE_GO){
			m_state += delta;
		}
		if(m_state > STATE_GO && m_state < STATE_PLAYING){
			// go !!
				System.out.println("GO !!");
				m_state = STATE_PLAYING;
				// A loop count of -1 repeats the background music until stopMusic at game over.
				playMusic(MUSIC_BG, -1);
		}
		if(m_state == STATE_PLAYING){
			// move student
			if(m_student.Action(delta)){
				m_state = STATE_GAMEOVER;
				playMusic(MUSIC_LONG_WHISTLE, 1);
				stopMusic(MUSIC_BG);
			}
			
			// move ball, and create new ball
			m_ball.Action(delta, m_student.m_posx, m_student.m_posy);
			
			// detect hit 
			int ntake = m_ball.isHit(m_student.m_posx, m_student.m_posy);
			// A hit only counts while the student is standing.
			if(ntake != 0 && m_student.m_state == Student.STATE_STANDING){
				m_ball.Hit(ntake, m_student);
			}
		}
		// GAMEOVER (11000) counts up to 15000, about 4000 ms, and then the score chooses between
		// sign-in and the table.
		if(m_state < 15000 && m_state >= STATE_GAMEOVER){
			m_state += delta;
		}
		else if(m_state < STATE_HIGHSCORE && m_state >= 15000){
			if(m_ball.m_balls > HighScore.getHighScore(9)){
				m_state = STATE_SIGN;
			}
			else{
				HighScore.m_new = -1;
				m_state = STATE_HIGHSCORE;
			}
		}
	}
	
	public void paint(GameCanvas c, Graphics g){
		// clear background
		g.setColor(0x4BC819);
		g.fillRect(0, 0, DodgeInfo.SCR_WIDTH, DodgeInfo.SCR_HEIGHT);
		
		// draw graphic
		if(m_state < STATE_HIGHSCORE){
			g.setColor(200, 200, 200);
			g.drawRect(10,  10, DodgeInfo.SCR_WIDTH-20, DodgeInfo.SCR_HEIGHT-40);
			g.drawRect(11,  11, DodgeInfo.SCR_WIDTH-22, DodgeInfo.SCR_HEIGHT-42);
			// A tall screen gets a horizontal halfway line, other screens a vertical one. At
			// 176x220, 200 > 176 puts the line at y = 100; at 128x128, 108 is not > 128, so the
			// line is at x = 64.
			if(DodgeInfo.SCR_HEIGHT-20> DodgeInfo.SCR_WIDTH)
				g.fillRect(10,  DodgeInfo.SCR_HEIGHT/2-10, DodgeInfo.SCR_WIDTH-20, 2);
			else
				g.fillRect(DodgeInfo.SCR_WIDTH/2,  10, 2, DodgeInfo.SCR_HEIGHT-40);
		}
		if(m_state == STATE_HIDE){
			return;
		}
		
		if(m_state < STATE_HIGHSCORE){
			// paint Student
			m_student.paint(g);
		
			// paint Ball
			m_ball.paint(g);
			// paint side
			g.setColor(0x404040);
			// Grey fills, up to 300 px, cover any canvas area right of or below SCR_WIDTH by
			// SCR_HEIGHT.
			g.fillRect(DodgeInfo.SCR_WIDTH, 0, 300, 300);
			g.fillRect(0, DodgeInfo.SCR_HEIGHT, 300, 300);
		}
		else if(m_state <= STATE_HIGHSCORE2){
			g.setColor(0xFF, 0xFF, 0xFF);
			g.drawString("High Score", 
						 DodgeInfo.SCR_WIDTH/2, 
						 5, 
						 Graphics.TOP|Graphics.HCENTER);
			// j starts at rank index 0 on the first page and 5 on the second, and the new entry
			// m_new is drawn in yellow. One-digit ranks get a wider left margin than rank 10.
			for(int i=0, j=(m_state - STATE_HIGHSCORE)*5;i<5; i++,j++){
				g.setColor(0xFF, 0xFF, 0xFF);
				if(j==HighScore.m_new) g.setColor(0xFF, 0xFF, 0x00);
				if(j+1<10){
					g.drawString(""+(j+1)+". "+HighScore.getHighScoreName(j), 
							 	 HighScore.SCORE_CHAR_WIDTH*3/2, 
							 	 25+(i*HighScore.SCORE_CHAR_HEIGHT), 
							 	 Graphics.TOP|Graphics.LEFT);
				}
				else{
					g.drawString(""+(j+1)+". "+HighScore.getHighScoreName(j), 
							 	 HighScore.SCORE_CHAR_WIDTH/2, 
							 	 25+(i*HighScore.SCORE_CHAR_HEIGHT), 
							 	 Graphics.TOP|Graphics.LEFT);
				}
				g.drawString(""+HighScore.getHighScore(j),
							 DodgeInfo.SCR_WIDTH-HighScore.SCORE_CHAR_WIDTH*3/2,
							 25+(i*HighScore.SCORE_CHAR_HEIGHT),
							 Graphics.TOP|Graphics.RIGHT);
			}
		}
		
		// paint message 
		if(m_state != STATE_HIDE && m_state < STATE_GO){
			// ready message
			if(System.currentTimeMillis()/400 % 2 == 0){
				m_sprReadyGO.setFrame(0);
				m_sprReadyGO.setPosition((DodgeInfo.SCR_WIDTH-128)/2, DodgeInfo.SCR_HEIGHT/2-35);
				m_sprReadyGO.paint(g);
			}
		}
		else if(m_state >= STATE_GO && m_state < STATE_PLAYING){
			// go message
			m_sprReadyGO.setFrame(1);
			m_sprReadyGO.setPosition((DodgeInfo.SCR_WIDTH-128)/2, DodgeInfo.SCR_HEIGHT/2-35);
			m_sprReadyGO.paint(g);
		}
	}
}
