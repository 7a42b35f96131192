/*
 * Shows a password form. Whenever a command arrives, it first reads the 4-byte counter and its
 * record id from the "flurryi" store into this screen's fields. On OK with text equal to
 * PasswordStore.getPassword(), it starts an SmsCounterTask given this screen and moves on with
 * PrivSMS.navigate. A wrong or empty entry shows a two-second error alert, and Cancel navigates
 * elsewhere. The fields read here are reachable from other classes through the static accessors.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class PasswordPromptScreen extends Form implements CommandListener
{
    /**
     * The commands are static and shared by every instance, and commandAction tells them apart by
     * reference.
     */
    private static Command okCommand = new Command("OK", Command.OK, 1);
    private static Command cancelCommand = new Command("Cancel", Command.CANCEL, 2);
    private final TextField passwordField;
    private Ticker ticker = new Ticker(TickerStore.getTicker());
    PrivSMS owner;
    private RecordStore recordStore;
    private int selectedRecordId;
    private int storedValue;
    
    public PasswordPromptScreen( PrivSMS owner )
    {
    	super( "Password" );
        this.owner = owner ;
        setTicker(ticker);
        
    	// Accepts at most 10 characters and masks them as they are typed.
    	passwordField = new TextField(" Password:", null, 10, TextField.PASSWORD );
        
    	append(passwordField);
        addCommand(okCommand);
        addCommand(cancelCommand);
        setCommandListener(this);
        
        // Constructing the screen also puts it on display.
        PrivSMS.showScreen(this);
   }
    public final void commandAction( Command c, Displayable d)
    {
        try{
            // This read runs for every command, Cancel included, before the command is checked.
            recordStore = RecordStore.openRecordStore("flurryi", true);
        }
        catch( Exception e)
        {
            Alert a = new Alert("Alert", e.toString(), null, AlertType.WARNING);
            a.setTimeout(Alert.FOREVER);
        }
        // Read the stored value from the last record
        try {
            // getRecord copies each record into this buffer from offset 0. A record over 5000
            // bytes throws ArrayIndexOutOfBoundsException, which ends the loop in the catch.
            byte[] recData = new byte[5000];
            
            // The stream reads the same array that getRecord refills, so each pass sees the bytes
            // of the record just fetched.
            ByteArrayInputStream bais = new ByteArrayInputStream(recData);
            DataInputStream inputStream = new DataInputStream(bais);
            // With no filter and no comparator the order is unspecified, so "last" means last
            // enumerated, not necessarily the highest id.
            RecordEnumeration re = recordStore.enumerateRecords(null, null, false);
            
            while( re.hasNextElement() )
            {
                // Each pass overwrites both fields. An empty store leaves them as they were, which
                // is 0 on a fresh screen.
                selectedRecordId = re.nextRecordId();
                recordStore.getRecord( selectedRecordId, recData, 0);
                storedValue = inputStream.readInt();
                // reset returns the stream to position 0, so the next readInt starts at the new
                // record's first byte rather than at byte 4.
                bais.reset();
            }
            
            recordStore.closeRecordStore();
            re.destroy();
            bais.close();
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    	// OK button
    	if ( c == okCommand )
    	{
    		// Make sure a password is entered
    		if ( passwordField.size() != 0 )
    		{
                        // Check they entered the correct password
                        if ( passwordField.getString().equals(PasswordStore.getPassword()) )
                        {
                            
                            (new Thread(new SmsCounterTask(this))).start();
                            
                            // The task thread starts before navigation, so its work runs alongside
                            // the screen change.
                            PrivSMS.navigate(16, 0);
                        } else
                        {
                            // Clears the field so the next attempt starts blank.
                            passwordField.setString("");
                            Alert alert = new Alert("Error", "Entered password is wrong", null, AlertType.ERROR);
                            alert.setTimeout(2000);
                            PrivSMS.showScreen(alert);
                        }
    		} else
    		{
                    Alert alert = new Alert("Error", "Please enter password", null, AlertType.ERROR);
                    alert.setTimeout(2000);
                    PrivSMS.showScreen(alert);
    		}
    		
    	} else if ( c == cancelCommand )
    	{
    		PrivSMS.navigate(7, 1);
    	}
    }
    
    /**
     * The "flurryi" counter last read by commandAction, for SmsCounterTask.
     */
    static int getCount( PasswordPromptScreen screen )
    {
        return screen.storedValue;
    }
    
    /**
     * Changes only this screen's in-memory copy; the "flurryi" record keeps the value read earlier
     * until something writes it back, as saveFlurryInboxCount does with a record id.
     */
    static void setCount( PasswordPromptScreen screen, int count )
    {
        screen.storedValue = count;
    }
    
    /**
     * The id of the "flurryi" record the counter was read from.
     */
    static int getRecordId( PasswordPromptScreen screen )
    {
        return screen.selectedRecordId;
    }
    
}
