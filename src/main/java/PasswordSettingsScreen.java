import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Ticker;

/**
 * Settings list, opened from the main menu's Settings row and after a password change. Its one row
 * opens the Change Password form.
 */
public final class PasswordSettingsScreen extends List implements CommandListener{

    private Command openCommand;
    private Command backCommand;
    private Ticker ticker=new Ticker(TickerStore.getTicker());

     private static boolean autoSelect=true;

     /**
      * index must be 0, the list's only row; another value makes setSelectedIndex throw
      * IndexOutOfBoundsException.
      */
     public PasswordSettingsScreen( int index)
     {
         super("Settings",Choice.IMPLICIT);
         openCommand= new Command("Open", Command.ITEM,1);
         backCommand= new Command("Back", Command.BACK,1);

         this.setTicker(ticker);
         this.append("Change Password",PrivSMS.pass);

         this.setCommandListener(this);
         // autoSelect is private and never changed, so the row is always selected rather than
         // cleared.
         this.setSelectedIndex(index,autoSelect);
         this.addCommand(openCommand);
         this.addCommand(backCommand);
     }

public final void commandAction(Command c , Displayable d)
    {
       // In an IMPLICIT list, choosing the row sends SELECT_COMMAND, so it and Open both lead to
       // the same form.
       if(c==List.SELECT_COMMAND||c==openCommand)
       {
          PrivSMS.showChangePassword();
       }
       else if(c==backCommand)
       {
          // Returns to the main menu on its Settings row.
          PrivSMS.navigate(7,8);
       }
    }
}
