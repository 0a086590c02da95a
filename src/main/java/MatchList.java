/*
 * Lists the word of each matched entry and shows itself when built. Back returns to the previous
 * screen, help opens the about form over this list, and any other command, such as the implicit
 * selection, opens the chosen entry.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class MatchList extends List implements CommandListener
{

    Dictionary app;
    Displayable previous;
    Vector matches;

    MatchList(Dictionary app, Displayable previous, Vector matches, String title)
    {
	super(title + " ?", List.IMPLICIT);

	this.app = app;
	this.previous = previous;
	this.matches = matches;

	int i, size = matches.size();
	for(i = 0; i < size; i++)
	    append(((Entry) matches.elementAt(i)).word, null);
	setCommandListener(this);
	addCommand(Dictionary.backCommand);
	addCommand(Dictionary.helpCommand);
	Display.getDisplay(this.app).setCurrent(this);
    }

    public final void commandAction(Command c, Displayable d)
    {
	if(c == Dictionary.backCommand)
	{
	    matches = null;
	    Display.getDisplay(app).setCurrent(previous);
	}
	else
	    if(c == Dictionary.helpCommand)
	    new AboutForm(app, this);
	else
		{
		int i;
		// getSelectedIndex gives -1 on an empty list, so nothing opens then; list positions equal
		// matches indexes because items were appended in order.
		if((i = getSelectedIndex()) >= 0) new EntryForm(app, this, (Entry) matches.elementAt(i));
	    }
    }
}
