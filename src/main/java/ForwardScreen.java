import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;

/**
 * For forwarding Inbox messages and continuing drafts.
 */
public final class ForwardScreen extends Form implements CommandListener {

	/** The recipient's phone number field. */
	private TextField phoneField;

	/** The message composed by the user. */
	private TextField messageField;

	/** The form's send button. */
	private Command sendCommand;

	/** The form's back button. */
	private Command backCommand;

	/** The ticker displayed on the New Message Form. */
	private Ticker ticker = new Ticker(TickerStore.getTicker());

	/** The navigate target that Back returns to. */
	private int backScreen;

	/** The row of that screen to select on return. */
	private int backId;

	/** The draft being continued, deleted once it is sent; 0 for a forward. */
	private int draftRecordId;

	/**
	 * This constructor deals with the forwarding of Inbox messages.
	 * 
	 * @param backId
	 *            the row of the Inbox to return to.
	 * @param message
	 *            the selected inbox message.
	 */
	public ForwardScreen(int backId, String message) {
		// An Inbox forward starts with an empty number, returns to target 16 and passes 0 as the
		// draft id.
		this("", message, 16, backId, 0);
	}

	/**
	 * This constructor deals with the sending of a draft.
	 * 
	 * @param address
	 *            the draft's recipient.
	 * @param message
	 *            the draft's text as edited.
	 * @param backId
	 *            the row of the Drafts list to return to.
	 * @param recordId
	 *            the record id of the draft.
	 */
	public ForwardScreen(String address, String message, int backId, int recordId) {
		// A continued draft returns to target 8, the Drafts list, at the given row.
		this(address, message, 8, backId, recordId);
	}

	private ForwardScreen(String address, String message, int backScreen, int backId, int recordId) {
		super("New Message");

		setTicker(this.ticker);

		this.backScreen = backScreen;
		this.backId = backId;
		// RMS record ids start at 1, so 0 never names a real draft.
		this.draftRecordId = recordId;

		phoneField = new TextField("Phone Number", "", 20, TextField.PHONENUMBER);
		messageField = new TextField("Message", "", 1600, TextField.ANY);
		// For a draft, the stored address is filled in but stays editable. Send uses whatever the
		// field holds.
		phoneField.setString(address);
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
	 * Trap the screen commands.
	 */
	public final void commandAction(Command command, Displayable display) {
		if (command == sendCommand) {
			Alert alert;
			// Unlike a reply, the number here always comes from the editable field.
			String number = phoneField.getString();
			String message = messageField.getString();

			if (number.length() > 0) {
				// A continued draft leaves the Drafts folder before the main menu counts it.
				// A failed send saves it there again.
				if (draftRecordId != 0) {
					RecordStoreDeleter.deleteDraftRecord(draftRecordId);
				}
				// An empty message is sent as well.
				PrivSMS.sendSms(number, message);
			} else if (message.length() == 0) {
				// Neither alert touches draftRecordId, so the draft stays in place when nothing is
				// sent.
				alert = new Alert("Error", "Number/Message Empty", null,
						AlertType.ERROR);
				alert.setTimeout(2000);
				PrivSMS.showScreen(alert);
			} else {
				alert = new Alert("Error", "Number Empty", null,
						AlertType.ERROR);
				alert.setTimeout(2000);
				PrivSMS.showScreen(alert);
			}
		} else if (command == backCommand) {
			PrivSMS.navigate(backScreen, backId);
		}
	}
}
