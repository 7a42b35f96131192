/*
 * Drives the contacts screens and several folder lists through the Phone helper and checks what
 * lands in the "Contacts" store. One user is registered for the whole class, and each test starts
 * from a settled phone with that store deleted, so counts and order never depend on an earlier
 * test. The second test saves contacts directly and then checks that lists show a contact's name
 * in place of a matching number.
 */
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import javax.microedition.lcdui.Displayable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ContactsTest {

	private static final String ZED = "+919876543219";
	private static final String AMY = "9876543211";

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		Phone.registerUser("1234");
	}

	@Before
	public void noContacts() {
		Phone.settle();
		Phone.delete("Contacts");
	}

	private static Displayable contacts() {
		PrivSMS.navigate(9, 0);
		return Phone.screen();
	}

	/**
	 * Fields 0 and 1 of the form that Add opens are the name and the number.
	 */
	private static void add(String name, String number) {
		Displayable form = Phone.press("Add");
		Phone.type(form, 0, name);
		Phone.type(form, 1, number);
		Phone.press(form, "Save");
	}

	@Test
	public void addEditDeleteKeepTheListSortedByName() throws Exception {
		contacts();
		add("", ZED);
		// An empty name and an empty number get the same alert, and the list is reopened before
		// the next try.
		assertEquals("Name and Number cannot be empty", Phone.alertText());
		contacts();
		add("Zed", "");
		assertEquals("Name and Number cannot be empty", Phone.alertText());
		contacts();
		add("Zed", ZED);
		add("Amy", AMY);
		assertEquals(Arrays.asList("Amy", "Zed"), Phone.rows(Phone.screen()));

		Phone.select(Phone.screen(), 1);
		Displayable edit = Phone.screen();
		assertEquals(ZED, Phone.field(edit, 1));
		Phone.type(edit, 1, "+919876543218");
		Phone.press(edit, "Save");
		// This checks the stored records, whose order differs from the name-sorted rows asserted
		// above.
		assertEquals(Arrays.asList("Zed +919876543218", "Amy " + AMY), Phone.messages("Contacts"));

		Phone.select(contacts(), 0);
		Phone.press("Delete");
		Phone.press("Yes");
		assertEquals(Arrays.asList("Zed +919876543218"), Phone.messages("Contacts"));

		Phone.press(contacts(), "Mark several");
		Phone.press("Mark all");
		Phone.press("Delete Contacts");
		Phone.press("Yes");
		assertEquals(0, Phone.count("Contacts"));

		contacts();
		add("Amy", AMY);
		Phone.press("Delete All contacts");
		Phone.press("Yes");
		assertEquals(0, Phone.count("Contacts"));
	}

	@Test
	public void namesReplaceNumbersInTheFolders() throws Exception {
		new MessageStore().saveContact("Zed", ZED);
		new MessageStore().saveContact("Amy", AMY);
		Phone.delete("inbox");
		Phone.sms("+91" + AMY, "from Amy");
		Phone.awaitCount("inbox", 1);
		Phone.sms("+919876543210", "from a stranger");
		Phone.awaitCount("inbox", 2);
		Phone.settle();
		PrivSMS.navigate(16, 0);
		// A sender written with "+91" before a saved number is shown as that contact, while an
		// unknown number stays as digits.
		assertEquals(Arrays.asList("+919876543210", "Amy"), Phone.rows(Phone.screen()));

		MessageStore mover = new MessageStore();
		Phone.delete("drafts");
		mover.saveDraft("9876543219", "to Zed", "1-1-2026", "10:00:00", 1700000000000L);
		mover.saveDraft("+91" + AMY, "to Amy", "1-1-2026", "10:00:01", 1700000001000L);
		PrivSMS.navigate(8, 0);
		// Matching works both ways: a draft number without "+91" finds the contact saved with it,
		// and one with "+91" finds the contact saved without it.
		assertEquals(Arrays.asList("Amy to Amy", "Zed to Zed"), Phone.rows(Phone.screen()));

		Phone.delete("myfolder");
		mover.saveMyFolder(ZED, "offer", "1-1-2026", "10:00:00", 1700000000000L);
		PrivSMS.navigate(11, 0);
		assertEquals(Arrays.asList("Zed"), Phone.rows(Phone.screen()));
	}
}
