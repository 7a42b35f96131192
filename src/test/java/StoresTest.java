import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** The record handling of TickerStore, PasswordStore and RecordStoreDeleter. */
public class StoresTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	@Test
	public void tickerStartsWithTheDefaultAndSavesInPlace() throws Exception {
		assertEquals("SMS Application By Northwind Mobile", Phone.records("ticker").get(0).readUTF());
		TickerStore.saveTicker("Sale today");
		assertEquals("Sale today", TickerStore.getTicker());
		assertEquals(1, Phone.count("ticker"));
		assertEquals("Sale today", Phone.records("ticker").get(0).readUTF());
	}

	@Test
	public void passwordRecordHoldsFourFieldsAndReadsEachBack() throws Exception {
		PasswordStore.savePasswordFields("1234", "Ann", "Pune", "411001");
		assertEquals(1, Phone.count("password"));
		DataInputStream record = Phone.records("password").get(0);
		assertEquals(Arrays.asList("1234", "Ann", "Pune", "411001"),
				Arrays.asList(record.readUTF(), record.readUTF(), record.readUTF(), record.readUTF()));
		assertEquals("Ann", PasswordStore.readSecondField());
		assertEquals("Pune", PasswordStore.readThirdField());
		assertEquals("411001", PasswordStore.readFourthField());
		// Reading a field leaves the password cache to be reloaded, not holding that field.
		assertEquals("1234", PasswordStore.getPassword());
	}

	@Test
	public void deleterRemovesOnlyTheGivenRecord() throws Exception {
		Phone.settle();
		Phone.delete("drafts");
		ContactMessageMover mover = new ContactMessageMover();
		mover.saveDraft("+1", "one", "1-1-2026", "10:00:00", 1L);
		mover.saveDraft("+2", "two", "1-1-2026", "10:00:00", 2L);
		RecordStoreDeleter.deleteDraftRecord(1);
		assertEquals(Arrays.asList("+2 two"), Phone.messages("drafts"));
		RecordStoreDeleter.deleteDraftRecord(1);
		assertEquals(Arrays.asList("+2 two"), Phone.messages("drafts"));
	}
}
