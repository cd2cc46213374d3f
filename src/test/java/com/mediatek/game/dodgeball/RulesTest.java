/*
 * Checks the rules the jobs depend on, using objects apart from the MIDlet's own game: high-score
 * insertion and storage, the Ready and game-over timings, key handling, student movement and
 * falls, ball aim and bounce, and the integer square root. A second DodgeGame is built after
 * Host.start so its parts run inside the headless host. Each test calls Action, ProcessKeyEvent or
 * a part's own methods directly, and moves m_lasttime back to make time pass. Several tests reuse
 * this one game and set its state themselves before acting.
 */
package com.mediatek.game.dodgeball;

import static org.junit.Assert.*;

import javax.microedition.lcdui.game.GameCanvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules that the jobs rest on, each part on its own objects. */
public class RulesTest {
	static DodgeGame game;

	@BeforeClass
	public static void host() {
		Host.start();
		game = new DodgeGame();
	}

	@Test
	public void highScoreInsertion() throws Exception {
		HighScore.openHighScores();
		// Fills the ten rows with 1000 down to 100, named S10 down to S1.
		for (int score = 1000; score >= 100; score -= 100) HighScore.setHighScore(0, score, "S" + score / 100);
		// Worked: 350 falls after 400 in row 6, so it takes row 7. S3 and S2 move down one row,
		// and 100 S1 drops out.
		HighScore.setHighScore(0, 350, "NEW");
		assertEquals(7, HighScore.m_new);
		assertEquals("S4 NEW S3 S2", HighScore.getHighScoreName(6) + " " + HighScore.getHighScoreName(7)
				+ " " + HighScore.getHighScoreName(8) + " " + HighScore.getHighScoreName(9));
		// A tie goes below the equal score already there: this 900 lands in row 2, under S9's 900.
		HighScore.setHighScore(0, 900, "TIE");
		assertEquals(2, HighScore.m_new);
		// A score equal to the lowest one does not enter. Here that is 300, since TIE pushed S2
		// out, and m_new keeps its last value.
		HighScore.setHighScore(0, HighScore.getHighScore(9), "EQ");
		assertEquals(2, HighScore.m_new);
		assertEquals(300, HighScore.getHighScore(9));
		// Record id i+1 mirrors row i, so the store follows every change to the table.
		for (int i = 0; i < 10; i++) {
			assertEquals(HighScore.getHighScore(i) + " " + HighScore.getHighScoreName(i), Host.record(i + 1));
		}
		assertEquals("900 TIE", Host.record(3));
	}

	@Test
	public void readyTurnsToPlayAfterThreeSeconds() {
		game.Reset();
		game.Action();
		assertEquals(DodgeGame.STATE_READY, game.m_state);
		// 2900 ms is still short of Go. 200 more, 3100 ms in all, passes it and starts play.
		game.m_lasttime -= 2900;
		game.Action();
		assertTrue(game.m_state < DodgeGame.STATE_GO);
		game.m_lasttime -= 200;
		game.Action();
		assertEquals(DodgeGame.STATE_PLAYING, game.m_state);
	}

	@Test
	public void gameOverWaitsFourSecondsOrAKeyFromOne() {
		// A score one above the lowest in the table qualifies for an entry.
		game.m_ball.m_balls = HighScore.getHighScore(9) + 1;
		game.m_state = DodgeGame.STATE_GAMEOVER;
		game.m_lasttime = System.currentTimeMillis() - 3900;
		game.Action();
		game.Action();
		// Below 15000 means the four seconds have not yet passed. After 4100 ms the state reaches
		// STATE_SIGN.
		assertTrue(game.m_state < 15000);
		game.m_lasttime -= 200;
		game.Action();
		game.Action();
		assertEquals(DodgeGame.STATE_SIGN, game.m_state);

		// A score equal to the lowest does not qualify, so Fire one second in goes straight to the
		// table and resets m_new to -1.
		game.m_ball.m_balls = HighScore.getHighScore(9);
		game.m_state = 12000;
		HighScore.m_new = 0;
		game.ProcessKeyEvent(GameCanvas.FIRE_PRESSED);
		assertEquals(DodgeGame.STATE_HIGHSCORE, game.m_state);
		assertEquals(-1, HighScore.m_new);
	}

	@Test
	public void keysSteerInPlayAndTurnTheTablePageOncePerPress() {
		game.m_state = DodgeGame.STATE_PLAYING;
		game.m_student.Reset();
		// With all four keys down, left and up win, giving -50 on each axis. No key at all stops
		// the student.
		game.ProcessKeyEvent(GameCanvas.LEFT_PRESSED | GameCanvas.RIGHT_PRESSED | GameCanvas.UP_PRESSED | GameCanvas.DOWN_PRESSED);
		assertEquals("-50 -50", game.m_student.m_velx + " " + game.m_student.m_vely);
		game.ProcessKeyEvent(GameCanvas.RIGHT_PRESSED | GameCanvas.DOWN_PRESSED);
		assertEquals("50 50", game.m_student.m_velx + " " + game.m_student.m_vely);
		game.ProcessKeyEvent(0);
		assertEquals("0 0", game.m_student.m_velx + " " + game.m_student.m_vely);

		game.m_state = DodgeGame.STATE_HIGHSCORE;
		// The first empty event clears the lock. Two UP events with no release between them turn
		// the page once, and after a release UP turns it back.
		game.ProcessKeyEvent(0);
		game.ProcessKeyEvent(GameCanvas.UP_PRESSED);
		game.ProcessKeyEvent(GameCanvas.UP_PRESSED);
		assertEquals(DodgeGame.STATE_HIGHSCORE2, game.m_state);
		game.ProcessKeyEvent(0);
		game.ProcessKeyEvent(GameCanvas.UP_PRESSED);
		assertEquals(DodgeGame.STATE_HIGHSCORE, game.m_state);
	}

	@Test
	public void studentMovesStaysInTheCourtAndFallsAfterAHit() throws Exception {
		Student s = new Student();
		// The court in the student's units, ten per screen pixel.
		int w = DodgeInfo.SCR_WIDTH * 10, h = DodgeInfo.SCR_HEIGHT * 10;
		s.SetVel(50, -50);
		// Worked: from the centre, a speed of 50 for 100 ms moves the student 100 units right and
		// 100 up. Action returns false while the student is still standing.
		assertFalse(s.Action(100));
		assertEquals((w / 2 + 100) + " " + (h / 2 - 100), s.m_posx + " " + s.m_posy);
		// A very long step stops at the edges: 200 from the right and top, and on the way back 200
		// from the left but 400 from the bottom.
		s.Action(100000);
		assertEquals((w - 200) + " 200", s.m_posx + " " + s.m_posy);
		s.SetVel(-50, 50);
		s.Action(100000);
		assertEquals("200 " + (h - 400), s.m_posx + " " + s.m_posy);

		s.m_state = Student.STATE_INJURED_RIGHT;
		// While injured, SetVel does not take effect: the student slides at -50 across whatever
		// speed is asked for.
		s.SetVel(0, 0);
		assertEquals(-50, s.m_velx);
		// The fall comes once more than 1100 ms have passed: 900 and then 200 give false, and 10
		// more gives true and STATE_FALL_RIGHT.
		assertFalse(s.Action(900));
		assertFalse(s.Action(200));
		assertTrue(s.Action(10));
		assertEquals(Student.STATE_FALL_RIGHT, s.m_state);
		// Polled instead of checked once, because the fallen pose blinks over real time.
		Host.waitFor("fallen blinks", () -> s.GetCurrentPose() == s.m_pose * 5 + 4);
	}

	@Test
	public void ballAimHitAndBounce() {
		Ball b = new Ball(game);
		int ex = 880, ey = 700;
		b.NewBall(ex, ey, Ball.TYPE_NORMAL, 3);
		int x = b.m_posx[0], y = b.m_posy[0], vx = b.m_velx[0], vy = b.m_vely[0];
		// The new ball starts on an edge of the court and heads for the target. The dot product
		// shows it moves toward the target, the cross-product bound keeps its path close to it,
		// and the squared speed stays between 28² and 32².
		assertTrue(x == 0 || y == 0 || x == DodgeInfo.SCR_WIDTH * 10 || y == DodgeInfo.SCR_HEIGHT * 10);
		assertTrue(vx * (ex - x) + vy * (ey - y) > 0);
		assertTrue(Math.abs(vx * (ey - y) - vy * (ex - x)) <= Math.abs(ex - x) + Math.abs(ey - y));
		assertTrue(vx * vx + vy * vy >= 28 * 28 && vx * vx + vy * vy <= 32 * 32);

		// Setting m_back to 1 makes slot 0 the only live ball.
		b.m_back = 1;
		b.m_posx[0] = 1000;
		b.m_posy[0] = 1000;
		b.m_velx[0] = -10;
		b.m_vely[0] = 30;
		// isHit gives 0 for a point 111 units below the ball and -1 at 110 units.
		assertEquals(0, b.isHit(1000, 1111));
		assertEquals(-1, b.isHit(1000, 1110));
		Student s = new Student();
		// Hit with -1 puts the student in INJURED_LEFT with the ball's velocity of -10 and 30, and
		// the ball's 30 down becomes -30.
		b.Hit(-1, s);
		assertEquals(Student.STATE_INJURED_LEFT, s.m_state);
		assertEquals("-10 30 -10 -30", s.m_velx + " " + s.m_vely + " " + b.m_velx[0] + " " + b.m_vely[0]);
		b.m_velx[0] = 40;
		s.m_state = 0;
		// With the ball moving right at 40, a hit at its own spot gives INJURED_RIGHT, and the
		// ball's 40 across becomes -40.
		b.Hit(b.isHit(1000, 1000), s);
		assertEquals(Student.STATE_INJURED_RIGHT, s.m_state);
		assertEquals(-40, b.m_velx[0]);
	}

	@Test
	public void squareRootIsTheFloor() {
		Ball b = game.m_ball;
		assertEquals(50, b.Sqrt(2500));
		// 2600 gives 50, the same as 2500, because the root is rounded down.
		assertEquals(50, b.Sqrt(2600));
	}
}
