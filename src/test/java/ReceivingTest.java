/*
 * Feeds texts into the app as if they came from other phones and checks where each one is stored.
 * Plain texts go to the inbox, unread. The two server numbers' prefixes and keywords set the
 * ticker, fill offers and news, or add and remove the disable record. The same texts from any
 * other number stay inbox messages. The last test puts a message straight on the connection's
 * queue and calls the app's listener, to cover an address with no port.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

public class ReceivingTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		Phone.registerUser("1234");
	}

	@Test
	public void plainTextLandsInTheInboxUnread() throws Exception {
		Phone.delete("inbox");
		Phone.sms(Phone.FRIEND, "Hello there");
		Phone.awaitCount("inbox", 1);
		// An inbox record holds the sender, the body and two more strings, then the read flag.
		DataInputStream in = Phone.records("inbox").get(0);
		assertEquals(Phone.FRIEND, in.readUTF());
		assertEquals("Hello there", in.readUTF());
		in.readUTF();
		in.readUTF();
		assertFalse(in.readBoolean());
		// Each new message raises this alert.
		Phone.awaitAlert("New PrivSMS Recieved");
	}

	@Test
	public void textsBackToBackAreEachStoredOnceAndLeaveNoAlertOnTheMenu() throws Exception {
		Phone.settle();
		Phone.delete("inbox");
		// With the main menu on screen, three texts come in at once.
		PrivSMS.navigate(7, 0);
		Phone.sms(Phone.FRIEND, "one");
		Phone.sms(Phone.FRIEND, "two");
		Phone.sms(Phone.FRIEND, "three");
		// A fixed wait is used instead of a count, because the check is also that no alert stays
		// on screen after all three have been handled.
		Thread.sleep(3000);
		assertTrue(Phone.describe(Phone.screen()), Phone.screen() instanceof MainMenu);
		List<String> stored = Phone.messages("inbox");
		// Sorted because the order the three are stored in is not fixed, only that each is stored
		// exactly once.
		Collections.sort(stored);
		assertEquals(Arrays.asList(Phone.FRIEND + " one", Phone.FRIEND + " three", Phone.FRIEND + " two"), stored);
	}

	@Test
	public void serverNumbersCommandTheApp() throws Exception {
		// A leading comma from the server sets the ticker to the rest of the text.
		Phone.sms(PrivSMS.aserver, ",Half price week");
		Phone.await("the ticker", () -> "Half price week".equals(TickerStore.getTicker()));

		Phone.sms(PrivSMS.aserver1, "$$Two for one");
		Phone.awaitCount("myfolder", 1);
		// The $$ prefix files the text under offers (myfolder) with the prefix removed, here from
		// the second server number.
		assertEquals(Arrays.asList(PrivSMS.aserver1 + " Two for one"), Phone.messages("myfolder"));

		Phone.sms(PrivSMS.aserver, "**Storm warning");
		Phone.awaitCount("news", 1);
		// The ** prefix files the text under news, also with the prefix removed.
		assertEquals(Arrays.asList(PrivSMS.aserver + " Storm warning"), Phone.messages("news"));

		Phone.sms(PrivSMS.aserver, "DISABLE");
		Phone.awaitCount("disable", 1);
		Phone.sms(PrivSMS.aserver1, "ENABLE");
		// DISABLE from one server number adds a disable record, and ENABLE from the other removes
		// it again.
		Phone.awaitCount("disable", 0);
	}

	@Test
	public void commandsFromOtherNumbersAreInboxMessages() throws Exception {
		Phone.delete("inbox");
		Phone.sms(Phone.FRIEND, "$$not an offer");
		Phone.awaitCount("inbox", 1);
		Phone.sms(Phone.FRIEND, "DISABLE");
		Phone.awaitCount("inbox", 2);
		assertEquals(Arrays.asList(Phone.FRIEND + " $$not an offer", Phone.FRIEND + " DISABLE"),
				Phone.messages("inbox"));
		// From FRIEND the same texts are stored whole in the inbox and no disable record appears.
		assertEquals(Collections.emptyList(), Phone.messages("disable"));
	}

	@Test
	public void enableRemovesTheDisableStoreOnceTheMenuHasBeenShown() throws Exception {
		Phone.settle();
		PrivSMS.navigate(7, 0);
		Phone.sms(PrivSMS.aserver1, "ENABLE");
		// Here the whole store is deleted, not just emptied.
		Phone.await("the disable store gone",
				() -> !Arrays.asList(RecordStore.listRecordStores()).contains("disable"));
	}

	@Test
	public void longSenderWithoutAPortLandsInTheInbox() throws Exception {
		Phone.settle();
		Phone.delete("inbox");
		// A network that gives the sender's address with no port, as the stand-in always adds one
		Connection connection = (Connection) PrivSMS.midlet.msgConnection;
		// The message carries an international sender address with no port.
		TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE,
				"sms://+4915112345678");
		message.setPayloadText("Hallo");
		Field arrived = Connection.class.getDeclaredField("arrived");
		arrived.setAccessible(true);
		@SuppressWarnings("unchecked")
		LinkedList<Message> queue = (LinkedList<Message>) arrived.get(connection);
		synchronized (queue) {
			queue.addLast(message);
		}
		PrivSMS.midlet.notifyIncomingMessage(connection);
		Phone.awaitCount("inbox", 1);
		// The sender is stored exactly as given.
		assertEquals(Arrays.asList("+4915112345678 Hallo"), Phone.messages("inbox"));
	}
}
