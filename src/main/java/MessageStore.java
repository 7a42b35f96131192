/*
 * Serializes folder messages, contacts and two counters into MIDP record stores. Each write builds
 * a byte record with a DataOutputStream over a ByteArrayOutputStream, then either appends it with
 * addRecord or overwrites an existing id with setRecord. Every method runs the same two steps
 * against the one store field: open the named store in its own try, then encode, write and close
 * in a second try. In the message and contact methods a full store raises a modal alert through
 * PrivSMS.showScreen; all other failures are only printed. The records carry no field tags, so
 * readers must decode fields in exactly the order written here.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

/**
 * Writes records to RMS stores, one store per folder. Each method opens the store by name,
 * creating it on first use. The shared field is replaced on every call and closed only after a
 * successful write, except in moveToInboxRead, which closes it after a failed one too.
 */
public final class MessageStore {
        /**
         * Every method shares this one field, so the reference a call holds stays valid only until
         * the next call reassigns it.
         */
        RecordStore store = null;
        
        /**
         * Appends a draft to "drafts" as four UTF strings (to, from, body, tel) followed by the
         * 8-byte date. There is no read flag, unlike saveMyFolder and saveFriend, which put a
         * boolean before the date.
         */
        public final void saveDraft(String to, String from, String body, String tel, long date) {
                try {
                        // The argument true creates the store on first use. A failure here is only
                        // printed, and the second try then works with whatever store already
                        // holds; if that is null, the write throws and the last catch prints it.
                        store = RecordStore.openRecordStore("drafts", true);
                } catch (Exception e) {
                        e.printStackTrace();
                }
                try {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        DataOutputStream outputStream = new DataOutputStream(baos);
                        // writeUTF puts a 2-byte length before the modified UTF-8 bytes, so "Hi"
                        // takes 4 bytes. A null argument throws NullPointerException, and a string
                        // over 65535 encoded bytes throws UTFDataFormatException; either ends in
                        // the last catch with nothing added.
                        outputStream.writeUTF(to);
                        outputStream.writeUTF(from);
                        outputStream.writeUTF(body);
                        outputStream.writeUTF(tel);
                        // The long takes 8 big-endian bytes. With four one-character ASCII
                        // strings, the record is 4 × 3 + 8 = 20 bytes.
                        outputStream.writeLong(date);
                        outputStream.flush();
                        // toByteArray returns a fresh copy, so the reset that follows does not
                        // touch the bytes passed to addRecord.
                        byte[] record = baos.toByteArray();
                        // addRecord appends under a new id that the store picks. A full store
                        // throws RecordStoreFullException before the close below is reached.
                        store.addRecord(record, 0, record.length);
                        baos.reset();
                        baos.close();
                        outputStream.close();
                        store.closeRecordStore();
                } catch (RecordStoreFullException ex) {
                        Alert alert = new Alert("Error", "Drafts folder Full.Delete some messages", null,
                                        AlertType.INFO);
                        // Alert.FOREVER makes the alert modal, so it stays up until the user
                        // dismisses it.
                        alert.setTimeout(Alert.FOREVER);
                        PrivSMS.showScreen(alert);
                } catch (Exception e) {
                        e.printStackTrace();
                }
        }
        
        /**
         * Appends a contact to "Contacts" as two UTF strings, name then number. Record store names
         * are case-sensitive, so this capitalized name must match exactly wherever the store is
         * read.
         */
        public final void saveContact(String contact, String phoneNumber) {
                try {
                        store = RecordStore.openRecordStore("Contacts", true);
                } catch (Exception e) {
                        e.printStackTrace();
                }
                try {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        DataOutputStream outputStream = new DataOutputStream(baos);
                        outputStream.writeUTF(contact);
                        outputStream.writeUTF(phoneNumber);
                        outputStream.flush();
                        byte[] record = baos.toByteArray();
                        // Each call adds a new record, so saving the same name and number twice
                        // stores two records; changing an existing contact goes through
                        // saveEditedContact instead.
                        store.addRecord(record, 0, record.length);
                        baos.reset();
                        baos.close();
                        outputStream.close();
                        store.closeRecordStore();
                } catch (RecordStoreFullException ex) {
                        Alert alert = new Alert("Error", "Contacts Full.Delete some contacts", null,
                                        AlertType.INFO);
                        alert.setTimeout(Alert.FOREVER);
                        PrivSMS.showScreen(alert);
                } catch (Exception e) {
                        e.printStackTrace();
                }
        }
        
        /**
         * Rewrites a contact in place under its record id, name then number as in saveContact.
         */
        public final void saveEditedContact(String contact, String phoneNumber, int selectedRecordId,
                        ContactsScreen screen) {
                try {
                        // With create set to true, a missing "Contacts" store is created empty,
                        // and the setRecord below then fails because no record has that id.
                        store = RecordStore.openRecordStore("Contacts", true);
                } catch (Exception e) {
                        e.printStackTrace();
                }
                try {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        DataOutputStream outputStream = new DataOutputStream(baos);
                        outputStream.writeUTF(contact);
                        outputStream.writeUTF(phoneNumber);
                        outputStream.flush();
                        byte[] record = baos.toByteArray();
                        // setRecord replaces the whole record under selectedRecordId, and the new
                        // size may differ from the old one. An id not in the store throws
                        // InvalidRecordIDException, which the last catch prints.
                        store.setRecord(selectedRecordId, record, 0, record.length);
                        baos.reset();
                        baos.close();
                        outputStream.close();
                        store.closeRecordStore();
                } catch (RecordStoreFullException ex) {
                        Alert alert = new Alert("Error", "Contacts Full.Delete some contacts", null,
                                        AlertType.INFO);
                        alert.setTimeout(Alert.FOREVER);
                        PrivSMS.showScreen(alert);
                } catch (Exception e) {
                        e.printStackTrace();
                }
        }
        
        /**
         * Rewrites an "inbox" record in place with its read flag set: address, body, date and time,
         * then true and the timestamp, the layout IncomingSmsHandler writes.
         */
        public final void moveToInboxRead(String address, String body, String date, String time,
                        long timestamp, int selectedRecordId) {
                try {
                        store = RecordStore.openRecordStore("inbox", true);
                } catch (Exception e) {
                        e.printStackTrace();
                }
                try {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        DataOutputStream outputStream = new DataOutputStream(baos);
                        outputStream.writeUTF(address);
                        outputStream.writeUTF(body);
                        outputStream.writeUTF(date);
                        outputStream.writeUTF(time);
                        // This true is the read flag. It sits after the four strings and before
                        // the timestamp, the same position where saveMyFolder and saveFriend write
                        // their false flag.
                        outputStream.writeBoolean(true);
                        outputStream.writeLong(timestamp);
                        outputStream.flush();
                        byte[] record = baos.toByteArray();
                        // No close follows in this method; the finally block below handles it on
                        // success and failure alike.
                        store.setRecord(selectedRecordId, record, 0, record.length);
                        baos.reset();
                        baos.close();
                        outputStream.close();
                } catch (RecordStoreFullException ex) {
                        Alert alert = new Alert("Error", "Inbox Full.Delete some messages", null,
                                        AlertType.INFO);
                        alert.setTimeout(Alert.FOREVER);
                        PrivSMS.showScreen(alert);
                } catch (Exception e) {
                        e.printStackTrace();
                } finally {
                        // Closed whether or not the rewrite succeeded, so a failed one leaves no
                        // store open.
                        try {
                                // A failed open leaves the previous reference in place, so store
                                // is null only if no open has ever succeeded on this object. If it
                                // still refers to a store that an earlier call already closed,
                                // closeRecordStore throws RecordStoreNotOpenException, which the
                                // catch below prints.
                                if (store != null) {
                                        store.closeRecordStore();
                                }
                        } catch (RecordStoreException e) {
                                e.printStackTrace();
                        }
                }
        }
        
        /**
         * Appends to "myfolder" with the same fields as saveDraft plus a false read flag between
         * tel and date. Its records are therefore one byte longer than a draft with the same
         * content, for example 21 bytes instead of 20.
         */
        public final void saveMyFolder(String to, String from, String body, String tel, long date) {
                try {
                        store = RecordStore.openRecordStore("myfolder", true);
                } catch (Exception e) {
                        e.printStackTrace();
                }
                try {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        DataOutputStream outputStream = new DataOutputStream(baos);
                        outputStream.writeUTF(to);
                        outputStream.writeUTF(from);
                        outputStream.writeUTF(body);
                        outputStream.writeUTF(tel);
                        // writeBoolean stores a single byte, 0 here, which readers expect between
                        // the tel string and the date.
                        outputStream.writeBoolean(false);
                        outputStream.writeLong(date);
                        outputStream.flush();
                        byte[] record = baos.toByteArray();
                        store.addRecord(record, 0, record.length);
                        baos.reset();
                        baos.close();
                        outputStream.close();
                        store.closeRecordStore();
                } catch (RecordStoreFullException ex) {
                        Alert alert = new Alert("Error", "My Folder Full.Delete some messages", null,
                                        AlertType.INFO);
                        alert.setTimeout(Alert.FOREVER);
                        PrivSMS.showScreen(alert);
                } catch (Exception e) {
                        e.printStackTrace();
                }
        }
        
        /**
         * Uses the same record layout as saveMyFolder, written to the "friends" store.
         */
        public final void saveFriend(String to, String from, String body, String tel, long date) {
                try {
                        store = RecordStore.openRecordStore("friends", true);
                } catch (Exception e) {
                        e.printStackTrace();
                }
                try {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        DataOutputStream outputStream = new DataOutputStream(baos);
                        outputStream.writeUTF(to);
                        outputStream.writeUTF(from);
                        outputStream.writeUTF(body);
                        outputStream.writeUTF(tel);
                        outputStream.writeBoolean(false);
                        outputStream.writeLong(date);
                        outputStream.flush();
                        byte[] record = baos.toByteArray();
                        store.addRecord(record, 0, record.length);
                        baos.reset();
                        baos.close();
                        outputStream.close();
                        store.closeRecordStore();
                } catch (RecordStoreFullException ex) {
                        Alert alert = new Alert("Error", "Friends Folder is Full.Delete some messages", null,
                                        AlertType.INFO);
                        alert.setTimeout(Alert.FOREVER);
                        PrivSMS.showScreen(alert);
                } catch (Exception e) {
                        e.printStackTrace();
                }
        }
        
        /**
         * Overwrites record selectedRecordId in "flurryi" with the count as one 4-byte big-endian
         * int, so 300 is stored as 00 00 01 2C. The record must already exist, because setRecord
         * never creates one.
         */
        public final void saveFlurryInboxCount(int count, int selectedRecordId) {
                try {
                        store = RecordStore.openRecordStore("flurryi", true);
                } catch (Exception e) {
                        e.printStackTrace();
                }
                
                // This method has no RecordStoreFullException branch, so a full store is handled
                // like any other failure and only printed.
                try {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        DataOutputStream outputStream = new DataOutputStream(baos);
                        outputStream.writeInt(count);
                        outputStream.flush();
                        byte[] record = baos.toByteArray();
                        store.setRecord(selectedRecordId, record, 0, record.length);
                        baos.reset();
                        baos.close();
                        outputStream.close();
                        store.closeRecordStore();
                } catch (Exception e) {
                        e.printStackTrace();
                }
        }
        
        /**
         * Same 4-byte int overwrite as saveFlurryInboxCount, but in the "flurrynm" store.
         */
        public final void saveFlurryComposeCount(int count, int selectedRecordId) {
                try {
                        store = RecordStore.openRecordStore("flurrynm", true);
                } catch (Exception e) {
                        e.printStackTrace();
                }
                
                try {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        DataOutputStream outputStream = new DataOutputStream(baos);
                        outputStream.writeInt(count);
                        outputStream.flush();
                        byte[] record = baos.toByteArray();
                        // As with the inbox counter, selectedRecordId must already exist in
                        // "flurrynm", or setRecord throws and the catch prints it.
                        store.setRecord(selectedRecordId, record, 0, record.length);
                        baos.reset();
                        baos.close();
                        outputStream.close();
                        store.closeRecordStore();
                } catch (Exception e) {
                        e.printStackTrace();
                }
        }
}
