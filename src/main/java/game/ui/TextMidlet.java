/*
 * Replaces application properties with a text table read from the /texts.sc resource before the
 * normal start runs, so menu labels and form texts come from it. Each entry is a key ended by byte
 * 58, one skipped byte, then a value ended by byte 10.
 */
package game.ui;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public abstract class TextMidlet extends GameMidlet {
    private Hashtable texts;
    int length;
    byte[] buffer;

    // Reads bytes up to the delimiter or end of stream, skipping carriage returns.
    private String readToken(InputStream stream, int delimiter) throws IOException {
        // Tokens share the 1024-byte buffer; a longer token throws, which startApp catches,
        // keeping the entries read so far.
        length = 0;
        while (true) {
            int ch = stream.read();
            if (ch == 13) continue;
            if (ch < 0) break;
            if (ch == delimiter) break;
            buffer[length++] = (byte)ch;
        }
        try { return new String(buffer, 0, length, "UTF-8"); }
        catch (Exception e) { return new String(buffer, 0, length); }
    }

    public final void startApp() {
        this.texts = new Hashtable();
        this.buffer = new byte[1024];
        InputStream stream = this.getClass().getResourceAsStream("/texts.sc");

        try {
            while (true) {
                String key = this.readToken(stream, 58);
                // An empty key, as at end of stream, ends the table; a missing resource fails on
                // the first read and leaves the table empty.
                if ("".equals(key)) break;
                stream.read();
                this.texts.put(key, this.readToken(stream, 10));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                stream.close();
            } catch (Throwable t) {
            }
        }

        this.buffer = null;
        super.startApp();
    }

    /**
     * Unknown keys return the key itself instead of the dash form used by the base class.
     */
    public final String getTextOrKey(String key) {
        String text = (String) this.texts.get(key);
        return text == null ? key : text;
    }
}
