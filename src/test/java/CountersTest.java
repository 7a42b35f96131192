import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** The use counters "flurryi" and "flurrynm", and the analytics session they start at 30. */
public class CountersTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		Phone.registerUser("1234");
		Phone.settle();
		// End the session that the first run started, so that only a counter starts one.
		AnalyticsAgent.flush();
		// With the agent store emptied, the counts below see only the session this class starts.
		Phone.delete("flurry.sdk.agent");
	}

	private static int counter(String store) throws Exception {
		return Phone.records(store).get(0).readInt();
	}

	private static void rightPassword() {
		PasswordPromptScreen prompt = new PasswordPromptScreen(PrivSMS.midlet);
		Phone.type(prompt, 0, "1234");
		Phone.press(prompt, "OK");
		Phone.settle();
	}

	@Test
	public void rightPasswordsCountAndStartTheSessionAt30() throws Exception {
		assertEquals(0, counter("flurryi"));
		rightPassword();
		rightPassword();
		assertEquals(2, counter("flurryi"));

		// Setting the count to 30 makes the next right password the one that starts the session
		// and resets the counter to 0.
		new MessageStore().saveFlurryInboxCount(30, 1);
		rightPassword();
		assertEquals(0, counter("flurryi"));
		assertEquals(0, Phone.count("flurry.sdk.agent"));
		// The session's report is kept at the next flush, which every Inbox command makes.
		Phone.press("Back");
		Phone.awaitCount("flurry.sdk.agent", 1);
	}

	@Test
	public void newMessagesCountAndStartOverAt30() throws Exception {
		// navigate reads the counter; a licensed New message then runs this task beside the
		// compose screen.
		PrivSMS.navigate(7, 0);
		new ComposeLoadTask().run();
		assertEquals(1, counter("flurrynm"));

		// The same threshold applies to New message: at 30 the next run resets the counter to 0.
		new MessageStore().saveFlurryComposeCount(30, 1);
		PrivSMS.navigate(7, 0);
		new ComposeLoadTask().run();
		assertEquals(0, counter("flurrynm"));
	}
}
