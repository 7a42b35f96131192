import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * This class contains seven public methods for deleting records from the
 * record stores.
 */
public final class RecordStoreDeleter {

	/** The record store to delete from. */
	private static RecordStore store = null;

	/**
	 * This method deletes a message from the inbox folder.
	 * 
	 * @param recordId
	 *            the id of the record to be deleted.
	 */
	public static void deleteInboxRecord(int recordId) {
		// Create and open a record store called inbox.
		try {
			// Opening creates the store if it is missing, so a delete on a new store fails with an
			// invalid record ID.
			store = RecordStore.openRecordStore("inbox", true);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		try {
			// Delete the record from the record store.
			store.deleteRecord(recordId);
		} catch (InvalidRecordIDException invalidRecordIDException) {
			invalidRecordIDException.printStackTrace();
		} catch (RecordStoreNotOpenException recordStoreNotOpenException) {
			recordStoreNotOpenException.printStackTrace();
		} catch (RecordStoreException recordStoreException) {
			recordStoreException.printStackTrace();
		} finally {
			// Close the record store whether or not the record was deleted.
			try {
				if (store != null)
					store.closeRecordStore();
			} catch (RecordStoreException recordStoreException) {
				recordStoreException.printStackTrace();
			}
		}
	}

	/**
	 * This method deletes a message from the sent folder.
	 * 
	 * @param recordId
	 *            the id of the record to be deleted.
	 */
	public static void deleteSentRecord(int recordId) {
		// Create and open a record store called sent.
		try {
			// If opening fails, store keeps the handle from an earlier call. That handle was
			// already closed, so the delete reports the store is not open.
			store = RecordStore.openRecordStore("sent", true);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		try {
			// Delete the record from the record store.
			store.deleteRecord(recordId);
		} catch (InvalidRecordIDException invalidRecordIDException) {
			invalidRecordIDException.printStackTrace();
		} catch (RecordStoreNotOpenException recordStoreNotOpenException) {
			recordStoreNotOpenException.printStackTrace();
		} catch (RecordStoreException recordStoreException) {
			recordStoreException.printStackTrace();
		} finally {
			// Close the record store whether or not the record was deleted.
			try {
				if (store != null)
					store.closeRecordStore();
			} catch (RecordStoreException recordStoreException) {
				recordStoreException.printStackTrace();
			}
		}
	}

	/**
	 * This method deletes a message from the draft folder.
	 * 
	 * @param recordId
	 *            the id of the record to be deleted.
	 */
	public static void deleteDraftRecord(int recordId) {
		// Create and open a record store called drafts.
		try {
			// The store is closed after the delete, also when the ID is bad.
			store = RecordStore.openRecordStore("drafts", true);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		try {
			// Delete the record from the record store.
			store.deleteRecord(recordId);
		} catch (InvalidRecordIDException invalidRecordIDException) {
			invalidRecordIDException.printStackTrace();
		} catch (RecordStoreNotOpenException recordStoreNotOpenException) {
			recordStoreNotOpenException.printStackTrace();
		} catch (RecordStoreException recordStoreException) {
			recordStoreException.printStackTrace();
		} finally {
			// Close the record store whether or not the record was deleted.
			try {
				if (store != null)
					store.closeRecordStore();
			} catch (RecordStoreException recordStoreException) {
				recordStoreException.printStackTrace();
			}
		}
	}

	/**
	 * This method deletes a contact from the Contacts store.
	 * 
	 * @param recordId
	 *            the id of the record to be deleted.
	 */
	public static void deleteContactRecord(int recordId) {
		// Create and open a record store called Contacts.
		try {
			// The store name "Contacts" is case-sensitive in RMS and differs in case from the
			// other store names.
			store = RecordStore.openRecordStore("Contacts", true);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		try {
			// Delete the record from the record store.
			store.deleteRecord(recordId);
		} catch (InvalidRecordIDException invalidRecordIDException) {
			invalidRecordIDException.printStackTrace();
		} catch (RecordStoreNotOpenException recordStoreNotOpenException) {
			recordStoreNotOpenException.printStackTrace();
		} catch (RecordStoreException recordStoreException) {
			recordStoreException.printStackTrace();
		} finally {
			// Close the record store whether or not the record was deleted.
			try {
				if (store != null)
					store.closeRecordStore();
			} catch (RecordStoreException recordStoreException) {
				recordStoreException.printStackTrace();
			}
		}
	}

	/**
	 * This method deletes a folder from the myfolder store.
	 * 
	 * @param recordId
	 *            the id of the record to be deleted.
	 */
	public static void deleteFolderRecord(int recordId) {
		// Create and open the record store for the held folders.
		try {
			// Record IDs are never reused in RMS, so a deleted folder ID stays invalid.
			store = RecordStore.openRecordStore("myfolder", true);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		try {
			// Delete the record from the record store.
			store.deleteRecord(recordId);
		} catch (InvalidRecordIDException invalidRecordIDException) {
			invalidRecordIDException.printStackTrace();
		} catch (RecordStoreNotOpenException recordStoreNotOpenException) {
			recordStoreNotOpenException.printStackTrace();
		} catch (RecordStoreException recordStoreException) {
			recordStoreException.printStackTrace();
		} finally {
			// Close the record store whether or not the record was deleted.
			try {
				if (store != null)
					store.closeRecordStore();
			} catch (RecordStoreException recordStoreException) {
				recordStoreException.printStackTrace();
			}
		}
	}

	/**
	 * This method deletes a friend's contact details from the friends store.
	 * 
	 * @param recordId
	 *            the id of the record to be deleted.
	 */
	public static void deleteFriendRecord(int recordId) {
		// Create and open the record store for the held friends.
		try {
			// The static store is shared across all methods, so the delete methods must not run
			// concurrently.
			store = RecordStore.openRecordStore("friends", true);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		try {
			// Delete the record from the record store.
			store.deleteRecord(recordId);
		} catch (InvalidRecordIDException invalidRecordIDException) {
			invalidRecordIDException.printStackTrace();
		} catch (RecordStoreNotOpenException recordStoreNotOpenException) {
			recordStoreNotOpenException.printStackTrace();
		} catch (RecordStoreException recordStoreException) {
			recordStoreException.printStackTrace();
		} finally {
			// Close the record store whether or not the record was deleted.
			try {
				if (store != null)
					store.closeRecordStore();
			} catch (RecordStoreException recordStoreException) {
				recordStoreException.printStackTrace();
			}
		}
	}

	/**
	 * This method deletes a news message from the news folder.
	 * 
	 * @param recordId
	 *            the id of the record to be deleted.
	 */
	public static void deleteNewsRecord(int recordId) {
		// Create and open the record store for the held news.
		try {
			// A failed delete is logged and not reported, so callers cannot tell whether it
			// succeeded.
			store = RecordStore.openRecordStore("news", true);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		try {
			// Delete the record from the record store.
			store.deleteRecord(recordId);
		} catch (InvalidRecordIDException invalidRecordIDException) {
			invalidRecordIDException.printStackTrace();
		} catch (RecordStoreNotOpenException recordStoreNotOpenException) {
			recordStoreNotOpenException.printStackTrace();
		} catch (RecordStoreException recordStoreException) {
			recordStoreException.printStackTrace();
		} finally {
			// Close the record store whether or not the record was deleted.
			try {
				if (store != null)
					store.closeRecordStore();
			} catch (RecordStoreException recordStoreException) {
				recordStoreException.printStackTrace();
			}
		}
	}
}
// End of RecordStoreDeleter.java
