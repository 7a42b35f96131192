import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.rms.RecordComparator;

final class MyFolderTimeComparator implements RecordComparator {
	
	private ByteArrayInputStream inputStream = null;
	private DataInputStream dataInput = null;

	MyFolderTimeComparator(MyFolderScreen myFolderScreen) {
	}

	// Orders records newest first by the timestamp stored after the text fields and the read flag.
	public final int compare(byte[] record1, byte[] record2) {
		// A record that cannot be read up to its timestamp keeps 0 here, so it sorts after every
		// record with a later time.
		long timestamp1 = 0;
		long timestamp2 = 0;

		inputStream = new ByteArrayInputStream(record1);
		dataInput = new DataInputStream(inputStream);
		try {
			// The skips must match how the record was written: four UTF strings, then a boolean,
			// then the long.
			dataInput.readUTF();
			dataInput.readUTF();
			dataInput.readUTF();
			dataInput.readUTF();
			dataInput.readBoolean();
			timestamp1 = dataInput.readLong();
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		inputStream = new ByteArrayInputStream(record2);
		dataInput = new DataInputStream(inputStream);

		try {
			dataInput.readUTF();
			dataInput.readUTF();
			dataInput.readUTF();
			dataInput.readUTF();
			dataInput.readBoolean();
			timestamp2 = dataInput.readLong();
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		// The timestamps are compared as numbers, so their number of digits does not matter.
		if (timestamp1 == timestamp2)
			return RecordComparator.EQUIVALENT;
		else if (timestamp1 < timestamp2)
			return RecordComparator.FOLLOWS;
		else
			return RecordComparator.PRECEDES;
	}
}
