import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * This class keeps one record holding four UTF strings, in this order: password, name, city, zip
 * code. Every reader and writer depends on that order.
 */
public final class PasswordStore {

	/** A private constructor to prevent this object from being created. */
	private PasswordStore() {
	}

	/** The user's password. */
	private static String password;

	/** Persistent storage for the password. */
	private static RecordStore store;

	/** the flag to indicate the password has been loaded. */
	private static boolean loaded;

	/**
	 * A utility method for setting the default empty password.
	 */
	private static void writeEmptyRecord() {
		// Construct a byte array.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		// Create an output stream to write the default data to the byte array.
		DataOutputStream dos = new DataOutputStream(baos);
		// The empty record still holds four strings, so later reads of any field find data to
		// read.
		byte[] record;
		// An IOException is turned into a RecordStoreException so that a single handler closes the
		// store.
		try {

			try {
				// Write the default empty string and save the data to a byte
				// array.
				dos.writeUTF("");
				// Each empty writeUTF writes a two-byte zero length, so this record is eight bytes
				// long.
				dos.writeUTF("");
				dos.writeUTF("");
				dos.writeUTF("");
				record = baos.toByteArray();
				dos.close();
			} catch (IOException iOException) {
				// Rethrow exception as a RecordStoreException.
				throw new RecordStoreException();
			}
			// Add the byte array to the record store.
			store.addRecord(record, 0, record.length);

			// Set the password to the default empty string.
			password = "";
		} catch (RecordStoreException recordStoreException) {
			// If the operation was unsuccessful, close the
			// record store.
			closeStore();
		}
	}

	/**
	 * Opens the password store for read access; if not already loaded or
	 * creates the store if it does not exists.
	 */
	private static void openAndLoad() {
		// Open the record store or create if it does not exists.
		try {
			// On failure, store stays as it was, possibly null, and the getNumRecords call below
			// then throws NullPointerException.
			store = RecordStore.openRecordStore("password", true);
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}

		// Return immediately if the password has been loaded.
		if (loaded) {
			// The store is still left open when this returns early. Callers close it themselves.
			return;
		}
		try {

			// If the store is empty, create and empty record.
			if (store.getNumRecords() == 0) {
				// The first record added gets ID 1 in a new store, which is the ID that
				// getRecord(1) and setRecord(1, ...) rely on.
				writeEmptyRecord();
			} else {
				// Read the contents of the file.
				byte[] record = store.getRecord(1);

				if (record != null) {

					try {
						// Read the assigned password.
						ByteArrayInputStream bais = new ByteArrayInputStream(
								record);
						DataInputStream dataInputStream = new DataInputStream(
								bais);
						// Only the first field is kept. The other three are read so the whole
						// layout is consumed.
						password = dataInputStream.readUTF();
						dataInputStream.readUTF();
						dataInputStream.readUTF();
						dataInputStream.readUTF();
						dataInputStream.close();
					} catch (IOException iOException) {
					}
				}
			}
			// This is set even when the record could not be parsed, so there is no retry and
			// password may stay null.
			loaded = true;
		} catch (RecordStoreException recordStoreException) {
		}
	}

	/**
	 * Closes the password store if the store opens correctly.
	 */
	private static void closeStore() {
		// Check to see if the store is open.
		if (store != null) {
			try {
				store.closeRecordStore();
			} catch (RecordStoreException recordStoreException) {
			}
			// Setting this to null tells the save methods that the store must be reopened.
			store = null;
		}
	}

	/**
	 * Saves the specified password to the password file.
	 * 
	 * @param newPassword
	 *            the password to save in the password file.
	 */
	static void savePasswordFields(String newPassword, String name,
			String city, String zipCode) {

		// All record store failures are swallowed, so the in-memory password is updated even if
		// the write failed.
		try {
			byte[] record;
			try {
				// Create an output stream to write the default data to the
				// byte array.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);

				// Write the users password, name, city and zip code to the
				// byte array.
				dos.writeUTF(newPassword);
				dos.writeUTF(name);
				dos.writeUTF(city);
				dos.writeUTF(zipCode);
				record = baos.toByteArray();
				dos.close();
			} catch (IOException iOException) {
				throw new RecordStoreException();
			}
			// A null store means it is closed, so it is opened just for this write and closed
			// again afterwards.
			if (store == null) {
				openAndLoad();
				// setRecord requires record 1 to exist. openAndLoad creates it when the store is
				// empty.
				store.setRecord(1, record, 0, record.length);
				closeStore();
			} else {
				store.setRecord(1, record, 0, record.length);
			}
		} catch (RecordStoreException recordStoreException) {
		}

		// Update the previous saved user's password.
		password = newPassword;
	}

	/**
	 * Returns the password stored in a previously opened record store.
	 * 
	 * @return the user's password.
	 */
	static String getPassword() {
		// The first call reads from storage. Later calls return the cached value.
		if (!loaded) {
			// Open the password store and then close.
			// This loads the password into memory.
			openAndLoad();
			closeStore();
		}

		// Return the user's password.
		return password;
	}

	/**
	 * Returns the users name.
	 * 
	 * @return the user's name.
	 */
	static String readName() {
		try {
			// Open the record store or create if it does not exist.
			store = RecordStore.openRecordStore("password", true);
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		try {
			// If the store is empty, create and empty record.
			if (store.getNumRecords() == 0) {
				writeEmptyRecord();
			} else {
				byte[] record;
				// Read the contents of the file.
				record = store.getRecord(1);

				if (record != null) {
					try {
						// Read the second field.
						ByteArrayInputStream bais = new ByteArrayInputStream(
								record);
						DataInputStream dataInputStream = new DataInputStream(
								bais);
						dataInputStream.readUTF();
						// The name is stored in the shared password field, replacing the
						// cached password.
						password = dataInputStream.readUTF();
						dataInputStream.readUTF();
						dataInputStream.readUTF();
						dataInputStream.close();
					} catch (IOException iOException) {
					}
				}
			}
			// Because the cache now holds this field, loaded is cleared so getPassword reads
			// record 1 again.
			loaded = false;
		} catch (RecordStoreException recordStoreException) {
		}

		// Close the password store.
		closeStore();

		// Return the users name.
		return password;
	}

	/**
	 * Reads the users city.
	 * 
	 * @return the users city.
	 */
	static String readCity() {
		try {
			// Open the record store or create if it does not exist.
			store = RecordStore.openRecordStore("password", true);
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		try {
			// If the store is empty, create and empty record.
			if (store.getNumRecords() == 0) {
				writeEmptyRecord();
			} else {

				byte[] record;
				// Read the contents of the file.
				record = store.getRecord(1);

				if (record != null) {
					try {
						// Read the third field.
						ByteArrayInputStream bais = new ByteArrayInputStream(
								record);
						DataInputStream dataInputStream = new DataInputStream(
								bais);
						dataInputStream.readUTF();
						dataInputStream.readUTF();
						// The city also goes into the password field, so the cache has to be
						// reloaded.
						password = dataInputStream.readUTF();
						dataInputStream.readUTF();
						dataInputStream.close();
					} catch (IOException iOException) {
					}
				}
			}
			// This makes the next getPassword reread the stored password rather than return the
			// city.
			loaded = false;
		} catch (RecordStoreException recordStoreException) {
		}

		// Close the password store.
		closeStore();

		// Return the users city.
		return password;
	}

	/**
	 * Reads the users zip code.
	 * 
	 * @return the zip code.
	 */
	static String readZipCode() {
		try {
			// Open the record store or create if it does not exists.
			store = RecordStore.openRecordStore("password", true);
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		try {
			// If the store is empty, create and empty record.
			if (store.getNumRecords() == 0) {
				writeEmptyRecord();
			} else {

				byte[] record = store.getRecord(1);

				if (record != null) {
					try {
						// Read the fourth field.
						ByteArrayInputStream bais = new ByteArrayInputStream(
								record);
						DataInputStream dataInputStream = new DataInputStream(
								bais);
						dataInputStream.readUTF();
						dataInputStream.readUTF();
						dataInputStream.readUTF();
						// The zip code is the last field, so three strings are skipped before it is
						// read.
						password = dataInputStream.readUTF();
						dataInputStream.close();
					} catch (IOException iOException) {
					}
				}
			}
			// Clearing loaded stops getPassword from returning the zip code.
			loaded = false;
		} catch (RecordStoreException recordStoreException) {
		}

		// Close the password store.
		closeStore();

		// Return the users zip code.
		return password;
	}
}
// End of PasswordStore.java
