import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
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

/**
 * Lists saved drafts, newest-ordered by TimestampComparator, and also builds a separate
 * multiple-choice list for deleting several drafts at once. Row i of the list, recordIds element i
 * and index i of every draft array all describe the same record.
 */
public final class DraftsScreen extends List implements CommandListener
{
    private RecordStore draftsStore=null,contactsStore=null;
    private int draftCount;

    private Command backCommand;
    private Command deleteCommand;
    private Command deleteAllCommand;
    private Command returnCommand;
    private Command continueCommand;
    private Command openCommand; 
    private Command unmarkAllCommand;

    private int selectedRecordId;
    
    private int searchIndex;
    private TimestampComparator comparator=null;

    private int selectedIndex;
    private TextBox editBox;
    private Vector recordIds= new Vector();
    private Object selectedItem;
    private Ticker ticker=new Ticker(TickerStore.getTicker());

    private String draftAddresses[], draftBodies[], draftDates[], draftTimes[];
    private String contactNames[], contactNumbers[], displayNames[];
    private int contactCount;

    private Command detailsCommand;

    private static Command yesCommand=new Command("Yes", Command.OK, 1);
    private static Command noCommand=new Command("No", Command.CANCEL, 2);
    private static boolean autoSelect=true;
    private static Command okCommand=new Command("OK",Command.OK, 1);

    private List markList;

    private Command markBackCommand;
    private Command deleteMarkedCommand;
    private Command markAllCommand;
    private Command markSeveralCommand;

    public DraftsScreen(int index){
        super("Drafts",Choice.IMPLICIT);

        this.setTicker(ticker);
        
        this.openCommand= new Command("Open", Command.OK, 1);

        this.backCommand= new Command("Back", Command.BACK,2);
        this.deleteCommand= new Command("Delete", Command.OK, 1);
        this.deleteAllCommand= new Command ("Delete All msgs", Command.OK, 2);
        this.markSeveralCommand= new Command ("Mark several", Command.OK, 2);
        this.returnCommand=new Command("Back", Command.BACK, 3);
        this.continueCommand=new Command("Continue", Command.OK, 1);
        this.detailsCommand=new Command("Details", Command.OK, 1);

        editBox=new TextBox("","",1600,TextField.ANY);

        Image draftsIcon=null;
        try
        {
            draftsIcon=Image.createImage("/Message.png");
        }
        catch(IOException ioObj)
        {
            ioObj.printStackTrace();
        }

        try
        {
            contactsStore=RecordStore.openRecordStore("Contacts",true);
            contactCount=contactsStore.getNumRecords();
        }
        catch(Exception e)
        {
            Alert alert;
            alert=new Alert("Alert",e.toString(),null,AlertType.WARNING);
            alert.setTimeout(Alert.FOREVER);
        }
       try
        {
            // Arrays are sized from getNumRecords before enumerating; if opening the store failed,
            // contactCount stays zero and the loop below fails on its first record, leaving the
            // names unresolved.
            contactNames=new String[contactCount];
            contactNumbers=new String[contactCount];
            byte bufferArray[]= new byte[2000];
            // The stream wraps the same buffer that getRecord fills, so each record is read by
            // rewinding the stream rather than building a new one; records longer than 2000 bytes
            // make getRecord throw and abandon the rest of the loading.
            ByteArrayInputStream is=new ByteArrayInputStream(bufferArray);
            DataInputStream ds=new DataInputStream(is);

            int i=0;
            RecordEnumeration cre=contactsStore.enumerateRecords(null,null,false);

            while(cre.hasNextElement())
            {
                int x=cre.nextRecordId();
                contactsStore.getRecord(x,bufferArray,0);

                String contactName=ds.readUTF();
                String contactNumber=ds.readUTF();

                contactNames[i]=contactName;
                contactNumbers[i]=contactNumber;
                i++;

                // Rewinds to the start of the buffer so the next record is parsed from byte zero;
                // without it readUTF would continue past the previous record's bytes.
                is.reset();
            }

            contactsStore.closeRecordStore();
            cre.destroy();
            is.close();
            ds.close();
        }
        catch(Exception contactsException)
        {
            contactsException.printStackTrace();
        }
        try
        {
            draftsStore=RecordStore.openRecordStore("drafts",true);
            draftCount=draftsStore.getNumRecords();
        }
        catch(Exception e)
        {
            Alert alert;
            alert=new Alert("Alert",e.toString(),null,AlertType.WARNING);
            alert.setTimeout(Alert.FOREVER);
        }
        try
        {
            int i=0;
            int temp=0;
            displayNames= new String[draftCount];
            draftAddresses= new String[draftCount];
            draftBodies= new String[draftCount];
            draftDates=new String[draftCount];
            draftTimes=new String[draftCount];

            byte bufferArray[]= new byte[0];
            ByteArrayInputStream is=new ByteArrayInputStream(bufferArray);
            DataInputStream ds=new DataInputStream(is);

            // Records are read in the comparator's order, so the parallel arrays, recordIds and
            // the list rows all share that order.
            comparator=new TimestampComparator(this);

            RecordEnumeration re=draftsStore.enumerateRecords(null,comparator,false);
            while(re.hasNextElement())
            {
                temp=re.nextRecordId();

                // recordIds maps list position to record id; every later lookup by
                // getSelectedIndex depends on it being filled in exactly the order rows are
                // appended.
                recordIds.addElement(new Integer(temp));   //Adds the record ids to the record ids vector in the order of the enumeration

                // Each draft is read whole, however long its text, through a stream of its own.
                is=new ByteArrayInputStream(draftsStore.getRecord(temp));
                ds=new DataInputStream(is);
                String displayName;
                String draftAddress=ds.readUTF();
                String draftBody=ds.readUTF();
                String draftDate=ds.readUTF();
                String draftTime=ds.readUTF();

                draftAddresses[i]=draftAddress;
                draftBodies[i]=draftBody;
                draftDates[i]=draftDate;
                draftTimes[i]=draftTime;

                // The address is shown unless a contact number matches. Numbers of equal length
                // must match exactly; otherwise a 13-character number matches a 10-character one
                // when its last ten characters are equal, e.g. a 13-character stored number minus
                // its first three characters against a 10-digit address.
                displayName=draftAddress;
                for(searchIndex=0;searchIndex<contactCount;searchIndex++)
                {
                    if(contactNumbers[searchIndex].length()==draftAddresses[i].length())
                    {
                        if(contactNumbers[searchIndex].equals(draftAddresses[i]))
                        {
                            displayName=contactNames[searchIndex];
                            break;
                        }
                    }

                    else if(contactNumbers[searchIndex].length()==13&&draftAddresses[i].length()==10)
                    {
                        if(contactNumbers[searchIndex].substring(3).equals(draftAddresses[i]))
                        {
                            displayName=contactNames[searchIndex];
                            break;
                        }
                    }

                    else if(contactNumbers[searchIndex].length()==10&&draftAddresses[i].length()==13)
                    {
                        if(contactNumbers[searchIndex].equals(draftAddresses[i].substring(3)))
                        {
                            displayName=contactNames[searchIndex];
                            break;
                        }
                    }
                }
                displayNames[i]=displayName;

                // Each row shows the resolved name followed by the message body.
                this.append(displayName+" " +draftBody,draftsIcon);
                i++;

                is.reset();
            }
            re.destroy();
            is.close();
            ds.close();
        }
        catch(Exception recordStoreNoMessageException)
        {
            recordStoreNoMessageException.printStackTrace();
        }
        finally
        {
            // The store is closed even when a draft could not be read.
            try
            {
                if(draftsStore!=null)
                {
                    draftsStore.closeRecordStore();
                }
            }
            catch(RecordStoreException e)
            {
                e.printStackTrace();
            }
        }
        
        this.addCommand(backCommand);
        // Open and delete commands appear only when drafts were listed; setSelectedIndex on an
        // empty list would be out of range. The index is kept below the number of rows.
        if(this.size()!=0)
        {
            this.addCommand(openCommand);
            this.addCommand(deleteAllCommand);
            this.addCommand(markSeveralCommand);
            this.setSelectedIndex(Math.min(index,this.size()-1),autoSelect);
        }
        this.setCommandListener(this);
    }

    /**
     * Dispatches every screen this class creates: the draft list, the edit box, the details form,
     * the confirm forms and the mark list all use this listener.
     */
    public final void commandAction(Command c,Displayable d)
    {
        // okCommand from the details form and the "No" reply to a single delete both reopen the
        // editor for the current selection.
        if(c==List.SELECT_COMMAND||c==openCommand||c==okCommand||c==PrivSMS.noCommand2)
        {
            selectedIndex=this.getSelectedIndex();
            // The list index is translated to the record id through recordIds, so the id stays
            // correct even when record ids have gaps.
            selectedItem= recordIds.elementAt(selectedIndex);
            selectedRecordId= Integer.parseInt(selectedItem.toString());

            editBox=new TextBox(displayNames[selectedIndex] ,draftBodies[selectedIndex],1600,TextField.ANY);
            editBox.addCommand(returnCommand);
            editBox.addCommand(continueCommand);
            editBox.addCommand(deleteCommand);
            editBox.addCommand(detailsCommand);
            PrivSMS.showScreen(editBox);
            editBox.setCommandListener(this);
        }
        else if(c==detailsCommand)
        {
            Form detailsForm=new Form("Details",null);
            StringItem to=new StringItem("\nTo:","");
            StringItem date=new StringItem("\nDate:","");
            StringItem time=new StringItem("\nTime:","");

            // Drafts addressed to the server number are labelled with a fixed name instead of the
            // raw address.
            if(displayNames[selectedIndex].equals(PrivSMS.aserver))
            {
                to.setText("AutrienServer");
            }
            else
            {
                to.setText(displayNames[selectedIndex]);
            }
            date.setText(draftDates[selectedIndex]);
            time.setText(draftTimes[selectedIndex]);

            detailsForm.append(to);
            detailsForm.append(date);
            detailsForm.append(time);

            detailsForm.addCommand(okCommand);
            detailsForm.setCommandListener(this);

            PrivSMS.showScreen(detailsForm);
        }
        else if(c==backCommand)
        {
            PrivSMS.navigate(7,5);
        }
        else if(c==returnCommand)
        {
            PrivSMS.showDraftsList(selectedIndex);
        }
        else if (c==deleteAllCommand)
        {
            ConfirmForm confirm;
            confirm=new ConfirmForm("","Delete all messages?",PrivSMS.yesCommand2, PrivSMS.noCommand,this);
            PrivSMS.showScreen(confirm);
        }
        else if(c==PrivSMS.yesCommand2)
        {
            try
            {
                // Removes the whole store rather than each record; it is recreated empty the next
                // time a screen opens it with create set to true.
                RecordStore.deleteRecordStore("drafts");
            }
            catch(RecordStoreException e)
            {
                e.printStackTrace();
                // Nothing was deleted, so the user is told so over the unchanged list.
                Alert notDeleted=new Alert("","Messages could not be deleted", null, AlertType.ERROR);
                notDeleted.setTimeout(Alert.FOREVER);
                PrivSMS.showDraftsList(0);
                PrivSMS.showScreen(notDeleted);
                return;
            }

            Alert deletedMessage=new Alert("","All messages deleted",null, AlertType.INFO);
            deletedMessage.setTimeout(3000);
            PrivSMS.showScreen(deletedMessage);

            PrivSMS.showDraftsList(0);
        }
        else if (c==PrivSMS.noCommand)
        {
            PrivSMS.showDraftsList(0);
        }
        else if(c==deleteCommand)
        {
            ConfirmForm confirm;
            confirm=new ConfirmForm("","Delete message?",PrivSMS.yesCommand, PrivSMS.noCommand2,this);
            PrivSMS.showScreen(confirm);
        }
        else if(c==PrivSMS.yesCommand)
        {
            // After deleting, the list is rebuilt with the previous row selected, so the selection
            // stays within the now shorter list; row zero stays at zero.
            RecordStoreDeleter.deleteDraftRecord(selectedRecordId);
            if(selectedIndex==0)
            {
                PrivSMS.showDraftsList(this.selectedIndex);
            }
            else
            {
                PrivSMS.showDraftsList(this.selectedIndex-1);
            }
        }
        else if(c==continueCommand){

            String compose=editBox.getString();

            PrivSMS.forwardd(this.draftAddresses[selectedIndex],compose,this.selectedIndex, this.selectedRecordId);
        }
        else if (c==markSeveralCommand||c==noCommand)
        {
            
            this.deleteAll();
            Image draftsIcon=null;
            try
            {
                draftsIcon=Image.createImage("/Message.png");
            }
            catch(IOException ioObj)
            {
                ioObj.printStackTrace();
            }

            try
            {
                contactsStore=RecordStore.openRecordStore("Contacts",true);
                contactCount=contactsStore.getNumRecords();
            }
            catch(Exception e)
            {
                Alert alert;
                alert=new Alert("Alert",e.toString(),null,AlertType.WARNING);
                alert.setTimeout(Alert.FOREVER);
            }
            try
            {
                contactNames=new String[contactCount];
                contactNumbers=new String[contactCount];
                byte bufferArray[]= new byte[2000];
                ByteArrayInputStream is=new ByteArrayInputStream(bufferArray);
                DataInputStream ds=new DataInputStream(is);

                int i=0;
                RecordEnumeration cre=contactsStore.enumerateRecords(null,null,false);

                while(cre.hasNextElement())
                {
                    int x=cre.nextRecordId();
                    contactsStore.getRecord(x,bufferArray,0);

                    String contactName=ds.readUTF();
                    String contactNumber=ds.readUTF();

                    contactNames[i]=contactName;
                    contactNumbers[i]=contactNumber;
                    i++;

                    is.reset();
                }

                contactsStore.closeRecordStore();
                cre.destroy();
                is.close();
                ds.close();
            }
            catch(Exception contactsException)
            {
                contactsException.printStackTrace();
            }
            try
            {
                draftsStore=RecordStore.openRecordStore("drafts",true);
                draftCount=draftsStore.getNumRecords();
            }
            catch(Exception e)
            {
                Alert alert;
                alert=new Alert("Alert",e.toString(),null,AlertType.WARNING);
                alert.setTimeout(Alert.FOREVER);
            }
            try
            {
                markBackCommand=new Command("Back",Command.BACK,1);
                deleteMarkedCommand=new Command("Delete Messages",Command.OK,2);
                markAllCommand=new Command("Mark all",Command.OK,1);
                unmarkAllCommand=new Command("UnMark all",Command.OK,1);
                markList=new List("Drafts",List.MULTIPLE);

                markList.setTicker(ticker);

                int i=0;
                int temp=0;
                displayNames= new String[draftCount];
                draftAddresses= new String[draftCount];
                draftBodies= new String[draftCount];
                draftDates=new String[draftCount];
                draftTimes=new String[draftCount];

                byte bufferArray[]= new byte[0];
                ByteArrayInputStream is=new ByteArrayInputStream(bufferArray);
                DataInputStream ds=new DataInputStream(is);

                comparator=new TimestampComparator(this);

                RecordEnumeration re=draftsStore.enumerateRecords(null,comparator,false);
                // The ids of the earlier load are dropped, so the marked indexes in the yes
                // branch map to the ids of this load even when the store changed in between.
                recordIds.removeAllElements();
                while(re.hasNextElement())
                {
                    temp=re.nextRecordId();

                    recordIds.addElement(new Integer(temp));   //Adds the record ids to the record ids vector in the order of the enumeration

                    is=new ByteArrayInputStream(draftsStore.getRecord(temp));
                    ds=new DataInputStream(is);
                    String displayName;
                    String draftAddress=ds.readUTF();
                    String draftBody=ds.readUTF();
                    String draftDate=ds.readUTF();
                    String draftTime=ds.readUTF();

                    draftAddresses[i]=draftAddress;
                    draftBodies[i]=draftBody;
                    draftDates[i]=draftDate;
                    draftTimes[i]=draftTime;

                    displayName=draftAddress;
                    for(searchIndex=0;searchIndex<contactCount;searchIndex++)
                    {
                        if(contactNumbers[searchIndex].length()==draftAddresses[i].length())
                        {
                            if(contactNumbers[searchIndex].equals(draftAddresses[i]))
                            {
                                displayName=contactNames[searchIndex];
                                break;
                            }
                        }
                        else if(contactNumbers[searchIndex].length()==13&&draftAddresses[i].length()==10)
                        {
                            if(contactNumbers[searchIndex].substring(3).equals(draftAddresses[i]))
                            {
                                displayName=contactNames[searchIndex];
                                break;
                            }
                        }
                        else if(contactNumbers[searchIndex].length()==10&&draftAddresses[i].length()==13)
                        {
                            if(contactNumbers[searchIndex].equals(draftAddresses[i].substring(3)))
                            {
                                displayName=contactNames[searchIndex];
                                break;
                            }
                        }
                    }
                    displayNames[i]=displayName;

                    markList.append(displayName+" " +draftBody,draftsIcon);
                    i++;

                    is.reset();
                }
                re.destroy();
                is.close();
                ds.close();
            }
            catch(Exception recordStoreNoMessageException)
            {
                recordStoreNoMessageException.printStackTrace();
            }
            finally
            {
                // The store is closed even when a draft could not be read.
                try
                {
                    if(draftsStore!=null)
                    {
                        draftsStore.closeRecordStore();
                    }
                }
                catch(RecordStoreException e)
                {
                    e.printStackTrace();
                }
            }
            markList.addCommand(markBackCommand);
            markList.addCommand(markAllCommand);
            markList.addCommand(deleteMarkedCommand);
            markList.setCommandListener(this);
            PrivSMS.showScreen(markList);
        }
        else if(c==markAllCommand)
        {
            // Marks every row and swaps the command so the menu offers the opposite action.
            for(int i=0;i<markList.size();i++)
            {
                markList.setSelectedIndex(i,true);
                markList.removeCommand(markAllCommand);
                markList.addCommand(unmarkAllCommand);
            }
        }
        else if(c==unmarkAllCommand)
        {
            for(int i=0;i<markList.size();i++)
            {
                markList.setSelectedIndex(i,false);
                markList.removeCommand(unmarkAllCommand);
                markList.addCommand(markAllCommand);
            }
        }
        else if(c==deleteMarkedCommand)
        {
            ConfirmForm confirm;
            confirm=new ConfirmForm("","Delete marked messages?",yesCommand,noCommand,this);
            PrivSMS.showScreen(confirm);
        }
        else if(c==yesCommand)
        {
            // Deletes the record behind each checked row; with nothing checked it shows an alert
            // and reopens the mark list through the noCommand branch.
            boolean markedAvailable=false;
            boolean flags[]=new boolean[markList.size()];
            markList.getSelectedFlags(flags);
            for(int i=0; i<flags.length;i++)
            {
                if(flags[i])
                {
                    selectedIndex=i;
                    markedAvailable=true;

                    selectedItem= recordIds.elementAt(selectedIndex);
                    String recordIndex=selectedItem.toString();
                    int selectedRecordId= Integer.parseInt(recordIndex);

                    RecordStoreDeleter.deleteDraftRecord(selectedRecordId);
                }
            }
            if (markedAvailable==false)
            {
                Alert markAlert=new Alert("","Mark messages first", null, AlertType.ERROR);
                markAlert.setTimeout(1500);
                PrivSMS.showScreen(markAlert);
                commandAction(noCommand,d);
            }
            else
            {
                PrivSMS.showDraftsList(0);
            }
        }
        else if(c==markBackCommand)
        {
            PrivSMS.showDraftsList(0);
        }
    }
}
