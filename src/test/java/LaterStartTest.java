/*
 * Fills the stores with two unread messages, an offer, a news item and a draft, then starts the
 * app again and checks the counts its main menu shows. It then pauses and resumes the app through
 * MicroEmulator's host interface, and ends with a disable command that stops the start.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class LaterStartTest {

	@Test
	public void menuShowsUnreadAndDraftCountsAndDisableEndsTheStart() throws Exception {
		Phone.start();
		Phone.registerUser("1234");
		Phone.sms(Phone.FRIEND, "one");
		Phone.awaitCount("inbox", 1);
		Phone.sms(Phone.FRIEND, "two");
		Phone.awaitCount("inbox", 2);
		Phone.sms(PrivSMS.aserver, "$$offer");
		Phone.awaitCount("myfolder", 1);
		Phone.sms(PrivSMS.aserver1, "**news");
		Phone.awaitCount("news", 1);
		// Writes the draft straight through the store class, so the menu has one draft to count.
		new MessageStore().saveDraft(Phone.FRIEND, "draft", "1-1-2026", "10:00:00", 1L);

		// A second start builds the main menu again from the stores' current counts.
		PrivSMS.midlet.startApp();
		Phone.await("the main menu", () -> Phone.screen() instanceof MainMenu);
		assertEquals(Arrays.asList("New message", "Inbox(2)", "Offers(1)", "News(1)", "Sent", "Drafts(1)",
				"Friends", "Contacts", "Settings", "Miscellaneous"), Phone.rows(Phone.screen()));

		// A call pauses the app and resumes it, as the host does: the user stays where they were.
		PrivSMS.navigate(15, 1);
		// MicroEmulator's own access to the MIDlet, used to pause and start it as the host does.
		MIDletAccess host = MIDletBridge.getMIDletAccess(PrivSMS.midlet);
		host.pauseApp();
		host.startApp();
		assertTrue(Phone.describe(Phone.screen()), Phone.screen() instanceof MiscScreen);

		Phone.sms(PrivSMS.aserver, "DISABLE");
		Phone.awaitCount("disable", 1);
		// Kept before the call, because after a disable startApp leaves PrivSMS.midlet null.
		PrivSMS midlet = PrivSMS.midlet;
		midlet.startApp();
		assertNull(PrivSMS.midlet);
	}
}
