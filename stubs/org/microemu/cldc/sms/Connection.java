/*
 * SMS network stand-in (stubs/, not part of the MIDlet): a working "sms://" connection for
 * MicroEmulator, which opens "sms:" URLs through a class of this name. The one in microemu-jsr-120
 * is an empty shell, so this class comes before that jar on the class path.
 *
 * Phones on this machine meet through a spool folder (system property sms.spool): a phone that
 * listens as NUMBER on PORT makes the folder NUMBER/PORT in it, a send writes the message there as
 * a file, and the listener picks it up. This phone's own number is the system property sms.number.
 */
package org.microemu.cldc.sms;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {

	private static final String PREFIX = "sms://";

	/** How often a listening phone looks into its folder, in milliseconds. */
	private static final long POLL_MILLIS = 100;

	/** The number this connection sends to; empty when it listens. */
	private String number;

	private String port;

	/** The folder this phone listens on; null for a client connection. */
	private File inbox;

	private final LinkedList<Message> arrived = new LinkedList<Message>();

	private MessageListener listener;

	private volatile boolean open;

	/** This phone's own number. */
	public static String ownNumber() {
		return System.getProperty("sms.number", "+919800000100");
	}

	static File spool() {
		return new File(System.getProperty("sms.spool",
				new File(System.getProperty("java.io.tmpdir"), "privsms-sms").getPath()));
	}

	private static File folder(String number, String port) {
		return new File(new File(spool(), number), port);
	}

	public javax.microedition.io.Connection open(String name) throws IOException {
		if (!name.startsWith(PREFIX)) {
			throw new IllegalArgumentException("Not an sms URL: " + name);
		}
		String target = name.substring(PREFIX.length());
		int colon = target.lastIndexOf(':');
		number = (colon < 0) ? target : target.substring(0, colon);
		port = (colon < 0) ? "" : target.substring(colon + 1);
		open = true;
		if (number.length() == 0) {
			inbox = folder(ownNumber(), port);
			if (!inbox.isDirectory() && !inbox.mkdirs()) {
				throw new IOException("Cannot listen at " + inbox);
			}
			Thread poller = new Thread(new Runnable() {
				public void run() {
					poll();
				}
			}, "sms-listener " + ownNumber() + ":" + port);
			poller.setDaemon(true);
			poller.start();
		}
		return this;
	}

	/** Moves each message file that arrives in the folder into the queue, oldest first. */
	private void poll() {
		while (open) {
			String[] names = inbox.list();
			if (names != null) {
				Arrays.sort(names);
				for (int i = 0; i < names.length && open; i++) {
					if (names[i].startsWith(".")) {
						continue;
					}
					File file = new File(inbox, names[i]);
					try {
						Message message = read(file);
						file.delete();
						MessageListener current;
						synchronized (arrived) {
							arrived.addLast(message);
							arrived.notifyAll();
							current = listener;
						}
						if (current != null) {
							current.notifyIncomingMessage(this);
						}
					} catch (IOException e) {
						e.printStackTrace();
						file.delete();
					}
				}
			}
			try {
				Thread.sleep(POLL_MILLIS);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private Message read(File file) throws IOException {
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		try {
			String sender = in.readUTF();
			long sent = in.readLong();
			SpoolTextMessage message = new SpoolTextMessage(PREFIX + sender + ":" + port, new Date(sent));
			message.setPayloadText(in.readUTF());
			return message;
		} finally {
			in.close();
		}
	}

	public Message newMessage(String type) {
		return newMessage(type, (number.length() == 0) ? null : PREFIX + number + ":" + port);
	}

	public Message newMessage(String type, String address) {
		// Only text messages are accepted here; the JSR 120 API also accepts BINARY_MESSAGE and
		// throws IllegalArgumentException only for other types.
		if (!TEXT_MESSAGE.equals(type)) {
			throw new IllegalArgumentException("Only text messages are supported: " + type);
		}
		return new SpoolTextMessage(address, null);
	}

	public int numberOfSegments(Message message) {
		// This stub always answers 1, whatever the message length; the JSR 120 API counts the
		// segments the text needs and gives 0 for a message that cannot be sent.
		return 1;
	}

	/** Delivers the message to the phone that listens at its address, written first to a hidden file. */
	public void send(Message message) throws IOException, InterruptedIOException {
		if (!open) {
			throw new IOException("Connection closed");
		}
		String address = message.getAddress();
		if (address == null || !address.startsWith(PREFIX)) {
			throw new IllegalArgumentException("No sms address: " + address);
		}
		String target = address.substring(PREFIX.length());
		int colon = target.lastIndexOf(':');
		File box = (colon < 0) ? folder(target, port)
				: folder(target.substring(0, colon), target.substring(colon + 1));
		if (!box.isDirectory()) {
			throw new IOException("No phone listens at " + address);
		}
		long sent = System.currentTimeMillis();
		File part = File.createTempFile(".sms", ".part", box);
		DataOutputStream out = new DataOutputStream(new FileOutputStream(part));
		try {
			out.writeUTF(ownNumber());
			out.writeLong(sent);
			out.writeUTF(((TextMessage) message).getPayloadText());
		} finally {
			out.close();
		}
		if (!part.renameTo(new File(box, String.format("%015d%s", sent, part.getName())))) {
			part.delete();
			throw new IOException("No phone listens at " + address);
		}
	}

	public Message receive() throws IOException, InterruptedIOException {
		if (inbox == null) {
			throw new IOException("Not a listening connection");
		}
		synchronized (arrived) {
			while (arrived.isEmpty()) {
				if (!open) {
					throw new InterruptedIOException("Connection closed");
				}
				try {
					arrived.wait(POLL_MILLIS);
				} catch (InterruptedException e) {
					throw new InterruptedIOException("Interrupted");
				}
			}
			return arrived.removeFirst();
		}
	}

	/** Messages that arrived before the listener was set are announced to it at once. */
	public void setMessageListener(MessageListener messageListener) throws IOException {
		if (inbox == null) {
			throw new IOException("Not a listening connection");
		}
		int waiting;
		synchronized (arrived) {
			listener = messageListener;
			waiting = (messageListener == null) ? 0 : arrived.size();
		}
		for (int i = 0; i < waiting; i++) {
			messageListener.notifyIncomingMessage(this);
		}
	}

	/** Stops listening: the folder and what is still in it go, so later sends to it fail. */
	public void close() throws IOException {
		open = false;
		if (inbox != null) {
			File[] files = inbox.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					files[i].delete();
				}
			}
			inbox.delete();
		}
	}
}
