/*
 * Shows sent messages as a list in the order a record comparator gives, naming each recipient by a
 * contact when one matches, and acts on the commands of the list, the opened message and a marking
 * screen. The constructor loads the "Contacts" and "sent" record stores into parallel arrays
 * indexed by list row, and recordIds maps each row to its record id. Opening a row sets
 * selectedIndex and selectedRecordId, which later commands on the opened message use to delete,
 * forward, save or move it. The marking screen reloads both stores and acts on every marked row
 * through the same row-to-id mapping.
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

public final class SentMessagesList extends List implements CommandListener {
	private Command backCommand,deleteCommand,deleteAllCommand,backFromDetailsCommand,
	forwardCommand,moveToOffersCommand,moveToFriendsCommand,
	moveToOffersAllCommand,moveToFriendsAllCommand,openCommand;
	private RecordStore sentStore=null,contactsStore=null;
	/**
	 * Element i is the record id, as an Integer, of row i, in the order the sorted enumeration
	 * returned; commands turn a row back into an id through it.
	 */
	private Vector recordIds=new Vector();
	/**
	 * selectedIndex and selectedRecordId are set when a row is opened, or by the marked-row loops,
	 * and read by the commands that follow; sentCount and contactCount size the arrays at load
	 * time.
	 */
	private int sentCount,contactCount,selectedIndex, selectedRecordId=0;
	/**
	 * Passed as the selected state when the constructor selects its starting row.
	 */
	private static boolean selectFlag=true;
	private Alert progressAlert;
	private TextBox messageBox;
	private Object selectedRecord;
	/**
	 * One ticker is shared by this list and the marking screen.
	 */
	private Ticker ticker=new Ticker(TickerStore.getTicker());
	private List markList;
	private Command markBackCommand,deleteMarkedCommand,markAllCommand,markSeveralCommand,unmarkAllCommand;
	/**
	 * The message arrays are indexed by list row and sized from the record count read when the
	 * store is opened; the two contact arrays are indexed by enumeration position instead.
	 */
	private String[] recipientAddresses,displayNames,messageTexts,messageDates,messageTimes,contactNames,contactNumbers;
	private static Command yesCommand =new Command("Yes",Command.OK,1),noCommand=new Command("No",Command.BACK,2),
	saveContactCommand,backToContactCommand;
	private static Command okCommand=new Command("OK",Command.OK,1);
	private Command detailsCommand,saveNumberCommand;
	private static TextField nameField,numberField;
	private RecordTimeComparator comparator=null;
	/**
	 * Static, so every instance shares it; only the constructor fills it, and the moves to Offers
	 * or Friends read it by row.
	 */
	private static long timestamps[];

	/**
	 * index is the row to select after loading; it is cut down to the last row when the list is
	 * shorter.
	 */
	public SentMessagesList(int index) {
		super("Sent Messages", Choice.IMPLICIT);
		setTicker(ticker);
		openCommand = new Command("Open", Command.OK, 1);
		backCommand = new Command("Back", Command.BACK, 2);
		deleteCommand= new Command("Delete",Command.OK,1);
		deleteAllCommand = new Command("Delete All msgs",Command.OK,2);
		backFromDetailsCommand = new Command("Back", Command.BACK,3);
		forwardCommand = new Command("Forward", Command.OK, 1 );
		detailsCommand = new Command("Details",Command.OK,1);
		messageBox = new TextBox("", "", 1600, TextField.ANY);
		markSeveralCommand = new Command("Mark several", Command.OK, 2);
		moveToOffersCommand = new Command("Move to Offers", Command.OK, 3);
		moveToFriendsCommand = new Command("Move to Friends", Command.OK, 3);
		try {
			// Opened with create set to true, so a missing store is made empty rather than
			// failing.
			contactsStore = RecordStore.openRecordStore("Contacts", true);
			contactCount = contactsStore.getNumRecords();
		} catch (Exception e) {
			Alert alert= new Alert("Alert", e.toString(), null, AlertType.WARNING);
			alert.setTimeout(Alert.FOREVER);
		}
		try {
			contactNames=new String[contactCount];
			contactNumbers=new String[contactCount];
			int rIndex=0;
			// One 2000-byte buffer serves every contact: getRecord copies each record to offset 0,
			// and reset rewinds the stream for the next one. A record longer than the buffer makes
			// getRecord throw, which ends the contact load in the catch below.
			byte[] record = new byte[2000];
			ByteArrayInputStream byteArrayInputStream =
				new ByteArrayInputStream(record);
			DataInputStream dataInputStream =
				new DataInputStream(byteArrayInputStream);
			// No filter, no comparator and no tracking of later changes: every contact is visited
			// once in the store's own order.
			RecordEnumeration enumeration = contactsStore.enumerateRecords(null, null, false);
			while (enumeration.hasNextElement()) {
				int recId=enumeration.nextRecordId();
				contactsStore.getRecord(recId,record,0);
				String name=dataInputStream.readUTF();
				String number=dataInputStream.readUTF();
				contactNames[rIndex]=name;
				contactNumbers[rIndex]=number;
				rIndex++;
				byteArrayInputStream.reset();
			}
			contactsStore.closeRecordStore();
			enumeration.destroy();
			byteArrayInputStream.close();
			dataInputStream.close();
		} catch (Exception e) {e.printStackTrace();}

		try {
			sentStore = RecordStore.openRecordStore("sent", true);
			sentCount = sentStore.getNumRecords();
		} catch (Exception e) {
			Alert alert= new Alert("Alert", e.toString(), null, AlertType.WARNING);
			alert.setTimeout(Alert.FOREVER);
		}
		try{
			// If the sent store failed to open, sentCount stays 0 and these arrays are empty; a
			// null sentStore makes enumerateRecords throw into the catch, so no rows are added.
			displayNames = new String[sentCount];
			recipientAddresses = new String[sentCount];
			messageTexts = new String[sentCount];
			messageDates=new String[sentCount];
			messageTimes=new String[sentCount];
			timestamps= new long[sentCount];
			int sentIndex=0;
			// An empty placeholder: the loop gives every record its own stream, and these
			// variables only need to exist for the close calls after it.
			byte[] sentStr = new byte[0];
			// A missing image resource throws here, before any record is read, and leaves the list
			// empty.
			Image image=Image.createImage("/Message.png");
			ByteArrayInputStream byteArrayInputStream =
				new ByteArrayInputStream(sentStr);
			DataInputStream dataInputStream =
				new DataInputStream(byteArrayInputStream);
			comparator=new RecordTimeComparator(this);
			// The comparator's order fixes the row of each message and its place in every array.
			RecordEnumeration enumeration = sentStore.enumerateRecords(null,comparator,false);
			while (enumeration.hasNextElement()) {
				int recId=enumeration.nextRecordId();
				recordIds.addElement(new Integer(recId));
				// Each record is read whole, however long its text, through a stream of its own.
				byteArrayInputStream = new ByteArrayInputStream(sentStore.getRecord(recId));
				dataInputStream = new DataInputStream(byteArrayInputStream);
				// Sent record layout: recipient address, text, date and time as UTF strings, then
				// a long timestamp.
				String recipientAddress = dataInputStream.readUTF();
				String messageText = dataInputStream.readUTF();
				String messageDate= dataInputStream.readUTF();
				String messageTime= dataInputStream.readUTF();
				long timestamp=dataInputStream.readLong();
				recipientAddresses[sentIndex] = recipientAddress;
				messageTexts[sentIndex] = messageText;
				messageDates[sentIndex]=messageDate;
				messageTimes[sentIndex]=messageTime;
				timestamps[sentIndex]=timestamp;
				String Name=recipientAddress;
				// Numbers of equal length must match exactly. A 13-character number matches a
				// 10-character one when dropping its first three characters leaves the other. For
				// example, contact "+001234567890" matches address "1234567890", since
				// substring(3) gives "1234567890". The first matching contact wins.
				for (int i=0;i<contactCount;i++) {
					if(contactNumbers[i].length()==recipientAddresses[sentIndex].length()){
						if(contactNumbers[i].equals(recipientAddresses[sentIndex])){
							Name = contactNames[i];
							break;
						}
					}
					else if(contactNumbers[i].length()==13 && recipientAddresses[sentIndex].length()==10){
						String number=contactNumbers[i].substring(3);
						if(number.equals(recipientAddresses[sentIndex])){
							Name=contactNames[i];
							break;
						}
					}
					else if(contactNumbers[i].length()==10 && recipientAddresses[sentIndex].length()==13){
						String number=recipientAddresses[sentIndex].substring(3);
						if(contactNumbers[i].equals(number)){
							Name=contactNames[i];
							break;
						}
					}
				}
				displayNames[sentIndex]=Name;
				// An address equal to PrivSMS.aserver is listed under a fixed label; displayNames
				// keeps the real value, so later comparisons against PrivSMS.aserver still work.
				if(Name.equals(PrivSMS.aserver)){
					append("AutrienServer",image);
				}
				else
					append(Name,image);
				sentIndex++;
				byteArrayInputStream.reset();
			}
			enumeration.destroy();
			byteArrayInputStream.close();
			dataInputStream.close();
		} catch (Exception e) {e.printStackTrace();}
		finally {
			// The store is closed even when reading a record failed, so a later delete finds it closed.
			try {
				if (sentStore != null)
					sentStore.closeRecordStore();
			} catch (RecordStoreException e) {e.printStackTrace();}
		}
		// Back is added even to an empty list, so the screen can always be left.
		addCommand(backCommand);
		// These commands are added only when messages were listed, because setSelectedIndex on an
		// empty list would be out of range. The index is kept within the rows that were listed.
		if( size() != 0 ) {
			addCommand(openCommand);
			addCommand(deleteAllCommand);
			addCommand(markSeveralCommand);
			setSelectedIndex(Math.min(index,size()-1),selectFlag);
		}
		setCommandListener(this);
	}

	/**
	 * Commands that open a message skip the loop and fall to the code after it, which opens the
	 * selected row of this list. These are the list's select, Open, OK from details, No on a
	 * delete prompt and Back from the new-contact form. Every other known command is handled by
	 * one branch that returns. The one branch that sets command to noCommand makes the loop run
	 * again into the marking-screen branch. Unknown commands return unhandled.
	 */
	public final void commandAction(Command command, Displayable displayable) {
		try {
			while(command!=List.SELECT_COMMAND && command!=openCommand && command!=okCommand && command!=PrivSMS.noCommand2 && command!=backToContactCommand) {
				if(command==detailsCommand){
					Form detailsForm= new Form("Details",null);
					StringItem toSi=new StringItem("\nTo:","");
					StringItem dateSi=new StringItem("\nDate:","");
					StringItem timeSi=new StringItem("\nTime:","");
					// Uses the row saved when the message was opened, not the list's current
					// selection.
					if(displayNames[selectedIndex].equals(PrivSMS.aserver))
						toSi.setText("AutrienServer");
					else
						toSi.setText(displayNames[selectedIndex]);
					dateSi.setText(messageDates[selectedIndex]);
					timeSi.setText(messageTimes[selectedIndex]);
					detailsForm.append(toSi);
					detailsForm.append(dateSi);
					detailsForm.append(timeSi);
					detailsForm.addCommand(okCommand);
					detailsForm.setCommandListener(this);
					PrivSMS.showScreen(detailsForm);
					return;
				}
				else if(command==saveNumberCommand) {
					Form form=new Form("New Contact:");
					nameField=new TextField("Name:",null, 25,TextField.ANY);
					numberField= new TextField("Number:", null, 20, TextField.PHONENUMBER);
					saveContactCommand=new Command("Save",Command.OK,1);
					backToContactCommand=new Command("Back",Command.BACK,1);
					// Prefills the number with the shown name, which is the raw address whenever
					// the save offer was made.
					numberField.setString(displayNames[selectedIndex]);
					form.append(nameField);
					form.append(numberField);
					form.setCommandListener(this);
					form.addCommand(saveContactCommand);
					form.addCommand(backToContactCommand);
					PrivSMS.showScreen(form);
					return;
				}
				else if(command==saveContactCommand){
					if(nameField.size()!=0 && numberField.size()!=0){
						String name=nameField.getString();
						String number=numberField.getString();
						MessageStore mover=new MessageStore();
						mover.saveContact(name, number);
						// A fresh list at the same row reloads the contacts, so reopening the
						// message through SELECT_COMMAND shows the new contact name.
						SentMessagesList sentList= new SentMessagesList(selectedIndex);
						sentList.commandAction(List.SELECT_COMMAND, displayable);
						return;
					}
					else{
						Alert alert=new Alert("WARNING","Name and Number cannot be empty",null,AlertType.WARNING);
						alert.setTimeout(2000);
						PrivSMS.showScreen(alert);
						return;
					}
				}
				else if (command == backCommand) {
					PrivSMS.navigate(7, 4);
					return;
				} 
				else if (command == backFromDetailsCommand) {
					PrivSMS.showSentList(selectedIndex);
					return;
				}
				else if(command==deleteAllCommand){
					// The Yes of this prompt is PrivSMS.yesCommand2, handled below by deleting the
					// whole store.
					ConfirmForm confirmForm= new ConfirmForm("","Delete all messages?",PrivSMS.yesCommand2,PrivSMS.noCommand2,this);
					PrivSMS.showScreen(confirmForm);
					return;
				}
				else if(command==PrivSMS.yesCommand2){
					// Removes the whole store at once; the constructor reopens "sent" with create
					// set to true, so a list built after this starts empty.
					RecordStore.deleteRecordStore("sent");
					Alert alert=new Alert("","All messages deleted",null,AlertType.INFO);
					alert.setTimeout(3000);
					PrivSMS.showScreen(alert);
					PrivSMS.showSentList(0);
					return;
				}
				else if (command == deleteCommand) {
					ConfirmForm confirmForm= new ConfirmForm("","Delete message?",PrivSMS.yesCommand,PrivSMS.noCommand2,this);
					PrivSMS.showScreen(confirmForm);
					return;
				} 
				else if(command == PrivSMS.yesCommand){
					// selectedRecordId comes from the last opened row. The list is then reshown
					// one row up: deleting row 3 passes row 2, and deleting row 0 passes row 0.
					RecordStoreDeleter.deleteSentRecord(selectedRecordId);
					if(selectedIndex==0){
						PrivSMS.showSentList(selectedIndex);
						return;
					}
					PrivSMS.showSentList(selectedIndex-1);
					return;
				}
				else if (command == forwardCommand) {
					PrivSMS.forwards("num", messageTexts[selectedIndex],selectedIndex);
					return;
				}	
				else if (command == markSeveralCommand || command == noCommand) {
					// Empties this list's own rows; the marking screen is a separate MULTIPLE list
					// built below.
					deleteAll();
					contactsStore = RecordStore.openRecordStore("Contacts", true);
					contactCount = contactsStore.getNumRecords();
					int rIndex=0;
					contactNames=new String[contactCount];
					contactNumbers=new String[contactCount];
					// The same fixed-buffer scheme as the constructor's contact load, with the
					// same 2000-byte limit per record.
					byte[] contactStr = new byte[2000];
					Image image=Image.createImage("/Message.png");
					ByteArrayInputStream byteArrayInputStream =
						new ByteArrayInputStream(contactStr);
					DataInputStream dataInputStream =
						new DataInputStream(byteArrayInputStream);
					RecordEnumeration enumeration = contactsStore.enumerateRecords(null, null, false);
					while (enumeration.hasNextElement()) {
						int recId=enumeration.nextRecordId();
						contactsStore.getRecord(recId,contactStr,0);
						String name=dataInputStream.readUTF();
						String number=dataInputStream.readUTF();
						contactNames[rIndex]=name;
						contactNumbers[rIndex]=number;
						rIndex++;
						byteArrayInputStream.reset();
					}
					contactsStore.closeRecordStore();
					enumeration.destroy();
					byteArrayInputStream.close();
					dataInputStream.close();
					sentStore = RecordStore.openRecordStore("sent", true);
					sentCount = sentStore.getNumRecords();
					markBackCommand= new Command("Back", Command.BACK,1);
					deleteMarkedCommand=new Command("Delete Messages", Command.OK, 2);
					markAllCommand=new Command("Mark all", Command.OK, 1);
					unmarkAllCommand=new Command("UnMark all", Command.OK, 1);
					moveToOffersAllCommand =  new Command("Move to Offers", Command.OK, 3);
					moveToFriendsAllCommand =  new Command("Move to Friends", Command.OK, 4);
					markList= new List("Sent",List.MULTIPLE );
					markList.setTicker(ticker);
					int sentIndex=0;
					// The rows of the marking screen use the same indices as these rebuilt arrays
					// and recordIds.
					displayNames = new String[sentCount];
					recipientAddresses = new String[sentCount];
					messageTexts = new String[sentCount];
					messageDates=new String[sentCount];
					messageTimes=new String[sentCount];
					byte[] sentStr = new byte[0];
					Image smIcon=Image.createImage("/Message.png");
					ByteArrayInputStream byteArrayInputStream1 =
						new ByteArrayInputStream(sentStr);
					DataInputStream dataInputStream1 =
						new DataInputStream(byteArrayInputStream1);
					comparator=new RecordTimeComparator(this);
					RecordEnumeration enumeration1 = sentStore.enumerateRecords(null,comparator,false);
					// The ids of the earlier load are dropped, so a marked row maps to the id of
					// this load even when the store changed in between.
					recordIds.removeAllElements();
					while (enumeration1.hasNextElement()) {
						int recId=enumeration1.nextRecordId();
						recordIds.addElement(new Integer(recId));
						byteArrayInputStream1 = new ByteArrayInputStream(sentStore.getRecord(recId));
						dataInputStream1 = new DataInputStream(byteArrayInputStream1);
						// Only the four strings are read; the trailing timestamp is left unread.
						String recipientAddress = dataInputStream1.readUTF();
						String messageText = dataInputStream1.readUTF();
						String messageDate = dataInputStream1.readUTF();
						String messageTime = dataInputStream1.readUTF();
						recipientAddresses[sentIndex] = recipientAddress;
						messageTexts[sentIndex] = messageText;
						messageDates[sentIndex]=messageDate;
						messageTimes[sentIndex]=messageTime;
						String Name=recipientAddress;
						for (int i=0;i<contactCount;i++) {
							if(contactNumbers[i].length()==recipientAddresses[sentIndex].length()){
								if(contactNumbers[i].equals(recipientAddresses[sentIndex])){
									Name = contactNames[i];
									break;
								}
							}
							else if(contactNumbers[i].length()==13 && recipientAddresses[sentIndex].length()==10){
								String number=contactNumbers[i].substring(3);
								if(number.equals(recipientAddresses[sentIndex])){
									Name=contactNames[i];
									break;
								}
							}
							else if(contactNumbers[i].length()==10 && recipientAddresses[sentIndex].length()==13){
								String number=recipientAddresses[sentIndex].substring(3);
								if(contactNumbers[i].equals(number)){
									Name=contactNames[i];
									break;
								}
							}
						}
						displayNames[sentIndex]=Name;
						if(Name.equals(PrivSMS.aserver))
							markList.append("AutrienServer",smIcon);
						else
							markList.append(Name,smIcon);
						sentIndex++;
						byteArrayInputStream1.reset();
					}
					sentStore.closeRecordStore();
					enumeration1.destroy();
					byteArrayInputStream1.close();
					dataInputStream1.close();
					markList.addCommand(markBackCommand);
					markList.addCommand(markAllCommand);
					markList.addCommand(deleteMarkedCommand);
					markList.addCommand(moveToOffersAllCommand);
					markList.addCommand(moveToFriendsAllCommand);
					// Its commands come back to this same commandAction, and selectedIndex from
					// here on refers to its rows.
					markList.setCommandListener(this);
					PrivSMS.showScreen(markList);
					return;
				}
				else if (command == markAllCommand) {
					// Marks every row and swaps Mark all for UnMark all; with an empty marking
					// list the loop never runs and the commands stay as they were.
					for(int i=0;i<markList.size();i++){
						markList.setSelectedIndex(i,true);
						markList.removeCommand(markAllCommand);
						markList.addCommand(unmarkAllCommand);
					}
					return;
				} 
				else if(command==unmarkAllCommand) {
					for(int i=0;i<markList.size();i++){
						markList.setSelectedIndex(i,false);
						markList.removeCommand(unmarkAllCommand);
						markList.addCommand(markAllCommand);
					}
					return;
				}
				else if(command==deleteMarkedCommand) {
					ConfirmForm del=new ConfirmForm("","Delete marked message?",yesCommand,noCommand,this);
					PrivSMS.showScreen(del);
					return;
				}
				else if(command==yesCommand) {
					// Each marked row is turned into its record id through recordIds, so deleting
					// one record does not shift the ids of the rows after it.
					boolean[] select_Flags = new boolean[markList.size()];
					markList.getSelectedFlags(select_Flags);
					boolean marked=false;
					for(int i=0;i<select_Flags.length;i++){
						if(select_Flags[i]){
							marked=true;
							selectedIndex=i;
							selectedRecord = recordIds.elementAt(selectedIndex);
							String recId=selectedRecord.toString();
							int recordId=Integer.parseInt(recId);
							RecordStoreDeleter.deleteSentRecord(recordId);
						}
					}
					// marked records whether anything was marked. With no marks, an alert is shown and
					// the marking screen is rebuilt.
					if(marked){
						PrivSMS.showSentList(0);
						return;
					} 
					else{
						Alert alert=new Alert("","Mark messages first",null,AlertType.ERROR);
						alert.setTimeout(1500);
						PrivSMS.showScreen(alert);
						commandAction(noCommand, displayable);
						return;
					}
				}
				else if(command==markBackCommand) {
					PrivSMS.showSentList(0);
					return;
				}
				else if(command==moveToOffersCommand) {
					// The message is written to the other folder with its stored timestamp before
					// the sent record is removed, so if the save throws, the delete is skipped.
					progressAlert=new Alert("Please wait","Moving...",null,AlertType.INFO);
					progressAlert.setTimeout(1000);
					PrivSMS.showScreen(progressAlert);
					MessageStore mover=new MessageStore();
					mover.saveMyFolder(recipientAddresses[selectedIndex],messageTexts[selectedIndex],messageDates[selectedIndex],messageTimes[selectedIndex],timestamps[selectedIndex]);
					RecordStoreDeleter.deleteSentRecord(selectedRecordId);
					// Navigation passes the row before the moved one, or row 0 when the first row
					// moved.
					if(selectedIndex!=0){
					PrivSMS.navigate(2,selectedIndex-1);
					return;
					}
					else{
						PrivSMS.navigate(2,selectedIndex);
						return;
					}
				}	
				else if(command==moveToFriendsCommand) {
					progressAlert=new Alert("Please wait","Moving...",null,AlertType.INFO);
					progressAlert.setTimeout(1000);
					PrivSMS.showScreen(progressAlert);
					MessageStore mover=new MessageStore();
					mover.saveFriend(recipientAddresses[selectedIndex],messageTexts[selectedIndex],messageDates[selectedIndex],messageTimes[selectedIndex],timestamps[selectedIndex]);
					RecordStoreDeleter.deleteSentRecord(selectedRecordId);
					if(selectedIndex!=0){
					PrivSMS.navigate(2,selectedIndex-1);
					return;
					}
					else{
						PrivSMS.navigate(2,selectedIndex);
						return;
					}
				}
				else if(command==moveToOffersAllCommand) {
					// After the loop, selectedIndex holds the last marked row, which picks the row
					// shown next. Marking rows 1 and 4 moves both and passes row 3; marking only
					// row 0 passes row 0.
					int toOffers=0;
					boolean[] select_Flags = new boolean[markList.size()];
					markList.getSelectedFlags(select_Flags);
					for(int i=0;i<select_Flags.length;i++){
						if(select_Flags[i]){
							toOffers=1;
							selectedIndex=i;
							selectedRecord = recordIds.elementAt(selectedIndex);
							String recId=selectedRecord.toString();
							int recordId=Integer.parseInt(recId);
							MessageStore mover=new MessageStore();
							mover.saveMyFolder(recipientAddresses[selectedIndex],messageTexts[selectedIndex],messageDates[selectedIndex],messageTimes[selectedIndex],timestamps[selectedIndex]);
							RecordStoreDeleter.deleteSentRecord(recordId);
						}
					}
					if(toOffers!=0 && selectedIndex==0){
						progressAlert=new Alert("Please wait","Moving...",null,AlertType.INFO);
						progressAlert.setTimeout(1000);
						PrivSMS.showScreen(progressAlert);
						PrivSMS.navigate(2,selectedIndex);
						return;
					}
					else if(toOffers!=0 && selectedIndex!=0){
						progressAlert=new Alert("Please wait","Moving...",null,AlertType.INFO);
						progressAlert.setTimeout(1000);
						PrivSMS.showScreen(progressAlert);
						PrivSMS.navigate(2,selectedIndex-1);
						return;
					}
					else{
						Alert alert=new Alert("","Mark messages first",null,AlertType.ERROR);
						alert.setTimeout(1500);
						PrivSMS.showScreen(alert);
						commandAction(noCommand, displayable);
						return;
					}
				}
				else if(command==moveToFriendsAllCommand) {
					int toFriends=0;
					boolean[] select_Flags = new boolean[markList.size()];
					markList.getSelectedFlags(select_Flags);
					for(int i=0;i<select_Flags.length;i++){
						if(select_Flags[i]){
							toFriends=1;
							selectedIndex=i;
							selectedRecord = recordIds.elementAt(selectedIndex);
							String recId=selectedRecord.toString();
							int recordId=Integer.parseInt(recId);
							MessageStore mover=new MessageStore();
							mover.saveFriend(recipientAddresses[selectedIndex],messageTexts[selectedIndex],messageDates[selectedIndex],messageTimes[selectedIndex],timestamps[selectedIndex]);
							RecordStoreDeleter.deleteSentRecord(recordId);
						}
					}
					if(toFriends!=0 && selectedIndex==0){
						progressAlert=new Alert("Please wait","Moving...",null,AlertType.INFO);
						progressAlert.setTimeout(1000);
						PrivSMS.showScreen(progressAlert);
						PrivSMS.navigate(2,selectedIndex);
						return;
					}
					else if(toFriends!=0 && selectedIndex!=0){
						progressAlert=new Alert("Please wait","Moving...",null,AlertType.INFO);
						progressAlert.setTimeout(1000);
						PrivSMS.showScreen(progressAlert);
						PrivSMS.navigate(2,selectedIndex-1);
						return;
					}
					else{
						Alert alert=new Alert("","Mark messages first",null,AlertType.ERROR);
						alert.setTimeout(1500);
						PrivSMS.showScreen(alert);
						// Instead of returning, this branch switches the command, so the loop runs
						// again and rebuilds the marking screen.
						command=noCommand;
					}
				}
				else
					return;
			}
			// The opened row comes from this list's current selection, and its id is recovered
			// from the Integer's decimal text.
			selectedIndex = getSelectedIndex();
			getString( selectedIndex);
			selectedRecord = recordIds.elementAt(selectedIndex);
			String recId=selectedRecord.toString();
			selectedRecordId=Integer.parseInt(recId);
			if(displayNames[selectedIndex].equals(PrivSMS.aserver))
				messageBox= new TextBox("AutrienServer", messageTexts[selectedIndex], 1600,TextField.ANY);
			else
				messageBox= new TextBox(displayNames[selectedIndex], messageTexts[selectedIndex], 1600,TextField.ANY);
			messageBox.addCommand(backFromDetailsCommand);
			messageBox.addCommand(forwardCommand);
			// The save offer appears only for a shown name starting with '+' or '9' that is not
			// the server address.
			if(((displayNames[selectedIndex].startsWith("+"))||(displayNames[selectedIndex].startsWith("9"))) && !displayNames[selectedIndex].equals(PrivSMS.aserver)) {
				saveNumberCommand= new Command("Save "+displayNames[selectedIndex],Command.OK,1);
				messageBox.addCommand(saveNumberCommand);
			}
			messageBox.addCommand(deleteCommand);
			messageBox.addCommand(detailsCommand);
			messageBox.addCommand(moveToOffersCommand);
			messageBox.addCommand(moveToFriendsCommand);
			PrivSMS.showScreen(messageBox);
			messageBox.setCommandListener(this);
		} catch (Throwable thrown) {
			// record store and stream errors are passed on unchanged to the caller
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * The unchecked cast to T is erased at run time, so the original throwable is thrown as it is,
	 * while T is inferred as an unchecked type at the call. The RuntimeException return type only
	 * lets the caller write throw.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
