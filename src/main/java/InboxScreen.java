/*
 * Shows the stored inbox messages as an implicit list and handles the commands raised by it and by
 * the screens it opens: the message view, details form, confirm forms, add-contact form,
 * multi-select mark list and numbers list. The constructor and the mark-several branch each read
 * the "Contacts" store into parallel name and number arrays. They then read the "inbox" store in
 * InboxTimeComparator order into parallel arrays indexed by list row, with recordIds mapping each
 * row to its record id and each sender replaced by a matching contact name. commandAction is set
 * as the listener on every screen built here and is passed to each ConfirmForm. It dispatches on
 * command identity, keeping the open message's row in the static selectedIndex and its id in
 * selectedRecordId, so reply, forward, delete, move and details act on the message opened last.
 * Changes go through MessageStore and RecordStoreDeleter, after which PrivSMS.navigate is given a
 * row.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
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

public final class InboxScreen extends List implements CommandListener {

	/**
	 * Both stores are opened, read and closed within one load, so neither stays open between
	 * commands.
	 */
	private RecordStore inboxStore = null;
	private RecordStore contactsStore = null;
	/**
	 * Record counts taken when each store is opened; they size the parallel arrays, and
	 * contactCount bounds the name-matching loop.
	 */
	private int inboxCount, contactCount;
	private Command backCommand;
	private Command deleteCommand;
	private Command deleteAllCommand;
	private Command backToListCommand;
	private Command replyCommand;
	private Command forwardCommand;
	private Command moveToOffersCommand;
	private Command moveToFriendsCommand;
	private Command moveMarkedToOffersCommand;
	private Command moveMarkedToFriendsCommand;
	/**
	 * These belong to the delete-marked confirm form; noCommand shares its branch with Mark
	 * several, so declining rebuilds the mark list with no rows marked.
	 */
	private static Command yesCommand = new Command("Yes", Command.OK, 1);
	private static Command noCommand = new Command("No", Command.CANCEL, 2);
	private Command openCommand;
	/**
	 * Static, so every instance shares them: selectedIndex is the row of the message last opened,
	 * or the last marked row after a bulk action, and selectedRecordId is the id that delete and
	 * move use later.
	 */
	private static int selectedRecordId;
	private static int contactIndex;
	private static int selectedIndex;
	private TextBox messageBox;
	/**
	 * Record id of each list row, in the same order as the rows and the parallel arrays below, so
	 * position n here belongs to row n.
	 */
	private Vector recordIds = new Vector();
	private InboxTimeComparator comparator = null;
	private Object selectedRecordObject;
	/**
	 * Parallel arrays indexed by list row and filled by each load; displayNames holds the contact
	 * name when the sender matched one, else the raw address.
	 */
	String[] addresses;
	String[] bodies;
	private String[] dates;
	private String[] times;
	private String[] contactNames;
	private String[] contactNumbers;
	private long[] timestamps;
	private String[] displayNames;
	/**
	 * Also labelled "No", but a different object from noCommand: on the single-delete confirm it
	 * falls into the open branch and shows the message again. okCommand likewise leads from the
	 * details form back to the message.
	 */
	private static Command cancelCommand = new Command("No", Command.CANCEL, 2);
	private static Command okCommand = new Command("OK", Command.OK, 1);
	private Command addContactCommand;
	private TextField nameField;
	private TextField numberField;
	private Command backFromContactCommand;
	private Command saveContactCommand;
	private Command detailsCommand;
	private Alert waitAlert;
	private Ticker ticker = new Ticker(TickerStore.getTicker());
	private List markList;
	/**
	 * Passed as the selected state to setSelectedIndex, which selects the given row on this
	 * IMPLICIT list.
	 */
	private static boolean selectionEnabled = true;
	private Command backFromMarkListCommand;
	private Command deleteMarkedCommand;
	private Command markAllCommand;
	private Command markSeveralCommand;
	private Command unmarkAllCommand;
	private Command useDetailCommand;
	private List numbersList;
	private Command saveCommand;
	private Command backToNumbersCommand;
	private Command callCommand;
	/**
	 * Package-visible numbers offered by Use Detail; each branch that leaves or rebuilds the
	 * message view empties it first.
	 */
	Vector detailNumbers = new Vector();
	Tokenizer tokenizer;
	private int numberCount;
	/**
	 * True once the numbers list is shown; SELECT_COMMAND is then taken as Save from that list
	 * rather than an open from the inbox.
	 */
	private boolean numbersMode;

	/**
	 * selectedIdx is the row selected when the inbox has messages; setSelectedIndex throws
	 * IndexOutOfBoundsException for a row outside the list, and the constructor does not catch
	 * that.
	 */
	public InboxScreen(int selectedIdx) {
		super("Inbox", Choice.IMPLICIT);
		setTicker(ticker);
		openCommand = new Command("Open", Command.OK, 1);
		backCommand = new Command("Back", Command.BACK, 2);
		deleteCommand = new Command("Delete", Command.OK, 1);
		deleteAllCommand = new Command("Delete All msgs", Command.OK, 2);
		backToListCommand = new Command("Back", Command.BACK, 0);
		replyCommand = new Command("Reply", Command.OK, 1);
		forwardCommand = new Command("Forward", Command.OK, 1);
		detailsCommand = new Command("Details", Command.OK, 1);
		// The 1600 limit recurs on every message view; a TextBox throws IllegalArgumentException
		// if its text is longer than its maximum size.
		messageBox = new TextBox("", "", 1600, TextField.ANY);
		markSeveralCommand = new Command("Mark several", Command.OK, 2);
		moveToOffersCommand = new Command("Move to Offers", Command.OK, 3);
		moveToFriendsCommand = new Command("Move to Friends", Command.OK, 3);
		useDetailCommand = new Command("Use Detail", Command.EXIT, 1);
		saveCommand = new Command("Save", Command.BACK, 1);
		backToNumbersCommand = new Command("Back", Command.BACK, 2);
		callCommand = new Command("Call", Command.OK, 1);
		try {
			contactsStore = RecordStore.openRecordStore("Contacts", true);
			contactCount = contactsStore.getNumRecords();
		} catch (Exception e) {
			Alert alert = new Alert("Alert", e.toString(), null, AlertType.WARNING);
			alert.setTimeout(Alert.FOREVER);
		}
		// If the open failed, contactsStore is null and enumerateRecords throws here after the
		// arrays were sized by a count of zero, so no name matching takes place.
		try {
			contactNames = new String[contactCount];
			contactNumbers = new String[contactCount];
			// This local counter shadows the field only inside this try; the matching loop further
			// down uses the field, the count from getNumRecords.
			int contactCount = 0;
			// Contact records are copied into this fixed 2000-byte buffer; getRecord throws
			// ArrayIndexOutOfBoundsException for a longer record, which ends the contact load at
			// that record.
			byte[] record = new byte[2000];
			ByteArrayInputStream input = new ByteArrayInputStream(record);
			DataInputStream dataInputStream = new DataInputStream(input);
			// Without a comparator the enumeration order is undefined, so when two contacts share
			// a number, which name is shown is not fixed.
			RecordEnumeration enumeration = contactsStore.enumerateRecords(null, null, false);
			while (enumeration.hasNextElement()) {
				int id = enumeration.nextRecordId();
				contactsStore.getRecord(id, record, 0);
				String name = dataInputStream.readUTF();
				String number = dataInputStream.readUTF();
				contactNames[contactCount] = name;
				contactNumbers[contactCount] = number;
				contactCount++;
				// Rewinds the stream to the start of the shared buffer, since the mark defaults to
				// 0; readUTF reads by its length prefix, so bytes left from a longer earlier
				// record are never reached.
				input.reset();
			}
			contactsStore.closeRecordStore();
			enumeration.destroy();
			input.close();
			dataInputStream.close();
		} catch (Exception ce) {
			ce.printStackTrace();
		}
		try {
			inboxStore = RecordStore.openRecordStore("inbox", true);
			inboxCount = inboxStore.getNumRecords();
		} catch (Exception e) {
			Alert alert = new Alert("Alert", e.toString(), null, AlertType.WARNING);
			alert.setTimeout(Alert.FOREVER);
		}
		try {
			int messageCount = 0;
			displayNames = new String[inboxCount];
			addresses = new String[inboxCount];
			bodies = new String[inboxCount];
			dates = new String[inboxCount];
			times = new String[inboxCount];
			timestamps = new long[inboxCount];
			byte[] record = new byte[2000];
			Image unreadMessageIcon = Image.createImage("/new.png");
			Image readMessageIcon = Image.createImage("/Read.png");
			ByteArrayInputStream input = new ByteArrayInputStream(record);
			DataInputStream dataInputStream = new DataInputStream(input);
			// Rows follow the order InboxTimeComparator sets, and recordIds and the parallel
			// arrays take the same order, so one index reaches all of them.
			comparator = new InboxTimeComparator(this);
			RecordEnumeration enumeration = inboxStore.enumerateRecords(null, comparator, false);
			while (enumeration.hasNextElement()) {
				int id = enumeration.nextRecordId();
				recordIds.addElement(new Integer(id));
				// Each record is read whole, as a long message in a multi-byte script can take
				// more bytes than the 1600 characters it holds.
				input = new ByteArrayInputStream(inboxStore.getRecord(id));
				dataInputStream = new DataInputStream(input);
				// Record layout, read in this order: address, body, date and time as UTF strings,
				// then a read flag and a long timestamp.
				String address = dataInputStream.readUTF();
				String body = dataInputStream.readUTF();
				String date = dataInputStream.readUTF();
				dates[messageCount] = date;
				String time = dataInputStream.readUTF();
				times[messageCount] = time;
				boolean isRead = dataInputStream.readBoolean();
				long timestamp = dataInputStream.readLong();
				this.timestamps[messageCount] = timestamp;
				addresses[messageCount] = address;
				bodies[messageCount] = body;
				// Show the contact's name when the sender's number is a known contact;
				// numbers not stored in full 13-character form are compared without the prefix
				String displayName = address;
				// The loop counter is the static contactIndex, which every instance shares. An
				// address shorter than three characters has no prefix to drop, so it is only
				// compared with 13-character numbers.
				for (this.contactIndex = 0; this.contactIndex < contactCount; this.contactIndex++) {
					if (contactNumbers[this.contactIndex].length() == 13) {
						if (contactNumbers[this.contactIndex].equals(addresses[messageCount])) {
							displayName = contactNames[this.contactIndex];
							break;
						}
					} else if (addresses[messageCount].length() >= 3
							&& contactNumbers[this.contactIndex].equals(addresses[messageCount].substring(3))) {
						displayName = contactNames[this.contactIndex];
						break;
					}
				}
				displayNames[messageCount] = displayName;
				// A sender shown as PrivSMS.aserver is listed as "AutrienServer", with the icon
				// chosen by the read flag; the view, details and reply branches test for it the
				// same way.
				if (displayName.equals(PrivSMS.aserver)){
					if (isRead) {
						append("AutrienServer", readMessageIcon);
					} else {
						append("AutrienServer", unreadMessageIcon);
					}
				}else{
					if (isRead) {
						append(displayName, readMessageIcon);
					} else {
						append(displayName, unreadMessageIcon);
					}
				}
				messageCount++;
				input.reset();
			}
			inboxStore.closeRecordStore();
			enumeration.destroy();
			input.close();
			dataInputStream.close();
		} catch (Exception ce) {
			ce.printStackTrace();
			// A failed load closes the store too, so a later Delete All can still remove it.
			try {
				if (inboxStore != null) {
					inboxStore.closeRecordStore();
				}
			} catch (RecordStoreException rse) {
				rse.printStackTrace();
			}
		}

		addCommand(backCommand);
		// With an empty inbox only Back is offered and no row is selected, as setSelectedIndex
		// would throw on an empty list.
		if (inboxCount != 0) {
			addCommand(openCommand);
			addCommand(deleteAllCommand);
			addCommand(markSeveralCommand);
			setSelectedIndex(selectedIdx, selectionEnabled);
		}
		setCommandListener(this);
	}

	/**
	 * Returns the static row shared by all instances, so it reports whichever row was last opened
	 * or marked, by any instance.
	 */
	static int currentIndex() {
		return selectedIndex;
	}

	public final void commandAction(Command command, Displayable displayable) {
		try {
			// Runs before every command, whichever screen raised it.
			AnalyticsAgent.flush();
			// SELECT_COMMAND comes from both this list and numbersList, both IMPLICIT with this
			// listener; numbersMode tells them apart.
			if (command == SELECT_COMMAND && this.numbersMode == true) {
				commandAction(saveCommand, displayable);
				return;
			}
			// Opens the message in the selected row. Besides Open and a select on this list, Back
			// from the contact form, No on the single-delete confirm and OK on the details form
			// all return here to show the message again.
			if (command == SELECT_COMMAND || command == openCommand
					|| command == backFromContactCommand && !this.numbersMode
					|| command == backFromContactCommand || command == cancelCommand
					|| command == okCommand) {
				// The row is read from this list, whose selection stays unchanged while the other
				// screens are up, so returning here reopens the same message.
				selectedIndex = getSelectedIndex();
				getString(selectedIndex);
				selectedRecordObject = recordIds.elementAt(selectedIndex);
				selectedRecordId = Integer.parseInt(selectedRecordObject.toString());
				// Called with the row's fields and record id every time this branch runs,
				// including each return from another screen.
				new MessageStore().moveToInboxRead(addresses[selectedIndex],
						bodies[selectedIndex], dates[selectedIndex],
						times[selectedIndex], timestamps[selectedIndex],
						selectedRecordId);
				
				
				if (displayNames[selectedIndex].equals(PrivSMS.aserver)) {
					messageBox = new TextBox("AutrienServer", bodies[selectedIndex], 1600,
						TextField.ANY);
				}else if(bodies[selectedIndex].startsWith("<") && bodies[selectedIndex].length() > 1) {
					// A body of two or more characters starting with "<" is shown without its first
					// two. For example, "<1Hello" is displayed as "Hello".
					messageBox = new TextBox(displayNames[selectedIndex], bodies[selectedIndex].substring(2), 1600,
						TextField.ANY);
				}else {
					messageBox = new TextBox(displayNames[selectedIndex], bodies[selectedIndex], 1600,
						TextField.ANY);
				}
				
				// The parser runs on its own thread with this screen while the view is built and
				// shown; a new one starts on every pass through this branch.
				new Thread(new NumberParserTask(this)).start();
				messageBox.addCommand(replyCommand);
				messageBox.addCommand(forwardCommand);
				
				messageBox.addCommand(detailsCommand);
				messageBox.addCommand(backToListCommand);
				messageBox.addCommand(useDetailCommand);
				// Save is offered only when the shown name starts with "+", as an unmatched
				// sender's raw address may, and never for PrivSMS.aserver.
				if (displayNames[selectedIndex].startsWith("+")  && !displayNames[selectedIndex].equals(PrivSMS.aserver) ) {
					// A new Command on each pass, so the addContactCommand check below matches the
					// one on the view shown last.
					this.addContactCommand = new Command("Save "
							+ displayNames[selectedIndex], Command.OK, 1);
					messageBox.addCommand(this.addContactCommand);
				}
				messageBox.addCommand(deleteCommand);
				messageBox.addCommand(moveToOffersCommand);
				messageBox.addCommand(moveToFriendsCommand);
				PrivSMS.showScreen(messageBox);
				messageBox.setCommandListener(this);
			} else if (command == detailsCommand) {
				// This form is left by okCommand, which goes through the open branch above.
				Form details = new Form("Details", null);
				StringItem dateString = new StringItem("\nDate:", "");
				StringItem timeString = new StringItem("\nTime:", "");
				StringItem addrString = new StringItem("\nFrom:", "");
				if (displayNames[selectedIndex].equals(PrivSMS.aserver)) {
					addrString.setText("AutrienServer");
				} else {
					addrString.setText(displayNames[selectedIndex]);
				}
				dateString.setText(dates[selectedIndex]);
				timeString.setText(times[selectedIndex]);
				details.append(addrString);
				details.append(dateString);
				details.append(timeString);
				details.addCommand(okCommand);
				details.setCommandListener(this);
				PrivSMS.showScreen(details);
			} else if (command == backCommand) {
				// Emptied on leaving the view so that entries from one message do not carry over
				// to the next.
				this.detailNumbers.removeAllElements();
				PrivSMS.navigate(7, 1);
			} else if (command == backToListCommand) {
				this.detailNumbers.removeAllElements();
				PrivSMS.navigate(16, selectedIndex);
			} else if (command == deleteAllCommand) {
				PrivSMS.showScreen(new ConfirmForm("", "Delete all messages?",
						PrivSMS.yesCommand2, PrivSMS.noCommand, this));
			} else if (command == PrivSMS.yesCommand2) {
				// RMS refuses to delete a store that is still open in this MIDlet, which is why
				// every load closes the inbox store.
				RecordStore.deleteRecordStore("inbox");
				Alert alert = new Alert("", "All messages deleted", null,
						AlertType.INFO);
				alert.setTimeout(3000);
				PrivSMS.showScreen(alert);
				PrivSMS.navigate(16, 0);
			} else if (command == PrivSMS.noCommand) {
				PrivSMS.navigate(16, 0);
			} else if (command == deleteCommand) {
				PrivSMS.showScreen(new ConfirmForm("", "Delete message?",
						PrivSMS.yesCommand, cancelCommand, this));
			} else if (command == PrivSMS.yesCommand) {
				// selectedRecordId is the id taken when the message was opened. The row passed
				// next is the one above, or 0: deleting row 3 passes 2, deleting row 0 passes 0.
				RecordStoreDeleter.deleteInboxRecord(selectedRecordId);
				if (selectedIndex == 0) {
					PrivSMS.navigate(16, selectedIndex);
				} else {
					PrivSMS.navigate(16, selectedIndex - 1);
				}
			} else if (command == replyCommand) {
				if (displayNames[selectedIndex].equals(PrivSMS.aserver)) {
					PrivSMS.repaserver(selectedIndex);
				} else {
					PrivSMS
							.rep(addresses[selectedIndex],
									displayNames[selectedIndex], selectedIndex);
				}
			} else if (command == forwardCommand) {
				// Forward strips the same two leading characters as the message view, so "<2Hi" is
				// forwarded as "Hi"; a one-character body is forwarded unchanged.
				if(bodies[selectedIndex].length()>1){
					if(bodies[selectedIndex].startsWith("<")){
						PrivSMS.forwardi(selectedIndex, bodies[selectedIndex].substring(2));
					}else{
						PrivSMS.forwardi(selectedIndex, bodies[selectedIndex]);
					}
				}else{
					PrivSMS.forwardi(selectedIndex, bodies[selectedIndex]);
				}
			} else if (command == addContactCommand || command == saveCommand ) {
				
				if (command == saveCommand) {
					System.out.println("Im in use details");
				}
				// The form serves both Save on the message view and Save on the numbers list; only
				// the prefilled number differs.
				Form addContact = new Form("New Contact:");
				nameField = new TextField("Name:", null, 25, TextField.ANY);
				numberField = new TextField("Number:", null, 20, TextField.PHONENUMBER);
				// Both commands are created anew for each form; the open branch compares
				// backFromContactCommand with the latest one.
				saveContactCommand = new Command("Save", Command.OK, 1);
				backFromContactCommand = new Command("Back", Command.BACK, 1);
				if(command == addContactCommand){
					// setString throws IllegalArgumentException for text longer than the field's
					// 20 characters or not allowed by PHONENUMBER, and the catch below passes that
					// on.
					numberField.setString(displayNames[selectedIndex]);
				}
				
				if(command == saveCommand){
					// numbersList was built from detailNumbers in order, so the selected row index
					// reaches the same entry.
					int index = this.numbersList.getSelectedIndex();
					Object o = detailNumbers.elementAt(index);
					numberField.setString(o.toString());
				}
				addContact.append(nameField);
				addContact.append(numberField);
				addContact.setCommandListener(this);
				addContact.addCommand(saveContactCommand);
				addContact.addCommand(backFromContactCommand);
				PrivSMS.showScreen(addContact);

			} else if (command == saveContactCommand) {
				// size() is the number of characters in each field, so an empty name or number
				// shows the warning instead of saving.
				if (nameField.size() != 0 && numberField.size() != 0) {
					String nameString = nameField.getString();
					String numberString = numberField.getString();
					MessageStore mover = new MessageStore();
					mover.saveContact(nameString, numberString);
					// A fresh screen reloads the contacts, so the new name replaces the number.
					// Its constructor selects this row, and the SELECT it receives goes to the
					// open branch because its numbersMode starts false.
					InboxScreen is = new InboxScreen(this.selectedIndex);
					is.commandAction(SELECT_COMMAND, displayable);
				} else {
					Alert alert = new Alert("WARNING",
							"Name and Number cannot be empty", null,
							AlertType.WARNING);
					alert.setTimeout(2000);
					PrivSMS.showScreen(alert);
				}

			} else if (command == markSeveralCommand || command == noCommand) {
				// Rebuilds both loads from the stores rather than reusing the arrays, so the mark
				// list reflects records added or removed since this screen was made.
				contactsStore = RecordStore.openRecordStore("Contacts", true);
				contactCount = contactsStore.getNumRecords();
				int contactCount = 0;
				// Arrays are sized by the field count; the local counter only fills them.
				contactNames = new String[this.contactCount];
				contactNumbers = new String[this.contactCount];
				byte[] record = new byte[2000];
				ByteArrayInputStream input = new ByteArrayInputStream(record);
				DataInputStream dataInputStream = new DataInputStream(input);
				RecordEnumeration enumeration = contactsStore.enumerateRecords(null, null, false);
				while (enumeration.hasNextElement()) {
					int id = enumeration.nextRecordId();
					contactsStore.getRecord(id, record, 0);
					String name = dataInputStream.readUTF();
					String number = dataInputStream.readUTF();
					contactNames[contactCount] = name;
					contactNumbers[contactCount] = number;
					contactCount++;
					input.reset();
				}
				contactsStore.closeRecordStore();
				enumeration.destroy();
				input.close();
				dataInputStream.close();
				inboxStore = RecordStore.openRecordStore("inbox", true);
				inboxCount = inboxStore.getNumRecords();
				backFromMarkListCommand = new Command("Back", Command.BACK, 1);
				deleteMarkedCommand = new Command("Delete Messages", Command.OK, 2);
				markAllCommand = new Command("Mark all", Command.OK, 1);
				unmarkAllCommand = new Command("UnMark all", Command.OK, 1);
				moveMarkedToOffersCommand = new Command("Move to Offers", Command.OK, 3);
				moveMarkedToFriendsCommand = new Command("Move to Friends", Command.OK, 4);
				// A MULTIPLE list lets several rows be marked at once; its rows follow the same
				// order as recordIds.
				markList = new List("Inbox", Choice.MULTIPLE);
				markList.setTicker(ticker);
				int messageCount = 0;
				displayNames = new String[inboxCount];
				addresses = new String[inboxCount];
				bodies = new String[inboxCount];
				dates = new String[inboxCount];
				times = new String[inboxCount];
				timestamps = new long[inboxCount];
				byte[] record2 = new byte[2000];
				Image unreadMessageIcon = Image.createImage("/new.png");
				Image readMessageIcon = Image.createImage("/Read.png");
				ByteArrayInputStream input2 = new ByteArrayInputStream(record2);
				DataInputStream dataInputStream2 = new DataInputStream(input2);
				comparator = new InboxTimeComparator(this);
				RecordEnumeration enumeration2 = inboxStore.enumerateRecords(null, comparator, false);
				// The ids of the earlier load are dropped, so a marked row maps to the id of this
				// load even when a message arrived in between.
				recordIds.removeAllElements();
				while (enumeration2.hasNextElement()) {
					int id = enumeration2.nextRecordId();
					recordIds.addElement(new Integer(id));
					input2 = new ByteArrayInputStream(inboxStore.getRecord(id));
					dataInputStream2 = new DataInputStream(input2);
					String address = dataInputStream2.readUTF();
					String body = dataInputStream2.readUTF();
					String date = dataInputStream2.readUTF();
					dates[messageCount] = date;
					String time = dataInputStream2.readUTF();
					times[messageCount] = time;
					boolean isRead = dataInputStream2.readBoolean();
					long timestamp = dataInputStream2.readLong();
					this.timestamps[messageCount] = timestamp;
					addresses[messageCount] = address;
					bodies[messageCount] = body;
					String displayName = address;
					for (this.contactIndex = 0; this.contactIndex < this.contactCount; this.contactIndex++) {
						if (contactNumbers[this.contactIndex].length() == 13) {
							if (contactNumbers[this.contactIndex].equals(addresses[messageCount])) {
								displayName = contactNames[this.contactIndex];
								break;
							}
						} else if (addresses[messageCount].length() >= 3
								&& contactNumbers[this.contactIndex].equals(addresses[messageCount].substring(3))) {
							displayName = contactNames[this.contactIndex];
							break;
						}
					}
					displayNames[messageCount] = displayName;
					if (displayName.equals(PrivSMS.aserver)) {
						if (isRead) {
							markList.append("AutrienServer", readMessageIcon);
						} else {
							markList.append("AutrienServer", unreadMessageIcon);
						}
					} else {
						if (isRead) {
							markList.append(displayName, readMessageIcon);
						} else {
							markList.append(displayName, unreadMessageIcon);
						}
					}
					messageCount++;
					input2.reset();
				}
				inboxStore.closeRecordStore();
				enumeration2.destroy();
				input2.close();
				dataInputStream2.close();
				// UnMark all is not added yet; Mark all swaps itself for it.
				markList.addCommand(backFromMarkListCommand);
				markList.addCommand(markAllCommand);
				markList.addCommand(deleteMarkedCommand);
				markList.addCommand(moveMarkedToOffersCommand);
				markList.addCommand(moveMarkedToFriendsCommand);
				markList.setCommandListener(this);
				PrivSMS.showScreen(markList);
			} else if (command == markAllCommand) {
				// Marks every row and swaps Mark all for UnMark all. The swap sits inside the
				// loop, so with an empty list the command stays; repeating it per row does nothing
				// more, as adding a command already present has no effect.
				for (int i = 0; i < markList.size(); i++) {
					markList.setSelectedIndex(i, true);
					markList.removeCommand(markAllCommand);
					markList.addCommand(unmarkAllCommand);
				}
			} else if (command == unmarkAllCommand) {
				// The reverse: unmarks every row and puts Mark all back.
				for (int i = 0; i < markList.size(); i++) {
					markList.setSelectedIndex(i, false);
					markList.removeCommand(unmarkAllCommand);
					markList.addCommand(markAllCommand);
				}
			} else if (command == deleteMarkedCommand) {
				PrivSMS.showScreen(new ConfirmForm("", "Delete marked message?",
						yesCommand, noCommand, this));
			} else if (command == yesCommand) {
				boolean selected = false;
				// One flag per row of the mark list; flag i reaches record id i in recordIds,
				// which the rebuild above keeps aligned.
				boolean[] selectedItems = new boolean[markList.size()];
				markList.getSelectedFlags(selectedItems);
				for (int i = 0; i < selectedItems.length; i++) {
					if (selectedItems[i]) {
						selected = true;
						// Leaves the static selectedIndex on the last marked row; the
						// selectedRecordId below is a local, so the shared one keeps its earlier
						// value.
						this.selectedIndex = i;
						selectedRecordObject = recordIds.elementAt(selectedIndex);
						int selectedRecordId = Integer.parseInt(selectedRecordObject.toString());
						// RMS record ids do not change when other records are deleted, so deleting
						// inside the loop leaves the remaining ids valid.
						RecordStoreDeleter.deleteInboxRecord(selectedRecordId);
					}
				}
				if (!selected) {
					Alert alert = new Alert("", "Mark messages first", null,
							AlertType.ERROR);
					alert.setTimeout(1500);
					PrivSMS.showScreen(alert);
					// Runs the noCommand branch, which rebuilds the mark list from the stores.
					commandAction(noCommand, displayable);
				} else {
					PrivSMS.navigate(16, 0);
				}
			} else if (command == backFromMarkListCommand) {
				PrivSMS.navigate(16, 0);
			} else if (command == moveToOffersCommand) {
				// Moves the open message: the wait alert is shown, the message is saved to the
				// other folder, then deleted from the inbox by the id taken at open, and the next
				// row is chosen as for delete.
				waitAlert = new Alert("Please wait", "Moving...", null,
						AlertType.INFO);
				waitAlert.setTimeout(1000);
				PrivSMS.showScreen(waitAlert);
				MessageStore mover = new MessageStore();
				// saveMyFolder gets the text fields and timestamp, but not the read flag or record
				// id.
				mover.saveMyFolder(addresses[selectedIndex],
						bodies[selectedIndex], dates[selectedIndex],
						times[selectedIndex], timestamps[selectedIndex]);
				RecordStoreDeleter.deleteInboxRecord(selectedRecordId);
				if (selectedIndex == 0) {
					PrivSMS.navigate(16, selectedIndex);
				} else {
					PrivSMS.navigate(16, selectedIndex - 1);
				}
			} else if (command == moveToFriendsCommand) {
				// Same as Move to Offers, but the message is saved through saveFriend.
				waitAlert = new Alert("Please wait", "Moving...", null,
						AlertType.INFO);
				waitAlert.setTimeout(1000);
				PrivSMS.showScreen(waitAlert);
				MessageStore mover = new MessageStore();
				mover.saveFriend(addresses[selectedIndex],
						bodies[selectedIndex], dates[selectedIndex],
						times[selectedIndex], timestamps[selectedIndex]);
				RecordStoreDeleter.deleteInboxRecord(selectedRecordId);
				if (selectedIndex == 0) {
					PrivSMS.navigate(16, selectedIndex);
				} else {
					PrivSMS.navigate(16, selectedIndex - 1);
				}
			} else if (command == moveMarkedToOffersCommand) {
				// Each marked row is saved and deleted in turn, so an exception partway leaves the
				// earlier rows already moved; moved counts them and selectedIndex ends on the last
				// one.
				boolean selected = false;
				int moved = 0;
				boolean[] selectedItems = new boolean[markList.size()];
				markList.getSelectedFlags(selectedItems);
				for (int i = 0; i < selectedItems.length; i++) {
					if (selectedItems[i]) {
						selected = true;
						moved++;
						this.selectedIndex = i;
						selectedRecordObject = recordIds.elementAt(this.selectedIndex);
						int recId = Integer.parseInt(selectedRecordObject.toString());
						MessageStore mover = new MessageStore();
						mover.saveMyFolder(addresses[selectedIndex], bodies[selectedIndex], dates[selectedIndex], times[selectedIndex], timestamps[selectedIndex]);
						RecordStoreDeleter.deleteInboxRecord(recId);
					}
				}
				// selectedIndex here is the last marked row. The list reopens on the row left just
				// above it, counted without the moved rows, or on row 0 when every row up to it moved.
				if (selected && this.selectedIndex < moved) {
					waitAlert = new Alert("Please wait", "Moving...", null,
							AlertType.INFO);
					waitAlert.setTimeout(1000);
					PrivSMS.showScreen(waitAlert);
					PrivSMS.navigate(16, 0);
				} else if (!selected || this.selectedIndex == 0) {
					Alert alert = new Alert("", "Mark messages first", null,
							AlertType.ERROR);
					alert.setTimeout(1500);
					PrivSMS.showScreen(alert);
					commandAction(noCommand, displayable);
				} else {
					waitAlert = new Alert("Please wait", "Moving...", null,
							AlertType.INFO);
					waitAlert.setTimeout(1000);
					PrivSMS.showScreen(waitAlert);
					// Marking rows 1 and 4 of six leaves moved 2 and selectedIndex 4, so 2 is
					// passed, the new index of old row 3.
					PrivSMS.navigate(16, selectedIndex - moved);
				}
			} else if (command == moveMarkedToFriendsCommand) {
				boolean selected = false;
				int moved = 0;
				boolean[] selectedItems = new boolean[markList.size()];
				markList.getSelectedFlags(selectedItems);
				for (int i = 0; i < selectedItems.length; i++) {
					if (selectedItems[i]) {
						selected = true;
						moved++;
						this.selectedIndex = i;
						selectedRecordObject = recordIds.elementAt(this.selectedIndex);
						int recId = Integer.parseInt(selectedRecordObject.toString());
						MessageStore mover = new MessageStore();
						mover.saveFriend(addresses[selectedIndex], bodies[selectedIndex], dates[selectedIndex], times[selectedIndex], timestamps[selectedIndex]);
						RecordStoreDeleter.deleteInboxRecord(recId);
					}
				}
				// Same navigation as for Offers: marking rows 0 and 1 gives selectedIndex 1, below
				// moved 2, so 0 is passed.
				if (selected && this.selectedIndex < moved) {
					waitAlert = new Alert("Please wait", "Moving...", null,
							AlertType.INFO);
					waitAlert.setTimeout(1000);
					PrivSMS.showScreen(waitAlert);
					PrivSMS.navigate(16, 0);
				} else if (!selected || this.selectedIndex == 0) {
					Alert alert = new Alert("", "Mark messages first", null,
							AlertType.ERROR);
					alert.setTimeout(1500);
					PrivSMS.showScreen(alert);
					commandAction(noCommand, displayable);
				} else {
					waitAlert = new Alert("Please wait", "Moving...", null,
							AlertType.INFO);
					waitAlert.setTimeout(1000);
					PrivSMS.showScreen(waitAlert);
					PrivSMS.navigate(16, selectedIndex - moved);
				}
			} else if (command == useDetailCommand) {
				// Acts only when detailNumbers holds entries at this moment; with none, the screen
				// does not change.
				this.numberCount = detailNumbers.size();
				System.out.println("&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&Excecution flaow number of vector eleemets in inbox " + detailNumbers.size());
				if(numberCount>0){
					// Rows follow detailNumbers order, which Save and Call rely on to map a row
					// back to its number.
					this.numbersList = new List("Use Numbers", Choice.IMPLICIT);
					for (int i = 0; i < this.numberCount; i++) {
						Object o = this.detailNumbers.elementAt(i);
						String str = o.toString();
						this.numbersList.append(str, null);
					}
					this.numbersList.addCommand(saveCommand);
					this.numbersList.addCommand(backToNumbersCommand);
					this.numbersList.addCommand(callCommand);
					this.numbersList.setCommandListener(this);
					PrivSMS.showScreen(numbersList);
					// Set after the list is shown, so from then on this screen takes
					// SELECT_COMMAND as Save.
					this.numbersMode = true;
				}
			} else if (command == callCommand) {
				// Calls the number in the selected row of numbersList.
				int index = this.numbersList.getSelectedIndex();
				Object o = this.detailNumbers.elementAt(index);
				PrivSMS.callNumber(o.toString());
			} else if (command == backToNumbersCommand) {
				// Empties the numbers and reruns the open branch, which rebuilds the message view
				// and starts another NumberParserTask.
				this.detailNumbers.removeAllElements();
				this.numbersMode = true;
				command = openCommand;
				commandAction(command, displayable);
			}
		} catch (Throwable thrown) {
			// Any error, checked or not, leaves commandAction as the same object that was thrown.
			throw rethrow(thrown);
		}
	}

	// Passes record store and image errors on unchanged, as commandAction declares no checked exceptions
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so this throws the original object unwrapped; the
		// RuntimeException return type only lets callers write throw rethrow(...), and the method
		// never returns.
		throw (T) thrown;
	}
}
