/*
 * SMS network stand-in (stubs/, not part of the MIDlet): a console for the phones that meet in the
 * spool folder. It sends a text from any number, to play a friend or the server numbers that
 * command the app, and listens as a number, printing what arrives.
 */
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.sms.Connection;

public class SmsConsole {

	/** PrivSMS.aserver and aserver1, written out so that PrivSMS, whose static fields open RMS, is not loaded. */
	private static final String[] SERVER_NUMBERS = { "+10000000001", "+10000000002" };

	public static void main(String[] args) throws Exception {
		if (args.length >= 5 && args[0].equals("send")) {
			System.setProperty("sms.number", args[1]);
			MessageConnection connection = (MessageConnection) new Connection()
					.open("sms://" + args[2] + ":" + args[3]);
			TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
			StringBuilder text = new StringBuilder(args[4]);
			for (int i = 5; i < args.length; i++) {
				text.append(' ').append(args[i]);
			}
			message.setPayloadText(text.toString());
			try {
				connection.send(message);
				System.out.println("sent from " + args[1] + " to " + args[2] + ":" + args[3]);
			} catch (java.io.IOException e) {
				System.out.println(e.getMessage());
				System.exit(1);
			} finally {
				connection.close();
			}
		} else if (args.length == 3 && args[0].equals("listen")) {
			if (java.util.Arrays.asList(SERVER_NUMBERS).contains(args[1])) {
				System.out.println(args[1] + " is a server number: the server numbers take no texts here");
				System.exit(1);
			}
			System.setProperty("sms.number", args[1]);
			final MessageConnection connection = (MessageConnection) new Connection()
					.open("sms://:" + args[2]);
			Runtime.getRuntime().addShutdownHook(new Thread() {
				public void run() {
					try {
						connection.close();
					} catch (java.io.IOException ignored) {
					}
				}
			});
			connection.setMessageListener(new MessageListener() {
				public void notifyIncomingMessage(MessageConnection conn) {
					try {
						Message message = conn.receive();
						System.out.println(message.getTimestamp() + " " + message.getAddress() + ": "
								+ ((TextMessage) message).getPayloadText());
					} catch (java.io.IOException e) {
						e.printStackTrace();
					}
				}
			});
			System.out.println("listening as " + args[1] + " on port " + args[2] + " (Ctrl-C stops)");
			Thread.sleep(Long.MAX_VALUE);
		} else {
			System.out.println("usage: SmsConsole send FROM TO PORT TEXT...");
			System.out.println("       SmsConsole listen NUMBER PORT");
			System.exit(2);
		}
	}
}
