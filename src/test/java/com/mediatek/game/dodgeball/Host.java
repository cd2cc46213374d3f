package com.mediatek.game.dodgeball;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/** The MIDlet started once in MicroEmulator's headless host (memory record store), and its user. */
class Host {
	static DodgeBall app;

	static synchronized DodgeBall start() {
		if (app == null) {
			Headless.main(new String[] {"--appclassloader", "system", DodgeBall.class.getName()});
			app = (DodgeBall) MIDletBridge.getCurrentMIDlet();
		}
		return app;
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(app).getDisplayAccess();
	}

	static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) Thread.sleep(10);
		assertTrue(what, done.getAsBoolean());
	}

	/** The command with this label on the screen shown, or null. */
	static Command command(String label) {
		for (Object ui : display().getCurrentUI().getCommandsUI()) {
			Command c = ((CommandUI) ui).getCommand();
			if (c.getLabel().equals(label)) return c;
		}
		return null;
	}

	/** A soft key. */
	static void press(String label) {
		display().commandAction(command(label), display().getCurrent());
	}

	/** A game key, pressed and released at once, or pressed (down) and released later (up). */
	static void key(int gameAction, boolean down, boolean up) {
		int code = app.m_canvas.getKeyCode(gameAction);
		if (down) display().keyPressed(code);
		if (up) display().keyReleased(code);
	}

	/** Record id of the store "Dodge Score", as "score name". */
	static String record(int id) throws Exception {
		RecordStore store = RecordStore.openRecordStore("Dodge Score", false);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
		return in.readInt() + " " + in.readUTF();
	}

	/** HighScore loaded anew, as at the MIDlet's next start, over the same host and record store. */
	static Class<?> nextStart() throws Exception {
		URL classes = DodgeBall.class.getProtectionDomain().getCodeSource().getLocation();
		Class<?> table = new URLClassLoader(new URL[] {classes}) {
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				if (!name.startsWith("com.mediatek.")) return super.loadClass(name, resolve);
				Class<?> c = findLoadedClass(name);
				return c != null ? c : findClass(name);
			}
		}.loadClass(HighScore.class.getName());
		call(table, "setRecordName", "Dodge Score");
		return table;
	}

	static Object call(Class<?> c, String name, Object... args) throws Exception {
		for (Method m : c.getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(null, args);
			}
		}
		throw new NoSuchMethodException(name);
	}
}
