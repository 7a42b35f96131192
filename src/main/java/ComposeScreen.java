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
 * For sending new messages, replies to Inbox messages and forwards of Sent messages.
 */
public final class ComposeScreen extends Form implements CommandListener {

	/** The recipient's phone number field. */
	private TextField phoneField;

	/** The message composed by the user. */
	static TextField messageField;

	/** The form's send button. */
	private Command sendCommand;

	/** New message and forward form's back button. */
	private Command backCommand;

	/** Inbox message reply form's back button. */
	private Command replyBackCommand;

	/** The ticker displayed on the New Message Form. */
	private Ticker ticker = new Ticker(TickerStore.getTicker());

	/** The navigate target that Back returns to. */
	private int backScreen;

	/** The row of that screen to select on return. */
	private int backId;

	/** The recipient of a reply; null when the number field is editable. */
	private String recipient;

	/**
	 * This constructor deals with the creation of a new SMS message.
	 */
	public ComposeScreen() {
		// A new message starts with an empty body and returns to navigate target 7, row 0.
		this("", 7, 0);
	}

	/**
	 * This constructor deals with the forwarding of Sent messages.
	 * 
	 * @param message
	 *            the selected sent message.
	 * @param backId
	 *            the row of the Sent list to return to.
	 */
	public ComposeScreen(String message, int backId) {
		// A forwarded Sent message returns to navigate target 2 at the given Sent row.
		this(message, 2, backId);
	}

	/**
	 * Shared by the new message and Sent forward forms. recipient stays null here, so Send reads
	 * the editable number field.
	 */
	private ComposeScreen(String message, int backScreen, int backId) {
		// Construct the new message form with appropriate title.
		super("New Message");

		// Add the ticker to the form.
		setTicker(this.ticker);

		this.backScreen = backScreen;
		this.backId = backId;

		// The phone number field is editable and starts empty.
		phoneField = new TextField("Phone Number", "", 20, TextField.PHONENUMBER);
		// messageField is static, so each new ComposeScreen replaces the field that every
		// instance's commandAction reads.
		messageField = new TextField("Message", "", 1600, TextField.ANY);
		// setString throws IllegalArgumentException for text longer than the field's 1600
		// characters.
		messageField.setString(message);

		this.sendCommand = new Command("Send", Command.OK, 1);
		this.backCommand = new Command("Back", Command.BACK, 1);

		this.append(phoneField);
		this.append(messageField);

		this.setCommandListener(this);
		this.addCommand(sendCommand);
		this.addCommand(backCommand);
	}

	/**
	 * This constructor deals with the sending of replies to the inbox messages.
	 * 
	 * @param recipient
	 *            the address the reply is sent to.
	 * @param phoneNumber
	 *            the sender as shown in the Inbox, a contact name or the number.
	 * @param returnId
	 *            the row of the Inbox to return to.
	 */
	public ComposeScreen(String recipient, String phoneNumber, int returnId) {
		super("New Message");

		setTicker(this.ticker);

		this.recipient = recipient;
		// Back goes to target 16 with the Inbox row, the same target an Inbox forward uses.
		this.backScreen = 16;
		this.backId = returnId;

		// The shown name is for display only. The send step reads the stored recipient.
		phoneField = new TextField("Phone Number", "", 20, TextField.UNEDITABLE);
		messageField = new TextField("Message", "", 1600, TextField.ANY);
		phoneField.setString(phoneNumber);

		this.sendCommand = new Command("Send", Command.OK, 1);
		// The reply back command may ask to save a non-empty message before leaving.
		this.replyBackCommand = new Command("Back", Command.BACK, 1);

		this.append(phoneField);
		this.append(messageField);

		this.setCommandListener(this);
		this.addCommand(sendCommand);
		// Only this form adds replyBackCommand, so only a reply can reach the save prompt and the
		// yes and no branches.
		this.addCommand(replyBackCommand);
	}

	/**
	 * Trap the screen commands.
	 */
	public final void commandAction(Command command, Displayable display) {
		if (command == sendCommand) {
			Alert alert;
			// A reply goes to the stored recipient, the other forms to the typed number.
			String number = (recipient != null) ? recipient : phoneField.getString();
			String message = messageField.getString();

			// Any non-empty number sends, with or without text. Only an empty number raises an
			// alert.
			if (number.length() > 0 && message.length() > 0) {
				PrivSMS.sendSms(number, message);
			} else if (number.length() > 0 && message.length() == 0) {
				// An empty message is sent as well.
				PrivSMS.sendSms(number, message);
			} else if (number.length() == 0 && message.length() == 0) {
				alert = new Alert("Error", "Number/Message Empty", null,
						AlertType.ERROR);
				// The alert closes on its own after 2000 ms, which is two seconds.
				alert.setTimeout(2000);
				PrivSMS.showScreen(alert);
			} else if (number.length() == 0 && message.length() > 0) {
				alert = new Alert("Error", "Number Empty", null,
						AlertType.ERROR);
				alert.setTimeout(2000);
				PrivSMS.showScreen(alert);
			}
		} else if (command == backCommand) {
			// The target and row were fixed by the constructor: 7 and 0 for a new message, or 2
			// and the Sent row for a forward.
			PrivSMS.navigate(backScreen, backId);
		} else if (command == replyBackCommand) {
			// A reply is offered for saving only when text was entered.
			if (messageField.getString().length() > 0) {
				// The confirm form reports back to this listener, so PrivSMS.yesCommand and
				// PrivSMS.noCommand1 arrive in this method.
				ConfirmForm form = new ConfirmForm("Save Message",
						"Save To Drafts..?", PrivSMS.yesCommand,
						PrivSMS.noCommand1, this);
				PrivSMS.showScreen(form);
			} else {
				PrivSMS.navigate(backScreen, backId);
			}
		} else if (command == PrivSMS.yesCommand) {
			// The calendar and the later Date are separate clock reads. Across midnight, the date
			// and the time may come from different days.
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());
			int year = calendar.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, so adding one gives 1 to 12.
			int month = calendar.get(Calendar.MONTH) + 1;
			int date = calendar.get(Calendar.DATE);

			Date d = new Date();
			String timeString = d.toString();
			long timeStamp = d.getTime();
			// The parts are unpadded, so day 5 of month 3 gives "5-3-" followed by the year.
			String msgDate = date + "-" + month + "-" + year;
			// Offsets 11 to 19 take HH:mm:ss from the fixed "EEE MMM dd HH:mm:ss zzz yyyy" layout
			// of Date.toString, for example "14:07:33".
			String msgTime = timeString.substring(11, 19);
			// Save the reply to the drafts folder under its recipient.
			MessageStore mover = new MessageStore();
			// Only the reply constructor sets recipient, and only that form shows this prompt.
			// timeStamp comes from the same Date as msgTime.
			mover.saveDraft(recipient, messageField.getString(), msgDate, msgTime,
					timeStamp);
			PrivSMS.navigate(backScreen, backId);
		} else if (command == PrivSMS.noCommand1) {
			// Declining the save discards the text.
			PrivSMS.navigate(backScreen, backId);
		}
	}
}
