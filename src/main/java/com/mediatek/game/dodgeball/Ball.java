/*
 * Keeps the balls in a ring of 50 slots, spawns each one at a random screen edge aimed at a target
 * point, moves them every frame and retires those that leave the screen. Positions are in tenths
 * of a pixel and velocities in tenths of a pixel per 50 ms. DodgeGame calls Action once per frame,
 * then isHit, and Hit when isHit finds a ball. paint draws every ball in the queue and the spawn
 * count m_balls.
 */
package com.mediatek.game.dodgeball;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Ball {
	// ball type
	final static int TYPE_DISAPPEAR   = -1;
	final static int TYPE_NORMAL 	  = 0;
	final static int TYPE_SPEEDUP	  = 1;
	final static int TYPE_TRACK		  = 2;
	
	/**
	 * Per-ball state for each slot i % 50, where i runs over the queue indices.
	 */
	int m_posx[] = new int[50]; 
	int m_posy[] = new int[50]; 
	int m_velx[] = new int[50]; 
	int m_vely[] = new int[50];
	int m_type[] = new int[50];
	/**
	 * Balls in the queue are the indices from m_front up to but not including m_back. Action keeps
	 * adding balls until there are m_total of them. m_balls counts every ball spawned and is the
	 * score that paint shows. m_ticks is the time in ms since m_total last grew.
	 */
	int m_front, m_back;
	int m_total;	// ball total
	int m_balls;
	long m_ticks;
	
	static Random m_random = new Random();
	
	static Image  m_imgBall = null; 
	static Sprite m_sprBall = null;
	DodgeGame m_app;
	
	public Ball(DodgeGame app){
		m_app = app;
		// The image and sprite are static, so only the first instance loads them.
		if(m_imgBall == null){
			try{ 
				m_imgBall = Image.createImage("/ball.png");
			}
			catch(IOException ex){
				ex.printStackTrace();
				while(true);
			}	
			m_sprBall = new Sprite(m_imgBall, 15, 15);
		}
		
		// set rand seed
		m_random.setSeed(System.currentTimeMillis());
		
		m_front = 0;
		m_back  = 0;
		m_total = 1;
		m_ticks = 0;
		m_balls = 0;
	}
	
	public void Reset(){
		m_front = 0;
		m_back  = 0;
		m_total = 1;
		m_ticks = 0;
		m_balls = 0;
	}
	
	/**
	 * Integer square root by binary search over 0 to SCR_HEIGHT*3/2. It returns the exact root,
	 * otherwise the floor: n = 10 ends with l = 4, r = 3 and returns 3. A root above the upper
	 * bound comes back as the bound.
	 */
	public int Sqrt(int n){
		int l,r,m;
		
		l=0; r=DodgeInfo.SCR_HEIGHT * 3 / 2; m=(l+r) / 2;
		while(l <= r){
			if(m * m < n){
				l = m + 1;
			}
			else if(m * m > n){
				r = m - 1;
			}
			else return m;
			m=(l+r)/2;
		}
		
		return m;
	}
	
	public void NewBall(int ex, int ey, int type, int speed){
		// Picks an edge: 0 and 1 put the ball on the left or right edge at a random height, 2 and
		// 3 on the top or bottom edge at a random x.
		int n = Math.abs(m_random.nextInt())%4;
		if(n<=1){
			m_posy[m_back%50] = Math.abs(m_random.nextInt())%DodgeInfo.SCR_HEIGHT;
			m_posx[m_back%50] = DodgeInfo.SCR_WIDTH * n;
		}
		else{
			m_posx[m_back%50] = Math.abs(m_random.nextInt())%DodgeInfo.SCR_WIDTH;
			m_posy[m_back%50] = DodgeInfo.SCR_HEIGHT * (n-2);
		}
		// Scales the pixel spawn point to tenths so it matches ex, ey and the velocity units.
		m_posx[m_back%50] *= 10;
		m_posy[m_back%50] *= 10;

		m_velx[m_back%50] = ex - m_posx[m_back%50];
		m_vely[m_back%50] = ey - m_posy[m_back%50];

		// n is the spawn-to-target distance in pixels (squared tenths divided by 100), so scaling
		// by speed / n gives about speed * 10 tenths per 50 ms toward the target. For example, a
		// 1000-tenth offset along x with speed 3 gives n = 100 and velx = 30.
		n = Sqrt((m_velx[m_back%50] * m_velx[m_back%50] + m_vely[m_back%50] * m_vely[m_back%50])/100);
		m_velx[m_back%50] = m_velx[m_back%50] * speed / n;
		m_vely[m_back%50] = m_vely[m_back%50] * speed / n;
		m_type[m_back%50] = type;
		
		m_app.playMusic(DodgeGame.MUSIC_SHORT_WHISTLE, 1);
	}
	
	public void Action(long delta, int ex, int ey){
		// add ticks
		m_ticks += delta;
		// m_total grows once the elapsed time exceeds 10000 + 1000 * m_total² ms, so the first
		// extra ball comes after 11 s and the next after a further 14 s.
		if(m_ticks > 10000 + 1000 * m_total * m_total){
			m_ticks = 0;
			m_total++;
		}
	
		// remove unused ball
		for(int i = m_front; i < m_back && m_type[i%50] == TYPE_DISAPPEAR; i++){
			if(i == m_front) m_front++;
		}
		// Adds new balls aimed at the current target, each counted in the score; the check below
		// stops this frame's spawning once the span reaches 49.
		while(m_back - m_front < m_total){
			NewBall(ex, ey, TYPE_NORMAL, 3);
			m_back++;
			m_balls++;
			if(m_back - m_front + 1 == 50) break;
		}
		
		// fix queue position
		while(m_front >= 50 && m_back >= 50){ m_front-=50; m_back-=50; }
		
		// change ball position
		for(int i = m_front; i < m_back; i++){
			// move
			if(m_type[i%50] == TYPE_NORMAL){
				// delta is in ms and velocity is per 50 ms, so velx 30 over a 100 ms frame moves
				// 60 tenths (6 px); the product is a long.
				m_posx[i%50] +=(int)(m_velx[i%50] * delta / 50);
				m_posy[i%50] +=(int)(m_vely[i%50] * delta / 50);
			}
			
			// hit margin
			if(m_posx[i%50] >(DodgeInfo.SCR_WIDTH  * 10)+200 ||
			   m_posy[i%50] >(DodgeInfo.SCR_HEIGHT * 10)+200 ||
			   m_posx[i%50] < -200 || m_posy[i%50] < -200){
				m_type[i%50] = TYPE_DISAPPEAR;
			}
		}
	}
	
	/**
	 * (x, y) is in tenths. Returns 0 if no queued ball is within 110 tenths (11 px) of it.
	 * Otherwise returns the first such ball's slot + 1, negated when the ball moves left (velx <
	 * 0), so the sign gives Hit the direction. The squares are computed in long.
	 */
	public int isHit(int x, int y){
		for(int i=m_front; i < m_back; i++){
			if((long)(m_posx[i%50]-x)*(m_posx[i%50]-x) + 
			   (long)(m_posy[i%50]-y)*(m_posy[i%50]-y) <= (10+100)*(10+100)){
			   if(m_velx[i%50] >= 0)
			   		return (i%50)+1;
			   else return -(i%50)-1;
		   }
		}
		
		return 0;
	}
    /**
     * Positive ntake injures the student to the right, negative to the left, and 0 does nothing.
     * The student takes the ball's velocity, and the ball bounces by flipping its larger
     * component, so (30, -10) becomes (-30, -10); ties flip x.
     */
    public void Hit(int ntake, Student stu){
    	if(ntake > 0){ // east hit west
    		stu.m_state = Student.STATE_INJURED_RIGHT;
    	}
    	else if(ntake < 0){ // west hit east
    		stu.m_state = Student.STATE_INJURED_LEFT;
    	}
    	else return;
    	
    	// hit
    	ntake = Math.abs(ntake)-1;
    	stu.m_velx = m_velx[ntake];
    	stu.m_vely = m_vely[ntake];
    	if(Math.abs(m_velx[ntake]) < Math.abs(m_vely[ntake])){
    		m_vely[ntake] = -m_vely[ntake];
    	}
    	else{
    		m_velx[ntake] = -m_velx[ntake];
    	}
    }
	
	public void paint(Graphics g){
		// Positions are converted from tenths to pixels, and the 15x15 frame is drawn 9 px up and
		// left of that point.
		for(int i=m_front; i < m_back; i++){
			m_sprBall.setFrame(0);
			m_sprBall.setPosition(m_posx[i%50]/10 - 9, m_posy[i%50]/10 - 9);
			m_sprBall.paint(g);
		}
		MyFont.ShowScore(g, m_balls, 3, DodgeInfo.SCR_WIDTH-10, DodgeInfo.SCR_HEIGHT-30, 18);
	}
}
