import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

/**
 * Writes records to RMS stores, one store per folder. Each method opens the store by name,
 * creating it on first use. The shared field is replaced on every call and closed only after a
 * successful write.
 */
public final class ContactMessageMover {
        RecordStore recordStore = null;
        
        /**
         * Draft record layout is to, from, body and tel as UTF strings, then an 8-byte date.
         * Unlike myfolder and friends, there is no boolean flag, so a reader of "drafts" must not
         * expect one.
         */
        public final void saveDraft(String to, String from, String body, String tel, long date) {
                try {
                        recordStore = RecordStore.openRecordStore("drafts", true);
                } catch (Exception e) {
                        e.printStackTrace();
                }
                try {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        DataOutputStream outputStream = new DataOutputStream(baos);
                        // Each writeUTF stores a 2-byte length and then the modified UTF-8 bytes.
                        // A null string or one over 65535 encoded bytes throws, which ends up in
                        // the generic catch. For example, four 3-letter ASCII strings plus the
                        // date give 4*5 + 8 = 28 bytes.
                        outputStream.writeUTF(to);
                        outputStream.writeUTF(from);
                        outputStream.writeUTF(body);
                        outputStream.writeUTF(tel);
                        outputStream.writeLong(date);
                        outputStream.flush();
                        byte[] record = baos.toByteArray();
                        // addRecord always appends, so saving the same draft twice stores two
                        // records.
                        recordStore.addRecord(record, 0, record.length);
                        baos.reset();
                        baos.close();
                        outputStream.close();
                        recordStore.closeRecordStore();
                } catch (RecordStoreFullException ex) {
                        Alert alert = new Alert("Error", "Drafts folder Full.Delete some messages", null,
                                        AlertType.INFO);
                        alert.setTimeout(Alert.FOREVER);
                        PrivSMS.showScreen(alert);
                } catch (Exception e) {
                        e.printStackTrace();
                }
        }
        
        /**
         * Contact record is just two UTF strings, name then number. "Contacts" is case-sensitive
         * and differs from the other store names.
         */
        public final void saveContact(String contact, String phoneNumber) {
                try {
                        recordStore = RecordStore.openRecordStore("Contacts", true);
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
                        recordStore.addRecord(record, 0, record.length);
                        baos.reset();
                        baos.close();
                        outputStream.close();
                        recordStore.closeRecordStore();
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
         * Same layout as a draft, plus a boolean written as false between tel and date. With four
         * 3-letter ASCII strings the record is 29 bytes, and readers must consume the boolean
         * before the long.
         */
        public final void saveMyFolder(String to, String from, String body, String tel, long date) {
                try {
                        recordStore = RecordStore.openRecordStore("myfolder", true);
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
                        recordStore.addRecord(record, 0, record.length);
                        baos.reset();
                        baos.close();
                        outputStream.close();
                        recordStore.closeRecordStore();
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
         * Same 29-byte example layout as saveMyFolder, stored in "friends".
         */
        public final void saveFriend(String to, String from, String body, String tel, long date) {
                try {
                        recordStore = RecordStore.openRecordStore("friends", true);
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
                        recordStore.addRecord(record, 0, record.length);
                        baos.reset();
                        baos.close();
                        outputStream.close();
                        recordStore.closeRecordStore();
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
         * Overwrites an existing record with a single 4-byte int. setRecord needs selectedRecordId
         * to exist already, otherwise it throws and is only printed.
         */
        public final void saveFlurryId(int flurry, int selectedRecordId) {
                try {
                        recordStore = RecordStore.openRecordStore("flurryi", true);
                } catch (Exception e) {
                        e.printStackTrace();
                }
                
                try {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        DataOutputStream outputStream = new DataOutputStream(baos);
                        outputStream.writeInt(flurry);
                        outputStream.flush();
                        byte[] record = baos.toByteArray();
                        // PasswordPromptScreen reads this back with readInt from offset 0, so the
                        // record must stay exactly one int first.
                        recordStore.setRecord(selectedRecordId, record, 0, record.length);
                        baos.reset();
                        baos.close();
                        outputStream.close();
                        recordStore.closeRecordStore();
                } catch (Exception e) {
                        e.printStackTrace();
                }
        }
        
        /**
         * Same 4-byte int overwrite as saveFlurryId, but in the "flurrynm" store.
         */
        public final void saveFlurryName(int input, int selectedRecordId) {
                try {
                        recordStore = RecordStore.openRecordStore("flurrynm", true);
                } catch (Exception e) {
                        e.printStackTrace();
                }
                
                try {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        DataOutputStream outputStream = new DataOutputStream(baos);
                        outputStream.writeInt(input);
                        outputStream.flush();
                        byte[] record = baos.toByteArray();
                        recordStore.setRecord(selectedRecordId, record, 0, record.length);
                        baos.reset();
                        baos.close();
                        outputStream.close();
                        recordStore.closeRecordStore();
                } catch (Exception e) {
                        e.printStackTrace();
                }
        }
}
