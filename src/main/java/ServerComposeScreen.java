import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;

/**
 * For sending messages to the server: new messages without a licence, where a text starting with
 * "R" registers, and replies to the server's Inbox messages.
 */
public final class ServerComposeScreen extends Form implements CommandListener {

	/** The server's label, shown in place of its number. */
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

	/**
	 * This constructor deals with a new message, opened from the main menu.
	 */
	public ServerComposeScreen() {
		this(7, 0);
	}

	/**
	 * This constructor deals with the sending of replies to the server's inbox messages.
	 * 
	 * @param backId
	 *            the row of the Inbox to return to.
	 */
	public ServerComposeScreen(int backId) {
		this(16, backId);
	}

	/**
	 * Both public constructors end here and differ only in where Back leads.
	 */
	private ServerComposeScreen(int backScreen, int backId) {
		super("New Message");

		setTicker(this.ticker);

		this.backScreen = backScreen;
		this.backId = backId;

		// The field is read-only and only shows a label; sending uses PrivSMS.aserver, never this
		// text.
		phoneField = new TextField("Phone Number", "", 20, TextField.UNEDITABLE);
		// The device may cap the message below 1600 characters.
		messageField = new TextField("Message", "", 1600, TextField.ANY);
		// The 13-character label must fit the field's limit of 20, else setString throws
		// IllegalArgumentException.
		phoneField.setString("AutrienServer");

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
		// Only Send and Back are added, so any other command does nothing.
		if (command == sendCommand) {
			// The number is fixed, so every message goes out, an empty one as well.
			PrivSMS.sendSms(PrivSMS.aserver, messageField.getString());
		} else if (command == backCommand) {
			PrivSMS.navigate(backScreen, backId);
		}
	}
}
