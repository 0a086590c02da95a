/*
 * Starts the Dictionary MIDlet in MicroEmulator's headless host before each test, then drives it
 * by sending commands through the host's display access and checking which screen becomes current.
 * Each command is followed by a callSerially round trip, so that screen changes the MIDlet queued
 * have run before assertions read the current Displayable. The last test calls the app's search
 * method directly, then again on a fresh copy of the app's classes whose resource streams return
 * at most 7 bytes per read.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Runs the MIDlet in MicroEmulator's headless host and presses its commands as the phone's keys do.
 */
public class DictionaryTest {

    /**
     * Set anew in start() before every test to the MIDlet the host created.
     */
    Dictionary app;

    @Before
    public void start() throws Exception {
        // The system class loader option lets the MIDlet returned on the next line be cast to the
        // same Dictionary class this test is compiled against.
        Headless.main(new String[] {"--appclassloader", "system", "Dictionary"});
        app = (Dictionary) MIDletBridge.getCurrentMIDlet();
        // Goes through shown() rather than reading getCurrent() directly, so a setCurrent queued
        // during startup has already taken effect.
        assertSame(app.inputBox, shown());
    }

    /** Waits until the host has run every screen change queued so far, then returns the current screen. */
    Displayable shown() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        // callSerially runs the runnable after the display events queued before it, so the latch
        // opening means those screen changes are done.
        Display.getDisplay(app).callSerially(done::countDown);
        // A bounded wait makes a stuck host fail the test instead of hanging it.
        assertTrue("host did not answer", done.await(5, TimeUnit.SECONDS));
        return Display.getDisplay(app).getCurrent();
    }

    DisplayAccess access() {
        return MIDletBridge.getMIDletAccess(app).getDisplayAccess();
    }

    /**
     * Returns the screen current after the command; when the command switches nothing, that is
     * still the screen passed in.
     */
    Displayable press(Command command, Displayable on) throws InterruptedException {
        access().commandAction(command, on);
        return shown();
    }

    Displayable search(String text) throws InterruptedException {
        app.inputBox.setString(text);
        return press(Dictionary.searchCommand, app.inputBox);
    }

    /**
     * Each element is cast to Entry, so a Vector holding anything else throws ClassCastException.
     */
    static List<String> words(Vector entries) {
        List<String> words = new ArrayList<String>();
        for (Object entry : entries) words.add(((Entry) entry).word);
        return words;
    }

    @Test
    public void startShowsTheInputBox() throws Exception {
        assertEquals("Хайх vг?", app.inputBox.getTitle());
        Set<String> labels = new HashSet<String>();
        // Labels go into a set, so the check ignores the order the host lists the commands in.
        for (Object command : access().getCurrentUI().getCommandsUI()) {
            labels.add(((CommandUI) command).getCommand().getLabel());
        }
        assertEquals(new HashSet<String>(Arrays.asList("Гарах", "Хайлт", "Тусламж")), labels);
    }

    @Test
    public void searchOpensListEntryOrAlert() throws Exception {
        // An empty query leaves the input box on screen.
        assertSame(app.inputBox, search(""));
        MatchList list = (MatchList) search("bo");
        assertEquals(Arrays.asList("boat", "book", "bottom", "boy"), words(list.matches));
        assertEquals("boy", list.getString(3));
        // A query matching one word opens an EntryForm whose first item is labelled with that word
        // followed by " : ".
        assertEquals("water : ", ((StringItem) ((EntryForm) search("water")).get(0)).getLabel());
        assertTrue(search("zzz") instanceof Alert);
    }

    @Test
    public void matchListOpensEntryHelpAndGoesBack() throws Exception {
        MatchList list = (MatchList) search("bo");
        // Index 1 of the "bo" list is "book"; SELECT_COMMAND is what a List sends when its item is
        // chosen.
        list.setSelectedIndex(1, true);
        EntryForm entry = (EntryForm) press(javax.microedition.lcdui.List.SELECT_COMMAND, list);
        assertEquals("book : ", ((StringItem) entry.get(0)).getLabel());
        // Back from an entry or help screen returns to the same list object, while back from the
        // list returns to the input box.
        assertSame(list, press(Dictionary.backCommand, entry));
        AboutForm about = (AboutForm) press(Dictionary.helpCommand, list);
        assertSame(list, press(Dictionary.backCommand, about));
        assertSame(app.inputBox, press(Dictionary.backCommand, list));
    }

    @Test
    public void entryShowsDecodedMeaning() throws Exception {
        // Pairs of query and the exact text the entry's first item must show.
        String[][] cases = {{"day", "øдøр"}, {"eye", "нvд"}, {"bottom", "ёроол"}};
        for (String[] c : cases) {
            EntryForm entry = (EntryForm) search(c[0]);
            StringItem item = (StringItem) entry.get(0);
            assertEquals(c[0] + " : ", item.getLabel());
            assertEquals(c[1], item.getText());
            // Going back after each case makes the next search start from the input box.
            assertSame(app.inputBox, press(Dictionary.backCommand, entry));
        }
    }

    @Test
    public void helpShowsLogoAndTextAndGoesBack() throws Exception {
        AboutForm about = (AboutForm) press(Dictionary.helpCommand, app.inputBox);
        assertNotNull(((ImageItem) about.get(0)).getImage());
        assertTrue(((StringItem) about.get(1)).getText().contains("'Хайлт'"));
        assertSame(app.inputBox, press(Dictionary.backCommand, about));
    }

    @Test
    public void exitDestroysTheMidlet() throws Exception {
        access().commandAction(Dictionary.exitCommand, app.inputBox);
        assertNull(app.inputBox);
        assertNull(MIDletBridge.getMIDletContext(app));
    }

    @Test
    public void searchRules() throws Exception {
        // app.search returns the matching entries as a Vector of Entry without changing the
        // screen.
        assertEquals("matches run across volumes", Arrays.asList("car", "cat"), words(app.search("ca")));
        Vector all = app.search("aaa");
        assertEquals("at most 24 results", 24, all.size());
        assertEquals("apple", ((Entry) all.firstElement()).word);
        assertEquals("with no match, the words that follow are listed",
                Arrays.asList("night", "red", "sun", "tea", "tree", "water", "yellow"), words(app.search("mz")));

        // A stream may return fewer bytes than asked for: here the app's classes get resources 7 bytes a read.
        URL classes = Dictionary.class.getProtectionDomain().getCodeSource().getLocation();
        // Class names without a dot are defined by this loader itself, so the app's classes read
        // resources through the getResourceAsStream below; dotted names are delegated.
        // findLoadedClass stops a class from being defined twice.
        ClassLoader pieces = new URLClassLoader(new URL[] {classes}, getClass().getClassLoader()) {
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                Class<?> loaded = findLoadedClass(name);
                return name.contains(".") ? super.loadClass(name, resolve) : loaded != null ? loaded : findClass(name);
            }
            public InputStream getResourceAsStream(String name) {
                return new FilterInputStream(super.getResourceAsStream(name)) {
                    public int read(byte[] b, int off, int len) throws IOException {
                        // Caps each bulk read: a request for 100 bytes yields at most 7, so code
                        // that expects one read to fill its buffer would get short data.
                        return super.read(b, off, Math.min(len, 7));
                    }
                };
            }
        };
        // Reflection is needed because this Dictionary is a different class from the one the test
        // imports, so a cast would fail.
        Object inPieces = pieces.loadClass("Dictionary").getDeclaredConstructor().newInstance();
        // The same "mz" query must still give 7 results when every read returns at most 7 bytes.
        assertEquals("the index and volumes are read whole", 7,
                ((Vector) inPieces.getClass().getMethod("search", String.class).invoke(inPieces, "mz")).size());
    }
}
