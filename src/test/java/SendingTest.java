/*
 * Sends texts from the compose screen to a second phone listening as FRIEND and checks what
 * arrives and what is kept. A delivered text is saved in sent. One that fails is saved in drafts.
 * An empty number is refused, while an empty body is still sent.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.junit.BeforeClass;
import org.junit.Test;

public class SendingTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		Phone.registerUser("1234");
	}

	/**
	 * Lets background tasks end before putting a fresh compose screen on display and filling its
	 * number and body.
	 */
	private static ComposeScreen compose(String number, String text) {
		Phone.settle();
		ComposeScreen compose = new ComposeScreen();
		PrivSMS.showScreen(compose);
		Phone.type(compose, 0, number);
		Phone.type(compose, 1, text);
		return compose;
	}

	/**
	 * receive blocks until a message arrives, so the timeout ends the test if none does.
	 */
	@Test(timeout = 30000)
	public void composeSendsToTheListeningPhoneAndKeepsItInSent() throws Exception {
		Phone.settle();
		Phone.delete("sent");
		// The listener must be opened before Send, or the text has no receiver and goes to drafts
		// instead.
		MessageConnection friend = Phone.listen(Phone.FRIEND);
		try {
			Phone.press(compose(Phone.FRIEND, "Lunch at one?"), "Send");
			TextMessage received = (TextMessage) friend.receive();
			// The body arrives with "<0" in front, from this phone's number and port.
			assertEquals("<0Lunch at one?", received.getPayloadText());
			assertEquals("sms://" + Phone.OWN_NUMBER + ":" + Phone.PORT, received.getAddress());
			Phone.awaitCount("sent", 1);
			assertEquals(Arrays.asList(Phone.FRIEND + " Lunch at one?"), Phone.messages("sent"));
			// After a send, the main menu is shown again.
			assertTrue(Phone.screen() instanceof MainMenu);
		} finally {
			friend.close();
		}
	}

	@Test
	public void unreachableNumberPutsTheMessageInDrafts() throws Exception {
		Phone.settle();
		Phone.delete("drafts");
		// Nobody listens on this number, so the send fails and the text is saved in drafts.
		Phone.press(compose("+15550999", "Anyone there?"), "Send");
		Phone.awaitAlert("Message Sending Failed,Saved in Drafts");
		assertEquals(Arrays.asList("+15550999 Anyone there?"), Phone.messages("drafts"));
	}

	@Test(timeout = 30000)
	public void emptyNumberIsRefusedAndEmptyMessageIsSent() throws Exception {
		ComposeScreen compose = compose("", "text");
		Phone.press(compose, "Send");
		// A missing number gets this alert, and with the body empty as well it gets the combined
		// one below.
		assertEquals("Number Empty", Phone.alertText());
		Phone.type(compose, 1, "");
		Phone.press(compose, "Send");
		assertEquals("Number/Message Empty", Phone.alertText());

		MessageConnection friend = Phone.listen(Phone.FRIEND);
		try {
			Phone.type(compose, 0, Phone.FRIEND);
			Phone.press(compose, "Send");
			// With a number, an empty body is still sent and arrives as "<0" alone.
			assertEquals("<0", ((TextMessage) friend.receive()).getPayloadText());
		} finally {
			friend.close();
		}
	}
}
