import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * This class stores the ticker text as one UTF string in record 1 of the "ticker" store.
 */
public final class TickerStore {

	/** A private constructor to prevent this object from being created. */
	private TickerStore() {
	}

	// Field Declaration
	/** The ticker text. */
	private static String text;

	/** Persistent storage for the ticker text. */
	private static RecordStore store;

	/** The flag to indicate the ticker text has been loaded. */
	private static boolean loaded;

	/**
	 * Opens the ticker store for read access; if not already loaded or
	 * creates the store if it does not exists.
	 */
	private static void loadOrCreate() {
		// Open the record store or create if it does not exists.
		try {
			// The store is opened even when text is already loaded, and callers close it
			// afterwards.
			store = RecordStore.openRecordStore("ticker", true);
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}

		// Return immediately if the ticker text has been loaded.
		if (loaded) {
			return;
		}
		try {

			// If the store is empty, create a record with the default text.
			if (store.getNumRecords() == 0) {
				// Construct a byte array.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				// Create an output stream to write the default data to the
				// byte array.
				DataOutputStream dos = new DataOutputStream(baos);
				byte[] record;
				try {
					try {

						// Write the default text and save the data to a
						// byte array.
						dos
								.writeUTF("SMS Application By Northwind Mobile");
						// A default record is created the first time so that setRecord(1, ...) has
						// a record to replace.
						record = baos.toByteArray();
						dos.close();
					} catch (IOException iOException) {
						// Rethrow exception as a RecordStoreException.
						throw new RecordStoreException();
					}
					// Add the byte array to the record store.
					store.addRecord(record, 0, record.length);

					// The cached text is set only after the record was added.
					text = "SMS Application By Northwind Mobile";
				} catch (RecordStoreException recordStoreException) {
					// If the operation was unsuccessful, close the
					// record store.
					closeStore();
				}
			} else {
				byte[] record;
				// Read the contents of the file.
				record = store.getRecord(1);

				if (record != null) {

					try {

						// Read the assigned ticker text.
						ByteArrayInputStream bais = new ByteArrayInputStream(
								record);
						DataInputStream dataInputStream = new DataInputStream(
								bais);
						// Only the first UTF string is read, which matches what saveTicker writes.
						text = dataInputStream.readUTF();
						dataInputStream.close();
					} catch (IOException iOException) {
					}

				}

			}
			// This is set even when parsing failed, so text may stay null and is never retried.
			loaded = true;
		} catch (RecordStoreException recordStoreException) {
		}
	}

	/**
	 * Close the ticker store if the store opens correctly.
	 */
	private static void closeStore() {
		// Check to see if the store is open.
		if (store != null) {
			try {
				store.closeRecordStore();
			} catch (RecordStoreException recordStoreException) {
			}
			// A null store marks it as closed for saveTicker.
			store = null;
		}
	}

	/**
	 * Saves the specified text to the ticker file.
	 * 
	 * @param newText
	 *            the new text to save in the ticker file.
	 */
	static void saveTicker(String newText) {

		try {
			byte[] record;
			try {
				// Create an output stream to write the data to the
				// byte array.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);

				// Write the users ticker text to the byte array.
				dos.writeUTF(newText);
				record = baos.toByteArray();
				dos.close();
			} catch (IOException iOException) {
				throw new RecordStoreException();
			}
			// When the store is closed, it is opened for this one write and then closed again.
			if (store == null) {
				loadOrCreate();
				store.setRecord(1, record, 0, record.length);
				closeStore();
			} else {
				// If the write fails, the exception is swallowed, but the cached text still
				// changes.
				store.setRecord(1, record, 0, record.length);
			}
		} catch (RecordStoreException recordStoreException) {
		}
		// Update the previous saved ticker text.
		text = newText;
	}

	/**
	 * Returns finished text to be contained in ticker.
	 * 
	 * @return users text supposed to be placed in the ticker.
	 */
	static String getTicker() {
		// Only the first call reads from storage.
		if (!loaded) {
			// Open the ticker store and then close.
			// This loads the ticker text into memory.
			loadOrCreate();
			closeStore();
		}
		// Return finished text to be used as a ticker.
		return text;
	}
}
// End of TickerStore.java
