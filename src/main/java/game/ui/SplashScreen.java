/*
 * Start-up screen whose run method, on its own thread, waits up to three seconds or until a key is
 * pressed, frees the image and then runs the midlet's initialize on that same thread. initialize
 * reports its steps through setProgress, which repaints the progress bar drawn below the centred
 * image once total is positive.
 */
package game.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen extends BaseCanvas implements Runnable {
    private Image splashImage = null;
    private String caption = "";
    int progress;
    int total;
    private boolean skipRequested = false;

    public SplashScreen(GameMidlet midlet) {
        super(midlet);
        this.splashImage = midlet.loadResourceImage("splash.screen");
    }

    public final void paint(Graphics g) {
        int width = this.getWidth();
        int height = this.getHeight();
        if (this.splashImage != null)
            g.drawImage(this.splashImage, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
        if (this.total > 0) {
            int margin = width / 4;
            int left = margin;
            int top = height * 3 / 4;
            int barWidth = width - 2 * margin;
            int barHeight = 8;
            // Multiplying before dividing keeps precision: width 176 gives margin 44 and bar 88,
            // and progress 5 of 11 fills 88 * 5 / 11 = 40 pixels.
            final int filled = barWidth * this.progress / this.total;
            g.setColor(-16777216);
            g.drawRect(left - 1, top - 1, barWidth + 1, barHeight + 1);
            g.setColor(-16776961);
            g.fillRect(left, top, filled, barHeight);
            g.setColor(-1);
            g.fillRect(left + filled, top, barWidth - filled, barHeight);
        }
    }

    public final void setProgress(int progress, int total) {
        this.progress = progress;
        this.total = total;
        this.repaint();
    }

    public final void keyPressed(int keyCode) {
        this.skipRequested = true;
    }

    public final void run() {

        // Show the splash for up to three seconds unless a key is pressed.
        for (int i = 0; i < 30 && !this.skipRequested; ++i) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
            }
        }

        // Dropping the image before initialize lets it be reclaimed; paint then draws only the
        // bar.
        this.splashImage = null;
        System.gc();
        super.midlet.initialize();
    }
}
