import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.rms.RecordComparator;

/**
 * Orders message records by their trailing long timestamp, compared as numbers.
 */
final class InboxTimeComparator implements RecordComparator {	
	  
	private ByteArrayInputStream bais = null;
	private DataInputStream dis = null;

	
	
	InboxTimeComparator(InboxScreen inb2) {
	}
	
	public int compare(byte[] rec1, byte[] rec2) { 
		// Both start at 0, so a record that cannot be read ends up last in the newest-first order.
		long time1 = 0, time2 = 0;
		
		// Skips the four strings and the flag to reach the long at the end of the record.
		bais = new ByteArrayInputStream(rec1);
        dis = new DataInputStream(bais);
        
        try {
			dis.readUTF();
			dis.readUTF();
			dis.readUTF();
			dis.readUTF(); 
			dis.readBoolean();
			// The four strings and the flag match the layout that moveToInboxRead writes to the
			// "inbox" store.
			time1 = dis.readLong();
		
			
		} catch (IOException e) {
			
			e.printStackTrace();
		} 
		
		bais = new ByteArrayInputStream(rec2);
        dis = new DataInputStream(bais);
        
        try {
			dis.readUTF();
			dis.readUTF();
			dis.readUTF();
			dis.readUTF(); 
			dis.readBoolean();
			time2 = dis.readLong();
		
			
		} catch (IOException e) {
			
			e.printStackTrace();
		} 
		
	
		// The comparison is on the numbers. A read failure leaves the value 0.
		if (time1 == time2) {
		    return RecordComparator.EQUIVALENT;
		} else if (time1 < time2) {
		    // A greater value gives PRECEDES, so newer timestamps come first.
		    return RecordComparator.FOLLOWS;
		} else {
		    return RecordComparator.PRECEDES;
		}
}
}
