/*
 * Exercises the folder lists end to end through the Phone helper, opening messages, replying,
 * forwarding and deleting. All tests share one registered phone, and the five backing record
 * stores are emptied before each one. Messages reach a list either by a direct MessageStore save
 * or by an SMS sent to the phone. Outgoing messages go to a connection listening on Phone.FRIEND,
 * so the payload that actually arrives can be compared, including the "<0" written before the
 * text.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.util.Arrays;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Offers, News, Friends, Sent and Drafts: open, delete, mark several, delete all, and sending on. */
public class FoldersTest {

	/**
	 * The two timestamps differ by 1000, so every pair saved with them has a fixed order, and the
	 * lists show the NEWER message at row 0.
	 */
	private static final long OLDER = 1700000000000L;
	private static final long NEWER = 1700000001000L;

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		Phone.registerUser("1234");
	}

	@Before
	public void emptyFolders() throws Exception {
		Phone.settle();
		for (String store : new String[] { "myfolder", "news", "friends", "sent", "drafts" }) {
			Phone.delete(store);
		}
	}

	/**
	 * Opens the list for a navigate target at row 0 and returns whatever screen is then current.
	 */
	private static Displayable folder(int screen) {
		PrivSMS.navigate(screen, 0);
		return Phone.screen();
	}

	private static Displayable open(int screen, int row) {
		Phone.select(folder(screen), row);
		return Phone.screen();
	}

	/**
	 * Skips the first four UTF strings of a record and reads the boolean after them, which these
	 * tests use as the read mark set when a message is opened.
	 */
	private static boolean read(String store, int record) throws Exception {
		DataInputStream in = Phone.records(store).get(record);
		for (int i = 0; i < 4; i++) {
			in.readUTF();
		}
		return in.readBoolean();
	}

	/** Delete of the open message, then Mark several with nothing and with all marked. */
	private static void deletes(int screen, String store) throws Exception {
		open(screen, 0);
		Phone.press("Delete");
		Phone.press("Yes");
		assertEquals(1, Phone.count(store));
		Phone.press(folder(screen), "Mark several");
		Phone.press("Delete Messages");
		Phone.press("Yes");
		assertEquals(1, Phone.count(store));
		Phone.press("Mark all");
		Phone.press("Delete Messages");
		Phone.press("Yes");
		assertEquals(0, Phone.count(store));
	}

	private static void deleteAll(int screen, String store) throws Exception {
		Phone.press(folder(screen), "Delete All msgs");
		Phone.press("Yes");
		assertEquals(0, Phone.count(store));
	}

	/** Sends the open compose form to a listening friend; returns what arrived. */
	private static String sendToFriend(Displayable compose) throws Exception {
		// The listener is opened before Send so the message has somewhere to arrive, and the
		// settle and close in finally run even when receive throws.
		MessageConnection friend = Phone.listen(Phone.FRIEND);
		try {
			// Field 0 of each compose form passed in here is the number field.
			Phone.type(compose, 0, Phone.FRIEND);
			Phone.press(compose, "Send");
			return ((TextMessage) friend.receive()).getPayloadText();
		} finally {
			Phone.settle();
			friend.close();
		}
	}

	/**
	 * The timeout stops a receive that never returns from hanging the run.
	 */
	@Test(timeout = 60000)
	public void offersOpenAsReadForwardAndDelete() throws Exception {
		MessageStore mover = new MessageStore();
		mover.saveMyFolder(PrivSMS.aserver, "Half price", "1-1-2026", "10:00:00", OLDER);
		mover.saveMyFolder(PrivSMS.aserver, "Two for one", "1-1-2026", "10:00:01", NEWER);
		// Rows show the sender, and the server's number is shown as a label rather than as digits.
		assertEquals(Arrays.asList("AcmeServer", "AcmeServer"), Phone.rows(folder(11)));
		Displayable message = open(11, 0);
		assertEquals("Two for one", ((TextBox) message).getString());
		// Record 1 is the newer message, which opening row 0 marks as read, so the main menu's
		// Offers row counts the one unread message left.
		assertTrue(read("myfolder", 1));
		assertEquals("Offers(1)", new MainMenu(0).getString(2));

		Displayable forward = Phone.press("Forward");
		assertTrue(forward instanceof MyFolderComposeScreen);
		// The forward arrives with "<0" before the text and is recorded in the sent store as
		// number and text.
		assertEquals("<0Two for one", sendToFriend(forward));
		assertEquals(Arrays.asList(Phone.FRIEND + " Two for one"), Phone.messages("sent"));

		deletes(11, "myfolder");
		mover.saveMyFolder(PrivSMS.aserver, "a", "1-1-2026", "10:00:00", OLDER);
		deleteAll(11, "myfolder");
	}

	/** Marks rows 1 and 2 of three and deletes them; the list comes back with the newest left. */
	private static void deleteTheLastTwoMarked(int screen, String store, String sender) throws Exception {
		Phone.press(folder(screen), "Mark several");
		((javax.microedition.lcdui.List) Phone.screen()).setSelectedFlags(new boolean[] { false, true, true });
		Phone.press("Delete Messages");
		Phone.press("Yes");
		assertEquals(1, Phone.rows(Phone.screen()).size());
		assertEquals(Arrays.asList(sender + " c"), Phone.messages(store));
	}

	@Test(timeout = 60000)
	public void offersAndFriendsDeleteTheLastRowsMarked() throws Exception {
		MessageStore mover = new MessageStore();
		for (String body : new String[] { "a", "b", "c" }) {
			// Adding the body's character code to OLDER gives each message its own timestamp: 'a'
			// is 97 and 'c' is 99, so "c" is the newest and sits at row 0.
			mover.saveMyFolder(PrivSMS.aserver, body, "1-1-2026", "10:00:00", OLDER + body.charAt(0));
			mover.saveFriend(Phone.FRIEND, body, "1-1-2026", "10:00:00", OLDER + body.charAt(0));
		}
		deleteTheLastTwoMarked(11, "myfolder", PrivSMS.aserver);
		deleteTheLastTwoMarked(13, "friends", Phone.FRIEND);
	}

	@Test(timeout = 60000)
	public void friendsMarkedRowsAreTheRowsShownAfterANewMessage() throws Exception {
		MessageStore mover = new MessageStore();
		mover.saveFriend(Phone.FRIEND, "a", "1-1-2026", "10:00:00", OLDER);
		folder(13);
		// This is saved after the list was opened; marking row 0 must remove this newer message
		// and leave the older one, so marks follow the rows shown after it arrived.
		mover.saveFriend(Phone.FRIEND, "b", "1-1-2026", "10:00:01", NEWER);
		Phone.press(Phone.screen(), "Mark several");
		((javax.microedition.lcdui.List) Phone.screen()).setSelectedIndex(0, true);
		Phone.press("Delete Messages");
		Phone.press("Yes");
		assertEquals(Arrays.asList(Phone.FRIEND + " a"), Phone.messages("friends"));
	}

	@Test(timeout = 60000)
	public void newsOpenAsReadForwardAndDelete() throws Exception {
		// Server texts beginning with "**" land in the news store, and the list shows them without
		// that prefix.
		Phone.sms(PrivSMS.aserver, "**Storm warning");
		Phone.awaitCount("news", 1);
		// The sleep puts more than a second between the two arrivals, so their order in the list
		// is fixed.
		Thread.sleep(1100);
		Phone.sms(PrivSMS.aserver1, "**Roads open");
		Phone.awaitCount("news", 2);
		Phone.settle();
		Displayable message = open(12, 0);
		assertEquals("Roads open", ((TextBox) message).getString());
		assertTrue(read("news", 1));
		assertEquals("News(1)", new MainMenu(0).getString(3));

		Displayable forward = Phone.press("Forward");
		assertTrue(forward instanceof NewsComposeScreen);
		assertEquals("<0Roads open", sendToFriend(forward));

		deletes(12, "news");
		Phone.sms(PrivSMS.aserver, "**again");
		Phone.awaitCount("news", 1);
		Phone.settle();
		deleteAll(12, "news");
	}

	@Test(timeout = 60000)
	public void friendsReplyForwardAndDelete() throws Exception {
		MessageStore mover = new MessageStore();
		mover.saveFriend(PrivSMS.aserver, "Welcome", "1-1-2026", "10:00:00", OLDER);
		// A stored body beginning with "<0" is shown without it, and the newer message is listed
		// first.
		mover.saveFriend(Phone.FRIEND, "<0See you", "1-1-2026", "10:00:01", NEWER);
		assertEquals(Arrays.asList(Phone.FRIEND, "RelayServer"), Phone.rows(folder(13)));
		assertEquals("See you", ((TextBox) open(13, 0)).getString());

		Displayable reply = Phone.press("Reply");
		// The reply form gets the sender's number from the open message in field 0.
		assertEquals(Phone.FRIEND, Phone.field(reply, 0));
		Phone.type(reply, 1, "Sure");
		MessageConnection friend = Phone.listen(Phone.FRIEND);
		try {
			Phone.press(reply, "Send");
			assertEquals("<0Sure", ((TextMessage) friend.receive()).getPayloadText());
		} finally {
			Phone.settle();
			friend.close();
		}
		open(13, 0);
		Displayable forward = Phone.press("Forward");
		assertEquals("See you", Phone.field(forward, 1));
		assertEquals("<0See you", sendToFriend(forward));

		// The reply to the server goes to its number, which nothing listens on here.
		open(13, 1);
		reply = Phone.press("Reply");
		Phone.type(reply, 1, "Stop");
		Phone.press(reply, "Send");
		// With nothing listening the send fails, and the text is kept as a draft addressed to the
		// server's number.
		Phone.awaitAlert("Message Sending Failed,Saved in Drafts");
		assertEquals(Arrays.asList(PrivSMS.aserver + " Stop"), Phone.messages("drafts"));

		deletes(13, "friends");
		mover.saveFriend(Phone.FRIEND, "a", "1-1-2026", "10:00:00", OLDER);
		deleteAll(13, "friends");
	}

	@Test(timeout = 60000)
	public void sentOpenForwardMoveAndDelete() throws Exception {
		// ComposeScreen(String, int) leaves the number field empty for sendToFriend to fill in.
		assertEquals("<0First", sendToFriend(new ComposeScreen("First", 0)));
		Thread.sleep(1100);
		assertEquals("<0Second", sendToFriend(new ComposeScreen("Second", 0)));
		assertEquals(Arrays.asList(Phone.FRIEND, Phone.FRIEND), Phone.rows(folder(2)));
		assertEquals("Second", ((TextBox) open(2, 0)).getString());
		Displayable forward = Phone.press("Forward");
		assertTrue(forward instanceof ComposeScreen);
		assertEquals("Second", Phone.field(forward, 1));

		open(2, 0);
		Phone.press("Move to Friends");
		assertEquals(Arrays.asList(Phone.FRIEND + " Second"), Phone.messages("friends"));
		open(2, 0);
		Phone.press("Move to Offers");
		assertEquals(Arrays.asList(Phone.FRIEND + " First"), Phone.messages("myfolder"));
		// Each move takes the message out of the sent store, so two moves leave it empty.
		assertEquals(0, Phone.count("sent"));

		sendToFriend(new ComposeScreen("Third", 0));
		sendToFriend(new ComposeScreen("Fourth", 0));
		deletes(2, "sent");
		sendToFriend(new ComposeScreen("Fifth", 0));
		deleteAll(2, "sent");
	}

	@Test(timeout = 60000)
	public void sentListsALongMessageInAMultiByteScript() throws Exception {
		sendToFriend(new ComposeScreen("First", 0));
		Thread.sleep(1100);
		// Each of the 700 characters takes three bytes in modified UTF-8, 2100 bytes in all, so
		// the Sent list has to list a long multi-byte body.
		char[] hindi = new char[700];
		Arrays.fill(hindi, '\u0905');
		sendToFriend(new ComposeScreen(new String(hindi), 0));
		assertEquals(Arrays.asList(Phone.FRIEND, Phone.FRIEND), Phone.rows(folder(2)));
	}

	@Test(timeout = 60000)
	public void draftsContinueSendsAndRemovesTheDraft() throws Exception {
		MessageStore mover = new MessageStore();
		mover.saveDraft("+15550999", "Old idea", "1-1-2026", "10:00:00", OLDER);
		mover.saveDraft(Phone.FRIEND, "New idea", "1-1-2026", "10:00:01", NEWER);
		// Draft rows show number and text, newest first.
		assertEquals(Arrays.asList(Phone.FRIEND + " New idea", "+15550999 Old idea"), Phone.rows(folder(8)));
		TextBox draft = (TextBox) open(8, 0);
		// Continue carries the edited text, not the stored one, into the ForwardScreen.
		draft.setString("New idea, edited");
		Phone.press(draft, "Continue");
		Displayable compose = Phone.screen();
		assertTrue(compose instanceof ForwardScreen);
		assertEquals(Phone.FRIEND, Phone.field(compose, 0));
		assertEquals("<0New idea, edited", sendToFriend(compose));
		// Sending the continued draft removes its record and leaves only the older draft.
		assertEquals(Arrays.asList("+15550999 Old idea"), Phone.messages("drafts"));

		// A second draft gives deletes the two records it needs.
		mover.saveDraft(Phone.FRIEND, "Another", "1-1-2026", "10:00:02", NEWER);
		deletes(8, "drafts");
		mover.saveDraft(Phone.FRIEND, "a", "1-1-2026", "10:00:00", OLDER);
		deleteAll(8, "drafts");
	}
}
