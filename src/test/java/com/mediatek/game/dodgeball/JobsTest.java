/*
 * Drives the one MIDlet that Host started through each job a player meets, from the demo alert to
 * Exit, and checks what the display, the game state and the record store show. The tests share one
 * game and one student and run in name order. Every test before job8 leaves the menu list shown
 * for the next one, so a test that fails can hold up the ones after it. Timed phases are hurried
 * by moving the game's m_lasttime back instead of sleeping, and waitFor polls for the result. job8
 * ends the MIDlet, so it has to stay last.
 */
package com.mediatek.game.dodgeball;

import static com.mediatek.game.dodgeball.Host.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** One test for each thing the game does, in the order a player meets them, on the one MIDlet the host started. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {
	/**
	 * Taken once from the started MIDlet's canvas, so every test sees the same game object and the
	 * state the test before it left behind.
	 */
	static DodgeGame game;
	static Student student;

	@BeforeClass
	public static void started() {
		// start() launches the host only while no MIDlet is held, so this reuses one that another
		// test class may already have started.
		game = start().m_canvas.m_game;
		student = game.m_student;
	}

	/** A choice on the menu list. */
	static void choose(int index) throws Exception {
		waitFor("menu", () -> display().getCurrent() == app.m_mainlist);
		app.m_mainlist.setSelectedIndex(index, true);
		display().commandAction(List.SELECT_COMMAND, app.m_mainlist);
		// Waiting until m_lasttime has left -1 makes sure the clock that go() and the tests shift
		// has been set.
		waitFor("game shown", () -> display().getCurrent() == app.m_canvas && game.m_lasttime != -1);
	}

	/** Play, with the Ready countdown moved on to 0.1 s before Go, so play starts on a short frame. */
	static void play() throws Exception {
		choose(0);
		go();
	}

	static void go() throws Exception {
		// The arithmetic treats m_state during Ready as elapsed milliseconds: pushing m_lasttime
		// back by STATE_GO - 100 - m_state makes the next frame see the countdown at STATE_GO -
		// 100.
		game.m_lasttime -= DodgeGame.STATE_GO - 100 - game.m_state;
		waitFor("go", () -> game.m_state == DodgeGame.STATE_PLAYING);
	}

	/** Puts the next ball on the student, until the student falls. */
	static void hit() throws Exception {
		Ball balls = game.m_ball;
		waitFor("a ball", () -> balls.m_back > balls.m_front);
		// The ball queue is a ring of 50 slots, so the next ball sits in slot m_front modulo 50.
		// Its velocity is saved here to check the bounce afterwards.
		int i = balls.m_front % 50, vx = balls.m_velx[i], vy = balls.m_vely[i];
		balls.m_posx[i] = student.m_posx;
		balls.m_posy[i] = student.m_posy;
		waitFor("knocked", () -> student.m_state < 0);
		assertTrue("bounced", balls.m_velx[i] == -vx || balls.m_vely[i] == -vy);
		// Moving the clock on by 1100 ms covers the fall, which RulesTest shows takes just over
		// 1100 ms.
		game.m_lasttime -= 1100;
		waitFor("fallen", () -> game.m_state >= DodgeGame.STATE_GAMEOVER);
	}

	/** The tests' way back to the menu: state 0, as Exit on the score table sets it. */
	static void toMenu() throws Exception {
		game.m_state = DodgeGame.STATE_HIDE;
		waitFor("menu", () -> display().getCurrent() == app.m_mainlist);
	}

	/** How far ball slot i is from the student, across plus down. */
	static int fromStudent(int i) {
		return Math.abs(game.m_ball.m_posx[i] - student.m_posx) + Math.abs(game.m_ball.m_posy[i] - student.m_posy);
	}

	/** The colour at x, y of what the canvas shows, or of what the game draws now. */
	static int pixel(boolean canvas, int x, int y) {
		Image shot = Image.createImage(DodgeInfo.SCR_WIDTH, DodgeInfo.SCR_HEIGHT);
		// With canvas true, the canvas's own paint runs; with false, only the game's paint runs.
		// Either one draws into a fresh image the size of the screen.
		if (canvas) app.m_canvas.paint(shot.getGraphics());
		else game.paint(app.m_canvas, shot.getGraphics());
		int[] pixel = new int[1];
		shot.getRGB(pixel, 0, 1, x, y, 1, 1);
		// getRGB returns ARGB, so the alpha byte is masked off to compare against 0xRRGGBB
		// constants.
		return pixel[0] & 0xFFFFFF;
	}

	@Test
	public void job1Start() throws Exception {
		waitFor("alert", () -> display().getCurrent() instanceof Alert);
		assertEquals("Demo version only", ((Alert) display().getCurrent()).getString());
		press("OK");
		waitFor("menu", () -> display().getCurrent() == app.m_mainlist);
		assertEquals("Dodge Ball", app.m_mainlist.getTitle());
		assertEquals(2, app.m_mainlist.size());
		assertEquals("Play", app.m_mainlist.getString(0));
		assertEquals("High Score", app.m_mainlist.getString(1));
		assertNotNull(command("Exit"));
		assertNotNull(command("OK"));
	}

	@Test
	public void job2Play() throws Exception {
		choose(0);
		int x = DodgeInfo.SCR_WIDTH / 2 + 30, y = DodgeInfo.SCR_HEIGHT / 2 - 30;
		// The probe point, 30 right of and 30 above the centre, is white while Ready is drawn and
		// background green when it is not. The two waits see Ready appear and then go off while
		// the countdown is still short of Go.
		waitFor("Ready shown", () -> pixel(false, x, y) == 0xFFFFFF);
		waitFor("Ready hidden", () -> pixel(false, x, y) == 0x4BC819 && game.m_state < DodgeGame.STATE_GO);
		go();
		waitFor("music", () -> game.music[DodgeGame.MUSIC_BG].getState() == Player.STARTED);
		Ball balls = game.m_ball;
		waitFor("a ball", () -> balls.m_balls > 0);
		int i = balls.m_front % 50, far = fromStudent(i);
		waitFor("coming in", () -> fromStudent(i) < far);
		// Jumping 11.5 s of play forward is what this test relies on to get two balls in flight at
		// once.
		game.m_lasttime -= 11500;
		waitFor("two balls at once", () -> balls.m_total == 2);
		// the score's first digit, a yellow placeholder, at the bottom right of the screen
		waitFor("score drawn", () -> pixel(true, DodgeInfo.SCR_WIDTH - 17, DodgeInfo.SCR_HEIGHT - 39) == 0xFFFF00);
		toMenu();
	}

	@Test
	public void job3Move() throws Exception {
		play();
		int x = student.m_posx, y = student.m_posy;
		// Pressed only, not released, so the key stays held during the wait. The next key call
		// releases it.
		key(Canvas.LEFT, true, false);
		waitFor("left", () -> student.m_posx < x && student.m_posy == y);
		key(Canvas.LEFT, false, true);
		// A press at the bottom-right corner of the screen should steer the student right and down
		// from where the key left it.
		display().pointerPressed(DodgeInfo.SCR_WIDTH, DodgeInfo.SCR_HEIGHT);
		int x2 = student.m_posx;
		waitFor("towards the pointer", () -> student.m_posx > x2 && student.m_posy > y);
		display().pointerReleased(0, 0);
		toMenu();
	}

	@Test
	public void job4HitAndGameOver() throws Exception {
		play();
		hit();
		waitFor("music stopped", () -> game.music[DodgeGame.MUSIC_BG].getState() != Player.STARTED);
		// Fire followed by a short sleep checks that input is ignored in the first second of game
		// over.
		key(Canvas.FIRE, true, true);
		Thread.sleep(100);
		assertTrue("no skip in the first second", game.m_state < DodgeGame.STATE_HIGHSCORE);
		game.m_lasttime -= 1000;
		// 12000 is the state reached one second into game over, after which Fire leaves game over.
		waitFor("a second in", () -> game.m_state >= 12000);
		key(Canvas.FIRE, true, true);
		waitFor("name box", () -> display().getCurrent() == app.m_canvas.m_nameBox);
		press("Cancel");
		waitFor("table", () -> display().getCurrent() == app.m_canvas);
		assertEquals(DodgeGame.STATE_HIGHSCORE, game.m_state);
		// After Cancel, the first record still holds its starting "0 AAA", so nothing was stored.
		assertEquals("0 AAA", record(1));
		toMenu();
	}

	@Test
	public void job5NewHighScore() throws Exception {
		play();
		hit();
		// With no key pressed, four seconds of game over open the name box on their own, as
		// RulesTest checks.
		game.m_lasttime -= 4000;
		waitFor("name box", () -> display().getCurrent() == app.m_canvas.m_nameBox);
		app.m_canvas.m_nameBox.setString("BOB");
		press("OK");
		waitFor("table", () -> display().getCurrent() == app.m_canvas);
		assertEquals(DodgeGame.STATE_HIGHSCORE, game.m_state);
		// m_new 0 marks the new entry as the top row, and record 1 holds the balls count under the
		// typed name.
		assertEquals(0, HighScore.m_new);
		assertEquals(game.m_ball.m_balls + " BOB", record(1));
		toMenu();
	}

	@Test
	public void job6HighScoreTable() throws Exception {
		choose(1);
		assertEquals(DodgeGame.STATE_HIGHSCORE, game.m_state);
		// m_lock shows the game is ready for a key. It is awaited again between presses because a
		// held key turns the page only once.
		waitFor("ready for a key", () -> game.m_lock);
		key(Canvas.DOWN, true, true);
		waitFor("page 2", () -> game.m_state == DodgeGame.STATE_HIGHSCORE2);
		waitFor("key up", () -> game.m_lock);
		key(Canvas.DOWN, true, true);
		waitFor("page 1", () -> game.m_state == DodgeGame.STATE_HIGHSCORE);
		press("Exit");
		waitFor("menu", () -> display().getCurrent() == app.m_mainlist);
	}

	@Test
	public void job7ScoresKept() throws Exception {
		// Closing and then deleting the store makes openHighScores build a fresh one.
		HighScore.closeHighScores();
		RecordStore.deleteRecordStore("Dodge Score");
		// nextStart loads HighScore through its own class loader, so its static fields start from
		// scratch, as at a new MIDlet start, while the record store stays in the host.
		Class<?> first = nextStart();
		call(first, "openHighScores");
		for (int id = 1; id <= 10; id++) assertEquals("0 AAA", record(id));
		call(first, "setHighScore", 0, 8, "ZED");
		call(first, "closeHighScores");
		Class<?> next = nextStart();
		// The second load reads ZED back from the store, and its m_new starts at -1, meaning no
		// new entry.
		assertEquals("ZED", call(next, "getHighScoreName", 0));
		assertEquals(-1, next.getField("m_new").get(null));
	}

	@Test
	public void job8Exit() throws Exception {
		play();
		RecordStore store = RecordStore.openRecordStore("Dodge Score", false);
		// The game loop thread is saved before Exit so the test can check that it ends once the
		// MIDlet is gone.
		Thread loop = app.m_canvas.m_thread;
		press("Exit");
		waitFor("ended", () -> MIDletBridge.getCurrentMIDlet() != app);
		loop.join(1000);
		assertFalse(loop.isAlive());
		// After Exit, the test expects the handle opened above to throw
		// RecordStoreNotOpenException.
		try {
			store.getNumRecords();
			fail("store left open");
		} catch (RecordStoreNotOpenException e) {
		}
	}
}
