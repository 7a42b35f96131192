/*
 * Orders record-store records by the UTF string at the start of each record, for use as a
 * RecordComparator when enumerating records.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.rms.RecordComparator;

final class RecordKeyComparator implements RecordComparator {

    private ByteArrayInputStream bastream = null;
    private DataInputStream distream = null;
	
	 RecordKeyComparator(ContactsScreen aThis) {
		  
	 }
    /**
     * Decodes the leading writeUTF string of each record and compares the two with
     * String.compareTo, which is case-sensitive. A negative result maps to PRECEDES, a positive
     * one to FOLLOWS, and 0 to EQUIVALENT; for example, "Bob" precedes "alice" because 'B' sorts
     * before 'a'.
     */
    public int compare(byte[] rec1, byte[] rec2) {

        String name_1 = null;
        String name_2 = null;
        bastream = new ByteArrayInputStream(rec1);
        distream = new DataInputStream(bastream);
        try { name_1 = distream.readUTF(); }
        catch (IOException ex) {ex.printStackTrace(); }
        bastream = new ByteArrayInputStream(rec2);
        distream = new DataInputStream(bastream);
        try { name_2 = distream.readUTF(); }
        catch (IOException ex) {ex.printStackTrace(); }

        int val=name_1.compareTo(name_2);

        if(val==0)
            return RecordComparator.EQUIVALENT;
        return val>0 ? RecordComparator.FOLLOWS :
            RecordComparator.PRECEDES;
       
    }
}
