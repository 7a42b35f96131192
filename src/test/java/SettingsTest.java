/*
 * Opens Change Password from the settings row of the main menu and enters the old password, the
 * new one and a confirmation. Each rule gets its own alert, checked in the order the form tests
 * them. The new password is then stored, the registered name is kept, and the prompt accepts the
 * new password. Finally, Cancel and Back return to settings row 8.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.Test;

public class SettingsTest {

	/**
	 * Fills the three fields, presses OK and returns the alert that results, or null if none is
	 * shown.
	 */
	private static String change(Displayable form, String old, String password, String confirm) {
		Phone.type(form, 0, old);
		Phone.type(form, 1, password);
		Phone.type(form, 2, confirm);
		Phone.press(form, "OK");
		return Phone.alertText();
	}

	@Test
	public void changePasswordChecksItsInputAndStoresTheNewOne() throws Exception {
		Phone.start();
		Phone.registerUser("1234");
		PrivSMS.navigate(7, 0);
		Phone.select(Phone.screen(), 8);
		Displayable settings = Phone.screen();
		assertEquals(Arrays.asList("Change Password"), Phone.rows(settings));
		Phone.select(settings, 0);
		Displayable form = Phone.screen();
		assertEquals("Set Password:", form.getTitle());

		// A wrong old password is reported even when the new one and its confirmation match.
		assertEquals("Old password is wrong", change(form, "0000", "5678", "5678"));
		assertEquals("Please enter password", change(form, "1234", "", ""));
		assertEquals("Password confirmation isn't same as entered password.", change(form, "1234", "5678", "8765"));
		// A new password equal to the old one is refused.
		assertEquals("Old Password same as entered password.", change(form, "1234", "1234", "1234"));
		assertEquals("Password changed sucessfully", change(form, "1234", "5678", "5678"));
		// The change is written by a background task, so it has to end before the store is read.
		Phone.settle();
		assertEquals("5678", PasswordStore.getPassword());
		// The name saved at registration is kept when the password changes.
		assertEquals("Ann", PasswordStore.readName());

		PasswordPromptScreen prompt = new PasswordPromptScreen(PrivSMS.midlet);
		Phone.type(prompt, 0, "5678");
		Phone.press(prompt, "OK");
		assertTrue(Phone.screen() instanceof InboxScreen);

		PrivSMS.showChangePassword();
		Phone.press("Cancel");
		Phone.press(Phone.screen(), "Back");
		// Back from settings reselects row 8 of the main menu.
		assertEquals(8, ((List) Phone.screen()).getSelectedIndex());
	}
}
