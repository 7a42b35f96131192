/*
 * Compose form that pre-fills the message with the given text and leaves the number empty for the
 * user. Send passes both fields to PrivSMS.sendSms when the number is non-empty. An empty number
 * shows a two-second error alert instead. Back calls PrivSMS.navigate with 12 and the id given to
 * the constructor.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;

public final class NewsComposeScreen extends Form implements CommandListener {
	
	private TextField phoneField;
	private TextField messageField;
	private Command sendCommand;
	private Command backCommand;
	private int backScreenId;
	
	public NewsComposeScreen(String text, int backScreenId) {
		super("New Message");
				
		Ticker ticker = new Ticker(TickerStore.getTicker());
		setTicker(ticker);
		 
		// Kept for the Back command, which passes it back to PrivSMS.navigate.
		this.backScreenId = backScreenId;
		
		
		// Phone input is capped at 20 characters and the message at 1600.
		phoneField = new TextField("Phone Number", "", 20, TextField.PHONENUMBER);
		messageField = new TextField("Message", "", 1600, TextField.ANY);
		
		sendCommand = new Command("Send", Command.OK, 1);
		backCommand = new Command("Back", Command.BACK, 1);
				
		append(phoneField);
		append(messageField);
		
		phoneField.setString("");
		messageField.setString(text);
		
		setCommandListener(this);
		addCommand(sendCommand);
		addCommand(backCommand);	
	}
	
	public final void commandAction(Command command, Displayable displayable) {
		
		if (command == sendCommand) {
			
			String number = phoneField.getString();
			String message = messageField.getString();
			
			// A non-empty number is enough to send, even when the message is empty; the two
			// branches make the same call.
			if (number.length() > 0 && message.length() > 0) {
				PrivSMS.sendSms(number, message);
			} else if (number.length() > 0 && message.length() == 0) {
				PrivSMS.sendSms(number, message);
			} else if (number.length() == 0 && message.length() == 0) {
				Alert notInitialized = new Alert("Error","Number/Message Empty",null,AlertType.ERROR);
				notInitialized.setTimeout(2000);
				PrivSMS.showScreen(notInitialized);
			} else if (number.length() == 0 && message.length() > 0) {
				Alert notInitialized = new Alert("Error","Number Empty",null,AlertType.ERROR);
				notInitialized.setTimeout(2000);
				PrivSMS.showScreen(notInitialized);
			}
						
		} else if (command == null) {
			// A null command navigates with 0 instead of the stored id.
			PrivSMS.navigate(12, 0);
		} else if (command == backCommand) {
			PrivSMS.navigate(12, backScreenId);	
		}	
	}
	
}
