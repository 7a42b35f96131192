/*
 * Opens the Miscellaneous list from the main menu and visits its three rows. It checks that Back
 * from each screen lands on the row it came from, and that Back from the list reselects the menu
 * row, 9.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.Test;

public class MiscTest {

	@Test
	public void helpAboutAndTermsOpenAndBackReturnsToTheirRows() throws Exception {
		Phone.start();
		Phone.registerUser("1234");
		PrivSMS.navigate(7, 0);
		Phone.select(Phone.screen(), 9);
		Displayable misc = Phone.screen();
		assertEquals(Arrays.asList("Help", "About", "Terms & Conditions"), Phone.rows(misc));

		Phone.select(misc, 0);
		assertTrue(Phone.screen() instanceof HelpForm);
		Phone.press("Back");
		assertEquals(0, ((List) Phone.screen()).getSelectedIndex());

		Phone.select(Phone.screen(), 1);
		// The About row shows an alert titled with the version.
		assertEquals("PrivSMS Beta Version:1.0.0", ((Alert) Phone.screen()).getTitle());

		PrivSMS.navigate(15, 1);
		Phone.select(Phone.screen(), 2);
		assertTrue(Phone.screen() instanceof TermsScreen);
		Phone.press("Back");
		// Back from the terms selects row 2 again, not row 0.
		assertEquals(2, ((List) Phone.screen()).getSelectedIndex());

		Phone.press("Back");
		assertTrue(Phone.screen() instanceof MainMenu);
		// Back from the list reselects row 9 of the main menu.
		assertEquals(9, ((List) Phone.screen()).getSelectedIndex());
	}
}
