/*
 * A phone SMS app that listens for incoming text messages on the port named by the "SMS-Port"
 * application property, sends messages from a background thread, and records each outcome in
 * record stores. On first start it shows a form that sets a password and registration details;
 * later starts go to the main menu unless the "disable" store holds records. The static navigate
 * method and the rep/forward helpers switch screens through the single static midlet reference.
 * The static text fields are shared between the forms that build them and commandAction, which
 * reads them, so a form must be shown before its commands can arrive.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

/**
 * One instance serves as the MIDlet, the command listener for the password forms, the WMA message
 * listener, and the Runnable that performs a single outgoing send.
 */
public class PrivSMS extends MIDlet implements Runnable, CommandListener, MessageListener
{
/**
 * Built only in the first-run branch of startApp and read only by the setPasswordOkCommand branch
 * of commandAction.
 */
private ChoiceGroup  termsChoice;
/**
 * Server connection opened in startApp on the app's own port; incoming messages reach
 * notifyIncomingMessage through it.
 */
MessageConnection msgConnection;
/**
 * Set in the constructor and cleared by exitApp; every static helper dereferences it, so they may
 * only run between those two points.
 */
static PrivSMS midlet;
private Displayable currentScreen;
Message lastMessage;
String lastAddress, lastPayload;
/**
 * Reopened by each navigate call; its record count sets licenceCount.
 */
private static RecordStore licenceStore = null;
private static RecordStore flurryStore = null;
/**
 * These fields are replaced each time a password form is built, so commandAction always sees the
 * fields of the most recently built form; oldPasswordField exists only after showChangePassword.
 */
private static TextField oldPasswordField;
private static TextField newPasswordField;
private static TextField confirmPasswordField;
private static TextField nameField;
private static TextField cityField;
private static TextField zipField;
/**
 * Both are overwritten for each record in navigate's scan of "flurrynm", so they keep the values
 * from the last record enumerated.
 */
static int storedValue;
static int recordId;
/**
 * run compares a send's destination with aserver to tell a registration request from an ordinary
 * message.
 */
public static String aserver= "+10000000001";
public static String aserver1= "+10000000002";
/**
 * Read once when the class is initialized; the constructor wraps it in the shared ticker that the
 * change-password form shows.
 */
public static String tickmsg= TickerStore.getTicker();
public static Command yesCommand = new Command("Yes", Command.OK,1);
public static Command noCommand = new Command("No", Command.CANCEL,2);
public static Command yesCommand1 = new Command("Yes", Command.OK,1);
public static Command noCommand1 = new Command("No", Command.CANCEL,2);
public static Command noCommand2 = new Command("No", Command.CANCEL,2);	
     public static Command yesCommand2 = new Command("Yes", Command.OK,1);
public static Command changePasswordOkCommand = new Command("OK",Command.OK,1);
		public static Command changePasswordCancelCommand = new Command("Cancel",Command.CANCEL,2);
    public static Command setPasswordCancelCommand = new Command("Cancel",Command.CANCEL,2);
    public static Command setPasswordOkCommand = new Command("OK",Command.OK,1);
private static String smsPort;
/**
 * Passed from sendSms to run through statics; a second sendSms before the previous thread has read
 * them replaces both values.
 */
private static String destAddress, messageBody;
private static Ticker ticker;
/**
 * A nonzero licenceCount marks the app as registered for navigate; a nonzero disableCount makes
 * startApp exit.
 */
private static int licenceCount, disableCount;
/**
 * Each icon is null when its resource cannot be loaded, so screens using them must accept a null
 * image.
 */
public static Image writeNewIcon = loadImage("/writenew.png");
public static Image inboxIcon = loadImage("/inbox.png");
public static Image sentIcon = loadImage("/sent.png");
public static Image draftsIcon = loadImage("/drafts.png");
public static Image contactsIcon = loadImage("/contacts.png");
public static Image settingsIcon = loadImage("/settings.png");
public static Image helpIcon = loadImage("/help.png");
public static Image aboutIcon = loadImage("/about.png");
public static Image exitIcon = loadImage("/exit.png");
public static Image myFolderIcon = loadImage("/myfolder.png");
public static Image friendsIcon = loadImage("/friends.png");
public static Image miscIcon = loadImage("/misc.png");
public static Image pass = loadImage("/Password.png");
public static Image news = loadImage("/news.png");
public static Image agree = loadImage("/terms.png");
	

    /**
     * Set by pauseApp so that the next startApp resumes without repeating the splash and the
     * first-run checks.
     */
    private boolean paused;

    /**
     * Timestamp of the latest send attempt, filled in run on both success and failure and written
     * into the sent or draft record.
     */
    private long   savedTime;
    private String savedDate;
    private String savedClock;
 

    /**
     * Its store field is reassigned by run to the "licence" or "sent" store, depending on the kind
     * of send.
     */
    MessageStore draftStore = new MessageStore();


/**
 * getAppProperty reads the property from the application descriptor or manifest; a missing
 * property leaves smsPort null, so the URIs would contain "null".
 */
public PrivSMS(){
  smsPort = getAppProperty("SMS-Port");
  ticker = new Ticker(tickmsg);
  currentScreen = null;
  midlet = this;
  }
/**
 * Any failure, a missing resource included, yields null rather than an exception, which keeps
 * class initialization from failing over one absent image.
 */
public static Image loadImage(String filename) {
    Image img = null;
    try {
      img = Image.createImage(filename);
    } catch (Exception e) {
      // ignore, will return null
    }
    return img;
  }
  

/**
 * The system calls this at launch and again after each pause, so the connection setup is guarded
 * and resuming returns early.
 */
public void startApp() {
String uri = "sms://:" +smsPort;

   // Opening only while null keeps a single listener across pause and resume; after a failed open
   // the field stays null and the next startApp tries again.
   if (msgConnection == null) {
     try {
       msgConnection = (MessageConnection)Connector.open(uri);
       msgConnection.setMessageListener(this);
     } catch (IOException ioe) {
       ioe.printStackTrace();
   }
  }

	// Resumed after pauseApp: the screen the user was on is still current
	if (paused) {
		paused = false;
		return;
	}

	// The splash stays current for about two seconds because the sleep below blocks the thread
	// that called startApp.
	SplashCanvas splash = new SplashCanvas();

        Display.getDisplay(midlet).setCurrent(splash);

	try {
  	   Thread.sleep(2000);
  	} catch (InterruptedException ie) {}
               
        try {  
          String ver = PasswordStore.getPassword();
          // An empty stored password means registration has not happened yet, so the set-password
          // form is shown instead of the menu.
          if (ver.equals("")) {
              new Thread(new FlurryInitTask(this)).start();

             Form form = new Form("Set Password:");
              

  	     newPasswordField = new TextField("New Password:",null,10,TextField.PASSWORD);
             confirmPasswordField = new TextField("Confirm Password:",null,10, TextField.PASSWORD);
             nameField = new TextField("Name:",null,20, TextField.ANY);
             cityField = new TextField("City:",null,20, TextField.ANY);
  	     // Numeric with a maximum of six characters; the OK handler then requires exactly six.
  	     zipField = new TextField("Zip Code:",null,6,TextField.NUMERIC);
             termsChoice = new ChoiceGroup("", ChoiceGroup.MULTIPLE);
             int conditionsindex = termsChoice.append("I accept terms and conditions put up at www.smsvendor.example", null);
             // The single terms entry starts out selected, so the user must clear it deliberately
             // to be refused.
             termsChoice.setSelectedIndex(conditionsindex, true);

	             
             form.append(newPasswordField);
 	     form.append(confirmPasswordField);
 	     form.append(nameField);
             form.append(cityField);
 	     form.append(zipField);
            form.append(termsChoice);
         
 	     form.addCommand(setPasswordOkCommand);
  	     form.addCommand(setPasswordCancelCommand);
  	     form.setCommandListener(this);

             Display.getDisplay(this).setCurrent(form);
 	     return;     
           
        } else {
                try{
                // Opening with create=true makes a missing "disable" store count as zero records,
                // so the app continues to the menu.
                RecordStore ATLicence = RecordStore.openRecordStore("disable", true);
                disableCount = ATLicence.getNumRecords();
                ATLicence.closeRecordStore();
                             
          } 
                 
                  catch(Exception e)
                   {     
                   Alert popup= new Alert("Alert", e.toString(), null, AlertType.WARNING);
                   popup.setTimeout(Alert.FOREVER);
                   }     


            // If the store could not be read, disableCount keeps its earlier value, which is zero
            // on a fresh start.
            if(disableCount != 0)
           {
            exitApp(); 
            return;
           }


		// Index 0 selects the initial menu position; case 7 of navigate builds the same menu with
		// a caller-chosen index.
		currentScreen = new MainMenu(0);
		Display.getDisplay(this).setCurrent(currentScreen);
        }  
      } catch (java.lang.SecurityException nf) {
        }

	
}
/**
 * Pause the midlet
 */
public void pauseApp() {
	// The screen on display is left untouched so that startApp can simply return to it.
	paused = true;
}
 
public void destroyApp(boolean unconditional) {

 }
 
 /**
  * m picks the target screen and idx is handed to that screen's constructor; values not matched by
  * a case change nothing on screen but still re-read both stores first.
  */
 public static void navigate(int m, int idx)
   {

           try{
           // A registration send in run adds a record to "licence", so after it this count is
           // nonzero and cases 0 and 1 take their registered branches.
           licenceStore = RecordStore.openRecordStore("licence", true);
           licenceCount = licenceStore.getNumRecords();
          } 
           catch(Exception e)
           {     
           Alert popup= new Alert("Alert", e.toString(), null, AlertType.WARNING);
           popup.setTimeout(Alert.FOREVER);
           } 

	try{
           flurryStore = RecordStore.openRecordStore("flurrynm", true);
          } 
           catch(Exception e)
           {     
           Alert popup= new Alert("Alert", e.toString(), null, AlertType.WARNING);
           popup.setTimeout(Alert.FOREVER);
           }  

        try {
         
          // Each record is copied into the start of the 5000-byte buffer and readInt takes its
          // first four bytes big-endian; a longer record makes getRecord throw and ends the scan
          // in the catch below.
          byte data[] = new byte[5000];
          ByteArrayInputStream bais = new ByteArrayInputStream(data);
          DataInputStream dis = new DataInputStream(bais);
          RecordEnumeration enum2 = flurryStore.enumerateRecords(null, null, false);

          while(enum2.hasNextElement()) {
            recordId = enum2.nextRecordId();
            flurryStore.getRecord(recordId, data, 0);

          storedValue   = dis.readInt();
          
         

          // reset moves the stream back to offset 0, since no mark was set and DataInputStream
          // adds no buffering, so the next record is read from the start of the buffer too.
          bais.reset();
         }

         flurryStore.closeRecordStore();
         enum2.destroy();
         bais.close();
         dis.close();


      }  catch(Exception e) {
        e.printStackTrace();
      }
	
  switch (m)  {

        case 0:

             // Registered users get the normal compose screen, with ComposeLoadTask running
             // alongside it; unregistered users get ServerComposeScreen.
             if(licenceCount != 0)
             {   
        
            new Thread(new ComposeLoadTask()).start(); 
                
            midlet.currentScreen = new ComposeScreen();
            Display.getDisplay(midlet).setCurrent(midlet.currentScreen);
             }


             else if(licenceCount == 0)
            {            
            midlet.currentScreen = new ServerComposeScreen();
            Display.getDisplay(midlet).setCurrent(midlet.currentScreen);
            }
               break;
        case 1:
             if(licenceCount != 0)
             {   
             midlet.currentScreen = new PasswordPromptScreen(midlet);
             }
             else if(licenceCount == 0)
            {
            // The alert sits over the current screen for two seconds while this thread sleeps, and
            // the recursive navigate(0,0) then replaces it; with the count still zero that call
            // shows ServerComposeScreen.
            showRegisterAlert(midlet.currentScreen);
            try {
        	        Thread.sleep(2000);
          	} catch (InterruptedException ie) {}

             navigate(0,0);
            }
               break;
       case 2:
              midlet.currentScreen = new SentMessagesList(0);
              Display.getDisplay(midlet).setCurrent(midlet.currentScreen);
               break;

       case 3:
              midlet.currentScreen = new PasswordSettingsScreen(0);
              Display.getDisplay(midlet).setCurrent(midlet.currentScreen);
               break;
        case 4:
              midlet.currentScreen = new HelpForm();
              Display.getDisplay(midlet).setCurrent(midlet.currentScreen);
               break;
       case 5:
             showAbout(midlet.currentScreen); 
               break;
                       
       case 7:
            // Cases 7 to 16 forward idx to the new screen, while cases 2 to 4 construct theirs
            // without it.
            midlet.currentScreen = new MainMenu(idx);
            Display.getDisplay(midlet).setCurrent(midlet.currentScreen);
               break;
       case 8:
            midlet.currentScreen = new DraftsScreen(idx);
            Display.getDisplay(midlet).setCurrent(midlet.currentScreen);
            break;
       case 9:
            midlet.currentScreen = new ContactsScreen(idx);
            Display.getDisplay(midlet).setCurrent(midlet.currentScreen);
            break;
       case 10:
            midlet.currentScreen = new PasswordSettingsScreen(idx);
            Display.getDisplay(midlet).setCurrent(midlet.currentScreen);
            break;
       case 11:
            midlet.currentScreen = new MyFolderScreen(idx);
            Display.getDisplay(midlet).setCurrent(midlet.currentScreen);
            break;
      case 12:
       	    midlet.currentScreen = new NewsScreen(idx);
       	    Display.getDisplay(midlet).setCurrent(midlet.currentScreen);
            break;
     case 13:
            midlet.currentScreen = new FriendsScreen(idx);
            Display.getDisplay(midlet).setCurrent(midlet.currentScreen);
            break;
    case 15:
            midlet.currentScreen = new MiscScreen(idx);
            Display.getDisplay(midlet).setCurrent(midlet.currentScreen);
        	break;       
     case 16:
            midlet.currentScreen = new InboxScreen(idx);
            Display.getDisplay(midlet).setCurrent(midlet.currentScreen);
             break;
     case 17:
            midlet.currentScreen = new TermsScreen();
            Display.getDisplay(midlet).setCurrent(midlet.currentScreen);
}
	}
	
     /**
      * Opens a compose screen prefilled with a reply address and text, then moves focus to
      * ComposeScreen's static messageField, which the new screen is expected to have set.
      */
     public static void rep(String addr, String msg,int idx) {
        
        midlet.currentScreen = new ComposeScreen(addr, msg,idx);
        Display.getDisplay(midlet).setCurrent(midlet.currentScreen);
        Display.getDisplay(midlet).setCurrentItem(ComposeScreen.messageField);
    }
    public static void repformy(String addr,int idx) {
        
        midlet.currentScreen = new MyFolderComposeScreen(addr,idx,(byte) 0);
        Display.getDisplay(midlet).setCurrent(midlet.currentScreen);
    }

    /**
     * Same pattern as rep, but for the friends compose screen and its static message field.
     */
    public static void repforf(String id,String addr,int idx) {
        
        midlet.currentScreen = new FriendComposeScreen(id,addr,idx);
        Display.getDisplay(midlet).setCurrent(midlet.currentScreen);
        Display.getDisplay(midlet).setCurrentItem(FriendComposeScreen.messageField);
    }

    public static void repaserver(int idx) {
        
        midlet.currentScreen = new ServerComposeScreen(idx); 
        Display.getDisplay(midlet).setCurrent(midlet.currentScreen);
    }

   public static void repaserverforf(int idx) {
        
        midlet.currentScreen = new FriendComposeScreen(idx); 
        Display.getDisplay(midlet).setCurrent(midlet.currentScreen);
    }

    /**
     * Only msg and idx reach ComposeScreen, so the forwarded text starts without a recipient.
     */
    public static void forwards(String addr,String msg,int idx) {
        
        midlet.currentScreen = new ComposeScreen(msg,idx);
        Display.getDisplay(midlet).setCurrent(midlet.currentScreen);
    }

    public static void forwardi(int idx,String id) {
        
        midlet.currentScreen = new ForwardScreen(idx,id);
        Display.getDisplay(midlet).setCurrent(midlet.currentScreen);
    }

    public static void forwardd(String id,String addr,int idx,int ind) {
        
        midlet.currentScreen = new ForwardScreen(id,addr,idx,ind);
        Display.getDisplay(midlet).setCurrent(midlet.currentScreen);
    }

   public static void forwardmy(String mess,int idx, int ind) {
        
        midlet.currentScreen = new MyFolderComposeScreen(mess,idx);
        Display.getDisplay(midlet).setCurrent(midlet.currentScreen);
    }

   public static void forwardf(String mess,int idx, int ind) {
        
        midlet.currentScreen = new FriendComposeScreen(mess,idx);
        Display.getDisplay(midlet).setCurrent(midlet.currentScreen);
    }

public static void forwardnews(String mess,int idx) {
        
        midlet.currentScreen = new NewsComposeScreen(mess,idx);
        Display.getDisplay(midlet).setCurrent(midlet.currentScreen);
    }

   /**
    * destroyApp is called directly before notifyDestroyed because the system does not call it when
    * the MIDlet ends itself; clearing midlet afterwards makes any later static helper fail.
    */
   public static void exitApp() {
        midlet.destroyApp(true);
        midlet.notifyDestroyed();
        midlet = null;
    }
    public static void showScreen(Displayable nextScreen) {
      Display.getDisplay(midlet).setCurrent(nextScreen);

    }

        /**
         * Takes the MIDlet explicitly, so it works without going through the static midlet field.
         */
        public static void showScreenOn(PrivSMS mid,Displayable nextScreen) {
      Display.getDisplay(mid).setCurrent(nextScreen);

    }

       public static void showAbout(Displayable thisScreen)
       {
	// Reads the version from the application descriptor or manifest and shows it in the alert
	// title.
	String midletVersion = midlet.getAppProperty("MIDlet-Version");
	Alert popup= new Alert("PrivSMS Beta Version:"+midletVersion, "Visit www.smsvendor.example for more.For any feedbacks please write to info@smsvendor.example", null, AlertType.INFO);
	popup.setTimeout(Alert.FOREVER);
	Display.getDisplay(midlet).setCurrent(popup, thisScreen);

       }

       public static void showRegisterAlert(Displayable thisScreen)
       {
	Alert popup = new Alert("UNREGISTERED", "Please REGISTER"  , null, AlertType.INFO);
	// The caller replaces it after two seconds; a timeout of its own could race that and return
	// to the screen below.
	popup.setTimeout(Alert.FOREVER);
        // When the alert is dismissed, the display returns to thisScreen, the screen passed in as
        // the one to come back to.
        Display.getDisplay(midlet).setCurrent(popup, thisScreen);
       }
 
       /**
        * Same layout as showRegisterAlert but with caller-supplied text and a warning type; it
        * stays until dismissed and then returns to thisScreen.
        */
       public static void errmsg(Displayable thisScreen,String text){
        
	Alert popup = new Alert("UNREGISTERED", text , null, AlertType.WARNING);
        popup.setTimeout(Alert.FOREVER);
        Display.getDisplay(midlet).setCurrent(popup, thisScreen);
       }
	
 	/**
 	 * The actual send happens in run on a new thread, so this returns as soon as the menu is on
 	 * screen.
 	 */
 	public static void sendSms(String destinationAddress, String message) {
        destAddress = destinationAddress;
        messageBody = message;
        AnalyticsAgent.flush();
	midlet.currentScreen = null;
	midlet.currentScreen = new MainMenu(0);
	Display.getDisplay(midlet).setCurrent(midlet.currentScreen);
        // Started after the menu is set, so a failure alert of the send comes over the menu.
        new Thread(midlet).start();
     	}
	
	/**
	 * Sends one message to destAddress on smsPort and then files it: a registration request goes
	 * to "licence", any other successful send to "sent", and a failed non-registration send to the
	 * drafts.
	 */
	public void run() {
   	MessageConnection smsconn = null;

	String messagePort = "sms://" + destAddress + ":" +smsPort;
        try {
              smsconn = (MessageConnection)Connector.open(messagePort);
              TextMessage msg = (TextMessage)smsconn.newMessage(MessageConnection.TEXT_MESSAGE);
              msg.setAddress(messagePort);
              // The payload gets a "<0" prefix, while the stored records keep messageBody without
              // it.
              msg.setPayloadText("<0" + messageBody);
              smsconn.send(msg); 
              Calendar now = Calendar.getInstance();
              now.setTime(new Date());
              int year = now.get(Calendar.YEAR);
              // Calendar.MONTH counts from zero, so the first month gives 0 + 1 = 1, and savedDate
              // reads day-month-year without zero padding, such as "5-1-" followed by the year.
              int month = now.get(Calendar.MONTH) + 1; // Note: zero based!
              int day = now.get(Calendar.DAY_OF_MONTH);

              Date dat = new Date();
              String string = dat.toString();
              this.savedTime= dat.getTime();
              this.savedDate = String.valueOf(day)+"-"+String.valueOf(month)+"-"+ String.valueOf(year);
              // In Date.toString's usual "EEE MMM dd HH:mm:ss zzz yyyy" form, characters 11 to 18
              // are the HH:mm:ss time of day.
              this.savedClock = string.substring(11, 19);
            // A send counts as registration only if it goes to aserver and the body starts with
            // "R"; it is stored as a licence and not as a sent message.
            if(destAddress.equals(aserver) && messageBody.startsWith("R"))
             {
             // registration request sent: remember the licence
             try {
                 draftStore.store = RecordStore.openRecordStore("licence", true);
             } catch (Exception e) {
                 e.printStackTrace();
             }
             try {
                 ByteArrayOutputStream baos = new ByteArrayOutputStream();
                 DataOutputStream dos = new DataOutputStream(baos);
                 // Only the destination is stored here; navigate counts the records and never
                 // reads them.
                 dos.writeUTF(destAddress);
                 dos.flush();
                 byte[] record = baos.toByteArray();
                 draftStore.store.addRecord(record, 0, record.length);
                 baos.reset();
                 baos.close();
                 dos.close();
                 draftStore.store.closeRecordStore();
             } catch (Exception e) {
                 e.printStackTrace();
             }
             }
            else{
                try {
                    draftStore.store = RecordStore.openRecordStore("sent", true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    DataOutputStream dos = new DataOutputStream(baos);
                    // The order address, body, date, clock, millis is the record layout, so any
                    // reader must decode the five fields in this same order.
                    dos.writeUTF(destAddress);
                    dos.writeUTF(messageBody);
                    dos.writeUTF(savedDate);
                    dos.writeUTF(savedClock);
                    dos.writeLong(savedTime);
                    dos.flush();
                    byte[] record = baos.toByteArray();
                    draftStore.store.addRecord(record, 0, record.length);
                    baos.reset();
                    baos.close();
                    dos.close();
                } catch (RecordStoreFullException rsfe) {
                    // The alert replaces the menu that sendSms set and returns to it once
                    // dismissed.
                    Alert err = new Alert("Error", "Sent Full.Delete some messages", null, AlertType.INFO);
                    err.setTimeout(Alert.FOREVER);
                    showScreen(err);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The store is closed whether or not the add succeeded; the check skips
                    // closing when the store field is null.
                    if (draftStore.store != null) {
                        try {
                            draftStore.store.closeRecordStore();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                }

            }
          catch (Exception e) {
                                // Reached when opening, building or sending the message throws;
                                // the store writes above catch their own errors and do not land
                                // here.
                                Calendar calendar = Calendar.getInstance();

                                calendar.setTime(new Date());
                                
                                int year = calendar.get(Calendar.YEAR);
                                int month = calendar.get(Calendar.MONTH) + 1; // Note: zero based!
                                int day = calendar.get(Calendar.DAY_OF_MONTH);

                                Date dat = new Date();
                                String string = dat.toString();
                                this.savedTime= dat.getTime();
                                this.savedDate = String.valueOf(day)+"-"+String.valueOf(month)+"-"+ String.valueOf(year);
                                this.savedClock = string.substring(11, 19);
                               
                               
			    // This is the negation of the registration test, so a failed registration request
			    // leaves no draft and no alert.
			    if(!destAddress.equals(aserver) || !messageBody.startsWith("R"))
                            {
                                 draftStore.saveDraft(destAddress, messageBody, savedDate, savedClock, savedTime);
                                 Alert err = new Alert("", "Message Sending Failed,Saved in Drafts", null, AlertType.ERROR);
	                         err.setTimeout(Alert.FOREVER);
	                         showScreen(err);
                                 }              
                
        	
            }

   // The client connection is closed after both success and failure, since smsconn is set as soon
   // as Connector.open returns.
   if (smsconn != null) {
      try {
         smsconn.close();
      } 
      catch (IOException ioe) {
         System.out.println("Closing connection caught: " );
         ioe.printStackTrace();
         }
      }	
	}      
	
/**
 * Notifies the user on screen of an incoming message.
 */

 public void notifyIncomingMessage(MessageConnection conn) { 

     // The message is read on a new thread so that the callback, which runs on a platform thread,
     // returns quickly.
     new Thread(new IncomingSmsHandler(this)).start();
     // No popup over an alert: MicroEmulator makes two alerts return to each other, locking the phone.
     if (Display.getDisplay(midlet).getCurrent() instanceof Alert) {
       return;
     }
     Alert popup= new Alert("", "New PrivSMS Recieved", null, AlertType.ALARM);
     // After one second the display returns on its own to the screen that was current before the
     // popup.
     popup.setTimeout(1000);
     Display.getDisplay(midlet).setCurrent(popup); 
  
   }
	
/**
 * Checks run in a fixed order, and each rejection shows an alert that returns to the form
 * afterwards; apart from the empty-field cases, change-password rejections clear all three fields
 * and a confirmation mismatch on the first-run form clears both password fields.
 */
public void commandAction(Command c, Displayable s) {

            //Change Password
            if(c == changePasswordOkCommand ) {
            // Example: stored "abc", old "abc", new and confirm both "xyz" pass every check and
            // start the change; new "abc" reaches the same-as-old branch and clears the fields.
            if(oldPasswordField.getString().equals(PasswordStore.getPassword()))
              {
               if(newPasswordField.size() != 0 && confirmPasswordField.size() != 0)
               {
                if(newPasswordField.getString().equals(confirmPasswordField.getString()))
                {
                    if(!oldPasswordField.getString().equals(newPasswordField.getString()))
                {     
                    System.out.println(PasswordStore.readName());
                    System.out.println(PasswordStore.readCity());
                    System.out.println(PasswordStore.readZipCode());
                    new Thread(new PasswordChangeTask(this)).start();    
                    Alert err= new Alert("", "Password changed sucessfully", null, AlertType.INFO);
	            err.setTimeout(3000);
                    // navigate runs first so the three-second success alert appears over the
                    // settings screen and returns to it when it times out.
                    navigate(10, 0);
	            showScreen(err);
                }

               else
               {
                newPasswordField.setString("");
                oldPasswordField.setString("");
                confirmPasswordField.setString("");
                Alert popup = new Alert("Error", "Old Password same as entered password.", null, AlertType.ERROR);
                popup.setTimeout(2000);
                Display.getDisplay(this).setCurrent(popup);
               }}
        else
        {
	newPasswordField.setString("");
        oldPasswordField.setString("");
        confirmPasswordField.setString(""); 
        Alert popup = new Alert("Error", "Password confirmation isn't same as entered password.", null, AlertType.ERROR);
        popup.setTimeout(2000);
        Display.getDisplay(this).setCurrent(popup);
                     
        }}

        else{
        Alert popup = new Alert("Error", "Please enter password", null, AlertType.ERROR);
        popup.setTimeout(2000);
        Display.getDisplay(this).setCurrent(popup);
             }  
	}

        else{
	oldPasswordField.setString("");
        newPasswordField.setString("");
        confirmPasswordField.setString("");
        Alert popup = new Alert("Error", "Old password is wrong", null, AlertType.ERROR);
        popup.setTimeout(2000);
        Display.getDisplay(this).setCurrent(popup);
                     
        }}

else if(c == setPasswordOkCommand ) {   
       // City is the only optional field; name, zip and both password fields must be non-empty.
       if(newPasswordField.size() != 0 && confirmPasswordField.size() != 0 && nameField.size() != 0 && zipField.size() != 0)
               {
        if(newPasswordField.getString().equals(confirmPasswordField.getString()))
        {
           // size counts characters, so "12345" fails here even though the field accepted it.
           if(zipField.size() == 6)
           {
             int termCount = termsChoice.size();
             boolean flag[] = new boolean[termCount];
             termsChoice.getSelectedFlags(flag);
             // termsChoice holds one entry, so the loop runs once and either starts registration
             // or shows the terms alert.
             for(int i=0; i<flag.length; i++) {

              if(flag[i]==true )
              {
                
                                 // The registration runs on its own thread, so the main menu
                                 // appears without waiting for it.
                                 new Thread(new RegistrationTask(this)).start();    
	
				currentScreen = new MainMenu(0);
				Display.getDisplay(this).setCurrent(currentScreen);

            }
              else
               {
                Alert popup = new Alert("Error", "Please accept terms and conditions", null, AlertType.ERROR);
                popup.setTimeout(2000);
                Display.getDisplay(this).setCurrent(popup);
            }
                                 

            }
        }

        else{
        Alert popup = new Alert("Error", "Zip code Invalid", null, AlertType.ERROR);
        popup.setTimeout(2000);
        Display.getDisplay(this).setCurrent(popup);}
		 	
     
         }
                       

        else
        {
	newPasswordField.setString("");
        confirmPasswordField.setString(""); 
        Alert popup = new Alert("Error", "Password confirmation isn't same as entered password.", null, AlertType.ERROR);
        popup.setTimeout(2000);
        Display.getDisplay(this).setCurrent(popup);
                     
        }}

          else{
        Alert popup = new Alert("Error", "Please enter empty fields", null, AlertType.ERROR);
          popup.setTimeout(2000);
          Display.getDisplay(this).setCurrent(popup);}
                    
	}


else if(c == setPasswordCancelCommand){exitApp();}
else if (c == changePasswordCancelCommand) 
                   {
                    navigate(10, 0);
	           }
}        
        /**
         * The form's title matches the first-run form, but it adds the old-password field and the
         * change commands, and it shows the shared ticker.
         */
        static void showChangePassword () {

        Form form = new Form("Set Password:");
        form.setTicker(ticker);
       
        
        oldPasswordField = new TextField("Old Password:",null,10,TextField.PASSWORD);
        newPasswordField = new TextField("New Password:",null,10,TextField.PASSWORD);
        confirmPasswordField = new TextField("Confirm Password:",null,10, TextField.PASSWORD);
        form.append(oldPasswordField);
        form.append(newPasswordField);
 	form.append(confirmPasswordField);
	form.addCommand(changePasswordOkCommand);
  	form.addCommand(changePasswordCancelCommand);
  	// The listener is the static midlet, which this static method needs in place of this.
  	form.setCommandListener(midlet);
        Display.getDisplay(midlet).setCurrent(form);
    }

       static void showSentList(int idx)
       {
         midlet.currentScreen = new SentMessagesList(idx);
         Display.getDisplay(midlet).setCurrent(midlet.currentScreen);
       }

       static void showDraftsList(int idx)
       {
        midlet.currentScreen = new DraftsScreen(idx);
        Display.getDisplay(midlet).setCurrent(midlet.currentScreen);

       }

       /**
        * A new MessageStore saves the contact, then case 9 of navigate shows the contacts screen
        * at index 0.
        */
       static void saveContact(String name , String number)
       {
          MessageStore dst= new MessageStore();
          dst.saveContact(name,number);
          navigate(9, 0);
       }


      static void callNumber(String number) {
              Dialer call = new Dialer();
              try
              {
               // platformRequest hands the tel: URI to the platform; if the platform cannot handle
               // it, the exception is ignored and nothing happens.
               midlet.platformRequest("tel:" + number);
              }
              catch (ConnectionNotFoundException CNFE) {}
       }

         /**
          * These getters let other classes read the values typed on the first-run form; they
          * return null until startApp has built it.
          */
         static TextField getNewPasswordField()
        {
          return newPasswordField;
          
        }

         static TextField getNameField()
        {
          return nameField;
          
        }

         static TextField getCityField()
        {
          return cityField;
          
        }

        static TextField getZipField()
        {
          return zipField;
          
        }
	
     }
