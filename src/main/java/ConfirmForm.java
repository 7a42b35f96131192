/*
 * Builds a confirmation screen that shows the given text centred, with optional No and Yes
 * commands sent to the given listener. A null command is not added, and No is added before Yes.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

public final class ConfirmForm extends Form
{
private StringItem  delItem = new StringItem("","");

public ConfirmForm(String  title,String  text,Command yesCom,Command noCom,CommandListener cl)
{
super(title);
this.delItem.setText(text);
this.delItem.setLayout(Item.LAYOUT_CENTER|Item.LAYOUT_VCENTER);
this.append(this.delItem);
if(noCom !=null)
this.addCommand(noCom);
if(yesCom !=null)
this.addCommand(yesCom);
this.setCommandListener(cl);
}
}
