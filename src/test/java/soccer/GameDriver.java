package soccer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.EventDispatcher;

/**
 * Starts soccer.CMIDlet in MicroEmulator's headless device, in this JVM, and plays it as a player
 * does: keys go in through the emulator's display, and the game's state is read back. The game's
 * classes live in the emulator's MIDlet class loader, so their fields are reached by reflection.
 */
class GameDriver {
    final Object midlet;
    final Object canvas;

    private GameDriver(Object midlet, Object canvas) {
        this.midlet = midlet;
        this.canvas = canvas;
    }

    /**
     * Starts the MIDlet with an in-memory record store, or with the given emulator arguments, and
     * waits for the title screen.
     */
    static GameDriver start(String... rms) throws Exception {
        System.setProperty("java.awt.headless", "true");
        String[] args = rms.length > 0 ? rms : new String[] {"--rms", "memory"};
        String[] all = new String[args.length + 1];
        System.arraycopy(args, 0, all, 0, args.length);
        all[args.length] = "soccer.CMIDlet";
        Headless.main(all);
        long end = System.currentTimeMillis() + 20000;
        Object midlet = null;
        Object canvas = null;
        while (canvas == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            midlet = MIDletBridge.getCurrentMIDlet();
            if (midlet != null) {
                canvas = field(midlet.getClass(), "canvas").get(midlet);
            }
        }
        GameDriver game = new GameDriver(midlet, canvas);
        game.waitFor("title", () -> game.num("screenState") == 6, 20000);
        return game;
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static Object read(Object owner, String name) {
        try {
            Field field = field(owner.getClass(), name);
            return field.get(Modifier.isStatic(field.getModifiers()) ? null : owner);
        } catch (Exception e) {
            throw new AssertionError(name, e);
        }
    }

    Object get(String name) {
        return read(canvas, name);
    }

    int num(String name) {
        return ((Number) get(name)).intValue();
    }

    boolean flag(String name) {
        return (Boolean) get(name);
    }

    void set(String name, Object value) {
        try {
            Field field = field(canvas.getClass(), name);
            field.set(Modifier.isStatic(field.getModifiers()) ? null : canvas, value);
        } catch (Exception e) {
            throw new AssertionError(name, e);
        }
    }

    /** A field of players[index]. */
    int player(int index, String name) {
        Object agent = ((Object[]) get("players"))[index];
        Object value = read(agent, name);
        return value instanceof Boolean ? ((Boolean) value ? 1 : 0) : ((Number) value).intValue();
    }

    void setStatic(String name, Object value) {
        try {
            Object ball = get("ball");
            field(ball.getClass(), name).set(null, value);
        } catch (Exception e) {
            throw new AssertionError(name, e);
        }
    }

    /** Calls one of the canvas's own methods that takes no arguments. */
    void invoke(String method) {
        try {
            java.lang.reflect.Method m = canvas.getClass().getDeclaredMethod(method);
            m.setAccessible(true);
            m.invoke(canvas);
        } catch (Exception e) {
            throw new AssertionError(method, e);
        }
    }

    int agentStatic(String name) {
        return ((Number) read(get("ball"), name)).intValue();
    }

    private DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    void press(int key) {
        display().keyPressed(key);
    }

    void release(int key) {
        display().keyReleased(key);
    }

    /** Presses and releases a key, then lets two frames pass so the game acts on it. */
    void tap(int key) throws InterruptedException {
        press(key);
        release(key);
        frames(2);
    }

    void taps(int... keys) throws InterruptedException {
        for (int key : keys) {
            tap(key);
        }
    }

    long frame() {
        return ((Number) get("frameCounter")).longValue();
    }

    void frames(int count) throws InterruptedException {
        long end = frame() + count;
        long deadline = System.currentTimeMillis() + 1000L * count + 5000;
        while (frame() < end && System.currentTimeMillis() < deadline) {
            Thread.sleep(5);
        }
    }

    /**
     * Holds the game between two frames: paint returns at once while its painting flag is set.
     * The emulator's event thread paints while it holds its dispatcher's repaint lock, so the flag
     * is set under that lock, where no frame is under way. Fields set while frozen are all seen by
     * the next frame.
     */
    void freeze() throws Exception {
        Object display = field(Displayable.class, "currentDisplay").get(canvas);
        Object dispatcher = field(Display.class, "eventDispatcher").get(display);
        synchronized (field(EventDispatcher.class, "serviceRepaintsLock").get(dispatcher)) {
            set("painting", true);
        }
    }

    void unfreeze() {
        set("painting", false);
    }

    /** Sets a field of players[index], to arrange a situation. */
    void setPlayer(int index, String name, Object value) {
        Object agent = ((Object[]) get("players"))[index];
        try {
            field(agent.getClass(), name).set(agent, value);
        } catch (Exception e) {
            throw new AssertionError(name, e);
        }
    }

    interface Check {
        boolean holds() throws Exception;
    }

    void waitFor(String what, Check check, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!check.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    /** Goes from the title to the main menu with the left soft key. */
    void toMainMenu() throws Exception {
        tap(-6);
        waitFor("main menu", () -> num("menuState") == 1, 5000);
    }

    /** Moves the list cursor to item and confirms it. */
    void choose(int item) throws Exception {
        for (int i = 0; i < item; i++) {
            tap(56);
        }
        tap(53);
        frames(2);
    }
}
