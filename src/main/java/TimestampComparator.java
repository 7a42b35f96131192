import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.rms.RecordComparator;

/**
 * The class sorts the messages by their timestamp associated with them.
 * 
 */
final class TimestampComparator implements RecordComparator {

	/** The byte array input stream. */
	private ByteArrayInputStream bais = null;

	/** The Data input stream. */
	private DataInputStream dataInputStream = null;

	/**
	 * Constructs timestamp comparator.
	 * 
	 */
	TimestampComparator(DraftsScreen messages) {
	}

	/**
	 * Compares two records to determine which one is
	 * followed by the other. Each record has information about its time of
	 * arrival in the record store. This is stored through a long value.
	 * 
	 * @param record1
	 *            the first record.
	 * @param record2
	 *            the second record.
	 * @return an int value less than, equal to or greater than zero to specify
	 *         which record will be placed first.
	 */
	public final int compare(byte[] record1, byte[] record2) {
		// The time stamps of the records, compared as numbers.
		long timeStamp1 = 0;
		// Each record holds four UTF strings followed by a long timestamp in milliseconds.
		long timeStamp2 = 0;

		// initialize a int value to determine the order of the two
		// records. This value is returned to the calling method.
		int order;

		// Create an Input stream to read the timestamp of the first record.
		bais = new ByteArrayInputStream(record1);
		// Reading into fields makes one comparator instance unsafe to share across concurrent
		// sorts.
		dataInputStream = new DataInputStream(bais);
		try {
			// Skip the four string fields and read the timestamp.
			dataInputStream.readUTF();
			dataInputStream.readUTF();
			dataInputStream.readUTF();
			dataInputStream.readUTF();
			// A record with fewer fields throws IOException, leaving the time stamp 0.
			timeStamp1 = dataInputStream.readLong();

		} catch (IOException e) {
			e.printStackTrace();
		}

		// Create an Input stream to read the timestamp of the second record.
		bais = new ByteArrayInputStream(record2);
		dataInputStream = new DataInputStream(bais);
		try {
			// Skip the four string fields and read the timestamp.
			dataInputStream.readUTF();
			dataInputStream.readUTF();
			dataInputStream.readUTF();
			dataInputStream.readUTF();

			timeStamp2 = dataInputStream.readLong();

		} catch (IOException e) {
			e.printStackTrace();
		}

		// Compare the time stamp of the two records.
		order = (timeStamp1 == timeStamp2) ? 0 : ((timeStamp1 < timeStamp2) ? -1 : 1);
		// A smaller timestamp returns FOLLOWS, so newer records come first.
		if (order == 0) {
			return EQUIVALENT;
		} else if (order < 0) {
			return FOLLOWS;
		} else {
			return PRECEDES;
		}
	}
}
// End of TimestampComparator.java
