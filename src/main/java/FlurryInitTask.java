/*
 * Runs as a Runnable that writes an int 0 record into the record stores "flurryi" and "flurrynm",
 * then starts an analytics session through AnalyticsAgent. Both stores are opened through the
 * store field of the owner's draftStore, so that shared MessageStore field ends up holding the
 * closed "flurrynm" store. Each store's write has its own try blocks, so a failure on the first
 * only prints its trace and the second write and the session start still run.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

final class FlurryInitTask implements Runnable {
	@Override
public void run() {
	// reset the stored counters, then start the analytics session
	initializeCounter();
	// Runs only after both stores have been written and closed.
	AnalyticsAgent.startSession(PrivSMS.midlet, "FLURRY_API_KEY");
}

	private final PrivSMS owner;

	FlurryInitTask(PrivSMS midlet) {
		this.owner = midlet;
	}
	
private void initializeCounter(){
	 MessageStore moverf = owner.draftStore;
	 try{
	    	 // Opens the store, creating it when absent, and keeps the handle in the shared
	    	 // draftStore field.
	    	 moverf.store = RecordStore.openRecordStore("flurryi", true);
	        }
	    catch (Exception e) {
		        e.printStackTrace();
	    }
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
		 		DataOutputStream dout = new DataOutputStream(bout);
		 		// DataOutputStream writes the int as four bytes, so the record is four bytes long.
		 		dout.writeInt(0);
		 		dout.flush();
		 		byte[] data = bout.toByteArray();
		 		
		 		// addRecord appends a new record and keeps earlier ones, so each run adds one more
		 		// zero record.
		 		moverf.store.addRecord(data, 0, data.length);
		 		
		 		bout.reset();
		 		bout.close();
		 		dout.close();
		 	} catch (Exception e) {
		 		e.printStackTrace();
		 	} finally {
		 		if (moverf.store != null) {
		 			try {
		 				moverf.store.closeRecordStore();
		 			} catch (Exception e) {
		 				e.printStackTrace();
		 			}
		 		}
		 	}
		
		 // This is the same draftStore object as above, so its store field is overwritten.
		 MessageStore mover2f = owner.draftStore;
		 try{
		    	 mover2f.store = RecordStore.openRecordStore("flurrynm", true);
		        }
		    catch (Exception e) {
			        e.printStackTrace();
		    }
			try {
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
			 		DataOutputStream dout = new DataOutputStream(bout);
			 		dout.writeInt(0);
			 		dout.flush();
			 		byte[] data = bout.toByteArray();
			 		
			 		mover2f.store.addRecord(data, 0, data.length);
			 		
			 		bout.reset();
			 		bout.close();
			 		dout.close();
			 	} catch (Exception e) {
			 		e.printStackTrace();
			 	} finally {
			 		if (mover2f.store != null) {
			 			try {
			 				mover2f.store.closeRecordStore();
			 			} catch (Exception e) {
			 				e.printStackTrace();
			 			}
			 		}
			 	}
}
}
