/*
 * Shows one entry's word and meaning on a form that displays itself as soon as it is built. Only
 * back is added, and any command returns to the screen passed in as previous.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class EntryForm extends Form implements CommandListener {

    Dictionary app;
    Displayable previous;

    EntryForm(Dictionary app, Displayable previous, Entry entry)
    {
		super("Орчуулга");
		this.app = app;
		this.previous = previous;
		append(new StringItem(entry.word + " : ", entry.meaning));
		setCommandListener(this);
		addCommand(Dictionary.backCommand);
		Display.getDisplay(this.app).setCurrent(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
		Display.getDisplay(app).setCurrent(previous);
    }
}
