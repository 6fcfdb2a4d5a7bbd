/*
 * Drives the application lifecycle and main menu. The first startApp reads the menu labels and
 * shows a splash screen whose thread later calls initialize. initialize creates, in order, the
 * record store, options, game state, game screen, high scores and menu, loading records 1, 2 and 3
 * into the options, game state and high scores. Menu choices are dispatched by comparing the
 * chosen label with the stored labels, and destroyApp writes the three records back before
 * exiting. hasSave links these steps: it decides the Continue entry and whether record 2 is kept.
 */
package game.ui;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

abstract public class GameMidlet extends MIDlet implements CommandListener {
    public static String blank = "";
    public static List list = null;
    public Command closeCommand;
    private String continueLabel;
    private String newGameLabel;
    private String optionsLabel;
    private String highScoresLabel;
    private String instructionsLabel;
    private String aboutLabel;
    private String exitLabel;
    private String console = "Console";
    protected RecordManager records = null;
    protected OptionsForm options = null;
    protected SplashScreen splash = null;
    protected Screen screen = null;
    protected GameScreen game = null;
    protected HighScoreScreen highScores = null;
    protected MenuScreen menu = null;
    protected Display display = null;
    /**
     * Set when record 2 loads or a new game starts, and cleared when a score is submitted;
     * destroyApp saves record 2 only while it is true and otherwise empties it.
     */
    protected boolean hasSave = false;

    public boolean instructionsEnabled = true;
    public boolean aboutEnabled = true;

    // Falls back to "-" plus the key part after the first dot when the property is missing.
    public String getTextOrKey(String key) {
        String value = this.getAppProperty(key);
        if (value == null) {
            String suffix = key;
            int dot = suffix.indexOf('.');
            if (dot >= 0)
                suffix = suffix.substring(dot + 1);
            value = "-" + suffix;
        }
        return value;
    }

    /**
     * Only an IOException yields null; other exceptions from image creation propagate.
     */
    public final Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            return null;
        }
    }

    public final Image loadResourceImage(String key) {
        String path = this.getTextOrKey(key);
        return path == null ? null : this.loadImage(path);
    }

    public final String getAppName() {
        return this.getAppProperty("MIDlet-Name");
    }

    private void addItem(String label) {
        this.menu.addItem(label);
    }

    /**
     * Items appear in a fixed order with Exit always last, and each optional one appears only when
     * its part exists or is enabled; menu must already be created.
     */
    public final void buildMenu() {
        this.menu.clear();
        if (this.hasSave)
            this.addItem(this.continueLabel);
        if (this.game != null)
            this.addItem(this.newGameLabel);
        if (this.options != null)
            this.addItem(this.optionsLabel);
        if (this.highScores != null)
            this.addItem(this.highScoresLabel);
        if (this.instructionsEnabled)
            this.addItem(this.instructionsLabel);
        if (this.aboutEnabled)
            this.addItem(this.aboutLabel);
        this.addItem(this.exitLabel);
    }

    public final SplashScreen createSplash() {
        return new SplashScreen(this);
    }

    abstract public OptionsForm createOptions();

    abstract public Screen createScreen(Configurable config);

    abstract public GameScreen createGameScreen(Screen screen);

    public final HighScoreScreen createHighScores() {
        return new HighScoreScreen(this);
    }

    private Form createTextForm(String titleKey, String textKey) {
        Form form = new Form(this.getTextOrKey(titleKey));
        form.append(this.getTextOrKey(textKey));
        form.addCommand(this.closeCommand);
        form.setCommandListener(this);
        return form;
    }

    public final Form createInstructionsForm() {
        return this.createTextForm("instructions.title", "instructions.text");
    }

    public final Form createAboutForm() {
        return this.createTextForm("about.title", "about.text");
    }

    public final MenuScreen createMenu() {
        return new MenuScreen(this);
    }

    public void initResources() {
    }

    public final void setProgress(int progress, int total) {
        if (this.splash != null)
            this.splash.setProgress(progress, total);
    }

    /**
     * Progress runs from 0 to 8 and then jumps to 11. Any Throwable ends the chain and leaves
     * later parts null, but the menu is still built from whatever exists and then shown.
     * readRecord returns false for a null target, so a missing game state leaves hasSave false.
     * The game screen is registered as the game state's listener last, so state changes repaint
     * it.
     */
    public final void initialize() {
        try {
            this.setProgress(0, 11);
            this.initResources();
            this.setProgress(1, 11);
            this.records = new RecordManager(this);
            this.setProgress(2, 11);
            this.records.open();
            this.setProgress(3, 11);
            this.options = this.createOptions();
            this.records.readRecord(1, this.options);
            this.setProgress(4, 11);
            this.screen = this.createScreen(this.options);
            this.setProgress(5, 11);
            this.hasSave = this.records.readRecord(2, this.screen);
            this.setProgress(6, 11);
            this.game = this.createGameScreen(this.screen);
            this.setProgress(7, 11);
            this.highScores = this.createHighScores();
            this.setProgress(8, 11);
            this.records.readRecord(3, this.highScores);
            this.setProgress(11, 11);
            this.menu = this.createMenu();
            this.buildMenu();
            if (this.screen != null)
                this.screen.setListener(this.game);
        } catch (Throwable e) {
            e.printStackTrace();
            if (this.menu == null) {
                this.menu = this.createMenu();
                this.buildMenu();
            }
        }

        this.showMenu();
    }

    public final Displayable currentDisplayable() {
        return this.display.getCurrent();
    }

    /**
     * Skips setCurrent when the displayable is already shown.
     */
    public final void show(Displayable displayable) {
        if (this.currentDisplayable() != displayable)
            this.display.setCurrent(displayable);
    }

    public final void showMenu() {
        this.show(this.menu);
    }

    /**
     * Builds a new form on each call.
     */
    public final void showInstructions() {
        Form form = this.createInstructionsForm();
        this.show(form);
    }

    public final void showAbout() {
        Form form = this.createAboutForm();
        this.show(form);
    }

    public final void showHighScores() {
        this.show(this.highScores);
    }

    /**
     * A null display marks the first start; later calls, such as a resume, only show the menu.
     * initialize then runs on the splash thread after its delay, so this method returns while
     * loading continues.
     */
    public void startApp() {
        if (this.display == null) {
            this.display = Display.getDisplay(this);
            this.closeCommand = new Command(this.getTextOrKey("cmd.close"), Command.BACK, 0);
            this.continueLabel = this.getTextOrKey("menu.continue");
            this.newGameLabel = this.getTextOrKey("menu.new_game");
            this.optionsLabel = this.getTextOrKey("menu.options");
            this.highScoresLabel = this.getTextOrKey("menu.high_scores");
            this.instructionsLabel = this.getTextOrKey("menu.instructions");
            this.aboutLabel = this.getTextOrKey("menu.about");
            this.exitLabel = this.getTextOrKey("menu.exit");

            this.splash = this.createSplash();
            if (this.splash != null) {
                this.show(this.splash);
                (new Thread(this.splash)).start();
            } else
                this.initialize();
        } else
            this.showMenu();
    }

    public final void pauseApp() {
    }

    /**
     * A failure while writing skips the remaining records silently. If initialize failed before
     * records existed, the write throws and is caught, and close has its own null check, so
     * notifyDestroyed is still reached.
     */
    public final void destroyApp(boolean unconditional) {
        try {
            if (this.hasSave)
                this.records.writeRecord(2, this.screen);
            else
                this.records.clearRecord(2);
            this.records.writeRecord(1, this.options);
            this.records.writeRecord(3, this.highScores);
        } catch (Throwable e) {
        }

        if (this.records != null)
            this.records.close();
        this.notifyDestroyed();
    }

    /**
     * Submitting ends the current run: hasSave becomes false, so Continue leaves the menu and
     * record 2 is emptied on exit.
     */
    public final void submitScore(long score, String name) {
        if (this.highScores != null) {
            this.highScores.addScore(score, name);
            this.showHighScores();
            this.hasSave = false;
            this.buildMenu();
        }
    }

    public final void showGame() {
        this.show(this.game);
    }

    /**
     * Marks a run in progress so that Continue appears and record 2 is saved on exit.
     */
    public final void newGame() {
        if (this.game != null)
            this.game.restartLevel();
        this.show(this.game);
        this.hasSave = true;
        this.buildMenu();
    }

    /**
     * Every command from the forms that use this listener, such as close, returns to the menu.
     */
    public final void commandAction(Command command, Displayable displayable) {
        this.showMenu();
    }

    /**
     * Labels are compared in this order, so if two labels were equal the earlier branch wins; the
     * index is only passed on to onOtherCommand, which does nothing here.
     */
    public final void onMenuItem(int index, String str) {
        if (str.equals(this.continueLabel))
            this.showGame();
        else if (str.equals(this.newGameLabel))
            this.newGame();
        else if (str.equals(this.optionsLabel))
            this.show(this.options);
        else if (str.equals(this.highScoresLabel))
            this.showHighScores();
        else if (str.equals(this.instructionsLabel))
            this.showInstructions();
        else if (str.equals(this.aboutLabel))
            this.showAbout();
        else if (str.equals(this.exitLabel))
            this.destroyApp(true);
        else
            this.onOtherCommand(index, str);
    }

    public final void onOtherCommand(int index, String label) {
    }
}
