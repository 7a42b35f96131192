/*
 * Receives one SMS from the app's message connection, copies the message, address and payload into
 * the app's shared fields, and files the message by sender and payload. The sender number is cut
 * out of the address. Each stored message carries a day-month-year string, a time-of-day string
 * and the millisecond time. From either server number, a payload starting with a comma becomes the
 * ticker text, "$$" goes to the my-folder store, "**" to the "news" record store, "DISABLE" adds a
 * record to the "disable" store and "ENABLE" deletes that store. Every other message is appended
 * to the "inbox" record store.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.TextMessage;

final class IncomingSmsHandler implements Runnable {
		
	/**
	 * Target of every write in this handler: lastMessage, lastAddress and lastPayload are fields
	 * of this shared object, not locals.
	 */
	private final PrivSMS app;

	IncomingSmsHandler(PrivSMS app) {
		this.app = app;
	}
	
	public final void run() {
		// One handler at a time: all of them keep their message in the app's shared fields
		synchronized (IncomingSmsHandler.class) {
			receiveAndStore();
		}
	}

	/**
	 * Any exception that the branches below do not catch is printed by the outer catch, so the
	 * thread ends without rethrowing.
	 */
	private void receiveAndStore() {
		
		try {
			// MessageConnection.receive blocks until a message arrives; a null result returns
			// before any shared field but lastMessage is touched.
			app.lastMessage = app.msgConnection.receive();
			if (app.lastMessage == null) {
				return;
			}
									
			app.lastAddress = app.lastMessage.getAddress();
									
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date());
			
			int year = cal.get(Calendar.YEAR);
			// Calendar.MONTH counts from 0, hence the +1; for day 7 with MONTH 0 the date string
			// starts "7-1-", with no zero padding.
			int month = cal.get(Calendar.MONTH) + 1;  
			int day = cal.get(Calendar.DATE);		
			Date d = new Date();
			String newDate = d.toString();
			// Millisecond time, written last in each record and used as the sort key when records
			// are read back newest first.
			long newTime = d.getTime();

			String dateString = new StringBuffer().append(day).append("-").append(month).append("-").append(year).toString();
			// Characters 11 to 18 of Date.toString(), whose standard form is "EEE MMM dd HH:mm:ss
			// zzz yyyy", are the HH:mm:ss part.
			String timeString = newDate.substring(11, 19);
			
			// A message that is neither text nor binary leaves lastPayload holding the previous
			// message's payload.
			if (app.lastMessage instanceof TextMessage) {
				TextMessage tmsg = (TextMessage) app.lastMessage;
				app.lastPayload = tmsg.getPayloadText();
			} else if (app.lastMessage instanceof BinaryMessage) {	
				BinaryMessage bmsg = (BinaryMessage) app.lastMessage;
				byte[] bmsgData = bmsg.getPayloadData();
				// The bytes are decoded with the platform default character encoding.
				app.lastPayload = new String(bmsgData);
			}

			// Strip the "sms://" prefix and any trailing port from the address
			String senderNumberMain = null;
			if (app.lastAddress.length() > 19 && app.lastAddress.lastIndexOf(':') > 5) {
				senderNumberMain = app.lastAddress.substring(6, app.lastAddress.lastIndexOf(':'));
			} else {
				senderNumberMain = app.lastAddress.substring(6);	
			}
					
			// Messages from the server numbers carry commands selected by their prefix
			if ((senderNumberMain.equals(PrivSMS.aserver) || senderNumberMain.equals(PrivSMS.aserver1)) && app.lastPayload.startsWith(",")) {
				// The prefix tests run in this order, so a comma payload is taken here and the
				// return skips all later branches.
				String ticker = app.lastPayload.substring(1);
				TickerStore.saveTicker(ticker);
				return;
			} else if ((senderNumberMain.equals(PrivSMS.aserver) || senderNumberMain.equals(PrivSMS.aserver1)) && app.lastPayload.startsWith("$$")) {
				
				MessageStore fm = new MessageStore();
				// Drops the two-character "$$" marker before handing sender, body, date, time and
				// millisecond time to MessageStore.
				String messageBody = app.lastPayload.substring(2);
				fm.saveMyFolder(senderNumberMain, messageBody, dateString, timeString, newTime);
												
			} else if ((senderNumberMain.equals(PrivSMS.aserver) || senderNumberMain.equals(PrivSMS.aserver1)) && app.lastPayload.startsWith("**")) {
				
				MessageStore fm = new MessageStore();
				String news = app.lastPayload.substring(2);

				try {
					// If opening fails, fm.store stays null, so the write below throws and is
					// caught by the generic catch.
					fm.store = RecordStore.openRecordStore("news", true);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				try {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					DataOutputStream dos;
					dos = new DataOutputStream(baos);

					// The field order (sender, text, date, time, unread flag false, then the long
					// time) is what MessageTimeComparator expects: it skips four strings and a
					// boolean before reading the long.
					dos.writeUTF(senderNumberMain);
					dos.writeUTF(news);
					dos.writeUTF(dateString);
					dos.writeUTF(timeString);
					dos.writeBoolean(false);
					dos.writeLong(newTime);

					dos.flush();
					byte[] record = baos.toByteArray();
					fm.store.addRecord(record, 0, record.length);
					baos.reset();
					baos.close();
					dos.close();
				} catch (RecordStoreFullException ex) {
					// Alert.FOREVER keeps the alert up until the user dismisses it.
					Alert alert = new Alert("Error", "News Folder is Full.Delete some messages", null, AlertType.INFO);
					alert.setTimeout(Alert.FOREVER);
					PrivSMS.showScreen(alert);
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					// Closing here runs on success and on every caught failure, so each open is
					// matched by one close.
					if (fm.store != null) {
						try {
							fm.store.closeRecordStore();
						} catch (RecordStoreException ex) {
							ex.printStackTrace();
						}
					}
				}
			
			} else if ((senderNumberMain.equals(PrivSMS.aserver) || senderNumberMain.equals(PrivSMS.aserver1)) && app.lastPayload.equals("DISABLE")) {
				
				MessageStore fm = new MessageStore();

				try {
					fm.store = RecordStore.openRecordStore("disable", true);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				try {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					DataOutputStream dos;
					dos = new DataOutputStream(baos);

					// Each DISABLE appends one more "Yes" record; ENABLE below removes the whole
					// store at once.
					dos.writeUTF("Yes");

					dos.flush();
					byte[] record = baos.toByteArray();
					fm.store.addRecord(record, 0, record.length);
					baos.reset();
					baos.close();
					dos.close();
					baos = null;
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					if (fm.store != null) {
						try {
							fm.store.closeRecordStore();
						} catch (RecordStoreException ex) {
							ex.printStackTrace();
						}
					}
				}
							
			} else if ((senderNumberMain.equals(PrivSMS.aserver) || senderNumberMain.equals(PrivSMS.aserver1)) && app.lastPayload.equals("ENABLE")) {

				try {
					// Deleting a missing store throws a RecordStoreException subclass, which is
					// printed and ignored.
					RecordStore.deleteRecordStore("disable");
				} catch (RecordStoreException ex) {
					ex.printStackTrace();
				}
				
			} else {
		
				// Server messages matching no command also land here, together with all messages
				// from other senders.
				MessageStore fm = new MessageStore();
				String messageBody = app.lastPayload;

				try {
					fm.store = RecordStore.openRecordStore("inbox", true);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				try {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					DataOutputStream dos;
					dos = new DataOutputStream(baos);

					dos.writeUTF(senderNumberMain);
					dos.writeUTF(messageBody);
					dos.writeUTF(dateString);
					dos.writeUTF(timeString);
					dos.writeBoolean(false);
					dos.writeLong(newTime);

					dos.flush();
					byte[] record = baos.toByteArray();
					fm.store.addRecord(record, 0, record.length);
					baos.reset();
					baos.close();
					dos.close();
				} catch (RecordStoreFullException ex) {
					Alert alert = new Alert("Error", "Inbox Full.Delete some messages", null, AlertType.INFO);
					alert.setTimeout(Alert.FOREVER);
					PrivSMS.showScreen(alert);
				} catch (Exception ex) {
					ex.printStackTrace();
					// The finally block still closes the store before this return takes effect.
					return;
				} finally {
					if (fm.store != null) {
						try {
							fm.store.closeRecordStore();
						} catch (RecordStoreException ex) {
							ex.printStackTrace();
						}
					}
				}
				
			}
								
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
