/*
 * Keeps a best-first table of scores and names, sized to the rows that fit below the header, and
 * draws the rank and name of each entry. addScore inserts a new result and highlights its row.
 * save and load persist the count followed by score and name pairs.
 */
package game.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class HighScoreScreen extends BaseCanvas implements Persistable {

    private static final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    public static int backgroundColor = 16777215;

    public static int foregroundColor = 0;

    private int count = 0;

    public int highlightIndex = -1;

    private long[] scores = null;

    private String[] names = null;

    private int screenWidth = 0;

    private int screenHeight = 0;

    private int lineHeight = 0;

    private int maxEntries = 0;

    public HighScoreScreen(GameMidlet midlet) {
        super(midlet);
        String title = midlet.getTextOrKey("high_scores.title");
        Image image = midlet.loadResourceImage("high_scores.img");
        this.screenWidth = this.getWidth();
        this.screenHeight = this.getHeight();
        this.lineHeight = font.getHeight();

        // Height taken by the title and the header image or separator line.
        int headerHeight = 0;
        if (title != null)
            headerHeight = this.lineHeight;
        if (image != null)
            headerHeight += image.getHeight() + 1;
        else
            headerHeight += 2;

        // Example: height 208, line height 16, a title and no image give a header of 16 + 2 = 18,
        // so (208 - 18) / 16 = 11 entries; paint must lay out the header the same way.
        this.maxEntries = (this.screenHeight - headerHeight) / this.lineHeight;
        this.scores = new long[this.maxEntries];
        this.names = new String[this.maxEntries];
    }

    public final void save(DataOutputStream out) {
        try {
            out.writeInt(this.count);
            for (int i = 0; i < this.count; i++) {
                out.writeLong(this.scores[i]);
                out.writeUTF(this.names[i]);
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public final void load(DataInputStream in) {
        try {
            // A stored count above maxEntries is clamped, and only that many pairs are read,
            // leaving the rest in the stream.
            this.count = Math.min(in.readInt(), this.maxEntries);
            for (int i = 0; i < this.count; i++) {
                this.scores[i] = in.readLong();
                this.names[i] = in.readUTF();
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    protected final void paint(Graphics g) {
        String title = super.midlet.getTextOrKey("high_scores.title");
        Image image = super.midlet.loadResourceImage("high_scores.img");
        g.setFont(font);
        g.setColor(backgroundColor);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        g.setColor(foregroundColor);
        int y = 0;
        if (title != null) {
            g.drawString(title, this.screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);
            y += this.lineHeight;
        }

        if (image != null) {
            g.drawImage(image, 0, y, Graphics.TOP | Graphics.LEFT);
            y += image.getHeight() + 1;
        } else {
            g.drawLine(5, y, this.screenWidth - 5, y);
            y += 2;
        }
        int entry = 0;
        while (entry < this.count) {
            g.setColor(foregroundColor);
            if (entry == this.highlightIndex) {
                // The highlighted row is drawn inverted: a foreground bar with background-coloured
                // text.
                g.fillRect(5, y, this.screenWidth - 10, this.lineHeight);
                g.setColor(backgroundColor);
            }

            g.drawString("" + (entry + 1) + ".", 5, y, Graphics.TOP | Graphics.LEFT);
            // Only the rank and name are drawn; the score itself is not shown.
            g.drawString(this.names[entry], this.screenWidth - 5, y, Graphics.TOP | Graphics.RIGHT);
            ++entry;
            y += this.lineHeight;
        }
    }

    protected final void keyPressed(int keyCode) {
        super.midlet.showMenu();
    }

    /**
     * When the table is full, a score below the last one is dropped and clears the highlight;
     * otherwise the last slot is reused and its former entry is lost. Example: scores 90, 70, 50
     * with room for more and 80 added: count becomes 4, 50 and 70 shift down one slot, and 80
     * lands at index 1. Equal scores stop the shift, so a new result goes after existing equal
     * ones.
     */
    public final void addScore(long score, String name) {
        if (this.count < this.maxEntries) {
            this.count++;
        } else if (score < this.scores[this.maxEntries - 1]) {
            this.highlightIndex = -1;
            this.repaint();
            return;
        }

        // Shift lower scores down to make room for the new entry.
        int position = this.count - 1;
        for (int i = position; i > 0 && this.scores[i - 1] < score; i--) {
            position = i - 1;
            this.scores[i] = this.scores[position];
            this.names[i] = this.names[position];
        }

        this.scores[position] = score;
        this.names[position] = name;
        this.highlightIndex = position;
        this.repaint();
    }

    /**
     * Casting to the unchecked type parameter lets a checked exception such as IOException leave
     * save or load although they declare none; the return type only lets callers write throw
     * rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T)thrown;
    }
}
