package game;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Starts the Skater MIDlet as MicroEmulator's Headless starts it, in its own instrumented class
 * loader, and drives it through the host's display: keys, menu choices and commands. The game's
 * classes live in that loader, so their fields are read by name.
 */
public class Phone {
    /**
     * The instance inside the emulator's class loader, not one the test could construct.
     */
    public final MIDlet midlet;

    private Phone(MIDlet midlet) {
        this.midlet = midlet;
    }

    public static Phone start() throws Exception {
        return start(new MemoryRecordStoreManager());
    }

    /** Starts the MIDlet on the given record store, so that a second start finds what the first saved. */
    public static Phone start(RecordStoreManager store) throws Exception {
        Headless app = new Headless();
        // Headless keeps its emulator in a private field, reached here so the store can be set
        // before the MIDlet starts.
        Common emulator = (Common) field(Headless.class, "emulator").get(app);
        // Must come before initMIDlet, or the start would not read what an earlier start saved.
        emulator.setRecordStoreManager(store);
        ArrayList<String> params = new ArrayList<String>();
        params.add("com.ixnovia.games.skater.Skater");
        emulator.initParams(params, new DeviceEntry("Default device", null,
                "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        emulator.initMIDlet(true);
        final Phone phone = new Phone(MIDletBridge.getCurrentMIDlet());
        // Presses -5 at start-up. start returns only once a List, the menu, is current.
        phone.key(-5);
        phone.waitFor(() -> phone.current() instanceof List);
        return phone;
    }

    /** New game, with the intro typed out and dismissed: the level runs. */
    public Phone play() throws Exception {
        choose("New game");
        return skipIntro();
    }

    public Phone skipIntro() throws Exception {
        // The first '1' comes while the intro is typed out. After levelFlags reaches 1 and a 300
        // ms pause, the second '1' dismisses it.
        waitFor(() -> get("game.typedLines") != null);
        key('1');
        waitFor(() -> (Integer) get("game.loader.level.levelFlags") == 1);
        Thread.sleep(300);
        key('1');
        waitFor(() -> get("game.typedLines") == null);
        return this;
    }

    /** Back to the menu, which stops the game loop, so that a test can take the steps itself. */
    public Phone stop() throws Exception {
        // The -6 soft key shows the menu. The wait lasts until the game thread is gone, then 300
        // ms more, before the caller steps the game itself.
        key(-6);
        waitFor(() -> current() == get("menu") && get("game.gameThread") == null);
        Thread.sleep(300);
        return this;
    }

    public Object skater() throws Exception {
        // Sprite 0 of the level is the skater.
        return call(get("game.loader.level"), "getSprite", 0);
    }

    public short y() throws Exception {
        return (Short) call(skater(), "getY");
    }

    /** The game screen as it paints itself, as 176x220 RGB pixels. */
    public int[] paint() throws Exception {
        // Paints into a mutable off-screen image. Pixel (x, y) lands at y * 176 + x.
        Image screen = Image.createImage(176, 220);
        call(get("game"), "paint", screen.getGraphics());
        int[] pixels = new int[176 * 220];
        screen.getRGB(pixels, 0, 176, 0, 0, 176, 220);
        return pixels;
    }

    public DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** What the display shows; null once the MIDlet has ended. */
    public Displayable current() {
        // Once the MIDlet has ended, its context is null and display() could not be used.
        if (MIDletBridge.getMIDletContext(midlet) == null)
            return null;
        DisplayAccess display = display();
        return display == null ? null : display.getCurrent();
    }

    public void key(int keyCode) {
        // Press and release, as one tap.
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
    }

    /** Picks the menu item with this label, as the host does when the user selects it. */
    public void choose(String label) throws Exception {
        // The current screen must be a List, or the cast throws.
        List menu = (List) current();
        for (int i = 0; i < menu.size(); i++)
            if (menu.getString(i).equals(label)) {
                menu.setSelectedIndex(i, true);
                display().commandAction(List.SELECT_COMMAND, menu);
                // Returns only after the screen has changed.
                waitFor(() -> current() != menu);
                return;
            }
        throw new AssertionError("no menu item " + label);
    }

    /** Presses Close on the form that is shown. */
    public void close() throws Exception {
        Displayable form = current();
        display().commandAction((Command) get("closeCommand"), form);
        waitFor(() -> current() != form);
    }

    /** Opens Options, sets the effects choice at index (music, sound, vibrate) and closes the form. */
    public void setEffect(int index, boolean on) throws Exception {
        // The effects choice is changed directly, and close() lets the form act on it.
        choose("Options");
        ((Choice) get("options.effectsGroup")).setSelectedIndex(index, on);
        close();
    }

    public String[] menu() {
        return strings((List) current());
    }

    public static String[] strings(Choice choice) {
        String[] strings = new String[choice.size()];
        for (int i = 0; i < strings.length; i++)
            strings[i] = choice.getString(i);
        return strings;
    }

    public interface Check {
        boolean holds() throws Exception;
    }

    public void waitFor(Check condition) throws Exception {
        // Polls every 50 ms up to 200 times, about ten seconds, then fails.
        for (int i = 0; i < 200 && !condition.holds(); i++)
            Thread.sleep(50);
        if (!condition.holds())
            throw new AssertionError("timed out");
    }

    /** Follows a dotted path of fields from the midlet, or from a game class's static field. */
    public Object get(String path) throws Exception {
        // After a colon comes exactly one field name. "a.b" there would be looked up as a single
        // name.
        int colon = path.indexOf(':');
        if (colon < 0)
            return get(midlet, path);
        return field(gameClass(path.substring(0, colon)), path.substring(colon + 1)).get(null);
    }

    public Object get(Object target, String path) throws Exception {
        // Every field on the path must be set: a null on the way throws NullPointerException.
        for (String name : path.split("\\."))
            target = field(target.getClass(), name).get(target);
        return target;
    }

    /** Sets a field at the end of a path from the midlet, or a game class's static field. */
    public void set(String path, Object value) throws Exception {
        int colon = path.indexOf(':');
        // A path with no dot sets a field of the midlet itself.
        int dot = path.lastIndexOf('.');
        if (colon >= 0)
            field(gameClass(path.substring(0, colon)), path.substring(colon + 1)).set(null, value);
        else
            set(dot < 0 ? midlet : get(path.substring(0, dot)), path.substring(dot + 1), value);
    }

    public void set(Object target, String name, Object value) throws Exception {
        field(target.getClass(), name).set(target, value);
    }

    /**
     * Matches on name and argument count only, searching the class before its superclasses.
     * Overloads with the same count are not told apart.
     */
    public Object call(Object target, String name, Object... args) throws Exception {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass())
            for (Method method : type.getDeclaredMethods())
                if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                    method.setAccessible(true);
                    return method.invoke(target, args);
                }
        throw new NoSuchMethodException(name);
    }

    public Class<?> gameClass(String name) throws ClassNotFoundException {
        // The MIDlet's loader, so the class is the one the running game uses, not a copy the
        // test's loader would make.
        return Class.forName(name, true, midlet.getClass().getClassLoader());
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        // Walks up the superclasses, so inherited private fields are found.
        for (Class<?> t = type; t != null; t = t.getSuperclass())
            try {
                Field field = t.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
            }
        throw new NoSuchFieldException(name);
    }
}
