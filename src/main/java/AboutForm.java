/*
 * Builds a help screen with a centred image and a fixed block of text, and shows it as soon as it
 * is constructed. Any command returns to the screen passed in as previous. The Dictionary argument
 * is used only to reach its Display.
 */
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;

public final class AboutForm extends Form implements CommandListener {

    Dictionary app;
    Displayable previous;

    AboutForm(Dictionary app, Displayable previous)
    {
		super("Тусламж");
		this.app = app;
		this.previous = previous;
		setCommandListener(this);

		addCommand(Dictionary.backCommand);

		String text =
	    "McDic (МакДик) 1.0 бол 25'000 орчим vгийн сантай, ерєнхий зориулалтын Англи-Монгол толь юм.\n\n"+
	    "МакДик -г ашиглах заавар:\n\nТа хайх vгээ оруулаад 'Хайлт' гэсэн командыг сонгож, vгээ хайна.\n\n*  *  *\n\n" +
	    "Програмыг хєгжvvлэгч: Б.Дорж.\n2006.06 © Жишээ Студи\n";
		
		// If the image resource cannot be read, the IOException is dropped, so the form still
		// shows the text without the picture.
		try {
			append(new ImageItem("",Image.createImage("/mcdicbig.png"), ImageItem.LAYOUT_CENTER | ImageItem.LAYOUT_NEWLINE_AFTER, ""));

		} catch (IOException ex) {
		}

		append(text);
		Display.getDisplay(this.app).setCurrent(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
		Display.getDisplay(app).setCurrent(previous);
    }
}
