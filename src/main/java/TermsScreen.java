/*
 * Builds a scrolling help form titled "Help" that shows the application's terms and conditions as
 * eleven headed text sections under a shared ticker. Its only command, Back, hands control to
 * PrivSMS.navigate.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.Ticker;

public final class TermsScreen extends Form implements CommandListener {

    /**
     * One item per section. Each is created with an empty body and filled in below, so the heading
     * and the text can be set independently.
     */
    private StringItem termsItem, ownershipItem, serviceItem, registrationItem, feeItem, commercialUseItem, privacyItem, conductItem, spamItem, indemnityItem, jurisdictionItem;
    private Command backCommand;
    /**
     * The ticker text is read from TickerStore once, when the form is constructed, so later
     * changes there do not appear on an existing screen.
     */
    private Ticker ticker=new Ticker(TickerStore.getTicker());
    /**
     * Creates a TermsScreen that displays the terms and conditions
     * and a Back command.
     */
    public TermsScreen() {
        super("Help");
        this.setTicker(this.ticker);
        // The section headings are the StringItem labels. The bodies are set in the next block and
        // appended in the same order, which is the reading order on screen.
        termsItem=new StringItem("TERMS & CONDITIONS","");
        ownershipItem=new StringItem("OWNERSHIP RIGHTS", "");
        serviceItem=new StringItem("SERVICE", "");
        registrationItem=new StringItem("REGISTRATION", "");
        feeItem=new StringItem("FEE","");
        commercialUseItem=new StringItem("NON-COMMERCIAL USE", "");
        privacyItem=new StringItem("PRIVACY", "");
        conductItem=new StringItem("CONDUCT", "");
        spamItem=new StringItem("SPAM", "");
        indemnityItem=new StringItem("INDEMNITY", "");
        jurisdictionItem=new StringItem("JURISDICTION", "");
        // Typed BACK, so the device may place it on its usual back key or soft key.
        backCommand = new Command("Back",Command.BACK, 1);
        termsItem.setText("\nThese Terms & Conditions (hereinafter referred as “T&C”) are legally binding contract between you and Examplesoft Mobile Inc (hereinafter referred as “EXAMPLESOFT”) for the usage of two messaging applications Private-SMS & Secure-SMS. We may modify these Terms and Conditions from time to time and such modification will be effective from when we publish those changes on this page. It is your responsibility to check these T&C for further changes from time to time. Your continuing use of the two messaging applications Private-SMS & Secure-SMS and associated service as defined below constitutes your acceptance of any new Terms and Conditions.");
        ownershipItem.setText("The Software for the applications Private-SMS & Secure-SMS and related documentation is copyrighted work of EXAMPLESOFT, and are also protected under applicable legal laws. EXAMPLESOFT retains the ownership of the same");
        serviceItem.setText("EXAMPLESOFT offers the downloadable applications, technical details, content, consumer product offers, news as a collection of SERVICES (hereinafter referred as “SERVICE”). EXAMPLESOFT can use the SERVICE to send you some news, announcements, advertisements and offers from time to time. EXAMPLESOFT does not provide any guarantee for the SERVICE availability at all the time nor do we guarantee that the application would work on all the mobile phones and operator networks. EXAMPLESOFT does not guarantee the SERVICE to be error free. EXAMPLESOFT is under no obligation to provide maintenance or technical support for the SERVICE.");
        registrationItem.setText("The SERVICE is available only for persons of legal age as governed by their country of residence. You agree that all the data provided by you are accurate and true. EXAMPLESOFT reserves the right to terminate your registration if it feels or finds that the data provided by you is inaccurate.");
        feeItem.setText("Unless expressly stated, this service is free for the two messaging applications Private-SMS & Secure-SMS. However, EXAMPLESOFT in its own discretion can charge you a fee at a future point of time for additional features in future release of the applications. EXAMPLESOFT does not have any control over your mobile operator’s tariff structure and would like you to check for yourself the applicable tariff with your mobile operator");
        commercialUseItem.setText("You agree that you will be using this SERVICE only for non-commercial purpose and will not get into any commercial agreement with any entity for this SERVICE or the applications that form as part of this SERVICE.");
        privacyItem.setText("We will not share your name, address and mobile number with any third party unless they are required to be disclosed pursuant to any governmental or statutory regulations, requirements or orders that might be in force from time to time.");
        conductItem.setText("You agree that you would apply enough caution not to distribute worms, viruses and any other offensive & damaging material through the application/SERVICE so as to cause damage to other users. You would not reverse engineer the application for any use or pass reverse engineered technical information.");
        spamItem.setText("You agree not to send SPAM messages through this application to other users. ");
        indemnityItem.setText("You agree to indemnify, defend and hold harmless EXAMPLESOFT, its parents, affiliates and subsidiary companies, officers, directors, employees, consultants and agents from any and all third party claims, liability, damages and/or costs (including but not restricted to, attorneys fees) arising from your access or use of the SERVICE, your violation of the Terms and Conditions or your violation, or violation by any other user of your account, of any intellectual property or other right of any person or entity.");
        jurisdictionItem.setText("This agreement will be governed in all respect by the laws of Republic of India under the jurisdiction of Courts of the State of Karnataka.");
        // The append order fixes the order of the sections on the form, with the main terms first
        // and jurisdiction last.
        this.append(termsItem);
        this.append(ownershipItem);
        this.append(serviceItem);
        this.append(registrationItem);
        this.append(feeItem);
        this.append(commercialUseItem);
        this.append(privacyItem);
        this.append(conductItem);
        this.append(spamItem);
        this.append(indemnityItem);
        this.append(jurisdictionItem);
        this.addCommand(backCommand);
        // The form is its own listener, so commandAction receives the Back command.
        this.setCommandListener(this);


    }
    
    public void commandAction(Command command, Displayable displayable) {
        // Compared by reference against the one Command created in the constructor, so other
        // commands added to this form are ignored.
        if(command==backCommand)
        {
            // Navigation goes through PrivSMS instead of setting the display here, which leaves
            // the choice of the next screen to it.
            PrivSMS.navigate(15,2);
        }
    }
    
}
