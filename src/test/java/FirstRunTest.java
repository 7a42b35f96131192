/*
 * Checks the first-run Set Password form: each invalid entry keeps the form open and shows its own
 * alert, and only a complete, matching and accepted entry stores the user and opens the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class FirstRunTest {

	/**
	 * Fields 0 to 4 are password, confirmation, name, city and zip code, and the city is always
	 * the same value.
	 */
	private static void fill(Displayable form, String password, String confirm, String name, String zip) {
		Phone.type(form, 0, password);
		Phone.type(form, 1, confirm);
		Phone.type(form, 2, name);
		Phone.type(form, 3, "Pune");
		Phone.type(form, 4, zip);
	}

	@Test
	public void setPasswordFormStoresTheUserAndOpensTheMenu() throws Exception {
		Phone.start();
		Displayable form = Phone.screen();
		assertEquals("Set Password:", form.getTitle());

		fill(form, "1234", "1234", "", "411001");
		Phone.press(form, "OK");
		assertEquals("Please enter empty fields", Phone.alertText());

		fill(form, "1234", "4321", "Ann", "411001");
		Phone.press(form, "OK");
		assertEquals("Password confirmation isn't same as entered password.", Phone.alertText());

		// A five-digit zip code is refused, while the six-digit one used elsewhere is accepted.
		fill(form, "1234", "1234", "Ann", "41100");
		Phone.press(form, "OK");
		assertEquals("Zip code Invalid", Phone.alertText());

		fill(form, "1234", "1234", "Ann", "411001");
		((ChoiceGroup) ((Form) form).get(5)).setSelectedIndex(0, false);
		Phone.press(form, "OK");
		assertEquals("Please accept terms and conditions", Phone.alertText());
		// The password stays empty after a refused entry.
		assertEquals("", PasswordStore.getPassword());

		((ChoiceGroup) ((Form) form).get(5)).setSelectedIndex(0, true);
		Phone.press(form, "OK");
		assertTrue(Phone.screen() instanceof MainMenu);
		// The menu is already showing when this runs, so the stored name is polled until it
		// appears.
		Phone.await("the password record", () -> "Ann".equals(PasswordStore.readName()));
		assertEquals("1234", PasswordStore.getPassword());
		assertEquals("Pune", PasswordStore.readCity());
		assertEquals("411001", PasswordStore.readZipCode());
	}
}
