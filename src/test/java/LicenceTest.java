/*
 * Checks that an unregistered app sends New message to the server compose screen, with the
 * server's name in its first field. A registration sent with no server listening leaves no licence
 * record, and a plain text that fails is kept in Drafts. Choosing Inbox without a licence shows an
 * alert asking the user to register, then the server compose screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Displayable;

import org.junit.Test;

public class LicenceTest {

	@Test
	public void withoutLicenceNewMessageAndInboxLeadToTheServer() throws Exception {
		Phone.start();
		Phone.registerUser("1234");
		PrivSMS.navigate(7, 0);
		// Row 0 of the main menu is New message.
		Phone.select(Phone.screen(), 0);
		Displayable compose = Phone.screen();
		assertTrue(compose instanceof ServerComposeScreen);
		assertEquals("AutrienServer", Phone.field(compose, 0));

		// Nothing listens as the server: the registration is lost and leaves no licence, a plain
		// text is kept in Drafts.
		Phone.type(compose, 1, "Register Ann 411001");
		Phone.press(compose, "Send");
		Phone.settle();
		compose = new ServerComposeScreen();
		Phone.type(compose, 1, "Hello server");
		Phone.press(compose, "Send");
		Phone.awaitAlert("Message Sending Failed,Saved in Drafts");
		assertEquals(Arrays.asList(PrivSMS.aserver + " Hello server"), Phone.messages("drafts"));
		// The failed registration created no licence record.
		assertEquals(0, Phone.count("licence"));

		PrivSMS.navigate(7, 0);
		Displayable menu = Phone.screen();
		// The selection runs on its own thread, so the test can poll for the alert and the screen
		// that follows while it runs.
		new Thread(() -> Phone.select(menu, 1)).start();
		Phone.await("Please REGISTER", () -> "Please REGISTER".equals(Phone.alertText()));
		Phone.await("the server compose", () -> Phone.screen() instanceof ServerComposeScreen);
	}
}
