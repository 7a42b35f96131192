/*
 * Orders records newest first by a long timestamp that each record keeps after four UTF strings
 * and a boolean. The record store's enumeration calls compare on pairs of raw record bytes.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.rms.RecordComparator;

final class FriendsTimeComparator implements RecordComparator {
	/**
	 * Both streams are replaced on every compare call, so these fields carry nothing from one call
	 * to the next.
	 */
	private ByteArrayInputStream byteArrayInputStream=null;
	private DataInputStream dataInputStream=null;

	FriendsTimeComparator(FriendsScreen friendsScreen)
	{
	}

	/**
	 * If a record is too short to read, its timestamp stays 0, so it sorts after every record with
	 * a positive timestamp.
	 */
	public final int compare(byte[] b1, byte[] b2) {
		long l1=0;
		long l2=0;
		byteArrayInputStream =
			new ByteArrayInputStream(b1);
		dataInputStream =
			new DataInputStream(byteArrayInputStream);
		try {
			dataInputStream.readUTF();
			dataInputStream.readUTF();
			dataInputStream.readUTF();
			dataInputStream.readUTF();
			dataInputStream.readBoolean();
			l1=dataInputStream.readLong();
		} catch (IOException e) {e.printStackTrace();}
		byteArrayInputStream =
			new ByteArrayInputStream(b2);
		dataInputStream =
			new DataInputStream(byteArrayInputStream);
		try {
			dataInputStream.readUTF();
			dataInputStream.readUTF();
			dataInputStream.readUTF();
			dataInputStream.readUTF();
			dataInputStream.readBoolean();
			l2=dataInputStream.readLong();
		} catch (IOException e) {e.printStackTrace();}

		// Timestamps are compared as numbers. The greater, newer one is returned as PRECEDES, so it
		// comes first.
		if(l1==l2)
			return RecordComparator.EQUIVALENT;
		else if(l1<l2)
			return RecordComparator.FOLLOWS;
		else
			return RecordComparator.PRECEDES;
	}
}
