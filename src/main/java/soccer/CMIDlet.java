package soccer;

import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts. The canvas is made, set up and its thread started on the first
 * startApp only; a resume after pauseApp carries on with the same canvas.
 */
public class CMIDlet extends MIDlet {
    SoccerGameCanvas canvas = null;

    protected void startApp() {
        if (canvas == null) {
            canvas = new SoccerGameCanvas(this);
            canvas.initGame();
            new Thread(canvas).start();
        }
    }

    protected void pauseApp() {}

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
