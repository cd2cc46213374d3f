package com.mediatek.game.dodgeball;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The game screen. It runs the game loop on its own thread while shown and hands over to a
 * three-character name box when the game reaches DodgeGame.STATE_SIGN.
 */
public class MainCanvas extends GameCanvas implements Runnable, CommandListener {
  Display m_display;
  private Command cancelCommand = new Command("Cancel", Command.EXIT, 2); 
  private Command okCommand     = new Command("OK", Command.OK, 1); 
  private DodgeBall m_app;
  Thread m_thread;
  DodgeGame m_game;
  TextBox m_nameBox;
  volatile boolean m_isTyping;
  
  int mouse_x;
  int mouse_y;
  boolean mouse_pressed;

//------------------------------------------------------------------------------
// destroy class
//------------------------------------------------------------------------------
  public void destroy() {
    HighScore.closeHighScores();

    hideNotify();
  }
 
  /**
   * Both commands clear m_isTyping, which releases the game thread waiting in run(). Only OK
   * stores a score.
   */
  public void commandAction(Command c, Displayable s) {
    if (c == cancelCommand) {
        m_game.m_state = DodgeGame.STATE_HIGHSCORE;
        m_isTyping = false;
    } else if (c == okCommand) {
      String name = m_nameBox.getString();
      // The ball count is the score saved under the typed name.
      HighScore.setHighScore(0, m_game.m_ball.m_balls, name);
      m_game.m_state = DodgeGame.STATE_HIGHSCORE;
      m_isTyping = false;
    }
  }

  public MainCanvas(DodgeBall app) {
    super(false);
    m_app = app;
    m_display = app.m_display;
    
    mouse_pressed = false;
    
    System.out.println(" width x height = " + getWidth() + " x " + getHeight());
    // Set before the game is built, because Student.Reset places the student from these sizes.
    DodgeInfo.SCR_WIDTH = getWidth();
    DodgeInfo.SCR_HEIGHT = getHeight();  
    m_game = new DodgeGame();
    // The three-character limit matches the "AAA" placeholder names.
    m_nameBox = new TextBox("input name:","",3, TextField.ANY);
    m_nameBox.addCommand(cancelCommand);
    m_nameBox.addCommand(okCommand);
    m_nameBox.setCommandListener(this);
    m_isTyping = false;
  }
  
  /**
   * Clearing m_thread makes run() leave its loop at the next check.
   */
  protected void hideNotify() {
    // stop the main thread in the game when current canvas is not foreground
    m_thread = null;
  }

  /**
   * A new thread is started each time the canvas is shown. hideNotify has already told any earlier
   * one to stop.
   */
  protected void showNotify() {
    // launch the main thread when recently is put into foreground
    m_thread = new Thread(this);
    m_thread.start();
    HighScore.closeHighScores();  // so the store is open once, however often the canvas is shown
    HighScore.openHighScores();
  }

  public void paint(Graphics g) {
    super.paint(g);
  }

//------------------------------------------------------------------------------
// main game loop
//------------------------------------------------------------------------------
  public void run() {

    Graphics g = getGraphics();
    Thread me = Thread.currentThread();

    int counter = 0;

    // Loop until the main thread has been stopped
    while (m_thread == me) {
      // Game coordinates are tenths of a pixel, which is why pointer positions are scaled by 10.
      // Both axes get ±50, so the student always moves diagonally towards the touch.
      if (mouse_pressed){
        // move the student towards the touched point
        int my_x = m_game.m_student.m_posx;
        int my_y = m_game.m_student.m_posy;
        int set_x, set_y;
        if (my_x < mouse_x) set_x = 50; else set_x = -50;
        if (my_y < mouse_y) set_y = 50; else set_y = -50;
        m_game.m_student.SetVel(set_x,set_y);
      } else {
        // get the state of each keyboard key
        int keyStates = getKeyStates();
  
        // Consume keyboard events from the Java game key-event queue and react to them.
        m_game.ProcessKeyEvent(keyStates);
      }
      // process the logic of the game
      m_game.Action();
      
      // Draws about every fifth pass, roughly every 50 ms plus logic time, instead of on every
      // pass.
      if (counter == 5) {
        // draw the current game scene
        m_game.paint(this, g);
        flushGraphics();        // force to update screen
        counter = 0;
    }

      if (m_game.m_state == DodgeGame.STATE_SIGN){
          m_app.m_display.setCurrent(m_nameBox);
          m_isTyping = true;
          // Game logic pauses here, polling every 10 ms, until commandAction clears the flag.
          while (m_isTyping) {
              try {
                  Thread.sleep(10);
              } catch (Exception e) {}
          }
          m_game.paint(this, g);
          m_app.m_display.setCurrent(this);
      } else if (m_game.m_state == DodgeGame.STATE_HIDE){
          // STATE_HIDE returns to the main list.
          m_app.m_display.setCurrent(m_app.m_mainlist);
      }
      // let the other threads run for a while, need not most CPU time
      try {
        Thread.sleep(10);
      } catch (InterruptedException ie) {
      }
      
      counter++;
    }
  }


  public void pointerPressed(int x, int y) {
    // Scaled to the tenth-of-a-pixel units the student uses.
    mouse_x = x*10;
    mouse_y = y*10;
    mouse_pressed = true;
  }



  public void pointerDragged(int x, int y) {
    mouse_x = x*10;
    mouse_y = y*10;
    mouse_pressed = true;
  }

  public void pointerReleased(int x, int y) {
    mouse_pressed = false;
  }

}
