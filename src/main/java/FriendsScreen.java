/*
 * Shows the stored friend messages as an implicit list of sender names with one icon, and handles
 * the commands of the screens opened from it: message view, details, new contact, delete
 * confirmations and a multiple-choice list for deleting marked messages. The constructor, and
 * again the Mark several path, reads "Contacts" into parallel name and number arrays. It then
 * reads "friends" in FriendsTimeComparator order into parallel arrays indexed by list row, with
 * messageIds mapping each row to its record id. Commands look up the row through the static
 * selectedIndex and hand navigation, replies and forwards to PrivSMS.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

final public class FriendsScreen extends List implements CommandListener {
	/**
	 * Each load opens these handles and closes them at its end, whether the load succeeds or not.
	 */
	private RecordStore friendsStore = null;
	private RecordStore contactsStore = null;
	/**
	 * Both counts come from getNumRecords at open time; friendCount sizes the message arrays,
	 * contactCount sizes names and numbers and bounds the matching loops.
	 */
	private int friendCount;
	private int contactCount;

	private Command backCommand;
	private Command deleteCommand;
	private Command deleteAllCommand;
	private Command backToMenuCommand;
	private Command replyCommand;
	private Command forwardCommand;
	private Command openCommand;
	/**
	 * Static, so the record id of the opened row survives into the single-delete confirmation
	 * handled later.
	 */
	private static int selectedMessageId;
	// index used while matching a message address against the contacts
	private static int i;
	/**
	 * Static row index shared by all instances; the view, details, reply, forward and delete
	 * branches read it, and the save-contact path passes it to a new instance.
	 */
	private static int selectedIndex;
	private TextBox messageBox;
	/**
	 * Element n is the Integer record id of list row n, added in the same enumeration order as the
	 * arrays.
	 */
	private Vector messageIds = new Vector();
	private FriendsTimeComparator comparator = null;
	private Object selectedId;
	private String[] addresses;
	private String[] bodies;
	private String[] dates;
	private String[] times;
	private String[] names;
	private String[] numbers;
	private long[] timestamps;
	private String[] displayNames;
	private static Command yesCommand = new Command("Yes", Command.OK, 1);
	private static Command noCommand = new Command("No", Command.CANCEL,2);
	/**
	 * A separate "No" object from noCommand: declining a single delete reopens the message through
	 * the first branch, while declining a marked delete rebuilds the mark list.
	 */
	private static Command cancelCommand = new Command("No", Command.CANCEL,2);
	private static Command okCommand = new Command("OK", Command.OK, 1);
	private Command addContactCommand;
	private TextField nameField;
	private TextField numberField;
	private Command backFromContactCommand;
	private Command saveContactCommand;
	private Command detailsCommand;
	private Command closeCommand;
	private Ticker ticker = new Ticker(TickerStore.getTicker());
	/**
	 * Holds true and is passed to setSelectedIndex to select the requested row.
	 */
	private static boolean isSelected = true;
	
	private List markList;
	private Command backFromMarkCommand;
	private Command deleteMessagesCommand;
	private Command markAllCommand;
	private Command markSeveralCommand;
	private Command unmarkAllCommand;

	public FriendsScreen(int selectedIndex) {
		super("Friends", Choice.IMPLICIT);
		setTicker(ticker);
		openCommand = new Command("Open", Command.OK, 1);
		backCommand = new Command("Back", Command.BACK, 2);
		deleteCommand = new Command("Delete", Command.OK, 1);
		deleteAllCommand = new Command("Delete All msgs", Command.OK, 2);
		backToMenuCommand = new Command("Back", Command.BACK, 0);
		replyCommand = new Command("Reply", Command.OK, 1);
		forwardCommand = new Command("Forward", Command.OK, 1);
		detailsCommand = new Command("Details", Command.OK, 1);
		closeCommand = new Command("Back", Command.BACK, 2);

		// Replaced by a new TextBox each time a message is opened.
		messageBox = new TextBox("", "", 1600, TextField.ANY);
		
		markSeveralCommand = new Command("Mark several", Command.OK, 2);

		
	
		try{

	    	// Creates an empty store when absent; if opening fails, contactCount stays 0 and the
	    	// null store makes the next block throw into its catch.
	    	contactsStore = RecordStore.openRecordStore("Contacts", true);
	    	contactCount = contactsStore.getNumRecords();
		}
		catch (Exception e) {
			Alert alert= new Alert("Alert", e.toString(), null, AlertType.WARNING);
		    alert.setTimeout(Alert.FOREVER);
		}
		 try {
			 	    int i = 0;
			 		names = new String[contactCount];
					numbers = new String[contactCount];
	 				// One 2000-byte buffer is reused: getRecord copies each record to offset 0 and
	 				// bais.reset() rewinds the stream to 0; a record larger than the buffer throws
	 				// and ends the load.
	 				byte[] bytes = new byte[2000];
	 				ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
	 				DataInputStream dis = new DataInputStream(bais);
	 				// Enumerates every record with no filter or ordering, and the enumeration is
	 				// not kept updated.
	 				RecordEnumeration re = contactsStore.enumerateRecords(null, null, false);

	 				while (re.hasNextElement()) {
	 					int id = re.nextRecordId();
	 					contactsStore.getRecord(id, bytes, 0);
	 					// Each contact record holds a name then a number, both UTF strings.
	 					String name = dis.readUTF();
	 					String number = dis.readUTF();
	 					names[i] = name;
	 					numbers[i] = number;
	 					i++;
	 					bais.reset();
	 				}
	 			    contactsStore.closeRecordStore();
	 				re.destroy();
	 				bais.close();
	 				dis.close();
	 			} catch (Exception er) {
	 				
	 				er.printStackTrace();
	 			}

		
		try{

	    	friendsStore = RecordStore.openRecordStore("friends", true);
	    	friendCount = friendsStore.getNumRecords();
		}
		catch (Exception e) {
			Alert alert= new Alert("Alert", e.toString(), null, AlertType.WARNING);
		    alert.setTimeout(Alert.FOREVER);
		}
		 try {

			 		int index = 0;
 					// Arrays are sized by the count read at open and filled up to index.
 					displayNames = new String[friendCount];
 					addresses = new String[friendCount];
 					bodies = new String[friendCount];
 					dates = new String[friendCount];
 					times = new String[friendCount];
 					timestamps = new long[friendCount];
 					byte[] bytes = new byte[2000];
 					// If the icon resource can't be loaded, the exception goes to the catch and
 					// the list stays empty.
 					Image img = Image.createImage("/Message.png");
 					ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
 					DataInputStream dis = new DataInputStream(bais);
 					comparator = new FriendsTimeComparator(this);
 					// The comparator fixes the row order, and messageIds and the arrays follow
 					// that same order.
 					RecordEnumeration re = friendsStore.enumerateRecords(null, comparator, false);

 					while (re.hasNextElement()) {
 						int id = re.nextRecordId();
 						messageIds.addElement(new Integer(id));
 						// Each record is read whole, as a long message in a multi-byte script can take
 						// more bytes than the 1600 characters it holds.
 						bais = new ByteArrayInputStream(friendsStore.getRecord(id));
 						dis = new DataInputStream(bais);
 						// Record layout is address, body, date and time as UTF strings, a boolean,
 						// then a long timestamp; the reads must keep this order.
 						String address = dis.readUTF();
 						String body = dis.readUTF();
 						String date = dis.readUTF();
 						String time = dis.readUTF();
 						// isRead is read only to keep the stream aligned; both branches below
 						// append the same label.
 						boolean isRead = dis.readBoolean();
 						long timeStamp = dis.readLong();
 						
 						addresses[index] = address;
 						bodies[index] = body;
 						dates[index] = date;
 						times[index] = time;
 						timestamps[index] = timeStamp;

 					// shown name: the contact's name when the number matches, else the address
 					String displayName = address;
 					
 					// Example: a 13-character address "+001234567890" matches a 13-character
 					// contact only when equal, and any other contact when it equals "1234567890",
 					// the address without its first three characters.
 					if(address.length() == 13){
 						// The first matching contact wins through break; later contacts with the
 						// same number are ignored.
 						for(i = 0; i<contactCount; i++){
 							if(numbers[i].length() == 13){
 								if(numbers[i].equals(addresses[index])){
 									displayName = names[i];
 									break;
 								}
 							}else{
 								String shortAddress = addresses[index].substring(3);
 								if(numbers[i].equals(shortAddress)){
 								displayName = names[i];
 								break;
 								}
 							}
 						}
 					}
 					else{
 						// Equal lengths compare whole; a 13-character contact "+001234567890"
 						// matches the 10-character address "1234567890" after substring(3) on the
 						// contact.
 						for(i = 0; i<contactCount; i++){
 							if(numbers[i].length() == addresses[index].length()){
 								if(numbers[i].equals(addresses[index])){
 									displayName = names[i];
 									break;
 								}
 							}
 							else{
 								if(numbers[i].length() == 13 && addresses[index].length() == 10){
 									String shortNumber = numbers[i].substring(3);
 									if(shortNumber.equals(addresses[index])){
 										displayName = names[i];
 										break;
 									}
 								}else{
 									if(numbers[i].length() == 10 && addresses[index].length() == 13){
 										String shortAddress = addresses[index].substring(3);
 										if(numbers[i].equals(shortAddress)){
 											displayName = names[i];
 											break;
 										}
 									}
 								}
 							}
 						}
 					}
 					// For the relay sender this keeps the raw value, which later branches compare
 					// with PrivSMS.aserver.
 					displayNames[index] = displayName;
 				 
 						// A message from the relay server is listed as "RelayServer" instead of
 						// its address.
 						if(displayName.equals(PrivSMS.aserver)){
 							if(isRead == false){
 								append("RelayServer", img);
 							}
 							else{
 								append("RelayServer", img);
 							}
 						}else{
 						if(isRead == false){
 							append(displayName, img);
 						}
 						else{
 							append(displayName, img);
 						}
 						}
 						
 						
 		 					// index advances only after a record is fully read; an exception
 		 					// mid-record ends the loop and leaves later slots null.
 		 					index++;
 							bais.reset();
 						}
 						friendsStore.closeRecordStore();
 					re.destroy();
 					bais.close();
 					dis.close();
 				} catch (Exception ex) {
 					
 					ex.printStackTrace();
 					// A failed load closes the store too, so a later Delete All can still remove it.
 					try {
 						if (friendsStore != null) {
 							friendsStore.closeRecordStore();
 						}
 					} catch (RecordStoreException rse) {
 						rse.printStackTrace();
 					}
 				}
 		addCommand(backCommand);
 		
 		// With no records, only Back is added; otherwise the constructor's selectedIndex
 		// parameter, not the static field, must be below the list size or setSelectedIndex throws.
 		if(friendCount!=0){	
 			addCommand(openCommand);
 			addCommand(deleteAllCommand);
 			addCommand(markSeveralCommand);
 			this.setSelectedIndex(selectedIndex, isSelected);
 		}
		setCommandListener(this);
	}

	public void commandAction(Command c, Displayable d) {
		// Opens the view for the selected row from list select or Open, from OK on the details
		// form, from Back on the new-contact form, and from No on the single-delete confirmation.
		if ((c == List.SELECT_COMMAND) || (c == okCommand) || (c == openCommand) || (c == backFromContactCommand) || (c == cancelCommand)){
			selectedIndex = this.getSelectedIndex();
			this.getString(selectedIndex);
			// Maps the row to its record id; parsing the Integer's string gives the int id.
			selectedId = messageIds.elementAt(selectedIndex);
			this.selectedMessageId = Integer.parseInt(selectedId.toString());
			
			// Relay messages are titled "RelayServer" and shown without stripping.
			if(displayNames[selectedIndex].equals(PrivSMS.aserver)){ 
				messageBox = new TextBox("RelayServer",bodies[selectedIndex],1600,TextField.ANY);
			}else{
				// A body of two or more characters starting with "<" is shown without its first two.
				if(bodies[selectedIndex].startsWith("<") && bodies[selectedIndex].length()>1){
				messageBox = new TextBox(displayNames[selectedIndex], bodies[selectedIndex].substring(2),1600,TextField.ANY);
				}else{
					messageBox = new TextBox(displayNames[selectedIndex], bodies[selectedIndex],1600,TextField.ANY);	
				}
			}
			messageBox.addCommand(replyCommand);
			// A display name starting with "+" means no contact matched, so the address itself is
			// shown and can be saved; a new Command is made on each opening and the branch below
			// compares against the latest.
			if(displayNames[selectedIndex].startsWith("+") && !(displayNames[selectedIndex].equals(PrivSMS.aserver)) ){
			addContactCommand = new Command("Save "+displayNames[selectedIndex], Command.OK, 1);	
			messageBox.addCommand(addContactCommand);
			}
			messageBox.addCommand(forwardCommand);
			messageBox.addCommand(detailsCommand);
			messageBox.addCommand(deleteCommand);
			messageBox.addCommand(backToMenuCommand);
			PrivSMS.showScreen(messageBox);
			messageBox.setCommandListener(this);
		} else if(c == detailsCommand){
			// The form's OK returns to the message view through the first branch.
			Form detForm = new Form("Details",null);
			StringItem from = new StringItem("\nFrom:","");
			StringItem date = new StringItem("\nDate:","");
			StringItem time = new StringItem("\nTime:","");
			
			if(displayNames[selectedIndex].equals(PrivSMS.aserver)){
				from.setText("RelayServer");
			}else{
				from.setText(displayNames[selectedIndex]);
			}
			date.setText(dates[selectedIndex]);
			time.setText(times[selectedIndex]);
			detForm.append(from);
			detForm.append(date);
			detForm.append(time);
			detForm.addCommand(okCommand);
			detForm.setCommandListener(this);
			PrivSMS.showScreen(detForm);

		}
		else if (c == backCommand) {
			PrivSMS.navigate(7, 6);
		}else if (c == backToMenuCommand || c == closeCommand) {
			PrivSMS.navigate(13, selectedIndex);
		}else if (c == deleteAllCommand){
			// Delete All uses PrivSMS's yesCommand2 and noCommand, handled in the two branches
			// below.
			Form confirmForm = new ConfirmForm("", "Delete all messages?", PrivSMS.yesCommand2, PrivSMS.noCommand, this);
			PrivSMS.showScreen(confirmForm);
		}
		else if (c == PrivSMS.yesCommand2) {
			try {
				// Removes the whole store with all its records; deleteRecordStore throws while the
				// store is open, so the loads close it.
				RecordStore.deleteRecordStore("friends");
			} catch (RecordStoreException e) {
			
				e.printStackTrace();
				// Nothing was deleted, so the messages are listed again under the error.
				PrivSMS.navigate(13, 0);
				Alert alert= new Alert("Alert", e.toString(), null, AlertType.WARNING);
			    alert.setTimeout(Alert.FOREVER);
				PrivSMS.showScreen(alert);
				return;
			}
			Alert alert= new Alert("", "All messages deleted", null , AlertType.INFO);
			alert.setTimeout(3000);
			PrivSMS.showScreen(alert);
		    PrivSMS.navigate(13, 0);
		}else if (c == PrivSMS.noCommand) {
		    PrivSMS.navigate(13, 0);
		}else if (c == deleteCommand){
			Form confirmForm = new ConfirmForm("", "Delete message?", PrivSMS.yesCommand, cancelCommand, this);
			PrivSMS.showScreen(confirmForm);
		}else if(c == PrivSMS.yesCommand){
			// Deletes by the stored record id, then moves the selection up one row: deleting row 3
			// passes 2, row 0 passes 0.
			RecordStoreDeleter.deleteFriendRecord(selectedMessageId);
			if(selectedIndex == 0){
				PrivSMS.navigate(13, selectedIndex);
			}else{
				PrivSMS.navigate(13, selectedIndex-1);
			}	
		}else if(c == replyCommand){
			// Relay replies pass only the row; other replies also pass the address and display
			// name.
			if(displayNames[selectedIndex].equals(PrivSMS.aserver)){ 
			PrivSMS.repaserverforf(selectedIndex);
			}else{
			PrivSMS.repforf(addresses[selectedIndex],displayNames[selectedIndex],selectedIndex);
			}
		}else if(c == forwardCommand){
			// The length check keeps a body of zero or one characters unchanged; longer bodies
			// starting with "<" lose two characters, as in the view.
			if(bodies[selectedIndex].length()>1){
			if(bodies[selectedIndex].startsWith("<"))
			PrivSMS.forwardf((bodies[selectedIndex].substring(2)),selectedIndex,selectedIndex);
			else
				PrivSMS.forwardf((bodies[selectedIndex]),selectedIndex,selectedIndex);	
			}else{
				PrivSMS.forwardf((bodies[selectedIndex]),selectedIndex,selectedIndex);
			}
		}else if(c == addContactCommand){
			Form newForm = new Form("New Contact:");
			nameField = new TextField("Name:", null,25,TextField.ANY);
			numberField = new TextField("Number:", null,20,TextField.PHONENUMBER);
			saveContactCommand = new Command("Save", Command.OK, 1);
			backFromContactCommand = new Command("Back", Command.BACK, 1);
			// The number field starts with the display name, which here is the raw address.
			numberField.setString(displayNames[selectedIndex]);
			newForm.append(nameField);
			newForm.append(numberField);
			newForm.setCommandListener(this);
			newForm.addCommand(saveContactCommand);
			newForm.addCommand(backFromContactCommand);
			PrivSMS.showScreen(newForm);
		}else if(c == saveContactCommand){
			// Both fields must hold at least one character before saving.
			if(nameField.size() != 0 && numberField.size() != 0){
				String name = nameField.getString();
				String number = numberField.getString();
				MessageStore mover = new MessageStore();
				mover.saveContact(name, number);
				// The new instance reloads contacts so the saved name resolves; its constructor
				// selects selectedIndex, so SELECT reopens the same row with that name.
				FriendsScreen friendsScreen = new FriendsScreen(selectedIndex);
				friendsScreen.commandAction(List.SELECT_COMMAND, d);
			}else{
				Alert alert= new Alert("WARNING", "Name and Number cannot be empty", null , AlertType.WARNING);
				alert.setTimeout(2000);
				PrivSMS.showScreen(alert);
			}
		}else if(c==markSeveralCommand || c == noCommand){
			
			try{

		    	contactsStore = RecordStore.openRecordStore("Contacts", true);
		    	contactCount = contactsStore.getNumRecords();
			}
			catch (Exception e) {
				Alert alert= new Alert("Alert", e.toString(), null, AlertType.WARNING);
			    alert.setTimeout(Alert.FOREVER);
			}
			 try {
				 	    int i = 0;
				 		names = new String[contactCount];
						numbers = new String[contactCount];
		 				byte[] bytes = new byte[2000];
		 				ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		 				DataInputStream dis = new DataInputStream(bais);
		 				RecordEnumeration re = contactsStore.enumerateRecords(null, null, false);

		 				while (re.hasNextElement()) {
		 					int id = re.nextRecordId();
		 					contactsStore.getRecord(id, bytes, 0);
		 					String name = dis.readUTF();
		 					String number = dis.readUTF();
		 					names[i] = name;
		 					numbers[i] = number;
		 					i++;
		 					bais.reset();
		 				}
		 			    contactsStore.closeRecordStore();
		 				re.destroy();
		 				bais.close();
		 				dis.close();
		 			} catch (Exception er) {
		 				
		 				er.printStackTrace();
		 			}

			
			try{

		    	friendsStore = RecordStore.openRecordStore("friends", true);
		    	friendCount = friendsStore.getNumRecords();
			}
			catch (Exception e) {
				Alert alert= new Alert("Alert", e.toString(), null, AlertType.WARNING);
			    alert.setTimeout(Alert.FOREVER);
			}
			 
			 try {
				 
					backFromMarkCommand = new Command("Back", Command.BACK, 1);
					deleteMessagesCommand = new Command("Delete Messages", Command.OK, 2);
					markAllCommand = new Command("Mark all", Command.OK, 1);
					unmarkAllCommand = new Command("UnMark all", Command.OK, 1);
					// A new MULTIPLE list is built each time; its rows follow the same comparator
					// order, so its indexes match messageIds.
					markList = new List("Friends", Choice.MULTIPLE);
					markList.setTicker(ticker);
				 		int index = 0;
	 					displayNames = new String[friendCount];
	 					addresses = new String[friendCount];
	 					bodies = new String[friendCount];
	 					dates = new String[friendCount];
	 					times = new String[friendCount];
	 					timestamps = new long[friendCount];
	 					byte[] bytes = new byte[2000];
	 					Image img = Image.createImage("/Message.png");
	 					ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
	 					DataInputStream dis = new DataInputStream(bais);
	 					comparator = new FriendsTimeComparator(this);
	 					RecordEnumeration re = friendsStore.enumerateRecords(null, comparator, false);
	 					// The ids of the earlier load are dropped, so a row index maps to the id of
	 					// this load even when the store changed in between.
	 					messageIds.removeAllElements();

	 					while (re.hasNextElement()) {
	 						int id = re.nextRecordId();
	 						messageIds.addElement(new Integer(id));
	 						bais = new ByteArrayInputStream(friendsStore.getRecord(id));
	 						dis = new DataInputStream(bais);
	 						String address = dis.readUTF();
	 						String body = dis.readUTF();
	 						String date = dis.readUTF();
	 						String time = dis.readUTF();
	 						boolean isRead = dis.readBoolean();
	 						long timeStamp = dis.readLong();
	 						
	 						addresses[index] = address;
	 						bodies[index] = body;
	 						dates[index] = date;
	 						times[index] = time;
	 						timestamps[index] = timeStamp;

	 					// shown name: the contact's name when the number matches, else the address
	 					String displayName = address;
	 					
	 					if(address.length() == 13){
	 						for(i = 0; i<contactCount; i++){
	 							if(numbers[i].length() == 13){
	 								if(numbers[i].equals(addresses[index])){
	 									displayName = names[i];
	 									break;
	 								}
	 							}else{
	 								String shortAddress = addresses[index].substring(3);
	 								if(numbers[i].equals(shortAddress)){
	 								displayName = names[i];
	 								break;
	 								}
	 							}
	 						}
	 					}
	 					else{
	 						for(i = 0; i<contactCount; i++){
	 							if(numbers[i].length() == addresses[index].length()){
	 								if(numbers[i].equals(addresses[index])){
	 									displayName = names[i];
	 									break;
	 								}
	 							}
	 							else{
	 								if(numbers[i].length() == 13 && addresses[index].length() == 10){
	 									String shortNumber = numbers[i].substring(3);
	 									if(shortNumber.equals(addresses[index])){
	 										displayName = names[i];
	 										break;
	 									}
	 								}else{
	 									if(numbers[i].length() == 10 && addresses[index].length() == 13){
	 										String shortAddress = addresses[index].substring(3);
	 										if(numbers[i].equals(shortAddress)){
	 											displayName = names[i];
	 											break;
	 										}
	 									}
	 								}
	 							}
	 						}
	 					}
	 					displayNames[index] = displayName;
	 				 
	 						if(displayName.equals(PrivSMS.aserver)){
	 							if(isRead == false){
	 								markList.append("RelayServer", img);
	 							}
	 							else{
	 								markList.append("RelayServer", img);
	 							}
	 						}else{
	 						if(isRead == false){
	 							markList.append(displayName, img);
	 						}
	 						else{
	 							markList.append(displayName, img);
	 						}
	 						}
	 				
	 		
	 					index++;
	 							bais.reset();
	 						}
	 						friendsStore.closeRecordStore();
	 					re.destroy();
	 					bais.close();
	 					dis.close();
	 				} catch (Exception ex) {
	 					
	 					ex.printStackTrace();
	 					// A failed load closes the store too, so a later Delete All can still remove it.
	 					try {
	 						if (friendsStore != null) {
	 							friendsStore.closeRecordStore();
	 						}
	 					} catch (RecordStoreException rse) {
	 						rse.printStackTrace();
	 					}
	 				}
			 
				// Unmark all is added only after Mark all has run.
				markList.addCommand(backFromMarkCommand);
				markList.addCommand(markAllCommand);
				markList.addCommand(deleteMessagesCommand);
				markList.setCommandListener(this);
				PrivSMS.showScreen(markList);
		}else if(c == markAllCommand){
			// Adding a command already on the screen has no effect, so repeating the swap per row
			// leaves one command; on an empty list the loop never runs and Mark all stays.
			for(int i=0; i < markList.size(); i++){
				markList.setSelectedIndex(i, true);
				markList.removeCommand(markAllCommand);
				markList.addCommand(unmarkAllCommand);
			}
		}else if(c == unmarkAllCommand){
			for(int i=0; i < markList.size(); i++){
				markList.setSelectedIndex(i, false);
				markList.removeCommand(unmarkAllCommand);
				markList.addCommand(markAllCommand);
			}
		}else if(c == deleteMessagesCommand){
			Form confirmForm = new ConfirmForm("", "Delete marked message?", yesCommand, noCommand, this);
			PrivSMS.showScreen(confirmForm);
		}else if(c == yesCommand){
		boolean marked = false;
		int deleted = 0;
		// getSelectedFlags sets true in each slot whose row is marked.
		boolean[] result = new boolean[markList.size()];
	    markList.getSelectedFlags(result);
		for (int i=0; i< result.length; i++) {
            if (result[i]) {
                // After the loop selectedIndex holds the last marked row and deleted the number of
                // marked rows.
                selectedIndex = i;
                marked = true;
                deleted++;
     			selectedId = messageIds.elementAt(selectedIndex);
    			String messageIdStr = selectedId.toString();
    			int selectedMessageId = Integer.parseInt(messageIdStr);
    			RecordStoreDeleter.deleteFriendRecord(selectedMessageId);
            }
        }
		// The new list selects the row left just above the last marked one, counted without the
		// deleted rows, or row 0 when every row up to it was deleted.
		if(marked == true && selectedIndex < deleted){
			PrivSMS.navigate(13, 0);
		}else if(marked == true && selectedIndex >= deleted){
			// Example: rows 1 and 4 marked gives selectedIndex 4 and deleted 2, so 2 is passed;
			// rows 0 and 1 give 1 < 2, so the branch above passes 0.
			PrivSMS.navigate(13, selectedIndex-deleted);
		}else if(marked == false || selectedIndex == 0){
			Alert alert= new Alert("", "Mark messages first", null , AlertType.ERROR);
			alert.setTimeout(1500);
			PrivSMS.showScreen(alert);
			// The noCommand branch rebuilds the mark list so the user can mark rows again.
			commandAction(noCommand, d);
			
		}
		}else if(c == backFromMarkCommand){
			PrivSMS.navigate(13, 0);
		}
	}

}
