/*
 * Shows the stored news messages as a list, loads them from the "news" record store, and handles
 * the commands of this list and of the screens it opens. The constructor reads the records in the
 * order set by MessageTimeComparator and fills recordIds and the parallel arrays slot for slot
 * with the list rows. commandAction opens a message and rewrites its record with the read flag
 * set, or shows its details, forwards it, or deletes one, all or marked messages. Before marking,
 * the mark-several branch reloads the records into a separate multiple-choice list. The store is
 * opened and closed within each branch that reads or rewrites it.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

/**
 * List of stored news messages; each row's position matches the same index in recordIds and
 * the parallel arrays sourceNames, messageTexts, dates, times and timestamps.
 */
public final class NewsScreen extends List implements CommandListener
{    
private RecordStore store = null;
/**
 * Number of records when the store was last opened; it sizes the parallel arrays.
 */
private int recordCount;
private Command backCommand;    
private Command deleteCommand;
private Command deleteAllCommand;
private Command backMessageCommand;
private Command forwardCommand;
private Command openCommand;
/**
 * These are static, so the id and index of the message last opened outlive a single instance. The
 * details, forward and delete branches read them after the open branch sets them.
 */
private static int selectedRecordId;
private static int selectedIndex;
private TextBox messageBox;
/**
 * Holds record ids as Integer, one per list row in enumeration order; a row index maps to its
 * record through elementAt.
 */
private Vector recordIds = new Vector();
private MessageTimeComparator comparator = null;
private Object selectedId;
private String [] sourceNames;
private String [] messageTexts;
private String [] dates;
private String [] times; 
private long [] timestamps;
/**
 * commandAction tells these shared commands apart by object identity. yesCommand and noCommand
 * serve the marked-delete confirmation, noCommand2 the single-delete confirmation, and okCommand
 * the details form.
 */
private  static Command  yesCommand = new Command("Yes",Command.OK,1);
private  static Command  noCommand = new Command("No",Command.CANCEL,2);
private  static Command  noCommand2 = new Command("No",Command.CANCEL,2);
private  static Command  okCommand = new Command("OK",Command.OK,1);
private Command detailsCommand;
private Command backFormCommand;
private static boolean selectFirst=true;
private Ticker ticker = new Ticker(TickerStore.getTicker());
/**
 * Multiple-choice list built by the mark-several branch; its rows line up with recordIds as
 * reloaded there.
 */
private List markList;
private Command backListCommand;
private Command deleteMarkedCommand;
private Command markAllCommand;
private Command markSeveralCommand;
private Command unmarkAllCommand;

/**
 * selindex is the row to select once the list is filled, clamped to the last row: selindex 5 with
 * 3 rows selects row 2.
 */
public NewsScreen(int selindex)
{
super("News",Choice.IMPLICIT);
setTicker(ticker);
openCommand = new Command("Open",Command.OK,1);
this.backCommand       = new Command("Back",Command.BACK,2);
this.deleteCommand     = new Command("Delete",Command.OK,1);
this.deleteAllCommand  = new Command("Delete All msgs",Command.OK,2);
this.backMessageCommand    = new Command("Back",Command.BACK,0);
this.forwardCommand     = new Command("Forward",Command.OK,1);
this.detailsCommand     = new Command("Details",Command.OK,1);
this.backFormCommand    = new Command("Back",Command.BACK,2);
this.messageBox = new TextBox("","",1600,TextField.ANY);
this.markSeveralCommand       = new Command("Mark several",Command.OK,2);
try
  {
   // Opening with create set to true gives an empty store when none exists, for example after
   // Delete All. If opening fails, store stays null and recordCount stays 0, the read below throws
   // and is caught, and the list offers only Back.
   store = RecordStore.openRecordStore("news",true);
   recordCount  = store.getNumRecords(); 
  }
catch (Exception e)
 {
  e.printStackTrace();
 } 

try
 {
  int i = 0;
  // The arrays are sized to the record count, and slot i is filled with the i-th record
  // enumerated.
  sourceNames = new String[recordCount];
  messageTexts = new String[recordCount];
  dates = new String[recordCount];
  times = new String[recordCount];
  timestamps = new long[recordCount];
  // The empty streams only give bais and dis a value before the loop; each record replaces them.
  byte bufvar[] = new byte[0];
  // If an icon cannot be loaded, the exception ends the load before any row is listed.
  Image newicon = Image.createImage("/new.png");
  Image readicon = Image.createImage("/Read.png");
  ByteArrayInputStream bais = new ByteArrayInputStream(bufvar);
  DataInputStream dis = new DataInputStream(bais);
  this.comparator = new MessageTimeComparator(this);
  // There is no filter, MessageTimeComparator fixes the order, and keepUpdated false makes the
  // enumeration ignore later changes to the store.
  RecordEnumeration re = store.enumerateRecords(null,comparator,false);
  while(re.hasNextElement())
  {
   int rid = re.nextRecordId();
   recordIds.addElement(new Integer(rid));
   // Each record is read whole, however long its text, through a stream of its own.
   bais = new ByteArrayInputStream(store.getRecord(rid));
   dis = new DataInputStream(bais);
   // Fields are read in the order they were written: source, text, date, time, read flag,
   // timestamp. The open branch rewrites them in this same order.
   String sourcename = dis.readUTF();
   String messagetext = dis.readUTF();
   String date = dis.readUTF();
   String time = dis.readUTF();
   boolean readflag = dis.readBoolean();
   long timestamp = dis.readLong();
   this.sourceNames[i] = sourcename;
   this.messageTexts[i] = messagetext;
   dates[i] = date;
   times[i] = time;
   this.timestamps[i] = timestamp;
   String contactName = sourcename;
   // A source equal to PrivSMS.aserver is listed under a fixed label instead of its own string,
   // and the read flag picks the icon.
   if(contactName.equals(PrivSMS.aserver))
       {
        if(readflag)
           this.append("ExampleServer",readicon);
        else
           this.append("ExampleServer",newicon);
       }    
   else
       {
        if(readflag) 
           this.append(contactName,readicon);
        else
           this.append(contactName,newicon);
       }                
   ++i;
   bais.reset();
  }
 // The streams are closed here only when every record was read.
 re.destroy();
 bais.close();
 dis.close();
 } 
catch(Exception e
 )
   {
    e.printStackTrace();
   }
finally
   {
    // The store is closed here, even when a record could not be read, so every later store
    // access opens it again.
    try
      {
       if(store != null)
          store.closeRecordStore();
      }
    catch(RecordStoreException rse)
      {
       rse.printStackTrace();
      }
   }

// Open, Delete All and Mark several are added only when at least one row was listed, so an empty
// store offers Back alone.
this.addCommand(backCommand);
if(this.size() != 0)
  {
   this.addCommand(openCommand);
   this.addCommand(deleteAllCommand); 
   this.addCommand(markSeveralCommand);
   // The selected index must be less than size(), or setSelectedIndex throws; it is kept within
   // the rows that were listed.
   this.setSelectedIndex(Math.min(selindex,this.size()-1),selectFirst);
  }
this.setCommandListener(this);
}

/**
 * Dispatches on which command object fired. The message box, details form, confirm forms and mark
 * list all use this listener.
 */
public final void commandAction(Command c,Displayable d)
{
// The details form's OK and the No of the single-delete confirmation also come here. The News list
// still holds the same selection, so they reopen the same message.
if(c==List.SELECT_COMMAND || c==NewsScreen.okCommand|| c==this.openCommand || c==noCommand2 )
  {
   this.selectedIndex = this.getSelectedIndex();
   this.getString(this.selectedIndex);
   // The row index maps to its record id through recordIds: row 2 gives the third id enumerated.
   this.selectedId = this.recordIds.elementAt(this.selectedIndex);
   String selectedStr = this.selectedId.toString();
   this.selectedRecordId = Integer.parseInt(selectedStr);
     
   MessageStore  cmm = new MessageStore();
   // rewrite the selected record with its read flag set
   try
     {
      cmm.store = RecordStore.openRecordStore("news",true);
     }
   catch (Exception e)
     {
      e.printStackTrace();
     }
   try
     {
      // The record is rebuilt from the cached arrays with the read flag forced true. It keeps the
      // field order the constructor reads, so the row shows the read icon on the next load.
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);
      dos.writeUTF(sourceNames[this.selectedIndex]);
      dos.writeUTF(messageTexts[this.selectedIndex]);
      dos.writeUTF(dates[this.selectedIndex]);
      dos.writeUTF(times[this.selectedIndex]);
      dos.writeBoolean(true);
      dos.writeLong(timestamps[this.selectedIndex]);
      dos.flush();
      byte record[] = baos.toByteArray();
      // setRecord replaces the record under the same id; a store without room throws
      // RecordStoreFullException, which is handled next.
      cmm.store.setRecord(this.selectedRecordId,record,0,record.length);
      baos.reset();
      baos.close();
      dos.close();
     }
   catch (RecordStoreFullException rsfe)
     {
      Alert fullAlert = new Alert("Error","News Full.Delete some messages",null,AlertType.INFO);
      fullAlert.setTimeout(Alert.FOREVER);
      PrivSMS.showScreen(fullAlert);
     }
   catch (Exception e)
     {
      e.printStackTrace();
     }
   finally
     {
      // The store is closed whether or not the rewrite succeeded.
      try
        {
         if(cmm.store != null)
            cmm.store.closeRecordStore();
        }
      catch (RecordStoreException rse)
        {
         rse.printStackTrace();
        }
     }
   // The message is titled with its sender as named in the News list.
   if(sourceNames[this.selectedIndex].equals(PrivSMS.aserver))
      this.messageBox = new TextBox("ExampleServer",messageTexts[this.selectedIndex],1600,TextField.ANY);
   else
      this.messageBox = new TextBox(sourceNames[this.selectedIndex],messageTexts[this.selectedIndex],1600,TextField.ANY);
   // The listener is set after the box is shown; all four of its commands come back to
   // commandAction.
   this.messageBox.addCommand(forwardCommand);
   this.messageBox.addCommand(detailsCommand);
   this.messageBox.addCommand(deleteCommand);
   this.messageBox.addCommand(backMessageCommand);
   PrivSMS.showScreen(messageBox);
   messageBox.setCommandListener(this);
  } 
else if (c == detailsCommand)
  {
   // Shows the cached sender, date and time of the opened message; its OK reopens the message
   // through the first branch.
   Form detailsForm = new Form("Details",null);
   StringItem fromStr = new StringItem("\nFrom:","");
   StringItem dateStr = new StringItem("\nDate:","");
   StringItem timeStr = new StringItem("\nTime:","");
   // The sender is named as in the News list.
   if(sourceNames[this.selectedIndex].equals(PrivSMS.aserver))
      fromStr.setText("ExampleServer");
   else
      fromStr.setText(sourceNames[this.selectedIndex]);
   dateStr.setText(dates[this.selectedIndex]);
   timeStr.setText(times[this.selectedIndex]);
   detailsForm.append(fromStr);
   detailsForm.append(dateStr);
   detailsForm.append(timeStr);
   detailsForm.addCommand(okCommand);
   detailsForm.setCommandListener(this); 			
   PrivSMS.showScreen(detailsForm);
  }
else if (c == backCommand)
   PrivSMS.navigate(7,3);
else if (c == backMessageCommand || c == this.backFormCommand)
   PrivSMS.navigate(12,this.selectedIndex);
else if (c == deleteAllCommand)
   {
    // Yes and No here are PrivSMS's commands; their branches below delete the whole store or
    // return to the list.
    ConfirmForm deleteForm = new ConfirmForm("","Delete all messages?",PrivSMS.yesCommand2,PrivSMS.noCommand,this);
    PrivSMS.showScreen(deleteForm);
   }
else if (c == PrivSMS.yesCommand2)
   {
    try
        {
         // Deletes the store itself rather than each record, so the next open with create set to
         // true starts it empty.
         RecordStore.deleteRecordStore("news");
        }
    catch(RecordStoreException rse)
         {
          rse.printStackTrace();
          // Nothing was deleted, so the user is told so over the unchanged list.
          Alert errAlert = new Alert("Error","Messages could not be deleted",null,AlertType.INFO);
          errAlert.setTimeout(Alert.FOREVER);
          PrivSMS.navigate(12,0);
          PrivSMS.showScreen(errAlert);
          return;
         }
    // The alert shows for 3000 ms, and the list is reached with index 0 since no rows remain.
    Alert delAlert = new Alert("","All messages deleted",null,AlertType.INFO);
    delAlert.setTimeout(3000);
    PrivSMS.showScreen(delAlert);
    PrivSMS.navigate(12,0);
   }

else if (c == PrivSMS.noCommand)
   PrivSMS.navigate(12,0);

else if (c == deleteCommand)
  {
    // No here is noCommand2, which reopens the message through the first branch.
    ConfirmForm deleteForm = new ConfirmForm("","Delete message?",PrivSMS.yesCommand,NewsScreen.noCommand2,this);
    PrivSMS.showScreen(deleteForm);
  }

else if(c == PrivSMS.yesCommand)
   {         
    // Deletes by the id saved when the message was opened. The index passed on is one less than
    // the deleted row unless that row was the first: row 3 gives 2, row 0 gives 0.
    RecordStoreDeleter.deleteNewsRecord(this.selectedRecordId);
    if(this.selectedIndex == 0)
       PrivSMS.navigate(12,selectedIndex);
    else
       PrivSMS.navigate(12,selectedIndex-1);
   }
else if(c == this.forwardCommand)
   PrivSMS.forwardnews(messageTexts[this.selectedIndex],this.selectedIndex);
else if (c == this.markSeveralCommand || c ==  noCommand )
    {
// The No of the marked-delete confirmation also lands here, so the mark list is rebuilt from the
// store with no marks set. If the store cannot be opened, an alert reports it and nothing else
// changes.
try
 {
  this.store = RecordStore.openRecordStore("news",true);
  this.recordCount  = this.store.getNumRecords(); 
 }
catch (Exception e)
 {
  Alert alert = new Alert("Alert",e.toString() ,null,AlertType.WARNING);
  alert.setTimeout(Alert.FOREVER);
  PrivSMS.showScreen(alert);
  return;
 } 
try
 {
  this.backListCommand    = new Command("Back",Command.BACK,1);
  this.deleteMarkedCommand     = new Command("Delete Messages",Command.OK,2);
  this.markAllCommand  = new Command("Mark all",Command.OK,1);
  this.unmarkAllCommand  = new Command("UnMark all",Command.OK,1);
  // Every row gets the same icon, since the read flag is read and dropped below.
  markList = new List("News",Choice.MULTIPLE);
  markList.setTicker(this.ticker);
  int i = 0;
  // The arrays are reallocated to the current count, so the open, details and forward branches
  // afterwards use this load.
  this.sourceNames = new String[this.recordCount];
  this.messageTexts = new String[this.recordCount];
  this.dates = new String[this.recordCount];
  this.times = new String[this.recordCount];
  this.timestamps = new long[this.recordCount];
  byte bufvar[] = new byte[0];
  Image newicon = Image.createImage("/Message.png");
  ByteArrayInputStream bais = new ByteArrayInputStream(bufvar);
  DataInputStream dis = new DataInputStream(bais);
  this.comparator = new MessageTimeComparator(this);
  RecordEnumeration re = this.store.enumerateRecords(null,comparator,false);
  // The ids of the earlier load are dropped, so a marked row maps to the id of this load even
  // when a message arrived in between.
  recordIds.removeAllElements();
  while(re.hasNextElement())
  {
   int rid = re.nextRecordId();
   recordIds.addElement(new Integer(rid));
   bais = new ByteArrayInputStream(this.store.getRecord(rid));
   dis = new DataInputStream(bais);
   String sourcename = dis.readUTF();
   String messagetext = dis.readUTF();
   String date = dis.readUTF();
   String time = dis.readUTF();
   // The read flag is not used but must still be read, so that the timestamp comes from the right
   // bytes.
   dis.readBoolean();
   long timestamp = dis.readLong();
   this.sourceNames[i] = sourcename;
   this.messageTexts[i] = messagetext;
   this.dates[i] = date;
   this.times[i] = time;
   this.timestamps[i] = timestamp;
   // Rows are labelled as in the News list, so messages from the two sources can be told apart.
   if(sourcename.equals(PrivSMS.aserver))
       markList.append("ExampleServer",newicon);
   else
       markList.append(sourcename,newicon);
   ++i;
   bais.reset();
  }
 re.destroy();
 bais.close();
 dis.close();
 } 
catch(Exception e
 )
    {
     e.printStackTrace();
    }
finally
    {
     // The store is closed even when a record could not be read.
     try
       {
        // No null check is needed here because the open above returns on failure.
        this.store.closeRecordStore();
       }
     catch(RecordStoreException rse)
       {
        rse.printStackTrace();
       }
    }
// Mark all starts on the menu; the mark branches swap it with UnMark all.
markList.addCommand(this.backListCommand);
markList.addCommand(this.markAllCommand);
markList.addCommand(this.deleteMarkedCommand);
markList.setCommandListener(this);
PrivSMS.showScreen(markList);
}
else if(c == this.markAllCommand)
    {
     // Marks each row. In MIDP, removing an absent command or adding one already present has no
     // effect, so repeating the swap for each row leaves one command of the pair. An empty list
     // keeps Mark all.
     for(int i=0; i<this.markList.size(); i++)
     {
      this.markList.setSelectedIndex(i,true);
      this.markList.removeCommand(this.markAllCommand);
      this.markList.addCommand(this.unmarkAllCommand);
     }
    }
else if(c == this.unmarkAllCommand)
    {
     for(int i=0; i<this.markList.size(); i++)
     {
      this.markList.setSelectedIndex(i,false);
      this.markList.removeCommand(this.unmarkAllCommand);
      this.markList.addCommand(this.markAllCommand);
     }
    }
else if (c == deleteMarkedCommand)
    {
     // Yes is this class's yesCommand, and No is its noCommand, which rebuilds the mark list.
     ConfirmForm deleteForm = new ConfirmForm("","Delete marked message?",this.yesCommand,this.noCommand,this);
	 PrivSMS.showScreen(deleteForm);
    }

else if(c ==this.yesCommand )         
{
int nrofchecked = 0;
// getSelectedFlags fills one flag per row, and flag i maps to recordIds element i from the
// mark-list load. Flags true, false, true delete the first and third ids and count 2.
boolean markflags[] = new boolean[this.markList.size()];
this.markList.getSelectedFlags(markflags);
for(int i=0; i< markflags.length; i++)
    {
     if(markflags[i] == true)
     {
      this.selectedIndex = i; 
      nrofchecked += 1;
      this.selectedId = this.recordIds.elementAt(this.selectedIndex);
      String selectedStr = this.selectedId.toString();
      int selectedId = Integer.parseInt(selectedStr);
      // Deleting a record does not change recordIds, so later flags still map to their own
      // records.
      RecordStoreDeleter.deleteNewsRecord(selectedId);
     }
    }
// With nothing marked, an alert is shown and the noCommand branch rebuilds the mark list.
if(nrofchecked  == 0)
{
Alert markAlert = new Alert("","Mark messages first",null,AlertType.ERROR);
markAlert.setTimeout(1500);
PrivSMS.showScreen(markAlert);
commandAction(noCommand,d);
return;
}
// After the marked messages are deleted, the list is reached with index 0.
PrivSMS.navigate(12,0);
}
else if (c ==this.backListCommand)
   PrivSMS.navigate(12,0);         
}

}
