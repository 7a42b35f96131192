import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.rms.RecordComparator;

final class RecordTimeComparator implements RecordComparator {

	private ByteArrayInputStream inputStream = null;
	private DataInputStream dataInput = null;
	
	RecordTimeComparator(SentMessagesList sentMessagesList) { 
	}

	// Orders records newest first by the timestamp stored after the four text fields.
	public final int compare(byte[] record1, byte[] record2) {
		String string1 = null;
		String string2 = null;
		long timestamp = 0;

		inputStream = new ByteArrayInputStream(record1);
		dataInput = new DataInputStream(inputStream);
		try {
			dataInput.readUTF();
			dataInput.readUTF();
			dataInput.readUTF();
			dataInput.readUTF();
			timestamp = dataInput.readLong();
			string1 = (Long.toString(timestamp));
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
			timestamp = dataInput.readLong();
			string2 = (Long.toString(timestamp));
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		int comp = string1.compareTo(string2);
		if (comp == 0)
			return RecordComparator.EQUIVALENT;
		else if (comp < 0)
			return RecordComparator.FOLLOWS;
		else
			return RecordComparator.PRECEDES;
	}

}
