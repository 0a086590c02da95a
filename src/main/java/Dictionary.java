/*
 * Runs a word lookup midlet: the text box takes a word, search collects the entries that start
 * with it, and commandAction shows an alert, an entry form or a match list. search skips volumes
 * by their index range, reads each one into the shared data buffer, rebuilds prefix-compressed
 * words and converts meaning bytes to chars.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class Dictionary extends MIDlet implements CommandListener
{
    TextBox 		 inputBox = new TextBox("Хайх vг?", "", 32, TextField.ANY);
    static  Command	 exitCommand = new Command("Гарах", Command.EXIT, 2),
	    backCommand = new Command("Буцах", Command.BACK, 2),
	    searchCommand = new Command("Хайлт", Command.SCREEN, 1),
	    helpCommand = new Command("Тусламж", Command.SCREEN, 99);

    IndexEntry entries[];
    int entryCount;
    /**
     * Shared buffer: it holds the index bytes first, then the volume numbered loadedVolume, which
     * is bufferLength bytes long, so a repeat search in that volume skips the read.
     */
    byte data[];
    int bufferLength;

/******** APPLICATION BODY ********/

    int loadedVolume;
    Vector results;
    /**
     * Once a word with the prefix is seen, the first later word without it ends the search.
     */
    boolean foundPrefix;

    public Dictionary()
    {
        inputBox.addCommand(exitCommand);
        inputBox.addCommand(searchCommand);
        inputBox.addCommand(helpCommand);
        loadIndex();
    }

    protected void destroyApp(boolean unconditional)
    {
		inputBox = null;
    }

    protected void pauseApp()
    {
    }

    protected void startApp()
    {
        Display.getDisplay(this).setCurrent(inputBox);
        inputBox.setCommandListener(this);
    }

/******** SEARCHING THE DICTIONARY ********/


    private void loadIndex()
    {
		// One buffer holds the index first, then whichever volume is loaded; each resource must
		// fit in these bytes, and reading goes on until the stream ends, since a single read may
		// return fewer bytes than the stream holds.
		data = new byte[123904];
		int length = 0;
		try
		{
			InputStream stream = getClass().getResourceAsStream("/dictionary.idx" );
			for(int n; length < data.length && (n = stream.read(data, length, data.length - length)) > 0; length += n);
			stream.close();
		}
		catch(IOException e) { throw new Error("ERROR in index reading!!!"); }

		Vector indexEntries = new Vector();
		// Each line reads first:last and ends in byte 0xA, the last line too, since the inner
		// scans stop only there; the loop's k++ steps over that newline.
		for(int i, k=0; k<length; k++)
		{
			IndexEntry entry = new IndexEntry();
			for(i=k; data[i]!=':'; i++);
			entry.first = new String(data, k, i - k);
			for(k = ++i; data[k] != 0xA; k++);
			entry.last = new String(data, i, k - i);
			indexEntries.addElement(entry);
		}
		entries = new IndexEntry[entryCount = indexEntries.size()];

		// -1 matches no volume, so the first search reads one, overwriting the index bytes in
		// data.
		loadedVolume = -1;
		for(int i=0; i<entryCount; i++)
			entries[i] = (IndexEntry) indexEntries.elementAt(i);
    }


    public final Vector search(String prefix)
    {
		if (entryCount == 0) loadIndex();
		results = new Vector();
		int len = entryCount;
		IndexEntry index[] = entries;
		foundPrefix = false;
		try
		{
			int  volNum;
			// Volumes whose last word sorts before the prefix are skipped: with last words apple,
			// cat, zoo and prefix dog, volNum stops at 2.
			for(volNum = 0; volNum < len && index[volNum].last.compareTo(prefix) < 0; volNum++);
			for(; volNum < len; volNum++)
			{
				int dataLen;
				if(loadedVolume != volNum)
				{
					InputStream stream = getClass().getResourceAsStream("volume."+(volNum+1));
					dataLen = 0;
					for(int n; dataLen < data.length && (n = stream.read(data, dataLen, data.length - dataLen)) > 0; dataLen += n);
					loadedVolume = volNum;
					bufferLength = dataLen;
					stream.close();
				}
				else dataLen = bufferLength;

				String previousWord, word;
				// The volume's first word comes from the index, so the file's first line can be
				// compressed against it.
				previousWord = index[volNum].first;

				for(int k = 0; k < dataLen; k++)
				{
					// Example: with previousWord abandon, the bytes 7ed decode to abandon's first
					// 7 characters plus ed, giving abandoned.
					int k1 = k;
					while(data[k] != ':') k++;
					// a leading digit gives how many characters are shared with the previous word
					if(data[k1] <= '9')
						word = previousWord.substring(0,data[k1]-'0') + new String(data, k1 + 1, k - k1 - 1);
					else word = new String(data, k1, k - k1);
					k++;
					// k1 marks where the meaning starts and k stops on its newline, which the
					// outer k++ then skips.
					for(k1 = k; data[k] != 0xA; k++);
					// Words before the prefix are skipped, but they still become previousWord below so
					// later compressed words decode correctly.
					if(word.compareTo(prefix) >= 0)
					{
						if(word.startsWith(prefix)) foundPrefix = true;
						else if(foundPrefix) return results;
						char meaning[] = new char[k - k1];
						int left = k1, right = k;
						// single-byte Cyrillic to Unicode, with a few special characters remapped
						for(k1 = left; k1 < right; k1++)
						{
							// A negative byte not in the table becomes 0x400 | (i & 0x7f) - 48,
							// with the subtraction done first: byte -64 gives 64 - 48 = 16, so
							// 0x410; other bytes are copied unchanged.
							int i;
							if((i = data[k1]) < 0)
								meaning[k1-left] =
									    (char) ((i == -88)? '\u0401' :
									    	   (i == -72) ? '\u0451' :
									    	   (i == -86) ? '\u00D8' :
									    	   (i == -70) ? '\u00F8' :
									    	   (i == -81) ? '\u0056' :
									    	   (i == -65) ? '\u0076' : 0x400 | (i & 0x7f) - 48);
							else meaning[k1 - left] = (char)(i & 0xFF);
						}

						results.addElement(new Entry(word, new String(meaning)));

						// At 24 results the search ends even if more words share the prefix.
						if(results.size() == 24) return results;
					}
					previousWord = word;
				}
			}
		} catch(IOException e) { e.printStackTrace(); }

		return results;
}


/******** EVENT HANDLING ********/

    public void commandAction(Command c, Displayable d)
    {
        if(c == exitCommand)
		{
			// notifyDestroyed does not call destroyApp, so it is called here first.
			destroyApp(true);
			notifyDestroyed();
		}
		else if(c == helpCommand)
			new AboutForm(this, inputBox);
	else if(c == searchCommand)
	{
	    String word = inputBox.getString().toLowerCase();
	    if(word.length() != 0)
	    {
		inputBox.setTitle("Хайж байна, тvр хvлээнэ vv!");
		Vector matches = search(word);
		switch(matches.size())
		{
		case 0:
		    Alert alert = new Alert(word, "Хайсан vг олдсонгvй", null, AlertType.ERROR);
		    alert.setTimeout(Alert.FOREVER);
		    Display.getDisplay(this).setCurrent(alert, inputBox);
		    break;
		// One match opens directly only when it equals the typed word; otherwise control falls
		// through to default and shows a one-item list.
		case 1:
		    Entry entry;
		    if((entry = (Entry) matches.firstElement()).word.equals(word))
		    { new EntryForm(this, inputBox, entry); break; }
		default:
		    new MatchList(this, inputBox, matches, word);
		}
		inputBox.setTitle("Хайх vг?");
		inputBox.setString(word);
	    }
	}
	else Display.getDisplay(this).setCurrent(inputBox);
    }
}
