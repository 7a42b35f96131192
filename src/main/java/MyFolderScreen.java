/*
 * Builds the list of stored messages from the "myfolder" record store, sorted by
 * MyFolderTimeComparator, and shows each sender under a matching name from the "Contacts" store
 * when one is found, with an icon chosen by the read flag. Each message's fields go into parallel
 * arrays and recordIds, all indexed by list row, and commandAction reads them through the selected
 * row. Opening a message rewrites its record as read and shows it in a text box with forward,
 * details, delete and sometimes save-contact commands. The delete paths confirm through
 * ConfirmForm, whose Yes command comes back to this listener, and then call PrivSMS.navigate. The
 * static selectedIndex and selectedRecordId carry the chosen row between these callbacks, so
 * Details, Delete and Forward act on the row that was last opened.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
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
import javax.microedition.rms.RecordStoreFullException;

/**
 * Offers screen listing stored messages with contact names in place of sender numbers; it is also
 * the command listener for the reader, details, contact and mark-several screens it opens.
 */
public final class MyFolderScreen extends List implements CommandListener {
	/**
	 * Opened by the constructor and by the mark-several path, and closed again after each load, so
	 * no load leaves it open.
	 */
	private RecordStore messageStore = null;

	private RecordStore contactStore = null;

	/**
	 * Taken from getNumRecords when the store is opened, and used to size every parallel message
	 * array.
	 */
	private int messageCount;

	private int contactCount;

	private Command backCommand;

	private Command deleteCommand;

	private Command deleteAllCommand;

	private Command backFromDetailsCommand;

	private Command forwardCommand;

	private Command openCommand;

	/**
	 * Record id of the message that was last opened; the single-delete confirmation deletes this
	 * id.
	 */
	private static int selectedRecordId;

	/**
	 * Loop counter for the contact lookup, kept in a static field that every instance shares.
	 */
	private static int matchIndex;

	/**
	 * Row of the message that was last opened; after a mark-several delete it holds the last
	 * marked row instead.
	 */
	private static int selectedIndex;

	private TextBox messageBox;

	/**
	 * Holds record ids in the same order as the list entries and parallel arrays; the mark-several
	 * path clears and fills it again in the order of its own list.
	 */
	private Vector recordIds = new Vector();

	/**
	 * Built with this screen as its argument and passed to enumerateRecords, so the record order,
	 * and with it the row order, comes from the comparator.
	 */
	private MyFolderTimeComparator comparator = null;

	/**
	 * Integer taken from recordIds for the row being opened or deleted; its text is parsed back
	 * into a record id.
	 */
	private Object selectedRecordObject;

	/**
	 * Raw sender address per row, exactly as stored in the record.
	 */
	private String[] senderAddresses;

	private String[] messageBodies;

	private String[] messageDates;

	private String[] messageTimes;

	private String[] contactNames;

	private String[] contactNumbers;

	private long[] messageTimestamps;

	/**
	 * Name shown per row: the matched contact name, or the raw sender address when no contact
	 * matches.
	 */
	private String[] displayNames;

	/**
	 * Yes and No of the mark-several confirmation; No rebuilds the mark list through the
	 * mark-several branch.
	 */
	private static Command yesCommand = new Command("Yes", Command.OK, 1);

	private static Command noCommand = new Command("No", Command.CANCEL, 2);

	/**
	 * No of the single-delete confirmation; commandAction handles it like Open, so choosing No
	 * shows the same message again.
	 */
	private static Command cancelCommand = new Command("No", Command.CANCEL, 2);

	/**
	 * OK on the Details form; it is handled like Open too, so the message is shown again.
	 */
	private static Command okCommand = new Command("OK", Command.OK, 1);

	private Command saveContactCommand;

	private TextField nameField;

	private TextField numberField;

	private Command backContactCommand;

	private Command saveCommand;

	private Command detailsCommand;

	/**
	 * Shared by this list and by the mark list, so both show the same ticker text.
	 */
	private Ticker ticker = new Ticker(TickerStore.getTicker());

	/**
	 * Passed as the selected flag to setSelectedIndex, so the row given to the constructor becomes
	 * selected.
	 */
	private static boolean selectOnAppend = true;

	/**
	 * MULTIPLE-choice copy of the list used for marking; rows are filled in the same order as
	 * recordIds.
	 */
	private List markList;

	private Command backListCommand;

	private Command deleteMarkedCommand;

	private Command markAllCommand;

	private Command markSeveralCommand;

	private Command unmarkAllCommand;

	/**
	 * selectedGroup is the row to select; when there are messages it has to be a valid row index,
	 * because setSelectedIndex throws on any other value.
	 */
	public MyFolderScreen(int selectedGroup) {

		super("Offers", List.IMPLICIT);
		this.setTicker(ticker);
		openCommand = new Command("Open", Command.OK, 1);
		backCommand = new Command("Back", Command.BACK, 2);
		deleteCommand = new Command("Delete", Command.OK, 1);
		deleteAllCommand = new Command("Delete All msgs", Command.OK, 2);
		backFromDetailsCommand = new Command("Back", Command.BACK, 0);
		forwardCommand = new Command("Forward", Command.OK, 1);
		detailsCommand = new Command("Details", Command.OK, 1);
		messageBox = new TextBox("", "", 1600, TextField.ANY);
		markSeveralCommand = new Command("Mark several", Command.OK, 2);
		try {
			// Opened with create set to true, so the store is created empty if it does not exist
			// and contactCount is then zero.
			contactStore = RecordStore.openRecordStore("Contacts", true);
			contactCount = contactStore.getNumRecords();
		} catch (Exception e) {
			Alert alert = new Alert("Alert", e.toString(), null,
					AlertType.WARNING);
			alert.setTimeout(Alert.FOREVER);
		}

		try {
			int i = 0;
			// Both arrays are sized from the record count before enumerating, so position i of one
			// array matches position i of the other.
			this.contactNames = new String[this.contactCount];
			this.contactNumbers = new String[this.contactCount];
			// A single 2000-byte buffer is reused: getRecord copies each contact into it and reset
			// rewinds the stream to the start for the next one, so every contact record has to fit
			// in 2000 bytes.
			byte[] raw = new byte[2000];
			ByteArrayInputStream bais = new ByteArrayInputStream(raw);
			DataInputStream in = new DataInputStream(bais);
			RecordEnumeration enumeration = null;
			enumeration = this.contactStore
					.enumerateRecords(null, null, false);
			while (enumeration.hasNextElement()) {
				int recId = enumeration.nextRecordId();
				this.contactStore.getRecord(recId, raw, 0);

				// A contact record holds the name and then the number, each written as a UTF
				// string.
				String name = in.readUTF();
				String number = in.readUTF();

				this.contactNames[i] = name;
				this.contactNumbers[i] = number;

				i++;

				bais.reset();
			}

			this.contactStore.closeRecordStore();
			enumeration.destroy();
			bais.close();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// Opened with create set to true, so a missing store gives an empty list instead of an
			// error.
			messageStore = RecordStore.openRecordStore("myfolder", true);
			messageCount = messageStore.getNumRecords();
		} catch (Exception e) {
			Alert alert = new Alert("Alert", e.toString(), null,
					AlertType.WARNING);
			alert.setTimeout(Alert.FOREVER);
		}

		try {
			int i = 0;
			this.displayNames = new String[this.messageCount];
			this.senderAddresses = new String[this.messageCount];
			this.messageBodies = new String[this.messageCount];
			this.messageDates = new String[this.messageCount];
			this.messageTimes = new String[this.messageCount];
			this.messageTimestamps = new long[this.messageCount];
			byte[] raw = new byte[2000];
			Image msgImage = Image.createImage("/new.png");
			Image msgImage1 = Image.createImage("/Read.png");
			ByteArrayInputStream bais = new ByteArrayInputStream(raw);
			DataInputStream in = new DataInputStream(bais);
			// The comparator sets the enumeration order; recordIds and every array are filled in
			// that order, so row i of the list is record recordIds[i].
			this.comparator = new MyFolderTimeComparator(this);
			RecordEnumeration enumeration = messageStore.enumerateRecords(null,
					this.comparator, false);
			while (enumeration.hasNextElement()) {
				int recId = enumeration.nextRecordId();
				this.recordIds.addElement(new Integer(recId));
				// Each record is read whole, as a long message in a multi-byte script can take
				// more bytes than the 1600 characters it holds.
				bais = new ByteArrayInputStream(messageStore.getRecord(recId));
				in = new DataInputStream(bais);

				// Message record layout: sender, body, date and time as UTF strings, then the read
				// flag as a boolean, then a long timestamp; the open branch writes the same layout
				// back.
				String senderAddress = in.readUTF();
				String messageBody = in.readUTF();
				this.messageDates[i] = in.readUTF();
				this.messageTimes[i] = in.readUTF();
				boolean msgStatus = in.readBoolean();
				this.messageTimestamps[i] = in.readLong();

				this.senderAddresses[i] = senderAddress;
				this.messageBodies[i] = messageBody;

				String displayName = senderAddress;

				// look up the contact name, allowing for a 3-character country prefix
				if (senderAddress.length() == 13) {
					for (matchIndex = 0; matchIndex < this.contactCount; matchIndex++) {
						if (this.contactNumbers[matchIndex].length() == 13) {
							if (this.contactNumbers[matchIndex]
									.equals(this.senderAddresses[i])) {
								displayName = this.contactNames[matchIndex];
								break;
							}
						} else {
							if (this.contactNumbers[matchIndex].equals(this.senderAddresses[i].substring(3))) {
								displayName = this.contactNames[matchIndex];
								break;
							}
						}
					}
				} else {
					// For other sender lengths, contacts of the same length must be equal, a
					// 13-character contact matches a 10-character sender once its first 3
					// characters are dropped, and every other pair of lengths never matches, so
					// the raw address stays as the name.
					for (matchIndex = 0; matchIndex < this.contactCount; matchIndex++) {
						if (this.contactNumbers[matchIndex].length() == this.senderAddresses[i].length()) {
							if (this.contactNumbers[matchIndex].equals(this.senderAddresses[i])) {
								displayName = this.contactNames[matchIndex];
								break;
							}
						} else {
							if (this.contactNumbers[matchIndex].length() == 13 && this.senderAddresses[i].length() == 10) {
								if (this.contactNumbers[matchIndex].substring(3).equals(this.senderAddresses[i])) {
									displayName = this.contactNames[matchIndex];
									break;
								}
							} else {
								if (this.contactNumbers[matchIndex].length() == 10 && this.senderAddresses[i].length() == 13) {
									if (this.contactNumbers[matchIndex].equals(this.senderAddresses[i].substring(3))) {
										displayName = this.contactNames[matchIndex];
										break;
									}
								}
							}
						}
					}
				}

				this.displayNames[i] = displayName;

				// A sender whose name equals PrivSMS.aserver is listed under a fixed label
				// instead; a message already read gets Read.png and an unread one gets new.png.
				if (displayName.equals(PrivSMS.aserver)) {
					if (msgStatus == true) {
						this.append("AcmeServer", msgImage1);
					} else {
						this.append("AcmeServer", msgImage);
					}
				} else {
					if (msgStatus == true) {
						this.append(displayName, msgImage1);
					} else
						this.append(displayName, msgImage);
				}
				i++;

				bais.reset();
			}

			this.messageStore.closeRecordStore();
			enumeration.destroy();
			bais.close();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			// A failed load closes the store too, so a later Delete All can still remove it.
			try {
				if (this.messageStore != null) {
					this.messageStore.closeRecordStore();
				}
			} catch (RecordStoreException rse) {
				rse.printStackTrace();
			}
		}

		// Back is always offered; Open, Delete All and Mark several are added only when the store
		// held records, and only then is a row selected.
		this.addCommand(backCommand);
		if (messageCount != 0) {
			this.addCommand(openCommand);
			this.addCommand(deleteAllCommand);
			this.addCommand(markSeveralCommand);
			this.setSelectedIndex(selectedGroup, MyFolderScreen.selectOnAppend);
		}
		this.setCommandListener(this);
	}

	/**
	 * A single listener for this list and for every screen it shows, picking a branch by command
	 * identity; noCommand and cancelCommand have the same label but are separate objects, so each
	 * leads to its own branch.
	 */
	public final void commandAction(Command c, Displayable pcl) {
		// selecting message
		if (c == List.SELECT_COMMAND || c == okCommand || c == openCommand
				|| c == this.backContactCommand || c == cancelCommand) {
			// id of the selected entry
			selectedIndex = this.getSelectedIndex();
			this.getString(selectedIndex);
			// recordIds turns the list row into the store's record id; for OK, No and Back from
			// the contact form the list still holds the earlier selection, so the same message is
			// opened again.
			this.selectedRecordObject = this.recordIds
					.elementAt(MyFolderScreen.selectedIndex);
			MyFolderScreen.selectedRecordId = Integer
					.parseInt(this.selectedRecordObject.toString());
			MessageStore mover = new MessageStore();
			String senderAddress = this.senderAddresses[selectedIndex];
			String messageBody = this.messageBodies[selectedIndex];
			String messageDate = this.messageDates[selectedIndex];
			String messageTime = this.messageTimes[selectedIndex];
			long messageTimestamp = this.messageTimestamps[selectedIndex];
			int selectedRecordId = MyFolderScreen.selectedRecordId;
			// rewrite the record flagged as read
			try {
				// If this open fails, mover.store stays null, the rewrite below throws, the
				// generic catch takes it, and the message is still shown unmarked.
				mover.store = RecordStore.openRecordStore("myfolder", true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The record is written back with the same fields and the read flag set to true, so
			// the next load shows it with the read icon.
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(baos);
				out.writeUTF(senderAddress);
				out.writeUTF(messageBody);
				out.writeUTF(messageDate);
				out.writeUTF(messageTime);
				out.writeBoolean(true);
				out.writeLong(messageTimestamp);
				out.flush();
				byte[] data = baos.toByteArray();
				mover.store.setRecord(selectedRecordId, data, 0, data.length);
				baos.reset();
				baos.close();
				out.close();
			} catch (RecordStoreFullException e) {
				Alert alert = new Alert("Error", "Offers Full.Delete some messages",
						null, AlertType.INFO);
				alert.setTimeout(Alert.FOREVER);
				PrivSMS.showScreen(alert);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Closed whether or not the rewrite succeeded, so a failed one leaves no store open.
				try {
					if (mover.store != null) {
						mover.store.closeRecordStore();
					}
				} catch (RecordStoreException e) {
					e.printStackTrace();
				}
			}
			if (displayNames[selectedIndex].equals(PrivSMS.aserver)) {
				this.messageBox = new TextBox("AcmeServer",
						messageBodies[selectedIndex], 1600, TextField.ANY);
			} else {
				this.messageBox = new TextBox(displayNames[selectedIndex],
						messageBodies[selectedIndex], 1600, TextField.ANY);
			}


				// Save is offered only when the shown name starts with "+" and is not the server
				// name; the command is created again on every open, and the save-contact branch
				// compares against this newest instance.
				if((displayNames[selectedIndex].startsWith("+")) && (!displayNames[selectedIndex].equals(PrivSMS.aserver)))
				{
		    	this.saveContactCommand = new Command("Save "+displayNames[selectedIndex], Command.OK, 1);
	    		this.messageBox.addCommand(this.saveContactCommand);
				}


			this.messageBox.addCommand(this.forwardCommand);
			this.messageBox.addCommand(this.detailsCommand);
			this.messageBox.addCommand(this.deleteCommand);
			this.messageBox.addCommand(this.backFromDetailsCommand);
			PrivSMS.showScreen(this.messageBox);
			this.messageBox.setCommandListener(this);
		} else if (c == this.detailsCommand) {
			// Uses the static selectedIndex, so the details belong to the message that was opened
			// last.
			Form form = new Form("Details", null);

			StringItem from = new StringItem("\nFrom:", "");
			StringItem date = new StringItem("\nDate:", "");
			StringItem time = new StringItem("\nTime:", "");


			if (this.displayNames[selectedIndex]
					.equals(PrivSMS.aserver)) {
				from.setText("AcmeServer");
			} else {
				from.setText(this.displayNames[selectedIndex]);
			}
			date.setText(this.messageDates[selectedIndex]);
			time.setText(this.messageTimes[selectedIndex]);

			form.append(from);
			form.append(date);
			form.append(time);
			form.addCommand(okCommand);
			form.setCommandListener(this);
			PrivSMS.showScreen(form);
		} else if (c == backCommand) {
			// Leaves the folder through PrivSMS.navigate with code 7.
			PrivSMS.navigate(7, 2);
		} else if (c == backFromDetailsCommand) {
			// Returns with code 11 and the open row, the code that every return to the list below
			// uses with a row index.
			PrivSMS.navigate(11, MyFolderScreen.selectedIndex);
		} else if (c == deleteAllCommand) {
			ConfirmForm cf = new ConfirmForm("", "Delete all messages?",
					PrivSMS.yesCommand2, PrivSMS.noCommand, this);
			PrivSMS.showScreen(cf);
		} else if (c == PrivSMS.yesCommand2) {
			try {
				// Removes the whole store rather than each record; the loads close the store so
				// that it is not open when this runs.
				RecordStore.deleteRecordStore("myfolder");
			} catch (RecordStoreException e) {
				e.printStackTrace();
				// Nothing was deleted, so the messages are listed again under the error.
				PrivSMS.navigate(11, 0);
				Alert alert = new Alert("Alert", e.toString(), null,
						AlertType.WARNING);
				alert.setTimeout(Alert.FOREVER);
				PrivSMS.showScreen(alert);
				return;
			}
			Alert ar = new Alert("", "All messages deleted", null,
					AlertType.INFO);
			ar.setTimeout(3000);
			PrivSMS.showScreen(ar);
			PrivSMS.navigate(11, 0);
		} else if (c == PrivSMS.noCommand) {
			PrivSMS.navigate(11, 0);
		} else if (c == deleteCommand) {
			ConfirmForm cf = new ConfirmForm("", "Delete message?",
					PrivSMS.yesCommand, MyFolderScreen.cancelCommand, this);
			PrivSMS.showScreen(cf);
		} else if (c == PrivSMS.yesCommand) {
			// Deletes the record that was opened last, then asks for the row above it, or row 0
			// when the first row was deleted; deleting row 3, for example, asks for row 2.
			RecordStoreDeleter
					.deleteFolderRecord(MyFolderScreen.selectedRecordId);
			if (MyFolderScreen.selectedIndex == 0) {
				PrivSMS.navigate(11, MyFolderScreen.selectedIndex);
			} else {
				PrivSMS.navigate(11, MyFolderScreen.selectedIndex - 1);
			}
		} else if (c == forwardCommand) {
			// Passes the opened message's body, with its row index given for both index arguments.
			PrivSMS.forwardmy(messageBodies[selectedIndex], selectedIndex, selectedIndex);
		}

		// saving contact
		else if (c == this.saveContactCommand) {
			// The number field is filled with the shown name, which is the sender's address when
			// no contact matched it.
			Form form = new Form("New Contact:");
			this.nameField = new TextField("Name:", null, 25, TextField.ANY);
			this.numberField = new TextField("Number:", null, 20,
					TextField.PHONENUMBER);
			this.saveCommand = new Command("Save", Command.OK, 1);
			this.backContactCommand = new Command("Back", Command.BACK, 1);
			this.numberField.setString(displayNames[selectedIndex]);
			form.append(this.nameField);
			form.append(this.numberField);
			form.setCommandListener(this);
			form.addCommand(this.saveCommand);
			form.addCommand(this.backContactCommand);
			PrivSMS.showScreen(form);
		} else if (c == this.saveCommand) {
			// Both fields must be non-empty; otherwise only a 2-second warning is shown and
			// nothing is saved.
			if (this.nameField.size() == 0 || this.numberField.size() == 0) {
				Alert alert = new Alert("WARNING",
						"Name and Number cannot be empty", null,
						AlertType.WARNING);
				alert.setTimeout(2000);
				PrivSMS.showScreen(alert);
			} else {
				String name = this.nameField.getString();
				String number = this.numberField.getString();

				MessageStore mover = new MessageStore();
				mover.saveContact(name, number);

				// A new screen reloads the contacts, so the name just saved is now matched; it
				// selects the same row and its own SELECT handling opens that message again under
				// the new name.
				MyFolderScreen comparatorOwner = new MyFolderScreen(
						MyFolderScreen.selectedIndex);
				comparatorOwner.commandAction(List.SELECT_COMMAND, pcl);
			}
		}

		// Mark several functions
		else if (c == markSeveralCommand || c == noCommand) {
			try {
				this.contactStore = RecordStore.openRecordStore("Contacts",
						true);
				this.contactCount = contactStore.getNumRecords();
			} catch (Exception e) {
				Alert alert = new Alert("Alert", e.toString(), null,
						AlertType.WARNING);
				alert.setTimeout(Alert.FOREVER);
			}

			try {
				int i = 0;
				this.contactNames = new String[this.contactCount];
				this.contactNumbers = new String[this.contactCount];
				byte[] raw = new byte[2000];
				ByteArrayInputStream bais = new ByteArrayInputStream(raw);
				DataInputStream in = new DataInputStream(bais);
				RecordEnumeration enumeration = null;
				enumeration = this.contactStore
						.enumerateRecords(null, null, false);
				while (enumeration.hasNextElement()) {
					int recId = enumeration.nextRecordId();
					this.contactStore.getRecord(recId, raw, 0);

					String name = in.readUTF();
					String number = in.readUTF();

					this.contactNames[i] = name;
					this.contactNumbers[i] = number;

					i++;

					bais.reset();
				}

				this.contactStore.closeRecordStore();
				enumeration.destroy();
				bais.close();
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				this.messageStore = RecordStore.openRecordStore("myfolder",
						true);
				this.messageCount = messageStore.getNumRecords();
			} catch (Exception e) {
				Alert alert = new Alert("Alert", e.toString(), null,
						AlertType.WARNING);
				alert.setTimeout(Alert.FOREVER);
			}

			try {
				this.backListCommand = new Command("Back", Command.BACK, 1);
				this.deleteMarkedCommand = new Command("Delete Messages",
						Command.OK, 2);
				this.markAllCommand = new Command("Mark all", Command.OK, 1);
				this.unmarkAllCommand = new Command("UnMark all", Command.OK, 1);
				this.markList = new List("Offers", List.MULTIPLE);
				this.markList.setTicker(ticker);

				int i = 0;
				this.displayNames = new String[this.messageCount];
				this.senderAddresses = new String[this.messageCount];
				this.messageBodies = new String[this.messageCount];
				this.messageDates = new String[this.messageCount];
				this.messageTimes = new String[this.messageCount];
				this.messageTimestamps = new long[this.messageCount];
				byte[] raw = new byte[2000];
				// Every row of the mark list uses this one icon, whatever the read flag says.
				Image msgImage = Image.createImage("/Message.png");
				ByteArrayInputStream bais = new ByteArrayInputStream(raw);
				DataInputStream in = new DataInputStream(bais);
				this.comparator = new MyFolderTimeComparator(this);
				RecordEnumeration enumeration = this.messageStore
						.enumerateRecords(null, this.comparator, false);
				// The ids of the earlier load are dropped, so a row index maps to the id of this
				// load even when the store changed in between.
				this.recordIds.removeAllElements();
				while (enumeration.hasNextElement()) {
					int recId = enumeration.nextRecordId();
					this.recordIds.addElement(new Integer(recId));
					bais = new ByteArrayInputStream(messageStore.getRecord(recId));
					in = new DataInputStream(bais);

					String senderAddress = in.readUTF();
					String messageBody = in.readUTF();
					this.messageDates[i] = in.readUTF();
					this.messageTimes[i] = in.readUTF();
					boolean msgStatus = in.readBoolean();
					this.messageTimestamps[i] = in.readLong();

					this.senderAddresses[i] = senderAddress;
					this.messageBodies[i] = messageBody;

					String displayName = senderAddress;

					// look up the contact name, allowing for a 3-character country prefix
					if (senderAddress.length() == 13) {
						for (matchIndex = 0; matchIndex < this.contactCount; matchIndex++) {
							if (this.contactNumbers[matchIndex].length() == 13) {
								if (this.contactNumbers[matchIndex]
										.equals(this.senderAddresses[i])) {
									displayName = this.contactNames[matchIndex];
									break;
								}
							} else {
								if (this.contactNumbers[matchIndex].equals(this.senderAddresses[i]
												.substring(3))) {
									displayName = this.contactNames[matchIndex];
									break;
								}
							}
						}
					} else {
						for (matchIndex = 0; matchIndex < this.contactCount; matchIndex++) {
							if (this.contactNumbers[matchIndex].length() == this.senderAddresses[i].length()) {
								if (this.contactNumbers[matchIndex].equals(this.senderAddresses[i])) {
									displayName = this.contactNames[matchIndex];
									break;
								}
							} else {
								if (this.contactNumbers[matchIndex].length() == 13
										&& this.senderAddresses[i].length() == 10) {
									if (this.contactNumbers[matchIndex].substring(3).equals(this.senderAddresses[i])) {
										displayName = this.contactNames[matchIndex];
										break;
									}
								} else {
									if (this.contactNumbers[matchIndex].length() == 10
											&& this.senderAddresses[i]
													.length() == 13) {
										if (this.contactNumbers[matchIndex]
												.equals(this.senderAddresses[i].substring(3))) {
											displayName = this.contactNames[matchIndex];
											break;
										}
									}
								}
							}
						}
					}

					this.displayNames[i] = displayName;

					if (displayName.equals(PrivSMS.aserver)) {
						if (msgStatus == true) {
							this.markList.append("AcmeServer", msgImage);
						} else {
							this.markList.append("AcmeServer", msgImage);
						}
					} else {
						if (msgStatus == true) {
							this.markList.append(displayName, msgImage);
						} else
							this.markList.append(displayName, msgImage);
					}
					i++;

					bais.reset();
				}

				this.messageStore.closeRecordStore();
				enumeration.destroy();
				bais.close();
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
				// A failed load closes the store too, so a later Delete All can still remove it.
				try {
					if (this.messageStore != null) {
						this.messageStore.closeRecordStore();
					}
				} catch (RecordStoreException rse) {
					rse.printStackTrace();
				}
			}

			// UnMark all is not added here; the mark branches swap it with Mark all.
			this.markList.addCommand(this.backListCommand);
			this.markList.addCommand(this.markAllCommand);
			this.markList.addCommand(this.deleteMarkedCommand);
			this.markList.setCommandListener(this);
			PrivSMS.showScreen(markList);

		} else if (c == markAllCommand) {
			// Selects every row and swaps Mark all for UnMark all; removing or adding a command
			// that is already absent or present changes nothing, so the repeat on each row is
			// harmless, and with an empty list the commands stay as they are.
			for (int i = 0; i < this.markList.size(); i++) {
				this.markList.setSelectedIndex(i, true);
				this.markList.removeCommand(this.markAllCommand);
				this.markList.addCommand(this.unmarkAllCommand);
			}
		} else if (c == this.unmarkAllCommand) {
			for (int i = 0; i < this.markList.size(); i++) {
				this.markList.setSelectedIndex(i, false);
				this.markList.removeCommand(this.unmarkAllCommand);
				this.markList.addCommand(this.markAllCommand);
			}
		} else if (c == this.deleteMarkedCommand) {
			ConfirmForm cf = new ConfirmForm("", "Delete marked message?",
					MyFolderScreen.yesCommand, MyFolderScreen.noCommand, this);
			PrivSMS.showScreen(cf);
		} else if (c == yesCommand) {
			// getSelectedFlags fills a flag for each row; every marked row's id is looked up in
			// recordIds, which matches markList's order, and deleted, and selectedIndex ends on
			// the last marked row.
			boolean flag = false;
			int deleted = 0;
			boolean[] selectedMarks = new boolean[this.markList.size()];
			this.markList.getSelectedFlags(selectedMarks);
			for (int i = 0; i < selectedMarks.length; i++) {
				if (selectedMarks[i] == true) {

					// id of the selected entry
					selectedIndex = i;
					flag = true;
					deleted++;

					this.selectedRecordObject = this.recordIds
							.elementAt(MyFolderScreen.selectedIndex);
					RecordStoreDeleter
							.deleteFolderRecord(Integer.parseInt(this.selectedRecordObject.toString()));
				}
			}
			// The rebuilt list selects the row left just above the last marked one, counted
			// without the deleted rows, or row 0 when every row up to it was deleted.
			if(flag && MyFolderScreen.selectedIndex < deleted)
			{
				// For example, marking rows 0 and 1 leaves selectedIndex 1, below the 2 deleted
				// rows, so row 0 is asked for.
				PrivSMS.navigate(11, 0);
			}
			else if(flag && MyFolderScreen.selectedIndex >= deleted)
			{
				// For example, marking rows 1 and 4 deletes 2 rows with selectedIndex 4, so row 2
				// is asked for.
				PrivSMS.navigate(11, MyFolderScreen.selectedIndex - deleted);
			}
			else{
				// With nothing marked, a short error is shown and the mark list is rebuilt through
				// the noCommand branch.
				Alert alert = new Alert("","Mark messages first", null, AlertType.ERROR);
				alert.setTimeout(1500);
				PrivSMS.showScreen(alert);
				commandAction(noCommand, pcl);

			}
		} else if (c == backListCommand) {
			// Returns with code 11 and row 0, so the list starts at the top.
			PrivSMS.navigate(11, 0);
		}
	}

}
