/*
 * Tests the inbox screens against a phone that has just received two texts. Before each test,
 * every folder and the contacts store are cleared and two messages arrive in a known order. Each
 * test then goes through the app's own lists and commands, as a user would. It checks both what is
 * shown and what the record stores hold afterwards: read flags, drafts, offers, friends and
 * contacts. A record is read straight from its store, where records are in the order they arrived.
 * The list shows the newest message first.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.util.Arrays;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class InboxTest {

	/**
	 * Sender of the newer of the two messages, whose body holds no phone number, so it is row 0 in
	 * the inbox list.
	 */
	private static final String OTHER = "+919876543210";

	/**
	 * Runs once for the class. The password registered here is the one the prompt test later
	 * accepts.
	 */
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		Phone.registerUser("1234");
	}

	/** An Inbox of two messages, the newest first: OTHER's, then FRIEND's with two numbers in it. */
	@Before
	public void twoMessages() throws Exception {
		// Lets receiving and counting tasks from the previous test finish, so the stores are not
		// deleted while one of them is still writing.
		Phone.settle();
		// Contacts is cleared too, because a saved contact makes the inbox show a name instead of
		// the number, which the row checks below would then fail on.
		for (String store : new String[] { "inbox", "myfolder", "friends", "drafts", "Contacts" }) {
			Phone.delete(store);
		}
		Phone.sms(Phone.FRIEND, "call +15550123 or 5550199 now");
		// The first message must be stored before the second is sent, so that FRIEND's message is
		// record 0 and OTHER's is record 1.
		Phone.awaitCount("inbox", 1);
		// Keeps the two arrival times more than a second apart, so OTHER's message is strictly
		// newer and sorts first. Equal times compare as EQUIVALENT and would leave the order
		// unsettled.
		Thread.sleep(1100);
		Phone.sms(OTHER, "no numbers here");
		Phone.awaitCount("inbox", 2);
		// Waits for the new-message handling to end, so no alert or recount replaces the screen a
		// test is about to use.
		Phone.settle();
	}

	/**
	 * The list left on screen after this navigation is used as the inbox; screen() also waits
	 * until the display has handled the change.
	 */
	private static Displayable inbox() {
		PrivSMS.navigate(16, 0);
		return Phone.screen();
	}

	/**
	 * Row 0 is OTHER's newer message and row 1 is FRIEND's older one.
	 */
	private static Displayable open(int row) {
		Phone.select(inbox(), row);
		return Phone.screen();
	}

	/**
	 * The record index follows arrival order, not the list: 0 is FRIEND's message and 1 is
	 * OTHER's. The flag read here is the boolean that follows the four UTF strings.
	 */
	private static boolean read(int record) throws Exception {
		DataInputStream in = Phone.records("inbox").get(record);
		// Skips the sender, the body and the two strings after them.
		for (int i = 0; i < 4; i++) {
			in.readUTF();
		}
		return in.readBoolean();
	}

	@Test
	public void passwordPromptOpensTheInboxOnTheRightPassword() throws Exception {
		PasswordPromptScreen prompt = new PasswordPromptScreen(PrivSMS.midlet);
		Phone.type(prompt, 0, "9999");
		Phone.press(prompt, "OK");
		assertEquals("Entered password is wrong", Phone.alertText());
		// An empty entry gets its own alert, different from the wrong-password alert above.
		Phone.type(prompt, 0, "");
		Phone.press(prompt, "OK");
		assertEquals("Please enter password", Phone.alertText());
		Phone.type(prompt, 0, "1234");
		Phone.press(prompt, "OK");
		assertTrue(Phone.screen() instanceof InboxScreen);
		// On the right password the inbox opens, newest first.
		assertEquals(Arrays.asList(OTHER, Phone.FRIEND), Phone.rows(Phone.screen()));
	}

	@Test
	public void openingMarksReadAndUseDetailOffersTheNumbers() throws Exception {
		// A fresh MainMenu recounts the unread messages: both are unread at first.
		assertEquals("Inbox(2)", new MainMenu(0).getString(1));
		Displayable message = open(1);
		assertEquals("call +15550123 or 5550199 now", ((TextBox) message).getString());
		// Opening row 1 marked record 0, FRIEND's message, as read; OTHER's stays unread, and the
		// menu count drops from 2 to 1.
		assertTrue(read(0));
		assertFalse(read(1));
		assertEquals("Inbox(1)", new MainMenu(0).getString(1));

		// The numbers in a message are found by a background task, so it has to end before Use
		// Detail can list them.
		Phone.settle();
		Displayable numbers = Phone.press("Use Detail");
		// Both numbers are offered in the order they appear in the text, the first keeping its
		// leading plus.
		assertEquals(Arrays.asList("+15550123", "5550199"), Phone.rows(numbers));
		Phone.select(numbers, 1);
		Displayable contact = Phone.screen();
		assertEquals("New Contact:", contact.getTitle());
		// Choosing a number opens a new-contact form with that number in its second item.
		assertEquals("5550199", Phone.field(contact, 1));

		Phone.press(numbers, "Back");
		Phone.press("Details");
		Phone.press("OK");
		Phone.settle();
		// Going through Details and back again still offers the same two numbers.
		assertEquals(Arrays.asList("+15550123", "5550199"), Phone.rows(Phone.press("Use Detail")));

		message = open(0);
		Phone.settle();
		// OTHER's message has no numbers, so Use Detail leaves the message itself on screen.
		assertEquals(message, Phone.press("Use Detail"));
	}

	@Test
	public void replyAndForwardOpenTheirComposeScreens() throws Exception {
		open(1);
		Displayable reply = Phone.press("Reply");
		assertTrue(reply instanceof ComposeScreen);
		// A reply is addressed to the sender of the opened message.
		assertEquals(Phone.FRIEND, Phone.field(reply, 0));
		Phone.type(reply, 1, "On my way");
		Phone.press(reply, "Back");
		// Confirming on Back keeps the typed reply in drafts as sender and body, then returns to
		// the inbox.
		Phone.press("Yes");
		assertEquals(Arrays.asList(Phone.FRIEND + " On my way"), Phone.messages("drafts"));
		assertTrue(Phone.screen() instanceof InboxScreen);

		open(0);
		Displayable forward = Phone.press("Forward");
		assertTrue(forward instanceof ForwardScreen);
		// A forward copies the body but leaves the number empty.
		assertEquals("", Phone.field(forward, 0));
		assertEquals("no numbers here", Phone.field(forward, 1));

		// A text from the server number becomes the newest message, row 0, and replying to it
		// opens the server compose screen instead.
		Phone.sms(PrivSMS.aserver, "Welcome");
		Phone.awaitCount("inbox", 3);
		open(0);
		assertTrue(Phone.press("Reply") instanceof ServerComposeScreen);
	}

	@Test
	public void deleteOneMarkedAndAll() throws Exception {
		// Deletes OTHER's message, row 0, so only FRIEND's is left in the store.
		open(0);
		Phone.press("Delete");
		Phone.press("Yes");
		assertEquals(Arrays.asList(Phone.FRIEND + " call +15550123 or 5550199 now"), Phone.messages("inbox"));

		Phone.press(inbox(), "Mark several");
		Phone.press("Delete Messages");
		// With nothing marked the mark list comes back and nothing goes.
		assertEquals("Inbox", Phone.press("Yes").getTitle());
		assertEquals(1, Phone.count("inbox"));
		// Mark all, then confirming the delete, empties the inbox.
		Phone.press("Mark all");
		Phone.press("Delete Messages");
		Phone.press("Yes");
		assertEquals(0, Phone.count("inbox"));

		// Refills the folders mid-test with the same two messages.
		twoMessages();
		Phone.press(inbox(), "Delete All msgs");
		Phone.press("Yes");
		assertEquals(0, Phone.count("inbox"));
	}

	@Test
	public void moveToOffersAndFriendsOneAndMarked() throws Exception {
		open(0);
		// Offers are kept in the myfolder store. Once OTHER's message moves there, FRIEND's
		// becomes row 0 and goes to friends, which leaves the inbox empty.
		Phone.press("Move to Offers");
		assertEquals(Arrays.asList(OTHER + " no numbers here"), Phone.messages("myfolder"));
		open(0);
		Phone.press("Move to Friends");
		assertEquals(Arrays.asList(Phone.FRIEND + " call +15550123 or 5550199 now"), Phone.messages("friends"));
		assertEquals(0, Phone.count("inbox"));

		twoMessages();
		Phone.press(inbox(), "Mark several");
		javax.microedition.lcdui.List marks = (javax.microedition.lcdui.List) Phone.screen();
		// Marks both rows, so a single Move to Offers takes both messages.
		marks.setSelectedFlags(new boolean[] { true, true });
		Phone.press(marks, "Move to Offers");
		assertEquals(2, Phone.count("myfolder"));
		assertEquals(0, Phone.count("inbox"));

		twoMessages();
		Phone.press(inbox(), "Mark several");
		marks = (javax.microedition.lcdui.List) Phone.screen();
		// Marks only row 1, FRIEND's message, so OTHER's stays in the inbox.
		marks.setSelectedIndex(1, true);
		Phone.press(marks, "Move to Friends");
		assertEquals(Arrays.asList(Phone.FRIEND + " call +15550123 or 5550199 now"), Phone.messages("friends"));
		assertEquals(Arrays.asList(OTHER + " no numbers here"), Phone.messages("inbox"));
	}

	@Test
	public void aLongMessageInAMultiByteScriptIsListedWithTheOthers() throws Exception {
		// 1100 copies of one Cyrillic letter: each takes two bytes in the UTF encoding the records
		// use, so the body is 2200 bytes.
		char[] body = new char[1100];
		Arrays.fill(body, '\u0436');
		Phone.sms(OTHER, new String(body));
		Phone.awaitCount("inbox", 3);
		Phone.settle();
		// The long message is the newest, so it is listed first, ahead of the two from the set-up.
		assertEquals(Arrays.asList(OTHER, OTHER, Phone.FRIEND), Phone.rows(inbox()));
	}

	@Test
	public void movingTheLastRowsMarkedReopensTheInbox() throws Exception {
		// A third message puts the rows in this order: FRIEND's new one, OTHER's, FRIEND's first
		// one.
		Phone.sms(Phone.FRIEND, "third");
		Phone.awaitCount("inbox", 3);
		Phone.settle();
		Phone.press(inbox(), "Mark several");
		((javax.microedition.lcdui.List) Phone.screen()).setSelectedFlags(new boolean[] { false, true, true });
		Phone.press("Move to Offers");
		assertEquals(Arrays.asList(Phone.FRIEND), Phone.rows(Phone.screen()));
	}

	@Test
	public void savingTheSenderShowsItsNameInstead() throws Exception {
		open(0);
		// The save command's label names the sender, and its form has the number already in item
		// 1.
		Displayable form = Phone.press("Save " + OTHER);
		assertEquals(OTHER, Phone.field(form, 1));
		Phone.type(form, 0, "Bob");
		Phone.press(form, "Save");
		// The contact record holds the typed name and the number.
		assertEquals(Arrays.asList("Bob " + OTHER), Phone.messages("Contacts"));
		assertEquals("Bob", Phone.screen().getTitle());
		// Once saved, the sender's row and the message screen show the name instead of the number.
		assertEquals(Arrays.asList("Bob", Phone.FRIEND), Phone.rows(inbox()));
	}
}
