import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.rms.RecordComparator;

/**
 * Orders records that hold four UTF strings, a boolean and then a long timestamp.
 */
final class TimestampComparator2 implements RecordComparator {
	private ByteArrayInputStream byteArrayInputStream=null;
	private DataInputStream dataInputStream=null;

	TimestampComparator2(FriendsScreen friendsScreen)
	{
	}

	public final int compare(byte[] b1, byte[] b2) {
		String s1=null;
		String s2=null;
		long l1;
		long l2;
		byteArrayInputStream =
			new ByteArrayInputStream(b1);
		dataInputStream =
			new DataInputStream(byteArrayInputStream);
		try {
			// The first four strings and the boolean are skipped only to reach the timestamp.
			dataInputStream.readUTF();
			dataInputStream.readUTF();
			dataInputStream.readUTF();
			dataInputStream.readUTF();
			dataInputStream.readBoolean();
			l1=dataInputStream.readLong();
			s1=Long.toString(l1);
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
			s2=Long.toString(l2);
		} catch (IOException e) {e.printStackTrace();}

		// Timestamps are compared as decimal strings, so the order is lexicographic. For example,
		// "9" compares greater than "10". A string that compares greater is returned as PRECEDES,
		// so it comes first.
		int difference=s1.compareTo(s2);
		if(difference==0)
			return RecordComparator.EQUIVALENT;
		else if(difference<0)
			return RecordComparator.FOLLOWS;
		else
			return RecordComparator.PRECEDES;
	}
}
