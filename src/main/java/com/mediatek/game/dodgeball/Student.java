/*
 * Models the player character, whose position and velocity are kept in tenths of a pixel (screen
 * size times 10, divided by 10 when painting). m_state is either 0 for standing or a negative
 * millisecond timer for the holding, injured and falling phases, which Action advances along with
 * movement. GetCurrentPose turns the direction and state into a frame of a 30 by 30 sprite sheet
 * with five frames per direction.
 */
package com.mediatek.game.dodgeball;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Student {

  static final int STATE_STANDING        =      0;
  static final int STATE_HOLDING         =   -200;
  static final int STATE_INJURED_RIGHT   =  -1000;
  static final int STATE_INJURED_LEFT    =  -3000;
  static final int STATE_FALL_RIGHT      =  -4000;
  static final int STATE_FALL_LEFT       =  -5000;
  
  int m_posx;
  int m_posy;
  int m_velx;
  int m_vely;
  /**
   * Direction row: 0 right, 1 up, 2 down, 3 left.
   */
  int m_pose;

  long m_duration; //alive time
  long m_state;    //injured state
  
  Image  m_imgPeo;
  Sprite m_sprPeo;

  public Student(){
    if (m_imgPeo == null) { 
      try {
        m_imgPeo = Image.createImage("/student.png");
      } catch (IOException e) {
        e.printStackTrace();
        while(true);
      }
      m_sprPeo = new Sprite(m_imgPeo,30,30);
    }
    Reset();
  }

  public void Reset(){
    // Half of the screen size times 10 puts the student at the centre.
    m_posx = DodgeInfo.SCR_WIDTH*5;   
    m_posy = DodgeInfo.SCR_HEIGHT*5;
    m_velx = 0;
    m_vely = 0;
    m_pose = 2;
    m_state = STATE_STANDING;
    m_duration = 0;
  }

  public boolean Action(long time){
    if ((m_state!=STATE_INJURED_RIGHT) || (m_state!=STATE_INJURED_LEFT)){
      // Velocity is per 50 ms; e.g. 50 over a 20 ms step moves 20 units, which is 2 pixels.
      m_posx += (int)(m_velx*time/50 );
      m_posy += (int)(m_vely*time/50 );
    
      // Keeps the centre 20 pixels from the left, top and right edges and 40 pixels from the
      // bottom.
      if (m_posx > (DodgeInfo.SCR_WIDTH*10-200 ) ) m_posx = DodgeInfo.SCR_WIDTH*10-200;
      if (m_posy > (DodgeInfo.SCR_HEIGHT*10-400) ) m_posy = DodgeInfo.SCR_HEIGHT*10-400;
      if (m_posx < 200 ) m_posx = 200;
      if (m_posy < 200 ) m_posy = 200;
    }
    if (m_state == STATE_STANDING){
      m_duration += time;
    }else if (m_state >= STATE_HOLDING){
      m_state += time;
      if (m_state >= STATE_STANDING)  m_state = STATE_STANDING; //holding finish
    }else if ((m_state <= STATE_INJURED_RIGHT) && (m_state >= (STATE_INJURED_RIGHT-1000))){
      m_state -= time;
    }else if ((m_state <= STATE_INJURED_LEFT) && (m_state >= STATE_FALL_RIGHT)){
      m_state -= time;
    }else if ((m_state >= STATE_INJURED_LEFT) && (m_state < STATE_INJURED_RIGHT)){
      m_state = STATE_FALL_RIGHT;
      return true;
    } else {
      m_state = STATE_FALL_LEFT;
      return true;
    }
    return false;
  }


  public void SetVel(int x,int y){
    // Only a standing student (state 0) takes new velocity; during holding or injury the old
    // velocity is kept.
    if (m_state>=STATE_STANDING){
      m_velx = x;
      m_vely = y;
    }
  }  

  public int GetCurrentPose(){
    // The larger velocity component picks the row; on a tie the vertical checks run last and win,
    // and zero velocity keeps the previous row.
    if ((m_velx >0)&&(Math.abs(m_velx) >= Math.abs(m_vely))) m_pose = 0;
    if ((m_velx <0)&&(Math.abs(m_velx) >= Math.abs(m_vely))) m_pose = 3;
    if ((m_vely >0)&&(Math.abs(m_vely) >= Math.abs(m_velx))) m_pose = 2;
    if ((m_vely <0)&&(Math.abs(m_vely) >= Math.abs(m_velx))) m_pose = 1;

    if (m_state>=STATE_STANDING){
      long time = System.currentTimeMillis();
      if ((m_velx==0)&&(m_vely==0)){
        return m_pose*5;
      }else if (time/100 % 2 == 0){
        return m_pose*5;
      }else{
        // Every 100 ms the frame alternates between base and base+1 or base+2, giving the cycle
        // base, +1, base, +2.
        return m_pose*5+1+((int)( (time/100)%4 )/2 );
      }
    }else if ((m_state <= STATE_INJURED_RIGHT) && (m_state >= (STATE_INJURED_RIGHT-1000))){
      return m_pose*5+3;
    }else if ((m_state <= STATE_INJURED_LEFT) && (m_state > (STATE_FALL_RIGHT))){
      return m_pose*5+3;
    }else{
      if (( System.currentTimeMillis()/100 % 2) == 0) return m_pose*5+4;
      else  return m_pose*5+3;
    }

  }

  public void paint(Graphics g){
    m_sprPeo.setFrame(GetCurrentPose());
    // Converts tenths to pixels and subtracts half of the 30-pixel frame so the sprite is centred
    // on the position.
    m_sprPeo.setPosition(m_posx/10-15, m_posy/10-15);
    m_sprPeo.paint(g);
  }
}
