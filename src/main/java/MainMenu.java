import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Ticker;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Start menu listing the folders with unread counts read from the record stores. Row positions are
 * fixed, and commandAction maps each position to a navigate target, so adding or reordering rows
 * means updating both.
 */
public final class MainMenu extends List implements CommandListener{

    private Command openCommand;
    private Ticker ticker=new Ticker(TickerStore.getTicker());
    
    private RecordStore store=null;
    
    private int unreadInbox;
    private int unreadOffers;
    private int unreadNews;
    
    private int disableCount;

     private static boolean autoSelect=true;

     private int draftCount;

     public MainMenu( int index)
     {
         super("Private Messaging",Choice.IMPLICIT);
         openCommand= new Command("Open", Command.ITEM,1);
         try
         {
            store=RecordStore.openRecordStore("drafts",true);
            draftCount=store.getNumRecords();
            store.closeRecordStore();
         }
         catch(Exception e)
         {
            Alert alert;
            alert=new Alert("Alert",e.toString(),null,AlertType.WARNING);
            alert.setTimeout(Alert.FOREVER);
         }

         try
         {
            store=RecordStore.openRecordStore("inbox",true);
         }
         catch(Exception e)
         {
            Alert alert;
            alert=new Alert("Alert",e.toString(),null,AlertType.WARNING);
            alert.setTimeout(Alert.FOREVER);
         }
            // Each record holds four UTF strings, a read flag and a timestamp, in that order; only
            // the flag is used here, but the earlier fields must still be read to reach it. Each
            // record is read whole, as a long message in a multi-byte script can outgrow the buffer.
            try
            {
                byte bufferArray[];
                bufferArray=new byte[5000];
                ByteArrayInputStream is=new ByteArrayInputStream(bufferArray);
                DataInputStream ds=new DataInputStream(is);

                RecordEnumeration re=store.enumerateRecords(null,null,false);
                while(re.hasNextElement())
                {
                    int x=re.nextRecordId();
                    is=new ByteArrayInputStream(store.getRecord(x));
                    ds=new DataInputStream(is);

                    String inboxAddress=ds.readUTF();
                    String inboxMessage=ds.readUTF();
                    String inboxDate=ds.readUTF();
                    String inboxTime=ds.readUTF();
                    boolean hasRead=ds.readBoolean();
                    long inboxTimeStamp=ds.readLong();
                    if(!hasRead)
                    {
                      unreadInbox++;
                    }
                    is.reset();
                 }
                 store.closeRecordStore();
                 re.destroy();
                 is.close();
                 ds.close();
            }
            catch(Exception recordStoreException1)
            {
                recordStoreException1.printStackTrace();
            }

         try
         {
            store=RecordStore.openRecordStore("myfolder",true);
         }
         catch(Exception e)
         {
            Alert alert;
            alert=new Alert("Alert",e.toString(),null, AlertType.WARNING);
            alert.setTimeout(Alert.FOREVER);
         }
            try
            {
                byte bufferArray[];
                bufferArray=new byte[5000];
                ByteArrayInputStream is=new ByteArrayInputStream(bufferArray);
                DataInputStream ds=new DataInputStream(is);

                RecordEnumeration re=store.enumerateRecords(null,null,false);
                while(re.hasNextElement())
                {
                    int x=re.nextRecordId();
                    is=new ByteArrayInputStream(store.getRecord(x));
                    ds=new DataInputStream(is);

                    String inboxAddress=ds.readUTF();
                    String inboxMessage=ds.readUTF();
                    String inboxDate=ds.readUTF();
                    String inboxTime=ds.readUTF();
                    boolean hasRead=ds.readBoolean();
                    long inboxTimeStamp=ds.readLong();
                    if(!hasRead)
                    {
                      unreadOffers++;
                    }

                    is.reset();
                 }
                 store.closeRecordStore();
                 re.destroy();
                 is.close();
                 ds.close();
            }
            catch(Exception recordStoreException1)
            {
                recordStoreException1.printStackTrace();
            }

          try
         {
            store=RecordStore.openRecordStore("news",true);
         }
         catch(Exception e)
         {
            Alert alert;
            alert=new Alert("Alert",e.toString(),null,AlertType.WARNING);
            alert.setTimeout(Alert.FOREVER);
         }
            try
            {
                byte bufferArray[];
                bufferArray=new byte[3000];
                ByteArrayInputStream is=new ByteArrayInputStream(bufferArray);
                DataInputStream ds=new DataInputStream(is);

                RecordEnumeration re=store.enumerateRecords(null,null,false);
                while(re.hasNextElement())
                {
                    int x=re.nextRecordId();
                    is=new ByteArrayInputStream(store.getRecord(x));
                    ds=new DataInputStream(is);

                    String inboxAddress=ds.readUTF();
                    String inboxMessage=ds.readUTF();
                    String inboxDate=ds.readUTF();
                    String inboxTime=ds.readUTF();
                    boolean hasRead=ds.readBoolean();
                    long inboxTimeStamp=ds.readLong();
                    if(!hasRead)
                        unreadNews++;

                    is.reset();
                 }
                 store.closeRecordStore();
                 re.destroy();
                 is.close();
                 ds.close();
            }
            catch(Exception recordStoreException1)
            {
                recordStoreException1.printStackTrace();
            }


         try
         {
             try
             {
                 store=RecordStore.openRecordStore("disable",true);
                 disableCount=store.getNumRecords();
                 store.closeRecordStore();
             }
             catch(Exception e)
             {
                 Alert alert;
                 alert=new Alert("Alert",e.toString(),null,AlertType.WARNING);
                 alert.setTimeout(Alert.FOREVER);
             }

             // Any record in the disable store ends the application before the menu is built.
             if(disableCount !=0)
             {
                 PrivSMS.exitApp();
             }
             else
             {
                 this.setTicker(ticker);

                 this.append("New message",PrivSMS.writeNewIcon);
                 if(unreadInbox!=0)
                 {
                     this.append("Inbox("+unreadInbox+")",PrivSMS.inboxIcon);
                 }
                 else
                 {
                     this.append("Inbox",PrivSMS.inboxIcon);
                 }

                 if(unreadOffers!=0)
                 {
                     this.append("Offers("+unreadOffers+")",PrivSMS.myFolderIcon);
                 }
                 else
                 {                    
                     this.append("Offers",PrivSMS.myFolderIcon);
                }

                 if(unreadNews!=0)
                 {
                     this.append("News("+unreadNews+")",PrivSMS.news);
                 }
                 else
                 {
                      this.append("News",PrivSMS.news);
                 }

                 this.append("Sent",PrivSMS.sentIcon);

                 // Drafts show their total, not an unread count, since draft records carry no read
                 // flag.
                 if(draftCount!=0)
                 {
                    this.append("Drafts"+"("+draftCount+")",PrivSMS.draftsIcon);
                 }
                 else
                 {
                    this.append("Drafts",PrivSMS.draftsIcon);
                 }
                 this.append("Friends",PrivSMS.friendsIcon);
                 this.append("Contacts",PrivSMS.contactsIcon);
                 this.append("Settings",PrivSMS.settingsIcon);
                 this.append("Miscellaneous",PrivSMS.miscIcon);

                 this.setFitPolicy(Choice.TEXT_WRAP_OFF);
                 this.setCommandListener(this);
                 // The caller's index must fall within the ten rows appended above.
                 this.setSelectedIndex(index,autoSelect);
                 this.addCommand(openCommand);
                 Command exitCommand= new Command("Exit", Command.EXIT, 1);
                 this.addCommand(exitCommand);
             }
         }
         catch(Exception e)
         {
             e.printStackTrace();
     }
}

public final void commandAction(Command c , Displayable d)
    {
        
       if(c==List.SELECT_COMMAND||c==openCommand)
       {
          // Case numbers follow the row order appended in the constructor.
          switch (this.getSelectedIndex())
          {
              case(0):
              try {
                  PrivSMS.navigate(0,0);
              }
              catch(Exception e){System.out.println(e);}
              break;

              case(1):
              PrivSMS.navigate(1,0);
              break;
              case(2):
              PrivSMS.navigate(11,0);
              break;

              case(3):
              PrivSMS.navigate(12,0);
              break;

              case(4):
              PrivSMS.navigate(2,0);
              break;

              case (5):
              PrivSMS.navigate(8,0);
              break;

              case (6):
              PrivSMS.navigate(13,0);
              break;

              case (7):
              PrivSMS.navigate(9,0);
              break;

              case(8):
              PrivSMS.navigate(3,0);
              break;

              case(9):
              PrivSMS.navigate (15,0);
              break;
          }
       }
       else  if (c.getCommandType() == Command.EXIT)
       {
            PrivSMS.exitApp();
       }
    }
}
