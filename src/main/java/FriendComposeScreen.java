import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;

/**
 * For replies to and forwards of Friends messages.
 */
public final class FriendComposeScreen extends Form implements CommandListener {

	/** The recipient's phone number field. */
	private TextField phoneField;

	/** The message composed by the user. */
	static TextField messageField;

	/** The new message form's send button. */
	private Command sendCommand;

	/** Draft and Sent messages form's send button. */
	private Command sendDraftCommand;

	/** New message form's back button. */
	private Command backCommand;

	/** Draft and Sent messages form's back button. */
	private Command draftBackCommand;

	/** Friends message forward form's back button. */
	private Command replyBackCommand;

	/** The ticker displayed on the New Message Form. */
	private Ticker ticker = new Ticker(TickerStore.getTicker());

	/** The id of the calling screen. */
	private int screenId;

	/** the id specifying the contents the form was called from. */
	private int returnId;

	/** the id of the screen that called this form. */
	private int backId;

	/** The recipient of the message. */
	private String recipient;

	/** The phone number of the recipient. */
	private String phoneNumber;

	/**
	 * This constructor deals with replies to the server's Friends messages.
	 * 
	 * @param id
	 *            the id of the calling screen.
	 */
	public FriendComposeScreen(int id) {
		// Construct the new message form with appropriate title.
		super("New Message");

		// Add the ticker to the form.
		setTicker(this.ticker);

		// Save the id of the calling screen.
		this.screenId = id;

		// Construct a text field for the phone number and add to the form.
		phoneField = new TextField("Phone Number", "", 20, TextField.UNEDITABLE);

		// Construct a text field for the message and add to the form.
		messageField = new TextField("Message", "", 1600, TextField.ANY);

		// Create the forms application commands.
		this.sendCommand = new Command("Send", Command.OK, 1);
		// Both commands share priority 1, so their order in the command menu is left to the
		// device.
		this.backCommand = new Command("Back", Command.BACK, 1);

		// Assign initial values for the phone number field. Useful
		// when sending messages to the server.
		phoneField.setString(PrivSMS.aserver);

		// Add the fields to the form.
		this.append(phoneField);
		// Both constructors reassign the static messageField, so the last form built owns the
		// field that every instance reads in commandAction.
		this.append(messageField);

		// Assign the listener to this form, and then add the commands.
		this.setCommandListener(this);
		// The send command is registered here, so this form takes the first branch of
		// commandAction.
		this.addCommand(sendCommand);
		// The back command from this constructor returns to screenId through navigate(13, ...).
		this.addCommand(backCommand);
	}

	/**
	 * This constructor deals with the sending of replies to the Friends folder
	 * messages.
	 * 
	 * @param recipient
	 *            the address the reply is sent to.
	 * @param phoneNumber
	 *            the sender as shown in the Friends folder, a contact name or the number.
	 * @param returnId
	 *            the id specifying the contents the form was called from.
	 */
	public FriendComposeScreen(String recipient, String phoneNumber, int returnId) {
		// Construct the new message form with appropriate title.
		super("New Message");

		// Save the id of the contents this form is called by.
		this.returnId = returnId;

		// Assign the recipient of the message.
		this.recipient = recipient;

		// Assign the phone number.
		this.phoneNumber = phoneNumber;

		// Construct a text field for the phone number and add to the form.
		phoneField = new TextField("Phone Number", "", 20, TextField.UNEDITABLE);

		// Construct a text field for the message and add to the form.
		messageField = new TextField("Message", "", 1600, TextField.ANY);

		// Create the forms application commands.
		this.sendDraftCommand = new Command("Send", Command.OK, 1);
		// The draft back command may ask to save a non-empty message before leaving, unlike the
		// other back commands.
		this.draftBackCommand = new Command("Back", Command.BACK, 1);

		// Add the fields to the form.
		this.append(phoneField);
		// The phone field is uneditable here, so its text is for display only. The send step reads
		// the stored recipient, not this field.
		this.append(messageField);

		// Assign initial values for the phone number field.
		phoneField.setString(phoneNumber);

		// Assign the listener to this form, and then add the commands.
		this.setCommandListener(this);
		// This is the draft send command, handled separately so that the recipient comes from the
		// constructor argument.
		this.addCommand(sendDraftCommand);
		// This form uses draftBackCommand, so returnId is the value navigate receives on exit.
		this.addCommand(draftBackCommand);

	}

	/**
	 * This constructor deals with the forwarding of Friends messages.
	 * 
	 * @param message
	 *            the selected Friends message.
	 * @param backId
	 *            the back id.
	 */
	public FriendComposeScreen(String message, int backId) {
		// Construct the new message form with appropriate title.
		super("New Message");

		// Assign the id of the screen that called this screen.
		this.backId = backId;

		// Construct a text field for the phone number and add to the form.
		phoneField = new TextField("Phone Number", "", 20, TextField.PHONENUMBER);

		// Construct a text field for the message and add to the form.
		messageField = new TextField("Message", "", 1600, TextField.ANY);

		// Create the forms application commands.
		this.sendCommand = new Command("Send", Command.OK, 1);
		// This back command returns to backId without offering to save a draft.
		this.replyBackCommand = new Command("Back", Command.BACK, 1);

		// Add the fields to the form.
		this.append(phoneField);
		// The phone field is editable here, so a reply starts with no number and the user must
		// type one.
		this.append(messageField);

		// Assign initial values for the text fields. The phone number field
		// starts empty and the message field holds the message selected by
		// the user.
		phoneField.setString("");
		// The selected message is placed in the body for the user to edit before sending.
		messageField.setString(message);

		// Assign the listener to this form, and then add the commands.
		this.setCommandListener(this);
		// The reply form reuses the sendCommand branch, so the recipient is read from the editable
		// phone field.
		this.addCommand(sendCommand);
		// This back command leads to the branch that navigates to backId.
		this.addCommand(replyBackCommand);
	}

	/**
	 * Trap the screen commands.
	 */
	public final void commandAction(Command command, Displayable display) {
		// If the user invoked the send SMS command, then get the phone number
		// of the recipient and get the message written by the user.
		if (command == sendCommand) {
			// There are four cases: number and text, number only, neither, and text only. Only the
			// cases that have a number are sent.
			Alert alert;
			// This local shadows the recipient field, so this branch never sends to
			// this.recipient. In the server form, the uneditable field holds PrivSMS.aserver.
			String recipient = phoneField.getString();
			String message = messageField.getString();

			// Any non-empty number is accepted here. The format is not checked, since the field
			// type constrains input only in the reply form.
			if (recipient.length() > 0 && message.length() > 0) {
				// If the message is written and the recipient phone number is
				// given, call the send message method to send the message to
				// specified recipient phone number.
				PrivSMS.sendSms(recipient, message);
			} else if (recipient.length() > 0 && message.length() == 0) {
				// An empty message is sent as well.
				PrivSMS.sendSms(recipient, message);
			} else if (recipient.length() == 0 && message.length() == 0) {
				// With no number, the form stays open behind the alert so the user can correct it.
				alert = new Alert("Error", "Number/Message Empty", null,
						AlertType.ERROR);
				// The alert is shown for 2000 ms, which is two seconds.
				alert.setTimeout(2000);
				PrivSMS.showScreen(alert);
			} else if (recipient.length() == 0 && message.length() > 0) {
				// If empty recipient address is given, display alert to user
				// that the recipient address is required.
				alert = new Alert("Error", "Number Empty", null,
						AlertType.ERROR);
				alert.setTimeout(2000);
				PrivSMS.showScreen(alert);
			}
		}

		// This is a separate if, not else-if. It works because a command equals at most one of the
		// fields. In forms where sendDraftCommand is null, this test is simply false.
		if (command == sendDraftCommand) {
			// sendDraftCommand is created only by the reply constructor, so this branch runs only
			// for replies and sends to the recipient its caller passed.
			Alert alert;
			// The recipient comes from the constructor, not from the phone field. A null recipient
			// would throw at the length() call.
			String recipient = this.recipient;
			// The body comes from the static field, shared with every other FriendComposeScreen.
			String message = messageField.getString();

			// If the message is written and the recipient phone number is given
			// invoke the send message method to send the message to specified
			// recipient phone number.
			if (recipient.length() > 0 && message.length() > 0) {

				// The reply goes to the stored recipient, as the field may show a contact name.
				PrivSMS.sendSms(recipient, message);
			} else if (recipient.length() > 0 && message.length() == 0) {
				// An empty message is sent as well.
				PrivSMS.sendSms(recipient, message);
			} else if (recipient.length() == 0 && message.length() == 0) {
				// These alerts match the new message path, so both kinds of form report empty
				// input the same way.
				alert = new Alert("Error", "Number/Message Empty", null,
						AlertType.ERROR);
				alert.setTimeout(2000);
				PrivSMS.showScreen(alert);
			} else if (recipient.length() == 0 && message.length() > 0) {
				alert = new Alert("Error", "Number Empty", null,
						AlertType.ERROR);
				alert.setTimeout(2000);
				PrivSMS.showScreen(alert);
			}
		}

		// Return to the calling screen.
		else if (command == backCommand) {
			// The first argument to navigate is always 13 in this class. Only the second argument
			// picks the destination.
			PrivSMS.navigate(13, screenId);
		} else if (command == draftBackCommand) {

			// A draft is offered for saving only when text was entered. With an empty body, the
			// form leaves at once.
			if (messageField.getString().length() > 0) {

				// The confirm form reports back to this listener, so its yes and no commands
				// arrive here.
				ConfirmForm form = new ConfirmForm("Save Message",
						"Save To Drafts..?", PrivSMS.yesCommand,
						PrivSMS.noCommand1, this);

				// Set the display to the confirm save dialogue form.
				PrivSMS.showScreen(form);
			} else {

				// With an empty body there is nothing to save, so the form returns straight to the
				// calling contents.
				PrivSMS.navigate(13, returnId);
			}
		} else if (command == PrivSMS.yesCommand) {
			// the days of the month.
			int date;
			// the current month of the year.
			int month;
			// the current year.
			int year;

			// Get a calendar instance.
			Calendar calendar = Calendar.getInstance();

			// Set the calendar to the current time.
			calendar.setTime(new Date());
			// Calendar months are zero-based, so one is added below to give 1 to 12.
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH) + 1;
			// Calendar.DATE is the day of the month, from 1 to 31, and is not padded in msgDate.
			date = calendar.get(Calendar.DATE);

			// This second Date is taken a moment after the calendar read. Across midnight, the
			// date and the time could come from different days.
			Date d = new Date();
			// The substring offsets below depend on that layout's three-letter day and month names
			// and its two-digit day.
			String timeString = d.toString();
			// timeStamp and msgTime come from the same Date, so they always agree with each other,
			// but not always with msgDate.
			long timeStamp = d.getTime();
			// The date has no padding. For example, 5 March 2024 becomes "5-3-2024".
			String msgDate = date + "-" + month + "-" + year;

			// Characters 11 to 18 of Date.toString() hold HH:mm:ss, as in "Tue Mar 05 14:07:33 GMT
			// 2024" giving "14:07:33".
			String msgTime = timeString.substring(11, 19);
			// Save a message to the drafts folder.
			MessageStore mover = new MessageStore();
			// Drafts are saved under the recipient field, not the phone number shown. The
			// timestamp in milliseconds is saved for sorting.
			mover.saveDraft(recipient, messageField.getString(), msgDate, msgTime,
					timeStamp);
			// After saving, the form returns to the screen the draft came from.
			PrivSMS.navigate(13, returnId);

		} else if (command == replyBackCommand) {

			// This returns to the Friends screen that opened the forward.
			PrivSMS.navigate(13, backId);

		} else if (command == PrivSMS.noCommand1) {

			// Declining the save discards the text and returns to the calling contents.
			PrivSMS.navigate(13, returnId);
		}
	}
}
