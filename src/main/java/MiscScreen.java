import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Ticker;

/**
 * Miscellaneous list: Help, About and the terms. Row positions are fixed, and commandAction maps
 * each position to a navigate target; Help and the terms come back to their own rows.
 */
public final class MiscScreen extends List implements CommandListener{

    private Command openCommand;
    private Command backCommand;
    private Ticker ticker=new Ticker(TickerStore.getTicker());

     private static boolean autoSelect=true;

     /**
      * index is the row to select and must be 0 to 2, the three rows appended below, or
      * setSelectedIndex throws.
      */
     public MiscScreen( int index)
     {
         super("Miscellaneous",Choice.IMPLICIT);
         openCommand= new Command("Open", Command.ITEM,1);
         backCommand= new Command("Back", Command.BACK,1);

         this.setTicker(ticker);
         this.append("Help",PrivSMS.helpIcon);
         this.append("About",PrivSMS.aboutIcon);
         this.append("Terms & Conditions",PrivSMS.agree);

         this.setCommandListener(this);
         // Called only after the appends, since selecting a row that does not exist yet would
         // throw.
         this.setSelectedIndex(index,autoSelect);
         this.addCommand(openCommand);
         this.addCommand(backCommand);
     }

public final void commandAction(Command c , Displayable d)
    {
       // An IMPLICIT list sends SELECT_COMMAND when a row is selected, so selecting a row and
       // choosing Open act the same.
       if(c==List.SELECT_COMMAND||c==openCommand)
       {
          switch (this.getSelectedIndex())
          {
              case(0):
              PrivSMS.navigate(4,0);
              break;

              case(1):
              // The About alert is shown over this list.
              PrivSMS.navigate(5,0);
              break;

              case(2):
              PrivSMS.navigate(17,0);
              break;
          }
       }
       else if(c==backCommand)
       {
          // Returns to the main menu on its Miscellaneous row.
          PrivSMS.navigate(7,9);
       }
    }
}
