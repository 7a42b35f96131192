import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.rms.RecordComparator;

/**
 * Orders message records by their trailing long timestamp. The order is decided on the decimal
 * text of the values, not on their numbers.
 */
final class TimestampComparator3 implements RecordComparator {	
	  
	private ByteArrayInputStream bais = null;
	private DataInputStream dis = null;

	
	
	TimestampComparator3(InboxScreen inb2) {
	}
	
	public int compare(byte[] rec1, byte[] rec2) { 
		String time1 = null, time2 = null;
		
		// Skips the four strings and the flag to reach the long at the end of the record.
		bais = new ByteArrayInputStream(rec1);
        dis = new DataInputStream(bais);
        
        try {
			String address = dis.readUTF();
			String body = dis.readUTF();
			String date = dis.readUTF();
			String time = dis.readUTF(); 
			boolean readV = dis.readBoolean();
			long longV = dis.readLong();
			time1 = Long.toString(longV);
		
			
		} catch (IOException e) {
			
			e.printStackTrace();
		} 
		
		bais = new ByteArrayInputStream(rec2);
        dis = new DataInputStream(bais);
        
        try {
			String address1 = dis.readUTF();
			String body1 = dis.readUTF();
			String date1 = dis.readUTF();
			String time11 = dis.readUTF(); 
			boolean readV1 = dis.readBoolean();
			long longV1 = dis.readLong();
			time2 = Long.toString(longV1);
		
			
		} catch (IOException e) {
			
			e.printStackTrace();
		} 
		
	
		// The comparison is on text, so "9" ranks above "10". A read failure leaves the value
		// null, and the call then throws.
		int result = time1.compareTo(time2);
		if (result == 0) {
		    return RecordComparator.EQUIVALENT;
		} else if (result < 0) {
		    // A greater string gives PRECEDES, so newer timestamps of equal length come first.
		    return RecordComparator.FOLLOWS;
		} else {
		    return RecordComparator.PRECEDES;
		}
}
}
