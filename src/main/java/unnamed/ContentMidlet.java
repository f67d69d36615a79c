/*
 * Runs a MIDlet around one event thread: other threads call postEvent to queue {code, argument}
 * pairs, and run takes them in order and hands them to the current scene of the GameScreen canvas
 * or to this class's own key, SMS and HTTP handling. startApp reads the SMS-Suffix and Service-N
 * properties, loads the settings record, builds one shared BitmapFont and starts that thread,
 * which shows the canvas and calls onPhaseStart before it loops. Settings and subclass state go
 * through saveState and loadState, as one record that starts with a version byte and is filled by
 * the overridable writeState and readState. Static helpers draw nine-slice frames, scroll and
 * progress bars and recolour images.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * MIDlet framework under the game: the event thread, screens, record stores,
 * drawing helpers, fonts and images, paid options by SMS, HTTP requests and
 * the service and update reminders.
 */
public abstract class ContentMidlet extends MIDlet implements Runnable {
    /**
     * Name of the record store for this class's own settings; writeState and readState here handle
     * only this name and leave other names to overrides.
     */
    private static final String SETTINGS = "CMSET";
    // Delays of the update reminder after activateLicense(0..3): failed, up to date, ordered, later
    private static final long[] updateDelays = {86400000L, 2592000000L, 2592000000L, 604800000L};
    /**
     * Shared by every randomInt call.
     */
    private static final Random random = new Random();

    /**
     * storeExists is set in startApp when a record store named "DIA2MYD" is already on the phone;
     * loaded is kept in the settings record.
     */
    public boolean storeExists, active, loaded;
    public GameScreen canvas;

    // Loading and splash phases (1, 2), then the id of the shown screen
    public int phase = 1;
    public int retryCount;
    public Image splashImage;
    public int fadeStep;
    public int[] fadeCurve;
    public int[] fadePixels;
    public int fadeTileWidth, fadeTileHeight;

    public BitmapFont font, textFont, secondaryFont, buttonFont, barFont, smallFont;

    // Premium numbers are kept as number * decodeDivisor + decodeOffset
    public static int decodeOffset = 714734561;
    public static int decodeDivisor = 1997;
    /**
     * Built in startApp from the SMS-Suffix property as "." or " " plus the trimmed value, or
     * empty strings when the property is absent: " ab " gives ".ab" and " ab".
     */
    public String dotSuffix, spaceSuffix;

    // Services for "Serwisy", from the application properties Service-1, Service-2...
    public static int[] itemNumbers;
    /**
     * Pairs with itemNumbers by index: the text after the first space of the same Service-N value.
     */
    public static String[] itemKeys;
    /**
     * Index of the next service to offer; hasSlot is true while it is below itemKeys.length, and
     * advanceSlot only raises it.
     */
    public int currentSlot;
    /**
     * One last send time per service, then the two reminder times, all in milliseconds of
     * currentTime() and all persisted in the settings record.
     */
    public long[] lastSentTimes;
    public long reminderTime, expiryTime;

    public static Thread mainThread;
    /**
     * FIFO of Object[]{Integer code, argument} guarded by its own monitor; postEvent adds and
     * wakes, and run is the only taker.
     */
    private final Vector events = new Vector();
    /**
     * The open retry question of a failed send, with the event code and arguments to post again if
     * the player agrees.
     */
    private ChoiceDialog retryDialog;
    private int retryCode;
    private Object retryArgs;

    /**
     * MIDP may call startApp again after pauseApp, so a non-null canvas marks an instance that is
     * already started and everything below runs once.
     */
    protected void startApp() {
        if (canvas != null) {
            return;
        }
        String suffix = getAppProperty("SMS-Suffix");
        dotSuffix = suffix == null ? "" : "." + suffix.trim();
        spaceSuffix = suffix == null ? "" : " " + suffix.trim();
        Vector services = new Vector();
        // Reads Service-1, Service-2 and so on up to the first missing number, so a gap ends the
        // list: with Service-1 and Service-3 defined, only Service-1 is read.
        for (String s; (s = getAppProperty("Service-" + (services.size() + 1))) != null; ) {
            services.addElement(s.trim());
        }
        itemNumbers = new int[services.size()];
        itemKeys = new String[services.size()];
        for (int i = 0; i < itemKeys.length; i++) {
            String s = (String) services.elementAt(i);
            int space = s.indexOf(' ');
            // Each value is "<number> <key>": the digits before the first space are kept as number
            // * decodeDivisor + decodeOffset, which buildPrizeText reverses; a value without a
            // space makes substring(0, -1) throw.
            itemNumbers[i] = Integer.parseInt(s.substring(0, space)) * decodeDivisor + decodeOffset;
            itemKeys[i] = s.substring(space + 1).trim();
        }
        // Sized before loadState so readState has slots to fill; saved entries beyond this count
        // are read and dropped.
        lastSentTimes = new long[itemKeys.length];
        // listRecordStores returns null when the MIDlet has no stores, hence the null check in the
        // loop condition.
        String[] stores = RecordStore.listRecordStores();
        for (int i = 0; stores != null && i < stores.length; i++) {
            storeExists |= stores[i].equals("DIA2MYD");
        }
        // On a first run the store does not exist, openRecordStore throws, and the default values
        // stay.
        try {
            loadState(SETTINGS);
        } catch (RecordStoreException e) {
        }
        // All six font fields start as the same BitmapFont cut from /font.png; loadImage gives
        // null when that image is absent.
        font = textFont = secondaryFont = buttonFont = barFont = smallFont
                = new BitmapFont(loadImage("font"), (int[]) null, 8);
        // The canvas must exist before the thread starts, because run's first step is
        // canvas.show().
        canvas = new GameScreen(this);
        mainThread = new Thread(this);
        mainThread.start();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    // Section: event thread

    public final void run() {
        // Showing the canvas and onPhaseStart happen on this thread before any queued event is
        // handled, so events posted during startup wait for them.
        canvas.show();
        onPhaseStart();
        while (true) {
            Object[] event;
            synchronized (events) {
                while (events.isEmpty()) {
                    try {
                        // Waiting inside a while loop rechecks the queue after every wake-up;
                        // interrupts are ignored.
                        events.wait();
                    } catch (InterruptedException e) {
                    }
                }
                // The event is removed under the lock but handled outside it, so posters never
                // block while a slow handler such as an SMS send runs.
                event = (Object[]) events.elementAt(0);
                events.removeElementAt(0);
            }
            int code = ((Integer) event[0]).intValue();
            // Code 10 ends the thread only if cleanupOnExit agrees, which here means a successful
            // settings save; on failure the event goes on to dispatch, which has no case for 10
            // and drops it.
            if (code == 10 && cleanupOnExit((Thread) event[1])) {
                notifyDestroyed();
                return;
            }
            try {
                dispatch(code, event[1]);
            } catch (Exception e) {
                // A failing handler is printed and the loop goes on with the next event.
                e.printStackTrace();
            }
        }
    }

    private void dispatch(int code, Object arg) {
        // The scene is read once per event; cases 16 and 17 expect one to exist, and a null scene
        // ends in a NullPointerException that run prints.
        BaseScreen scene = canvas.scene;
        switch (code) {
            case 16:
                scene.onCommand((Command) ((Object[]) arg)[0]);
                break;
            case 17:
                scene.onRefresh(arg);
                break;
            case 18:
                // Answers to this class's retry dialog are taken here, button 0 meaning try again,
                // and never reach the scene.
                if (retryDialog != null && canvas.overlay == retryDialog) {
                    answerRetry(retryDialog.getSelectedIndex() == 0);
                } else if (scene != null) {
                    scene.onDialogAnswered(arg);
                }
                break;
            case 19:
            case 20:
                send(code, (Object[]) arg);
                break;
            case 21:
                deliverKey(((int[]) arg)[0], ((int[]) arg)[1]);
                break;
        }
    }

    // 10 exit, 16 command, 17 refresh, 18 dialog answered; 19 SMS, 20 HTTP and 21 key are ContentMidlet's own
    public final void postEvent(int code, Object arg) {
        synchronized (events) {
            events.addElement(new Object[]{new Integer(code), arg});
            events.notifyAll();
        }
    }

    protected void onPhaseStart() {
    }

    protected boolean cleanupOnExit(Thread lock) {
        return persistState(false);
    }

    // Section: keys

    // Called on the phone's key thread, which a blocking handler would stall: the event thread takes it
    public final void handleKey(int type, int keyCode) {
        postEvent(21, new int[]{type, keyCode});
    }

    private void deliverKey(int type, int keyCode) {
        // Keys 2, 8, 4, 6, 5, 1 and 3 become the codes -1 to -7 that scenes read; GameBoardScreen
        // treats -1 to -4 as up, down, left and right, -5 as FIRE, -6 as pause and -7 as hint.
        // Other codes pass unchanged.
        switch (keyCode) {
            case '2': keyCode = -1; break;
            case '8': keyCode = -2; break;
            case '4': keyCode = -3; break;
            case '6': keyCode = -4; break;
            case '5': keyCode = -5; break;
            case '1': keyCode = -6; break;
            case '3': keyCode = -7; break;
        }
        // An open overlay takes every key; the scene sees keys only when there is none.
        ChoiceDialog dialog = canvas.overlay;
        if (dialog != null) {
            dialog.onKey(type, keyCode);
        } else if (canvas.scene != null) {
            canvas.scene.onKey(type, keyCode);
        }
    }

    // Section: screens

    protected Object[] createScreen(int screen) {
        // Returns {screen object, Integer id}; only id 4 is known here, and showScreen needs a
        // non-null result.
        if (screen == 4) {
            return new Object[]{new GameShopScreen(canvas), new Integer(screen)};
        }
        return null;
    }

    protected int releaseResourcesFor(int screen) {
        return screen;
    }

    /**
     * The new scene is installed before the old one is released, releaseResourcesFor receives the
     * id of the screen being left, and phase takes the new id last.
     */
    public final void showScreen(int screen) {
        Object[] created = createScreen(screen);
        BaseScreen old = canvas.scene;
        canvas.scene = (BaseScreen) created[0];
        canvas.requestState(1);
        if (old != null) {
            releaseResourcesFor(phase);
            old.release();
        }
        phase = ((Integer) created[1]).intValue();
    }

    // Section: record stores; record 1 holds a version byte, then writeState's bytes

    public void initRecordStore(String recordName) {
        // Opening with create set and closing at once leaves an empty store when none existed.
        try {
            RecordStore.openRecordStore(recordName, true).closeRecordStore();
        } catch (RecordStoreException e) {
            handleStoreError(e);
        }
    }

    public final void writeRecords(String recordName, byte[][] records) {
        try {
            storeRecords(recordName, records);
        } catch (RecordStoreException e) {
            handleStoreError(e);
        }
    }

    /**
     * Record i goes to record id i + 1: overwritten when the store already has more than i
     * records, appended otherwise, and a null entry is stored with length 0. A store with one
     * record written with three entries gets id 1 set and ids 2 and 3 added.
     */
    private static void storeRecords(String recordName, byte[][] records) throws RecordStoreException {
        RecordStore store = RecordStore.openRecordStore(recordName, true);
        try {
            for (int i = 0; i < records.length; i++) {
                int length = records[i] == null ? 0 : records[i].length;
                if (i < store.getNumRecords()) {
                    store.setRecord(i + 1, records[i], 0, length);
                } else {
                    store.addRecord(records[i], 0, length);
                }
            }
        } finally {
            store.closeRecordStore();
        }
    }

    /**
     * The record is the version byte 1 followed by writeState's bytes, all stored as record 1.
     */
    public final void saveState(String recordName) throws RecordStoreException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(1);
        writeState(recordName, 1, out);
        storeRecords(recordName, new byte[][]{out.toByteArray()});
    }

    /**
     * Opens without creating, so a missing store throws RecordStoreNotFoundException; an empty
     * record 1 is skipped, otherwise its first byte goes to readState as the version.
     */
    public final void loadState(String recordName) throws RecordStoreException {
        RecordStore store = RecordStore.openRecordStore(recordName, false);
        try {
            byte[] data = store.getRecord(1);
            if (data != null && data.length > 0) {
                ByteArrayInputStream in = new ByteArrayInputStream(data);
                readState(recordName, in.read(), in);
            }
        } finally {
            store.closeRecordStore();
        }
    }

    /**
     * Layout after the version byte: 1 flag byte, 8-byte reminderTime, 8-byte expiryTime, 4-byte
     * slot, 4-byte count, then 8 bytes per send time; with two services the record is 1 + 1 + 8 +
     * 8 + 4 + 4 + 16 = 42 bytes.
     */
    protected void writeState(String recordName, int version, ByteArrayOutputStream out) {
        if (recordName.equals(SETTINGS)) {
            out.write(loaded ? 1 : 0);
            writeLong(out, reminderTime, 8);
            writeLong(out, expiryTime, 8);
            writeLong(out, currentSlot, 4);
            writeLong(out, lastSentTimes.length, 4);
            for (int i = 0; i < lastSentTimes.length; i++) {
                writeLong(out, lastSentTimes[i], 8);
            }
        }
    }

    /**
     * Reads the same fields in the same order, trusting the stored count; it keeps only as many
     * send times as lastSentTimes holds and leaves the remaining ones untouched when fewer were
     * stored.
     */
    protected void readState(String recordName, int version, ByteArrayInputStream in) {
        if (recordName.equals(SETTINGS)) {
            loaded = in.read() == 1;
            reminderTime = readLong(in, 8);
            expiryTime = readLong(in, 8);
            currentSlot = (int) readLong(in, 4);
            for (int i = 0, count = (int) readLong(in, 4); i < count; i++) {
                long time = readLong(in, 8);
                if (i < lastSentTimes.length) {
                    lastSentTimes[i] = time;
                }
            }
        }
    }

    public final void handleStoreError(RecordStoreException e) {
        e.printStackTrace();
    }

    /**
     * Big-endian: bytes 01 02 with nBytes 2 give 258. Past the end read() returns -1, which the
     * mask turns into 255, so a short record yields large values rather than an error.
     */
    public static long readLong(ByteArrayInputStream in, int nBytes) {
        long value = 0;
        for (int i = 0; i < nBytes; i++) {
            value = value << 8 | in.read() & 0xFF;
        }
        return value;
    }

    public static void writeLong(ByteArrayOutputStream out, long value, int nBytes) {
        // Most significant byte first; write keeps the low 8 bits of each shift, so with nBytes 4
        // the value 258 gives 00 00 01 02, and bytes above nBytes of a larger value are dropped.
        for (int i = nBytes - 1; i >= 0; i--) {
            out.write((int) (value >> (i << 3)));
        }
    }

    // Section: licence, service and update reminders, kept in the settings store

    public boolean firstRun() {
        // Sets the next update reminder updateDelays[3] ahead of now and saves; true when the save
        // succeeded.
        expiryTime = currentTime() + updateDelays[3];
        return persistState(false);
    }

    /**
     * True only for a successful save without quitting; a failed save returns false, and a quit
     * posts exit event 10, whose cleanupOnExit saves again before notifyDestroyed.
     */
    public final boolean persistState(boolean quit) {
        try {
            saveState(SETTINGS);
        } catch (RecordStoreException e) {
            handleStoreError(e);
            return false;
        }
        if (quit) {
            postEvent(10, mainThread);
        }
        return !quit;
    }

    /**
     * False once every service has been offered, and from the start when no Service-N property
     * exists.
     */
    public final boolean hasSlot() {
        return currentSlot < itemKeys.length;
    }

    public final void advanceSlot() {
        ++currentSlot;
    }

    /**
     * Moves the service reminder 604800000 ms, one week, ahead and saves.
     */
    public final boolean renewReminder() {
        reminderTime = currentTime() + 604800000L;
        return persistState(false);
    }

    /**
     * answer must be 0 to 3 to index updateDelays; any other value throws
     * ArrayIndexOutOfBoundsException before anything is saved.
     */
    public final boolean activateLicense(int answer) {
        expiryTime = currentTime() + updateDelays[answer];
        return persistState(false);
    }

    /**
     * slot must be below itemKeys.length, which hasSlot checks; the number is recovered by undoing
     * startApp's multiply-and-add, so a stored 7 * decodeDivisor + decodeOffset prints 7.
     */
    public static String buildPrizeText(int slot) {
        return "Wygrywaj nagrody w naszym serwisie! Wyślij SMS o treści START " + itemKeys[slot] + " na numer "
                + (itemNumbers[slot] - decodeOffset) / decodeDivisor + ". Zapisać się teraz?";
    }

    // Section: paid options, SMS and HTTP

    public void chooseOption(int optionType) {
        // Forwards to onOptionSelected, which does nothing in this class.
        onOptionSelected(optionType);
    }

    public void onOptionSelected(int optionType) {
    }

    protected String getOptionText(int optionType) {
        return "Nie udało się. Spróbować jeszcze raz?";
    }

    /**
     * Only queues event 19; the send itself happens later on the event thread, which reads the
     * arguments in this order.
     */
    public final void startSmsSend(String progressText, String number, String text, String retryQuestion) {
        postEvent(19, new Object[]{progressText, number, text, retryQuestion});
    }

    public final void startHttpRequest(String progressText, String url, byte[] data, String retryQuestion) {
        postEvent(20, new Object[]{progressText, url, data, retryQuestion});
    }

    // Runs on the event thread: a wait text, the message, then the answer to the scene
    private void send(int code, Object[] args) {
        // A wait message goes up as the overlay while the blocking SMS or HTTP call runs on this
        // thread; requestState(0) before and requestState(1) after bracket the call.
        canvas.setOverlay(ChoiceDialog.createMessage(canvas, (String) args[0]));
        canvas.requestState(0);
        byte[] answer = null;
        boolean sent = false;
        try {
            if (code == 19) {
                MessageConnection connection = (MessageConnection) Connector.open("sms://" + args[1]);
                try {
                    TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
                    message.setPayloadText((String) args[2]);
                    connection.send(message);
                } finally {
                    connection.close();
                }
            } else {
                answer = httpRequest((String) args[1], (byte[]) args[2]);
            }
            // Reached only when the send or request threw nothing; any exception leaves sent
            // false.
            sent = true;
        } catch (Exception e) {
            System.out.println("Not sent: " + e);
        }
        canvas.requestState(1);
        // The arguments are kept so a yes to the retry question in args[3] can post the same event
        // again; that answer comes back as event 18 through dispatch.
        if (!sent) {
            // kind -1: the retry question is ContentMidlet's own, answered before the scene sees it
            retryCode = code;
            retryArgs = args;
            canvas.setOverlay(retryDialog = ChoiceDialog.createTextDialogWithType(canvas, -1, (String) args[3], ChoiceDialog.yesNoButtons));
            return;
        }
        canvas.setOverlay(GameScreen.NO_OVERLAY);
        answer(code, true, answer);
    }

    private void answerRetry(boolean again) {
        // The dialog reference is cleared first, so dispatch stops treating later answers as retry
        // answers. A yes repeats send with its wait text; a no reports failure to the scene
        // without data.
        retryDialog = null;
        if (again) {
            postEvent(retryCode, retryArgs);
            return;
        }
        canvas.setOverlay(GameScreen.NO_OVERLAY);
        answer(retryCode, false, null);
    }

    private void answer(int code, boolean sent, byte[] data) {
        // SMS results go to onSmsSent and HTTP bodies to onData; a refused HTTP retry gives null.
        if (code == 19) {
            canvas.scene.onSmsSent(sent);
        } else {
            canvas.scene.onData(data);
        }
    }

    private static byte[] httpRequest(String url, byte[] data) throws java.io.IOException {
        // POST when data is given, otherwise the default GET; any status other than 200 becomes an
        // IOException, which send treats as a failure and offers a retry. The body is read byte by
        // byte until -1.
        HttpConnection connection = (HttpConnection) Connector.open(url);
        try {
            if (data != null) {
                connection.setRequestMethod(HttpConnection.POST);
                OutputStream out = connection.openOutputStream();
                out.write(data);
                out.close();
            }
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.openInputStream();
            try {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                for (int b; (b = in.read()) != -1; ) {
                    body.write(b);
                }
                return body.toByteArray();
            } finally {
                in.close();
            }
        } finally {
            connection.close();
        }
    }

    public final boolean openUrl(String url) {
        // False when the phone reports it cannot handle the URL.
        try {
            platformRequest(url);
            return true;
        } catch (ConnectionNotFoundException e) {
            return false;
        }
    }

    public final void showPhoneInput() {
        // Up to 13 characters with the PHONENUMBER constraint; the OK command is kept in
        // canvas.command so the canvas, set as listener, can tell it from Anuluj.
        canvas.command = new Command("OK", Command.OK, 1);
        canvas.textBox = new TextBox("Numer telefonu", "", 13, TextField.PHONENUMBER);
        canvas.textBox.addCommand(canvas.command);
        canvas.textBox.addCommand(new Command("Anuluj", Command.BACK, 1));
        canvas.textBox.setCommandListener(canvas);
        canvas.display.setCurrent(canvas.textBox);
    }

    // Nine digits, optionally after +48
    public static boolean isPhoneNumber(String number) {
        // "+48123456789" and "123456789" pass; "12345678" and "12345678a" fail. The argument must
        // not be null.
        if (number.startsWith("+48")) {
            number = number.substring(3);
        }
        if (number.length() != 9) {
            return false;
        }
        for (int i = 0; i < 9; i++) {
            if (!Character.isDigit(number.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static String bytesToUtf8(byte[] data) {
        // Falls back to the platform's default encoding if UTF-8 is not supported.
        try {
            return new String(data, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return new String(data);
        }
    }

    // Section: time and randomness

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    // The screens' clock; BaseScreen pauses it with currentTime(), so both keep one time base
    public final long elapsedTime() {
        return currentTime();
    }

    public static int randomInt(int n) {
        // The unsigned shift clears the sign bit, so the result is 0 to n - 1 for positive n; n =
        // 0 throws ArithmeticException.
        return (random.nextInt() >>> 1) % n;
    }

    // Section: images and resources

    public static InputStream getResourceStream(String name) {
        return ContentMidlet.class.getResourceAsStream(name);
    }

    public static Image loadOptionalImage(String name) {
        // Looks for "/" + name + ".png" among the resources; null when createImage throws
        // IOException.
        try {
            return Image.createImage("/" + name + ".png");
        } catch (java.io.IOException e) {
            return null;
        }
    }

    public static Image loadImage(String name) {
        return loadOptionalImage(name);
    }

    // Recolours every pixel of the image, keeping its alpha (mode 1)
    public static Image tintImage(Image image, int mode, int red, int green, int blue) {
        int w = image.getWidth(), h = image.getHeight();
        int[] rgb = new int[w * h];
        image.getRGB(rgb, 0, w, 0, 0, w, h);
        for (int i = 0; i < rgb.length; i++) {
            // Keeps each pixel's alpha byte and replaces its colour: 0x80123456 with (255, 0, 0)
            // becomes 0x80FF0000. A component above 255 spills into the neighbouring byte.
            rgb[i] = rgb[i] & 0xFF000000 | red << 16 | green << 8 | blue;
        }
        return Image.createRGBImage(rgb, w, h, true);
    }

    public static int[] emptyIntArray() {
        // A new three-element array of zeros on each call.
        return new int[3];
    }

    // Cuts a frame image into 3 x 3 pieces: corners, edges and the middle
    public static Image[] splitNineSlice(Image image) {
        // Each piece is a third of the size rounded down, so a 50 x 50 image gives 16 x 16 pieces
        // and drops its last two pixel rows and columns; piece i is column i % 3, row i / 3.
        int w = image.getWidth() / 3, h = image.getHeight() / 3;
        Image[] pieces = new Image[9];
        for (int i = 0; i < 9; i++) {
            pieces[i] = Image.createImage(image, i % 3 * w, i / 3 * h, w, h, 0);
        }
        return pieces;
    }

    public static void drawNineSlice(Graphics g, Image[] pieces, int width, int height, int margin) {
        // The caller's clip is restored before each of the nine cells and at the end, so clipRect
        // only narrows inside it. Corners fill margin-sized cells, while edge and middle pieces
        // are tiled until their cell is covered: width 100 and margin 10 give columns at x 0, 10
        // and 90 with widths 10, 80 and 10.
        int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
        int[] xs = {0, margin, width - margin};
        int[] ws = {margin, width - 2 * margin, margin};
        int[] ys = {0, margin, height - margin};
        int[] hs = {margin, height - 2 * margin, margin};
        for (int i = 0; i < 9; i++) {
            int column = i % 3, row = i / 3;
            g.setClip(clipX, clipY, clipW, clipH);
            g.clipRect(xs[column], ys[row], ws[column], hs[row]);
            for (int x = xs[column]; x < xs[column] + ws[column]; x += pieces[i].getWidth()) {
                for (int y = ys[row]; y < ys[row] + hs[row]; y += pieces[i].getHeight()) {
                    g.drawImage(pieces[i], x, y, Graphics.LEFT | Graphics.TOP);
                }
            }
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }

    // Rows of one pixel for a scroll bar: [0] the track, [1] the thumb, each faded in from the edge colour
    public static int[][] createGradientBuffers(int width, int edge, int track, int thumb) {
        int[][] buffers = new int[2][width];
        // Only pixel 0 of each row gets the edge colour; the values are ARGB, since drawScrollBar
        // draws them with alpha on.
        for (int i = 0; i < width; i++) {
            buffers[0][i] = i == 0 ? edge : track;
            buffers[1][i] = i == 0 ? edge : thumb;
        }
        return buffers;
    }

    public static void drawScrollBar(Graphics g, int total, int visible, int offset, int x, int y, int minThumb, int barWidth, int[][] buffers, int inset) {
        // The thumb is visible² / total long but at least minThumb, and its top scales with
        // offset: total 300, visible 100, offset 100 and minThumb 10 give thumb 33 and thumbY 67 *
        // 100 / 200 = 33. inset trims the thumb at both ends, and each row is one drawRGB call at
        // most the buffer's width wide.
        int thumb = Math.max(minThumb, visible * visible / total);
        int thumbY = (visible - thumb) * offset / Math.max(1, total - visible);
        int w = Math.min(barWidth, buffers[0].length);
        for (int row = 0; row < visible; row++) {
            boolean inThumb = row >= thumbY + inset && row < thumbY + thumb - inset;
            g.drawRGB(buffers[inThumb ? 1 : 0], 0, w, x, y + row, w, 1, true);
        }
    }

    public static void drawProgressBar(Graphics g, int max, int viewport, int offset, int x, int trackColor, int thumbColor) {
        // A 2-pixel-wide bar from y 0: viewport 100, max 400 and offset 200 put the thumb at y 50
        // with height 25; max must not be 0.
        g.setColor(trackColor);
        g.fillRect(x, 0, 2, viewport);
        g.setColor(thumbColor);
        g.fillRect(x, viewport * offset / max, 2, Math.max(2, viewport * viewport / max));
    }
}
