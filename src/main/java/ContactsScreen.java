/*
 * Shows the contacts kept in the "Contacts" record store as an implicit list and handles viewing,
 * adding, editing and deleting them. The constructor and the mark-several branch both read every
 * record as two UTF strings, name then number, in the order set by RecordKeyComparator. They fill
 * the parallel names, numbers and recordIds so that a list position maps to its record id. One
 * commandAction handles the commands of this list and of the forms and mark list it builds, which
 * set this object as their listener; ConfirmForm is also handed this object. Writes go through
 * PrivSMS, MessageStore and RecordStoreDeleter, and many branches end by calling PrivSMS.navigate.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class ContactsScreen extends List implements CommandListener{

    /**
     * Opened in the constructor and again by the mark-several branch, and closed after each load.
     */
    private RecordStore contactStore = null;
    /**
     * Record count taken when the store is opened; it sizes the arrays and decides whether Edit,
     * Delete All and Mark several are offered.
     */
    private int recordCount;
    /**
     * Integer record ids in enumeration order, so element i is the id of the entry shown at list
     * position i.
     */
    private Vector recordIds = new Vector();
    /**
     * Indexed by list position, like names; both get recordCount + 1 slots, so with 3 records
     * slots 0 to 2 are filled and slot 3 stays null.
     */
    private String[] numbers;
    private String[] names;
    private Ticker ticker = new Ticker(TickerStore.getTicker());
    private Command deleteCommand;
    private static Command backToListCommand;
    private Command deleteAllCommand;
    /**
     * Set by the select/edit branch and read by the later Save or Delete of that contact; the
     * marked-delete loop also overwrites the position.
     */
    private Object selectedRecordKey;
    private int selectedRecordId;
    private int selectedPosition;
    /**
     * Yes/No of the marked-delete confirmation; they are private objects created here, so they
     * never match PrivSMS.yesCommand or PrivSMS.noCommand, and identity checks can tell the
     * confirmations apart.
     */
    private static Command noCommand = new Command("No", Command.CANCEL, 2),
            yesCommand = new Command("Yes", Command.OK, 1);
    /**
     * Choosing No on the single-delete confirmation is handled like Edit, so the form for the
     * still-selected contact is rebuilt.
     */
    private static Command cancelDeleteCommand = new Command("No", Command.CANCEL, 2);
    private TextField newNameField, newNumberField;
    private Command saveNewCommand;
    private static Command editCommand;
    private Command markSeveralCommand;
    private Command deleteMarkedCommand;
    private Command markAllCommand, unmarkAllCommand;
    private Command newContactBackCommand,  markBackCommand;
    private Command backCommand,addContactCommand;
    private Command saveEditCommand;
    private TextField editNameField, editNumberField;
    private List markList;
    private RecordKeyComparator comparator =null;


    /**
     * selectedIndex is the position to highlight and is used only when the store reported records;
     * outside 0 to size-1, List.setSelectedIndex throws IndexOutOfBoundsException.
     */
    public ContactsScreen(int selectedIndex) {
        super("Contacts", List.IMPLICIT);

        this.setTicker(ticker);

        editCommand = new Command("Edit", Command.OK, 1);
        backToListCommand = new Command("Back", Command.BACK, 1);
          addContactCommand = new Command("Add", Command.OK, 1);
        backCommand = new Command("Back", Command.BACK, 2);
        deleteCommand = new Command("Delete", Command.OK, 1);
         deleteAllCommand = new Command("Delete All contacts", Command.OK, 2);
        saveEditCommand = new Command("Save", Command.OK, 1);
        markSeveralCommand = new Command("Mark several", Command.OK, 2);

        try { //opens record store
            // Passing true creates an empty store if none exists, so a first run sees zero
            // records.
            contactStore = RecordStore.openRecordStore("Contacts", true);
            recordCount = contactStore.getNumRecords();
        }
        catch (Exception e) {
            Alert a = new Alert("Alert", e.toString(), null, AlertType.WARNING);
            a.setTimeout(Alert.FOREVER);

        }
        try {
            int index = 0, recId;
            names = new String[recordCount + 1];
            numbers = new String[recordCount + 1];
            // Fixed 2000-byte buffer; getRecord throws ArrayIndexOutOfBoundsException for a longer
            // record, which ends loading in the catch below and keeps the entries already
            // appended.
            byte[] data = new byte[2000];
            Image contactImage = Image.createImage("/contact.png");


            ByteArrayInputStream bin = new ByteArrayInputStream(data);
            DataInputStream in = new DataInputStream(bin);
           
              comparator = new RecordKeyComparator(this);
            // No filter, and false means the enumeration is a snapshot that does not follow later
            // changes to the store.
            RecordEnumeration en = contactStore.enumerateRecords(null, comparator, false);

            while (en.hasNextElement()) {
                recId = en.nextRecordId();
                // Added in the same pass and order as the list entry, so recordIds, names, numbers
                // and the list stay aligned by position.
                recordIds.addElement(new Integer(recId));
                contactStore.getRecord(recId, data, 0);
                //read records into byte array.Sent to Input stream connected to ByteArrayInputstream
                String name = in.readUTF();
                String number = in.readUTF();

                names[index] = name;
                numbers[index] = number;

                
                this.append(name, contactImage);

                index++;
                // The stream's mark is offset 0, so reset rewinds to the buffer start and the next
                // getRecord is decoded from its first byte.
                bin.reset();

            }

            // The store is closed once loading ends. Saves and deletes made later from this screen
            // go through MessageStore and RecordStoreDeleter instead.
            contactStore.closeRecordStore();
            en.destroy();
            bin.close();
            in.close();
        }

        catch (Exception e) {
            e.printStackTrace();
            // A failed load closes the store too, so a later Delete All can still remove it.
            try {
                if (contactStore != null) {
                    contactStore.closeRecordStore();
                }
            } catch (RecordStoreException rse) {
                rse.printStackTrace();
            }
        }

        this.addCommand(backCommand);
        this.addCommand(addContactCommand);

        
        // With no records, only Back and Add are offered, and no selection is set.
        if (recordCount != 0) {
            this.addCommand(editCommand);
            this.addCommand(deleteAllCommand);
            this.addCommand(markSeveralCommand);
            // Highlights the entry the caller asked for, such as the contact just edited.
            this.setSelectedIndex(selectedIndex, selectOnOpen);
        }
        
        this.setCommandListener(this);

    }

    public final void commandAction(Command c, Displayable d) {

        if ((c == List.SELECT_COMMAND) || (c == editCommand) || (c == cancelDeleteCommand)) {


            // Every record-specific branch below relies on this position and the id taken from
            // recordIds at the same index.
            selectedPosition = this.getSelectedIndex(); // index of selected item
            this.getString(selectedPosition);
            selectedRecordKey = recordIds.elementAt(selectedPosition);
            // Converts the stored Integer back to the int record id used for saving or deleting.
            selectedRecordId = Integer.parseInt(selectedRecordKey.toString());

            Form f = new Form("Contact");
            editNameField = new TextField("Name:", null, 25, TextField.ANY);
            editNumberField = new TextField("Number:", null, 20, TextField.PHONENUMBER);
            // The fields start with the values loaded for that position, not a fresh read of the
            // record.
            editNameField.setString(names[selectedPosition]);
            editNumberField.setString(numbers[selectedPosition]);

            f.setCommandListener(this);
            f.append(editNameField);
            f.append(editNumberField);
            f.addCommand(backToListCommand);
            f.addCommand(saveEditCommand);
            f.addCommand(deleteCommand);
            f.setCommandListener(this);
            PrivSMS.showScreen(f);

        }

        else if (c == addContactCommand) {
            Form f1 = new Form("New Contact:");

            newNameField = new TextField("Name:", null, 25, TextField.ANY);
            newNumberField = new TextField("Number:", null, 20, TextField.PHONENUMBER);
            // New Save and Back objects are made for every New Contact form; the fields keep only
            // the latest, so identity checks match that form's commands.
            saveNewCommand = new Command("Save", Command.OK, 1);
            newContactBackCommand = new Command("Back", Command.BACK, 1);

            f1.append(newNameField);
            f1.append(newNumberField);  
            f1.setCommandListener(this);
           
            f1.addCommand(saveNewCommand);
            f1.addCommand(newContactBackCommand);
          
            PrivSMS.showScreen(f1);

        }

        else if (c == newContactBackCommand) {

            PrivSMS.navigate(9, 0);
        }

        else if (c == saveNewCommand) {

            // size() counts characters, so either field left blank shows a 2-second warning and
            // nothing is saved.
            if ((newNameField.size() == 0) || (newNumberField.size() == 0)) {

                Alert warningAlert = new Alert("WARNING", "Name and Number cannot be empty", null, AlertType.WARNING);
                warningAlert.setTimeout(2000);
                PrivSMS.showScreen(warningAlert);

            }
            else {
                PrivSMS.saveContact(newNameField.getString(), newNumberField.getString());           
               
            }
        }

        else if (c == deleteAllCommand) {
            
            // The confirmation carries PrivSMS's Yes/No commands and this listener, so the answer
            // returns to the yesCommand2 and noCommand branches below.
            ConfirmForm deleteAllAlert = new ConfirmForm("", "Delete all Contacts?",
                    PrivSMS.yesCommand2, PrivSMS.noCommand, this);

            PrivSMS.showScreen(deleteAllAlert);

        }

        else if (c == PrivSMS.yesCommand2) {           
           
             try {
                    // Removes the store with all its records; the next openRecordStore with true
                    // recreates it empty.
                    RecordStore.deleteRecordStore("Contacts");
                }
                catch (RecordStoreException rse) {
                    rse.printStackTrace();
                    // Nothing was deleted, so the contacts are listed again under the error.
                    PrivSMS.navigate(9, 0);
                    Alert a = new Alert("Alert", rse.toString(), null, AlertType.WARNING);
                    a.setTimeout(Alert.FOREVER);
                    PrivSMS.showScreen(a);
                    // Returning here skips the success alert below.
                    return;
                }


            Alert da = new Alert("Alert", "All contacts deleted", null, AlertType.INFO);
            da.setTimeout(2000);
            PrivSMS.showScreen(da);

            PrivSMS.navigate(9, 0);
          
        }

        else if (c == PrivSMS.noCommand) {
            PrivSMS.navigate(9, 0);
        }

        else if (c == deleteCommand) {


            ConfirmForm deleteAlert = new ConfirmForm("", "Delete Contact?",
                    PrivSMS.yesCommand, cancelDeleteCommand, this);

            PrivSMS.showScreen(deleteAlert);

        }
        else if (c == PrivSMS.yesCommand) {

            // Deletes by the record id chosen in the edit form.
            RecordStoreDeleter.deleteContactRecord(selectedRecordId);
            
            // Keeps the returned position in range: deleting position 3 passes 2, the entry above
            // it, while deleting position 0 passes 0 instead of -1.
            if (selectedPosition ==0 ){

            PrivSMS.navigate(9, 0);
            }
            else {

            PrivSMS.navigate(9, selectedPosition-1);
            }
        }
        else if (c == saveEditCommand) {

            if ((editNameField.size() == 0) || (editNumberField.size() == 0)) {
                Alert warningAlert = new Alert("WARNING", "Name and Number cannot be empty", null, AlertType.WARNING);
                warningAlert.setTimeout(2000);
                PrivSMS.showScreen(warningAlert);

            }
            else {
                
            // Passes the fields' current text with the record id chosen earlier; this screen is
            // passed in as well.
            new MessageStore().saveEditedContact(editNameField.getString(),
            editNumberField.getString(), selectedRecordId, this);

                
                            
              // Returns to the same position, which still holds the edited contact unless the
              // comparator now sorts it elsewhere.
              PrivSMS.navigate(9, selectedPosition);

              
            }

        }

        else if (c == backToListCommand) {

            PrivSMS.navigate(9, selectedPosition);
        }


        else if (c == backCommand) {

            // The only branch here that passes 7 rather than 9 to navigate.
            PrivSMS.navigate(7, 7);
        }

        else if ((c == markSeveralCommand) || (c == noCommand)) {

            try { //opens record store
                contactStore = RecordStore.openRecordStore("Contacts", true);
                recordCount = contactStore.getNumRecords();
            }
            catch (Exception e) {
                Alert a = new Alert("Alert", e.toString(), null, AlertType.WARNING);
                a.setTimeout(Alert.FOREVER);
                PrivSMS.showScreen(a);
                // Unlike the constructor, a failed open shows the alert and stops before a list is
                // built.
                return;
            }
            try {
                int index = 0, recId;
               
                
                markBackCommand = new Command("Back", Command.BACK, 1);
                deleteMarkedCommand = new Command("Delete Contacts", Command.OK, 2);              
                markAllCommand = new Command("Mark all", Command.OK, 1);
                unmarkAllCommand = new Command("UnMark all", Command.OK, 1);
                // MULTIPLE lets several entries be checked at once; its positions line up with the
                // first recordCount entries of recordIds, as in the main list.
                markList = new List("Contacts", List.MULTIPLE);
                markList.setTicker(ticker);
                names = new String[recordCount + 1];
                numbers = new String[recordCount + 1];
                byte[] data = new byte[2000];
                Image contactImage = Image.createImage("/contact.png");


                ByteArrayInputStream bin = new ByteArrayInputStream(data);
                DataInputStream in = new DataInputStream(bin);

                comparator = new RecordKeyComparator(this);
                RecordEnumeration en = contactStore.enumerateRecords(null,comparator, false);


                while (en.hasNextElement()) {
                    recId = en.nextRecordId();
                    recordIds.addElement(new Integer(recId));
                    contactStore.getRecord(recId, data, 0);
                    //read records into byte array.Sent to Input stream connected to ByteArrayInputstream
                    String name = in.readUTF();
                    String number = in.readUTF();

                    names[index] = name;
                    numbers[index] = number;

                   

                    markList.append(name, contactImage);
                    index++;
                    bin.reset();
                }

                contactStore.closeRecordStore();
                en.destroy();
                bin.close();
                in.close();
            }

            catch (Exception e) {
                e.printStackTrace();
                // A failed load closes the store too, so a later Delete All can still remove it.
                try {
                    if (contactStore != null) {
                        contactStore.closeRecordStore();
                    }
                } catch (RecordStoreException rse) {
                    rse.printStackTrace();
                }
            }
           
            // Only Mark all is added at first; it and UnMark all replace each other.
            markList.addCommand(markBackCommand);
            markList.addCommand(markAllCommand);
            markList.addCommand(deleteMarkedCommand);
            markList.setCommandListener(this);
             PrivSMS.showScreen(markList);

        }

        else if (c == markAllCommand) {

            // The swap inside the loop takes effect on the first pass, and later passes change
            // nothing; with an empty list the loop does not run and Mark all stays.
            for(int i=0; i<markList.size(); i++) {
                markList.setSelectedIndex(i, true);
                markList.removeCommand(markAllCommand);
                markList.addCommand(unmarkAllCommand);
            }

        }

        else if (c == unmarkAllCommand) {

            for(int i=0; i<markList.size(); i++) {
                markList.setSelectedIndex(i, false);
                markList.removeCommand(unmarkAllCommand);
                markList.addCommand(markAllCommand);
            }

        }

        else if (c == deleteMarkedCommand) {

            ConfirmForm deleteAlert = new ConfirmForm("", "Delete marked contacts?",
                    yesCommand, noCommand, this);

            PrivSMS.showScreen(deleteAlert);
        }

        else if (c == yesCommand) {           
            // Serves as a flag: it becomes 1 on the first marked entry and is never increased past
            // that.
            int selectedCount = 0;
             // One flag per list entry; getSelectedFlags sets each to true or false.
             boolean flags[] = new boolean[markList.size()];
            markList.getSelectedFlags(flags);
       
            for (int j = 0; j < flags.length; j++) {

               // With entries 1 and 3 marked, the records whose ids sit at recordIds positions 1
               // and 3 are deleted, and selectedPosition ends as 3.
               if ( flags[j] == true){
                 selectedCount=1;
                 selectedPosition = j;
                   
             selectedRecordKey = recordIds.elementAt(selectedPosition);

             RecordStoreDeleter.deleteContactRecord(Integer.parseInt(selectedRecordKey.toString()));
             
              }
            
                
         }

             if (selectedCount == 0) {

                 Alert a = new Alert("", "Mark Contacts first", null,
                         AlertType.ERROR);
                 a.setTimeout(1500);
                 PrivSMS.showScreen(a);
                 // Rebuilds and shows a fresh mark list through the noCommand branch, so the user
                 // can mark again.
                 commandAction(noCommand, d);

             }

             else {
                 PrivSMS.navigate(9, 0);

             }

        }       
        
        else if (c == markBackCommand) {
             PrivSMS.navigate(9, 0);
        }

    } //end command action

    /**
     * Static and private, set when the class loads before any constructor runs and never
     * reassigned here, so the constructor always selects with true.
     */
    private static boolean selectOnOpen = true;
}
