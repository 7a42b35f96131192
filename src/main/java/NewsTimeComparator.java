import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.rms.RecordComparator;

final class NewsTimeComparator implements RecordComparator {
	
	private ByteArrayInputStream inputStream = null;
	private DataInputStream dataInput = null;

	NewsTimeComparator(ComparatorOwner comparatorOwner) {
	}

	// Orders records newest first by the timestamp stored after the text fields and the read flag.
	public final int compare(byte[] record1, byte[] record2) {
		String string1 = null;
		String string2 = null;
		long timestamp = 0;
		int comp = 0;

		inputStream = new ByteArrayInputStream(record1);
		dataInput = new DataInputStream(inputStream);
		try {
			dataInput.readUTF();
			dataInput.readUTF();
			dataInput.readUTF();
			dataInput.readUTF();
			dataInput.readBoolean();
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
			dataInput.readBoolean();
			timestamp = dataInput.readLong();
			string2 = (Long.toString(timestamp));
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		comp = string1.compareTo(string2);
		if (comp == 0)
			return RecordComparator.EQUIVALENT;
		else if (comp < 0)
			return RecordComparator.FOLLOWS;
		else
			return RecordComparator.PRECEDES;
	}
}
