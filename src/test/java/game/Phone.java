package game;

import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.app.Headless;

/**
 * A phone that runs the real MIDlet in MicroEmulator: this JVM's own, or a second JVM driven over
 * its standard input (main), for the linked game. Touches and keys go to the canvas as the phone
 * hands them on; fields are read by dotted paths from the canvas, such as "homeScreen.state".
 */
class Phone {
	private static final String ANSWER = "@@";
	/** The letters of the on-screen keys, as they are printed on them. */
	private static final String[] KEYS = { "ABC", "DEF", "GHI", "JKL", "MNO", "PQR", "ST", "UV", "WX", "YZ" };
	private Process process;
	private PrintStream commands;
	private BufferedReader answers;

	/** Starts the MIDlet in this JVM; it returns after startApp. */
	static Phone start() {
		Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "360", "640",
				"game.CowsAndBullsMidlet" });
		return new Phone();
	}

	/** Starts a second phone in a JVM of its own, with these system properties. */
	static Phone startProcess(String... properties) throws Exception {
		Phone phone = new Phone();
		String[] command = new String[properties.length + 5];
		command[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		for (int i = 0; i < properties.length; i++) {
			command[i + 1] = "-D" + properties[i];
		}
		command[properties.length + 1] = "-Djava.awt.headless=true";
		command[properties.length + 2] = "-cp";
		command[properties.length + 3] = System.getProperty("java.class.path");
		command[properties.length + 4] = Phone.class.getName();
		phone.process = new ProcessBuilder(command).redirectErrorStream(true).start();
		phone.commands = new PrintStream(phone.process.getOutputStream(), true);
		phone.answers = new BufferedReader(new InputStreamReader(phone.process.getInputStream()));
		phone.ask("get currentState");
		return phone;
	}

	/** The second phone: starts the MIDlet and answers one command a line. */
	public static void main(String[] args) throws Exception {
		Phone phone = start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			String answer;
			try {
				answer = phone.run(line);
			} catch (Throwable e) {
				answer = "error " + e;
			}
			System.out.println(ANSWER + answer);
		}
		System.exit(0);
	}

	void stop() {
		if (process != null) {
			process.destroy();
		}
	}

	String ask(String command) {
		if (process == null) {
			return run(command);
		}
		try {
			commands.println(command);
			for (String line; (line = answers.readLine()) != null;) {
				if (line.startsWith(ANSWER)) {
					return line.substring(ANSWER.length());
				}
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		throw new AssertionError("the second phone ended");
	}

	private String run(String line) {
		String[] word = line.split(" ");
		CowsAndBullsCanvas canvas = CowsAndBullsMidlet.canvas;
		if (word[0].equals("get")) {
			return String.valueOf(read(canvas, word[1]));
		}
		if (word[0].equals("call")) {
			try {
				Method method = CowsAndBullsCanvas.class.getDeclaredMethod(word[1]);
				method.setAccessible(true);
				return String.valueOf(method.invoke(canvas));
			} catch (Exception e) {
				throw new AssertionError(line + ": " + e);
			}
		}
		if (word[0].equals("set")) {
			int dot = word[1].lastIndexOf('.');
			Object owner = dot < 0 ? canvas : read(canvas, word[1].substring(0, dot));
			write(owner, word[1].substring(dot + 1), word[2]);
			return "ok";
		}
		int a = word.length > 1 ? Integer.parseInt(word[1]) : 0;
		int b = word.length > 2 ? Integer.parseInt(word[2]) : 0;
		if (word[0].equals("press")) {
			canvas.pointerPressed(a, b);
		} else if (word[0].equals("release")) {
			canvas.pointerReleased(a, b);
		} else if (word[0].equals("drag")) {
			canvas.pointerDragged(a, b);
		} else if (word[0].equals("key")) {
			canvas.keyPressed(a);
		} else if (word[0].equals("keyup")) {
			canvas.keyReleased(a);
		} else if (word[0].equals("hide")) {
			canvas.hideNotify();
		}
		return "ok";
	}

	/** Follows a dotted path of fields, or of calls for a part ending in "()". */
	static Object read(Object object, String path) {
		try {
			for (String name : path.split("\\.")) {
				if (Character.isDigit(name.charAt(0))) {
					object = Array.get(object, Integer.parseInt(name));
					continue;
				}
				if (name.endsWith("()")) {
					Method method = object.getClass().getMethod(name.substring(0, name.length() - 2));
					method.setAccessible(true);
					object = method.invoke(object);
					continue;
				}
				Field field = null;
				for (Class<?> type = object.getClass(); field == null; type = type.getSuperclass()) {
					try {
						field = type.getDeclaredField(name);
					} catch (NoSuchFieldException e) {
						if (type.getSuperclass() == null) {
							throw e;
						}
					}
				}
				field.setAccessible(true);
				object = field.get(object);
			}
			return object;
		} catch (Exception e) {
			throw new AssertionError(path + ": " + e);
		}
	}

	/** Sets a field or an array element of the canvas's state, for rules a whole game would take minutes to reach. */
	private static void write(Object owner, String name, String value) {
		try {
			if (owner.getClass().isArray()) {
				Array.set(owner, Integer.parseInt(name), parse(owner.getClass().getComponentType(), value));
				return;
			}
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			field.set(owner, parse(field.getType(), value));
		} catch (Exception e) {
			throw new AssertionError(name + ": " + e);
		}
	}

	private static Object parse(Class<?> type, String value) {
		return type == int.class ? (Object) Integer.valueOf(value)
				: type == byte.class ? (Object) Byte.valueOf(value)
				: type == boolean.class ? (Object) Boolean.valueOf(value) : value;
	}

	void set(String path, Object value) {
		ask("set " + path + " " + value);
	}

	String call(String method) {
		return ask("call " + method);
	}

	String get(String path) {
		return ask("get " + path);
	}

	int num(String path) {
		return Integer.parseInt(get(path));
	}

	/** Waits up to 20 s, on the canvas's own frame loop, until the path reads the value. */
	void waitFor(String path, Object value) {
		long end = System.currentTimeMillis() + 20000;
		String now;
		while (!(now = get(path)).equals(String.valueOf(value))) {
			if (System.currentTimeMillis() > end) {
				fail(path + " is " + now + ", not " + value);
			}
			pause(10);
		}
	}

	/** Lets the frame loop run this many frames; a count restarted on the way counts on from 0. */
	void frames(int count) {
		int last = num("frameCounter");
		long end = System.currentTimeMillis() + 20000;
		for (int seen = 0; seen < count && System.currentTimeMillis() < end;) {
			pause(10);
			int now = num("frameCounter");
			seen += now >= last ? now - last : now;
			last = now;
		}
	}

	static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	void tap(int x, int y) {
		ask("press " + x + " " + y);
		ask("release " + x + " " + y);
	}

	/** Taps the middle of a button, read from its path. */
	void tap(String button) {
		tap(num(button + ".x") + num(button + ".width") / 2, num(button + ".y") + num(button + ".height") / 2);
	}

	void drag(int x, int fromY, int toY) {
		ask("press " + x + " " + fromY);
		ask("drag " + x + " " + (fromY + toY) / 2);
		ask("drag " + x + " " + toY);
		ask("release " + x + " " + toY);
	}

	/** A key held until the frame loop has taken it. */
	void key(int code) {
		ask("key " + code);
		waitFor("pendingKey", 0);
		ask("keyup " + code);
	}

	void hide() {
		ask("hide");
	}

	/** Waits for the menu screen in this state. */
	void menu(int state) {
		waitFor("currentState", 0);
		waitFor("homeScreen.state", state);
	}

	/** Taps an open field (a path to its button, or a row) and types into the keyboard, then OK. */
	void enter(String text) {
		waitFor("keyboardY", 640 - num("keyboardImage.getHeight()"));
		for (int i = get("inputText").length(); i > 0; i--) {
			tap("clearButton");
		}
		int last = -1;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			int key = c - '0';
			int taps = 1;
			if (c >= 'A') {
				for (key = 0; KEYS[key].indexOf(c) < 0; key++) {
				}
				taps = KEYS[key].indexOf(c) + 1;
			}
			if (key == last) {
				waitFor("highlightIndex", -1);
			}
			for (int t = 0; t < taps; t++) {
				tapKey(key);
			}
			last = key;
		}
		tap("okButton");
		waitFor("keyboardMode", -1);
	}

	/** Taps a row of the left or right panel, dx and dy into it, as the canvas lays the rows out. */
	void tapRow(String panel, int row, int dx, int dy) {
		tap(num(panel + ".x") + 3 + dx, num(panel + ".contentY") + 11 + row * 62 + dy);
	}

	/** Types a word into a row of the left panel and ticks it. */
	void enterRow(int row, String word) {
		tapRow("leftPanel", row, 58 + 20, 7 + 20);
		enter(word);
		tapRow("leftPanel", row, 275 + 20, 4 + 20);
	}

	/** Types a word into the guess box and submits it. */
	void guess(String word) {
		tap("guessWordBox");
		enter(word);
		tap("submitButton");
	}

	private void tapKey(int index) {
		int column = index == 9 ? 1 : index % 3;
		tap(28 + column * 105 + num("keyButton.width") / 2,
				num("keyboardY") + 60 + index / 3 * 63 + num("keyButton.height") / 2);
	}
}
