import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.Ticker;

/**
 * Static help text, one titled item per folder, with a single Back command.
 */
public final class HelpForm extends Form implements CommandListener
{
     private Command backCommand;

    private StringItem newMessageHelp;
    private StringItem inboxHelp;
    private StringItem sentHelp;
    private StringItem draftsHelp;
    private StringItem contactsHelp;
    private StringItem settingsHelp;
    private StringItem offersHelp;
    private StringItem friendsHelp;

    private Ticker ticker=new Ticker(TickerStore.getTicker());

    public HelpForm()
    {
        super("Help");
        this.setTicker(ticker);

        newMessageHelp= new StringItem("New message","");
        inboxHelp= new StringItem("Inbox","");
        sentHelp= new StringItem("Sent","");
        draftsHelp= new StringItem("Drafts","");
        offersHelp=new StringItem("Offers & News","");
        friendsHelp=new StringItem("Friends","");
        contactsHelp=new StringItem("Contacts","");
        settingsHelp= new StringItem("Settings","");

        backCommand=new Command("Back",Command.BACK,1);

        // Each text begins with a newline so it starts below its item label.
        newMessageHelp.setText("\nNew Message allows to write new messages and send.\nThe message sent will be sent as Normal Text.");
        inboxHelp.setText("\nInbox stores the messages receieved.The messages can be deleted,forwarded,and also replied\nThe messages are stored as Normal Text .To Read the messgaes you have enter the Password while opening the inbox floder"
                + " the password has to to be entered which was set during installation of the application.");
        sentHelp.setText("\nSent contains the messages successfully sent.");
        draftsHelp.setText("\nDrafts contains the messages which are saved before.");
        offersHelp.setText("\nOffers conatins retalier messages and news contains messages from server.");
        friendsHelp.setText("\nContains messages moved from inbox and sent folder.");
        contactsHelp.setText("\nYou can add a new contact,edit a previous contact and also delete a contact.");
        settingsHelp.setText("\nChange Password:\nYou can also change the password of your application using this functionality.");

        this.append(newMessageHelp);
        this.append(inboxHelp);
        this.append(sentHelp);
        this.append(draftsHelp);
        this.append(offersHelp);
        this.append(friendsHelp);
        this.append(contactsHelp);
        this.append(settingsHelp);
        this.addCommand(backCommand);
        this.setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d)
    {
        // Back returns to the same navigate target as the Miscellaneous menu row.
        if (c==backCommand)
            PrivSMS.navigate(15,0);
    }

}
