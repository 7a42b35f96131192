import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.cldc.sms.Connection;
import org.microemu.util.RecordStoreImpl;

/**
 * Test helper: runs PrivSMS in MicroEmulator's Headless mode (one per test JVM) on a temporary SMS
 * spool folder, and drives its screens the way a user does, by their commands' labels.
 */
final class Phone {

	static final String OWN_NUMBER = "+15550100";
	static final String PORT = "50000";
	static final String FRIEND = "+15550123";

	private static boolean started;

	private Phone() {
	}

	/** Starts the MIDlet once per JVM, with the analytics upload pointed at a closed local port. */
	static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		// Set before starting, so a failed start is not tried again by a later test.
		started = true;
		// The upload address is replaced before the MIDlet starts, so even its first upload goes
		// to the closed port.
		Field endpoint = AnalyticsAgent.class.getDeclaredField("endpointUrl");
		endpoint.setAccessible(true);
		endpoint.set(null, "http://127.0.0.1:9/aar.do");
		File spool = Files.createTempDirectory("sms-spool").toFile();
		// The SMS connection takes its spool folder and own number from these properties; sms and
		// listen change the number only for a moment.
		System.setProperty("sms.spool", spool.getPath());
		System.setProperty("sms.number", OWN_NUMBER);
		Headless.main(new String[] { "--usesystemclassloader", "--propertiesjad",
				new File("PrivSMS.jad").getAbsolutePath(), "PrivSMS" });
		// Started means the MIDlet exists and has left its splash screen.
		await("PrivSMS started", () -> PrivSMS.midlet != null && !(screen() instanceof SplashCanvas));
	}

	/** Sets the password record as the first run does, so later screens find it. */
	static void registerUser(String password) {
		PasswordStore.savePasswordFields(password, "Ann", "Pune", "411001");
	}

	/** The current screen, once the display has handled what was set before. */
	static Displayable screen() {
		Display display = Display.getDisplay(PrivSMS.midlet);
		CountDownLatch done = new CountDownLatch(1);
		// callSerially runs after the display events already queued, so getCurrent then reflects
		// them. After five seconds the current screen is returned anyway.
		display.callSerially(done::countDown);
		try {
			done.await(5, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		return display.getCurrent();
	}

	/** The text of the alert on screen, or null. */
	static String alertText() {
		Displayable current = screen();
		return (current instanceof Alert) ? ((Alert) current).getString() : null;
	}

	/** Waits for an alert with this text, as it may be shown from another thread. */
	static void awaitAlert(String text) {
		await("alert \"" + text + "\"", () -> text.equals(alertText()));
	}

	static void await(String what, Check check) {
		// Ten-second limit, checked every 50 ms. A check's exception fails at once, and the
		// timeout AssertionError, an Error, passes the catch unwrapped.
		long end = System.currentTimeMillis() + 10000;
		try {
			while (!check.ok()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting for " + what + "; screen: " + describe(screen()));
				}
				Thread.sleep(50);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The app's background tasks, each a Runnable whose run a thread is in while it works. */
	private static final List<String> TASKS = Arrays.asList("PrivSMS", "IncomingSmsHandler", "NumberParserTask",
			"SmsCounterTask", "ComposeLoadTask", "RegistrationTask", "PasswordChangeTask", "FlurryInitTask",
			"AnalyticsAgent");

	/** Waits until no background task of the app (sending, receiving, counting) is running. */
	static void settle() {
		await("the app's background tasks", () -> {
			// The pause comes first, so a task just handed to a thread is inside its run before
			// the stacks are read.
			Thread.sleep(150);
			for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
				for (StackTraceElement frame : stack) {
					// Matches simple class names; a new Runnable of the app must be added to TASKS
					// or settle will not wait for it.
					if (frame.getMethodName().equals("run") && TASKS.contains(frame.getClassName())) {
						return false;
					}
				}
			}
			return true;
		});
	}

	interface Check {
		boolean ok() throws Exception;
	}

	static String describe(Displayable d) {
		if (d instanceof Alert) {
			return "Alert " + ((Alert) d).getString();
		}
		return (d == null) ? "none" : d.getClass().getName() + " " + d.getTitle();
	}

	/** Invokes the command with this label on the displayable, through its own listener. */
	static void press(Displayable d, String label) {
		invoke(d, command(d, label));
	}

	/** Selects a row of an implicit list, as the select key does. */
	static void select(Displayable list, int row) {
		((javax.microedition.lcdui.List) list).setSelectedIndex(row, true);
		invoke(list, javax.microedition.lcdui.List.SELECT_COMMAND);
	}

	/** Presses the command with this label on the current screen, returning the new screen. */
	static Displayable press(String label) {
		press(screen(), label);
		return screen();
	}

	private static Command command(Displayable d, String label) {
		Command found = find(d, label);
		if (found == null) {
			throw new AssertionError("no command " + label + " on " + describe(d));
		}
		return found;
	}

	@SuppressWarnings("unchecked")
	private static Command find(Displayable d, String label) {
		try {
			// Displayable has no public way to list its commands or its listener, so
			// MicroEmulator's members are reached by reflection.
			Method commands = Displayable.class.getDeclaredMethod("getCommands");
			commands.setAccessible(true);
			for (Command c : (Vector<Command>) commands.invoke(d)) {
				// The first command with the label wins.
				if (c.getLabel().equals(label)) {
					return c;
				}
			}
			return null;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static void invoke(Displayable d, Command c) {
		try {
			// The listener runs on the calling thread, so press returns after the command's own
			// handling, not after work it starts elsewhere.
			Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
			listener.setAccessible(true);
			((CommandListener) listener.invoke(d)).commandAction(c, d);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Types into the item at this position of a form. */
	static void type(Displayable form, int item, String text) {
		((TextField) ((Form) form).get(item)).setString(text);
	}

	static String field(Displayable form, int item) {
		return ((TextField) ((Form) form).get(item)).getString();
	}

	static List<String> rows(Displayable list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < ((javax.microedition.lcdui.List) list).size(); i++) {
			rows.add(((javax.microedition.lcdui.List) list).getString(i));
		}
		return rows;
	}

	/**
	 * Sends a text to this phone from another number, through the SMS stand-in.
	 */
	static synchronized void sms(String from, String text) throws Exception {
		// Synchronized because the sender's number is set through a process-wide property; the
		// number is put back even if sending fails.
		String own = System.getProperty("sms.number");
		System.setProperty("sms.number", from);
		MessageConnection connection = (MessageConnection) new Connection()
				.open("sms://" + OWN_NUMBER + ":" + PORT);
		try {
			TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
			message.setPayloadText(text);
			connection.send(message);
		} finally {
			connection.close();
			System.setProperty("sms.number", own);
		}
	}

	/** A phone that listens as this number, keeping what arrives. */
	static MessageConnection listen(String number) throws Exception {
		String own = System.getProperty("sms.number");
		// Set only for the open; the connection is expected to have taken the number by the time
		// open returns.
		System.setProperty("sms.number", number);
		try {
			return (MessageConnection) new Connection().open("sms://:" + PORT);
		} finally {
			System.setProperty("sms.number", own);
		}
	}

	/**
	 * The records of a store as readers over their bytes, in record id order. They are read from
	 * MicroEmulator's in-memory store without opening it: its RMS does not count opens, so an open
	 * and close here could close the store under a write of the app's own threads, and a store left
	 * open could not be deleted.
	 */
	@SuppressWarnings("unchecked")
	static List<DataInputStream> records(String name) throws Exception {
		Object manager = MIDletBridge.getRecordStoreManager();
		Field stores = manager.getClass().getDeclaredField("recordStores");
		stores.setAccessible(true);
		// A store never created has no entry and gives an empty list.
		Object store = ((Hashtable<String, Object>) stores.get(manager)).get(name);
		List<DataInputStream> records = new ArrayList<DataInputStream>();
		if (store != null) {
			Field field = RecordStoreImpl.class.getDeclaredField("records");
			field.setAccessible(true);
			Hashtable<Integer, byte[]> byId = (Hashtable<Integer, byte[]>) field.get(store);
			List<Integer> ids = new ArrayList<Integer>(byId.keySet());
			// Natural order of ids, so index 0 is the earliest record added.
			ids.sort(null);
			for (int id : ids) {
				records.add(new DataInputStream(new ByteArrayInputStream(byId.get(id))));
			}
		}
		return records;
	}

	static int count(String name) throws Exception {
		return records(name).size();
	}

	/** Each record's first two UTF strings, "address body", in record id order. */
	static List<String> messages(String name) throws Exception {
		List<String> messages = new ArrayList<String>();
		for (DataInputStream in : records(name)) {
			messages.add(in.readUTF() + " " + in.readUTF());
		}
		return messages;
	}

	static void awaitCount(String store, int n) {
		// Needs exactly n; a removed store counts as zero.
		await(n + " records in " + store, () -> count(store) == n);
	}

	static void delete(String store) {
		try {
			RecordStore.deleteRecordStore(store);
		} catch (Exception ignored) {
			// no such store yet
		}
	}
}
