/*
 * Runs the game's application shell. It loads and saves progress and settings in the "DIA2MYD"
 * record store and builds the easing tables at startup. It maps screen codes to screen objects and
 * builds the dialog for each numbered game event. The static fields hold state shared across the
 * game, and writeState and readState move that state in one fixed byte order. Option codes flow
 * from chooseOption through the static messageType into onOptionSelected and getOptionText, which
 * pick the outgoing request and the retry prompt for each paid option.
 */
package pl.calmetix.diament2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.ChoiceDialog;
import unnamed.ChoiceList;
import unnamed.ContentMidlet;
import unnamed.GameBoardScreen;
import unnamed.GameMapScreen;
import unnamed.GameScreen;
import unnamed.KeyUnlockScreen;
import unnamed.LevelProgress;
import unnamed.MainMenuScreen;
import unnamed.StarRating;
import unnamed.Texts;
import unnamed.BaseScreen;
import unnamed.SelectionPanel;

public class BoardGameCanvas extends ContentMidlet {
    /**
     * 128 sample curve of (i/127)^4 scaled to 0..1024; at i=64 it gives about 66 and at i=127
     * exactly 1024.
     */
    public static final int[] quarticTable = new int[128];
    /**
     * Straight ramp from 0 to 1024; at i=64 it gives (int)(64/127*1024) = 516.
     */
    public static final int[] linearTable = new int[128];
    /**
     * Cubic ramp to 1024, at i=64 about 131; it is filled in onPhaseStart and handed to the canvas
     * as its easing lookup.
     */
    private static int[] cubicTable = new int[128];
    public static boolean hintActivated = false;
    public static int extraBackpackSlots = 0;
    /**
     * One flag per booster, indexed like Texts.specialNames; writeState and readState store one
     * byte per element, so changing the length changes the saved layout.
     */
    public static boolean[] unlockedBoosters = new boolean[7];
    public static boolean saveEveryLevel = false;
    public static int gamesCompleted = 0;
    /**
     * One flag per talk; writeState and readState both loop a literal 33 times, so that count must
     * match this length.
     */
    public static final boolean[] talksSeen = new boolean[33];
    /**
     * Saved position, copied into LevelProgress at startup and persisted as four-byte values.
     */
    public static int savedLevel = 0;
    public static int savedWorld = 0;
    private static boolean soundOff = false;
    public GameBoardScreen boardScreen;
    /**
     * Two coordinates passed to KeyUnlockScreen when screen 103 is created, so they must be set
     * before that screen is shown.
     */
    public int[] keyGemPosition = new int[2];
    public boolean paused;
    /**
     * Static so the option code chosen in chooseOption is still at hand when onOptionSelected and
     * getOptionText run.
     */
    public static int messageType;
    /**
     * Booster index picked by dialog 5 and then used in the request text of option 2.
     */
    public int selectedBooster;
    /**
     * Dialog currently built; while it is non-null, showDialog and queueDialog do nothing, and
     * only dismissDialog clears it.
     */
    public ChoiceDialog currentDialog;

    /**
     * Startup sequence: it restores the saved state, builds the lookup tables, sizes the fade
     * buffer, then blocks until splashImage is notified before it opens screen 3.
     */
    protected final void onPhaseStart() {
        // If loading fails, the store is deleted, so a damaged record leads to default values and
        // not a crash loop.
        if (storeExists) {
            try {
                this.loadState("DIA2MYD");
            } catch (RecordStoreException e) {
                try {
                    RecordStore.deleteRecordStore("DIA2MYD");
                } catch (RecordStoreException ignored) { }
            }
        }
        
        splashImage = loadImage("splash");
        // Copies the restored position into LevelProgress; this has to happen after loadState, or
        // the defaults of 0 would be used.
        LevelProgress.world = savedWorld;
        LevelProgress.level = BoardGameCanvas.savedLevel;
        // All three tables share the base ratio i/127, so index 127 maps to exactly 1024 in each
        // one.
        for (int i = 0; i < 128; ++i) {
            quarticTable[i] = (int)(i / 127.0f * (i / 127.0f) * (i / 127.0f) * (i / 127.0f) * 1024.0f);
            linearTable[i] = (int)(i / 127.0f * 1024.0f);
            cubicTable[i] = (int)(i / 127.0f * (i / 127.0f) * (i / 127.0f) * 1024.0f);
        }
        fadeCurve = linearTable;
        canvas.easingLookup = cubicTable;
        ChoiceDialog.pulseTable = quarticTable;
        ++retryCount;
        // The fade grid is a quarter of the splash size on each axis; a 240x320 splash gives 60x80
        // tiles and a 4800-int buffer.
        this.fadeTileWidth = this.splashImage.getWidth() >> 2;
        this.fadeTileHeight = this.splashImage.getHeight() >> 2;
        this.fadePixels = new int[this.fadeTileWidth * this.fadeTileHeight];
        this.phase = 2;
        // wait() must hold the image's monitor; phase 2 is set first, so the thread that calls
        // notify on the image can see the new phase.
        synchronized (this.splashImage) {
            try {
                this.splashImage.wait();
            } catch (InterruptedException interruptedException) {
            }
        }
        showScreen(3);
    }

    /**
     * Screen 101 drops the board reference so it can be collected; screens 102, 103 and 3 hold
     * nothing here, and any other code goes to the superclass. Each handled code is returned
     * unchanged.
     */
    protected final int releaseResourcesFor(int screen) {
        switch (screen) {
            case 101: {
                boardScreen = null;
                break;
            }
            case 102: 
            case 103:
            case 3: {
                break;
            }
            default: {
                return super.releaseResourcesFor(screen);
            }
        }
        return screen;
    }

    /**
     * Returns a pair of the new screen and its code boxed as an Integer; for screen 101 the
     * instance is also kept in boardScreen, for use until releaseResourcesFor(101) clears it.
     */
    protected final Object[] createScreen(int screen) {
        BaseScreen instance;
        switch (screen) {
            case 101: {
                instance = boardScreen = new GameBoardScreen(canvas, this);
                break;
            }
            case 102: {
                instance = new GameMapScreen(canvas, this);
                break;
            }
            case 103: {
                instance = new KeyUnlockScreen(canvas, this, keyGemPosition[0], keyGemPosition[1]);
                break;
            }
            case 3: {
                instance = new MainMenuScreen(this);
                break;
            }
            default: {
                return super.createScreen(screen);
            }
        }
        return new Object[] { instance, new Integer(screen) };
    }

    /**
     * Returns true only if the superclass reports a first run and the store was created and saved;
     * a store error is handled and gives false.
     */
    public final boolean firstRun() {
        if (super.firstRun()) {
            try {
                this.initRecordStore("DIA2MYD");
                this.saveState("DIA2MYD");
                return true;
            } catch (RecordStoreException e) {
                this.handleStoreError(e);
            }
        }
        return false;
    }

    /**
     * Flips the flag and saves at once, so the setting survives even if the app is killed before
     * cleanupOnExit.
     */
    public final void toggleSound() {
        BoardGameCanvas.soundOff = !BoardGameCanvas.soundOff;
        try {
            this.saveState("DIA2MYD");
        } catch (RecordStoreException e) {
            this.handleStoreError(e);
        }
    }

    public static boolean isSoundOff() {
        return BoardGameCanvas.soundOff;
    }

    /**
     * Stores the option code before delegating, so the later callbacks read the same value.
     */
    public final void chooseOption(int optionType) {
        messageType = optionType;
        super.chooseOption(optionType);
    }

    /**
     * Each case passes a progress message, a number computed from a constant with decodeOffset and
     * decodeDivisor, a keyword string ending in dotSuffix, and the retry text from getOptionText.
     * Codes outside 0..11 send nothing.
     */
    public final void onOptionSelected(int optionType) {
        messageType = optionType;
        String text = this.getOptionText(optionType);
        switch (BoardGameCanvas.messageType) {
            case 0: {
                this.startSmsSend("Uaktywniam przycisk\"Hint\". Czekaj...", Integer.toString((730566777 - this.decodeOffset) / this.decodeDivisor), "J2ME#WYSPA#HINT" + this.dotSuffix, text);
                break;
            }
            case 1: {
                this.startSmsSend("Ustawiam dodatkowe miejsce na dopalacz. Czekaj...", Integer.toString((729568277 - this.decodeOffset) / this.decodeDivisor), "J2ME#WYSPA#POCKET" + this.dotSuffix, text);
                break;
            }
            // The keyword carries selectedBooster, so dialog 5 must have set it before this option
            // is chosen.
            case 2: {
                this.startSmsSend("Za chwilk\u0119 dopalacz b\u0119dzie odblokowany. Czekaj...", Integer.toString((729568277 - this.decodeOffset) / this.decodeDivisor), "J2ME#WYSPA#BUSTER" + this.selectedBooster + this.dotSuffix, text);
                break;
            }
            case 3: {
                this.startSmsSend("Dodaje dodatkowy czas. Czekaj...", Integer.toString((729568277 - this.decodeOffset) / this.decodeDivisor), "J2ME#WYSPA#TIME" + this.dotSuffix, text);
                break;
            }
            case 4: {
                this.startSmsSend("Zapodaj\u0119 antidotum. Czekaj...", Integer.toString((729568277 - this.decodeOffset) / this.decodeDivisor), "J2ME#WYSPA#SICK" + this.dotSuffix, text);
                break;
            }
            case 5: {
                this.startSmsSend("W\u0142\u0105czam tasowanie. Czekaj...", Integer.toString((730566777 - this.decodeOffset) / this.decodeDivisor), "J2ME#WYSPA#NOMOVE" + this.dotSuffix, text);
                break;
            }
            case 6: {
                this.startSmsSend("Wzywam patologa. Czekaj...", Integer.toString((730566777 - this.decodeOffset) / this.decodeDivisor), "J2ME#WYSPA#SKULL" + this.dotSuffix, text);
                break;
            }
            // Codes 7 and 8 send the same request, matching the shared case in getOptionText.
            case 7: 
            case 8: {
                this.startSmsSend("Zaliczam zadania. Czekaj...", Integer.toString((730566777 - this.decodeOffset) / this.decodeDivisor), "J2ME#WYSPA#TASKS" + this.dotSuffix, text);
                break;
            }
            case 9: {
                this.startSmsSend("Uruchamiam dopalacz. Czekaj...", Integer.toString((729168877 - this.decodeOffset) / this.decodeDivisor), "J2ME#WYSPA#REGBUSTER" + this.dotSuffix, text);
                break;
            }
            case 10: {
                this.startSmsSend("Zapisuj\u0119 stan gry. Czekaj...", Integer.toString((730566777 - this.decodeOffset) / this.decodeDivisor), "J2ME#WYSPA#SAVEGAME" + this.dotSuffix, text);
                break;
            }
            case 11: {
                this.startSmsSend("Usuwam kamienie. Czekaj...", Integer.toString((730566777 - this.decodeOffset) / this.decodeDivisor), "J2ME#WYSPA#REMUNDERSPEC" + this.dotSuffix, text);
                break;
            }
        }
    }

    /**
     * Retry prompts shown after an option fails, one per code handled in onOptionSelected; other
     * codes go to the superclass.
     */
    protected final String getOptionText(int optionType) {
        switch (optionType) {
            case 0: {
                return "Nie uda\u0142o si\u0119 uaktywni\u0107 przycisku \"Hint\". Spr\u00f3bowa\u0107 jeszcze raz?";
            }
            case 1: {
                return "Nie uda\u0142o si\u0119 ustawi\u0107 miejsca na dopalacz. Spr\u00f3bowa\u0107 jeszcze raz?";
            }
            case 2: {
                return "Nie uda\u0142o si\u0119 odblokowa\u0107 dopalacza. Spr\u00f3bowa\u0107 jeszcze raz?";
            }
            case 3: {
                return "Nie uda\u0142o si\u0119 doda\u0107 dodatkowego czasu. Spr\u00f3bowa\u0107 ponownie?";
            }
            case 4: {
                return "Nie uda\u0142o si\u0119 poda\u0107 antidotum. Spr\u00f3bowa\u0107 ponownie?";
            }
            case 5: {
                return "Nie uda\u0142o si\u0119 przetasowa\u0107 planszy. Spr\u00f3bowa\u0107 ponownie?";
            }
            case 6: {
                return "Nie uda\u0142o si\u0119 wezwa\u0107 patologa. Spr\u00f3bowa\u0107 ponownie?";
            }
            case 7: 
            case 8: {
                return "Nie uda\u0142o si\u0119 zaliczy\u0107 zada\u0144. Spr\u00f3bowa\u0107 ponownie?";
            }
            case 9: {
                return "Nie uda\u0142o si\u0119 uruchomi\u0107 dopalacza. Spr\u00f3bowa\u0107 ponownie?";
            }
            case 10: {
                return "Nie uda\u0142o si\u0119 zapisa\u0107 stanu gry. Spr\u00f3bowa\u0107 ponownie?";
            }
            case 11: {
                return "Nie uda\u0142o si\u0119 usun\u0105\u0107 kamieni. Spr\u00f3bowa\u0107 ponownie?";
            }
        }
        return super.getOptionText(optionType);
    }

    /**
     * Builds the dialog for an event code, stores it in currentDialog and returns it. An unhandled
     * code leaves currentDialog as it was, so through showDialog it yields null. Cases 5, 7, 8, 11
     * and 26 need an Integer in args[0]; the others ignore args.
     */
    private ChoiceDialog buildDialog(int typeCode, Object[] args) {
        switch (typeCode) {
            case 0: {
                this.currentDialog = ChoiceDialog.createTextDialogWithType(this.canvas, typeCode, "Gierka si\u0119 nie klei? Nie martw si\u0119. Po uaktywnieniu przycisku \"Hint\" b\u0119dziesz zawsze wiedzia\u0142 co wybra\u0107! Uaktywni\u0107?", ChoiceDialog.yesNoButtons);
                break;
            }
            // Codes 15 and 18 both build the level dialog with the cancel choice kept; only 18
            // adds the near-miss question.
            case 18: 
            case 15: {
                this.currentDialog = this.buildLevelDialog(false, typeCode == 18, typeCode);
                break;
            }
            case 17: {
                this.currentDialog = this.buildLevelDialog(true, false, typeCode);
                break;
            }
            case 16: {
                this.currentDialog = ChoiceDialog.createTextDialogWithType(this.canvas, typeCode, "Wszystkie zadania zaliczone. Mo\u017cna uda\u0107 si\u0119 do kolejnej planszy.", ChoiceDialog.okButtons);
                break;
            }
            case 2: {
                this.currentDialog = ChoiceDialog.createTextDialogWithType(this.canvas, typeCode, "No i super! Od teraz mo\u017cesz korzysta\u0107 z przycisku \"Hint\" ile wlezie ;)", ChoiceDialog.okButtons);
                break;
            }
            // Level-complete dialog with a centred title, the star rating and a closing message;
            // level index 89 gets the end-of-game text instead of the next-level one.
            case 1: {
                int dialogWidth = ChoiceDialog.computeDialogWidth(this.canvas);
                SelectionPanel wrappedText = new SelectionPanel(this.canvas, dialogWidth / 2, 0, dialogWidth, LevelProgress.levelTitle(), this.secondaryFont);
                wrappedText.alignment = 2;
                this.currentDialog = ChoiceDialog.createLayout(this.canvas, typeCode, -1, -1, new BaseScreen[]{wrappedText, new StarRating(this.canvas, dialogWidth, LevelProgress.starCount()), new SelectionPanel(this.canvas, 0, 0, dialogWidth, LevelProgress.levelIndex() == 89 ? "Gratulacje! To koniec gry! Chcesz zagra\u0107 ponownie? Tym razem nie b\u0119dzie ju\u017c tak \u0142atwo, obiecujemy! :)" : "Gratuluje! Uda\u0142o Ci si\u0119 przej\u015b\u0107 do kolejnej planszy.", this.textFont)}, ChoiceDialog.okButtons, 0);
                break;
            }
            case 3: {
                this.currentDialog = ChoiceDialog.createTextDialogWithType(this.canvas, typeCode, "Wi\u0119cej dopalaczy = wi\u0119cej zabawy. Doda\u0107 dodatkowe miejsce na dopalacz?", ChoiceDialog.yesNoButtons);
                break;
            }
            case 4: {
                this.currentDialog = ChoiceDialog.createTextDialogWithType(this.canvas, typeCode, "Teraz dopiero si\u0119 zabawimy. Dodatkowe miejsce na dopalacz gotowe!", ChoiceDialog.okButtons);
                break;
            }
            case 5: {
                // Stores the booster index here, since option 2 reads it later when building its
                // request.
                this.selectedBooster = (Integer)args[0];
                this.currentDialog = ChoiceDialog.createTextDialogWithType(this.canvas, typeCode, "Dopalacz \"" + Texts.specialNames[this.selectedBooster] + "\" jest na razie niedost\u0119pny. Chcesz go?", ChoiceDialog.yesNoButtons);
                break;
            }
            case 6: {
                this.currentDialog = ChoiceDialog.createTextDialogWithType(this.canvas, typeCode, "Gotowe. Mo\u017cesz ju\u017c korzysta\u0107 z dopalacza ", ChoiceDialog.okButtons);
                break;
            }
            // Offers half of args[0] as extra time: 60000 ms gives 50*60000/100 = 30000, shown by
            // formatTime as "30 sec.".
            case 7: {
                this.currentDialog = ChoiceDialog.createTextDialogWithType(this.canvas, typeCode, "Kurcze! Czas si\u0119 sko\u0144czy\u0142, a ma\u0142o brakowa\u0142o. Mo\u017ce dodamy dodatkowe " + BoardGameCanvas.formatTime(50 * (Integer)args[0] / 100), ChoiceDialog.yesNoButtons);
                break;
            }
            case 8: {
                this.currentDialog = ChoiceDialog.createTextDialogWithType(this.canvas, typeCode, "Bajka! Dodatkowe " + BoardGameCanvas.formatTime(50 * (Integer)args[0] / 100) + " uratuje mi ty\u0142ek ;)", ChoiceDialog.okButtons);
                break;
            }
            case 9: {
                this.currentDialog = ChoiceDialog.createTextDialogWithType(this.canvas, typeCode, "Biedne diamenty. Wszystkie zachorowa\u0142y. I co teraz? Mo\u017ce podamy antidotum?", ChoiceDialog.yesNoButtons);
                break;
            }
            case 10: {
                this.currentDialog = ChoiceDialog.createTextDialogWithType(this.canvas, typeCode, "Uda\u0142o si\u0119! Wszystkie diamenty s\u0105 znowu zdrowe!", ChoiceDialog.okButtons);
                break;
            }
            // An args[0] of 1 adds the antidote clause to the shuffle question; any other value
            // leaves it out.
            case 11: {
                this.currentDialog = ChoiceDialog.createTextDialogWithType(this.canvas, typeCode, "Cholercia! Nie mam gdzie si\u0119 ruszy\u0107. Mo\u017ce przetasujemy ca\u0142\u0105 plansz\u0119 " + (((Integer)args[0] == 1 ? "oraz zapodamy antidotum chorym diamentom" : "") + "?"), ChoiceDialog.yesNoButtons);
                break;
            }
            case 12: {
                this.currentDialog = ChoiceDialog.createTextDialogWithType(this.canvas, typeCode, "Jupi! Tablica zostanie przetasowana!", ChoiceDialog.okButtons);
                break;
            }
            case 13: {
                this.currentDialog = ChoiceDialog.createTextDialogWithType(this.canvas, typeCode, "Uwaga! Uszkodzona diabelska czaszka mo\u017ce nas za chwil\u0119 zniszczy\u0107! Wezwa\u0107 patologa?", ChoiceDialog.yesNoButtons);
                break;
            }
            case 14: {
                this.currentDialog = ChoiceDialog.createTextDialogWithType(this.canvas, typeCode, "Patolog nas uratowa\u0142! Na tej planszy nie spotkamy ju\u017c czaszki.", ChoiceDialog.okButtons);
                break;
            }
            case 19: {
                this.currentDialog = ChoiceDialog.createTextDialogWithType(this.canvas, typeCode, "Ten dopalacz nie jest gotowy? Chcesz go u\u017cy\u0107 teraz?", ChoiceDialog.yesNoButtons);
                break;
            }
            case 20: {
                this.currentDialog = ChoiceDialog.createTextDialogWithType(this.canvas, typeCode, "Dopalacz gotowy do u\u017cycia. Spr\u00f3buj teraz!", ChoiceDialog.okButtons);
                break;
            }
            // Tells how many levels remain until the next save; one step has its own wording, and
            // prevCheckpoint()+1 turns the zero-based checkpoint into the level number shown.
            case 21: {
                int steps = LevelProgress.stepsToCheckpoint();
                String description = "Gra zostanie zapisana dopiero " + (steps == 1 ? "na nast\u0119pnej planszy" : "za " + steps + " plansze");
                this.currentDialog = ChoiceDialog.createTextDialogWithType(this.canvas, typeCode, description + ". W razie przegranej cofniesz si\u0119 do " + (LevelProgress.prevCheckpoint() + 1) + " planszy. W\u0142\u0105czy\u0107 zapisywanie gry na ka\u017cdej planszy?", ChoiceDialog.yesNoButtons);
                break;
            }
            case 22: {
                String successMessage = "Gotowe. Od tej pory stan gry b\u0119dzie zapisywany po ka\u017cdej planszy.";
                this.currentDialog = ChoiceDialog.createTextDialogWithType(this.canvas, typeCode, successMessage, ChoiceDialog.okButtons);
                break;
            }
            case 23: {
                this.currentDialog = ChoiceDialog.createTextDialogWithType(this.canvas, typeCode, "Gra nie zosta\u0142a zapisana. Cofniesz si\u0119 do " + (LevelProgress.prevCheckpoint() + 1) + " planszy. Zapisa\u0107 teraz?", ChoiceDialog.yesNoButtons);
                break;
            }
            case 24: {
                this.currentDialog = ChoiceDialog.createTextDialogWithType(this.canvas, typeCode, "Strasznie wolno idzie Ci zsuwanie kamienia na sam d\u00f3\u0142! Mo\u017ce pomog\u0119 i usun\u0119 wszystko pod nim?", ChoiceDialog.yesNoButtons);
                break;
            }
            case 25: {
                this.currentDialog = ChoiceDialog.createTextDialogWithType(this.canvas, typeCode, "Co\u015b s\u0142abo Ci idzie :( Mo\u017ce zaliczymy zadania i spr\u00f3bujemy powalczy\u0107 na kolejnej planszy?", ChoiceDialog.yesNoButtons);
                break;
            }
            // Like case 11, but with two custom buttons so the player can shuffle or open the
            // boosters.
            case 26: {
                this.currentDialog = ChoiceDialog.createTextDialogWithType(this.canvas, typeCode, "Cholercia! Nie mam gdzie si\u0119 ruszy\u0107. Mo\u017ce przetasujemy ca\u0142\u0105 plansz\u0119 " + (((Integer)args[0] == 1 ? "oraz zapodamy antidotum chorym diamentom" : "") + "? Mo\u017cesz tak\u017ce u\u017cy\u0107 dost\u0119pnych dopalaczy. Co wybierasz?"), new String[]{"Przetasuj", "Dopalacze"});
                break;
            }
        }
        return this.currentDialog;
    }

    /**
     * The title is always first. showQuestion adds the near-miss text after the choice list. With
     * saving on every level, or on level indexes above 86, the checkpoint line is left out;
     * otherwise it sits between the title and the list. hideCancel turns off the list's cancel
     * choice and fixes the second button to "OK".
     */
    private ChoiceDialog buildLevelDialog(boolean hideCancel, boolean showQuestion, int typeCode) {
        int dialogWidth = ChoiceDialog.computeDialogWidth(this.canvas);
        SelectionPanel wrappedText = new SelectionPanel(this.canvas, dialogWidth / 2, 0, dialogWidth, LevelProgress.levelTitle(), this.secondaryFont);
        int nextCheckpoint = LevelProgress.nextCheckpoint();
        // On a checkpoint level the line says so. Otherwise it shows the next checkpoint as a
        // one-based number, and when that index is 0 the name of the next continent,
        // Texts.continents[world % 5 + 1], comes before it.
        String checkpointText = LevelProgress.isCheckpoint() ? "Plansza z zapisem" : "Kolejny zapis na planszy: " + (nextCheckpoint == 0 ? Texts.continents[LevelProgress.world % 5 + 1] + " " : "") + (nextCheckpoint + 1) + ".";
        SelectionPanel checkpointLine = new SelectionPanel(this.canvas, dialogWidth / 2, 0, dialogWidth, checkpointText, this.textFont);
        wrappedText.alignment = 2;
        checkpointLine.alignment = 2;
        BaseScreen[] widgets = showQuestion ? new BaseScreen[]{wrappedText, new ChoiceList(this.canvas, this, !hideCancel), new SelectionPanel(this.canvas, 0, 0, dialogWidth, "Tak ma\u0142o brakowa\u0142o! Mo\u017ce zaliczymy zadania i przejdziemy do kolejnej planszy?", this.textFont)} : BoardGameCanvas.saveEveryLevel || LevelProgress.levelIndex() > 86 ? new BaseScreen[]{wrappedText, new ChoiceList(this.canvas, this, !hideCancel)} : new BaseScreen[]{wrappedText, checkpointLine, new ChoiceList(this.canvas, this, !hideCancel)};
        String[] buttonLabels = hideCancel ? new String[]{"Zalicz", "OK"} : new String[]{"Zalicz", showQuestion ? "Nie" : "OK"};
        return ChoiceDialog.createLayout(this.canvas, typeCode, -1, -1, widgets, buttonLabels, 0);
    }

    /**
     * Shows the dialog as the canvas overlay at once; it is ignored while another dialog is
     * active.
     */
    public final void showDialog(int typeCode, Object[] args) {
        if (this.currentDialog != null) {
            return;
        }
        this.canvas.setOverlay(this.buildDialog(typeCode, args));
    }

    /**
     * Builds the dialog but stores it as pendingOverlay for the canvas to show later;
     * currentDialog is still set, so other requests are blocked until dismissDialog.
     */
    public final void queueDialog(int typeCode, Object[] args) {
        if (this.currentDialog != null) {
            return;
        }
        this.canvas.pendingOverlay = this.buildDialog(typeCode, args);
    }

    /**
     * The overlay is cleared only if the canvas has one, so a queued dialog that was never shown
     * is dropped just by nulling currentDialog.
     */
    public final void dismissDialog() {
        if (this.currentDialog == null) {
            return;
        }
        if (this.canvas.hasOverlay()) {
            this.canvas.setOverlay(GameScreen.NO_OVERLAY);
        }
        this.currentDialog = null;
    }

    public final void saveGame(String recordName) {
        try {
            this.saveState(recordName);
        } catch (RecordStoreException recordStoreException) {
            this.handleStoreError(recordStoreException);
        }
    }

    /**
     * For this store it writes a single record slot holding a null entry, so a later save has a
     * record to write into.
     */
    public final void initRecordStore(String recordName) {
        super.initRecordStore(recordName);
        if (recordName.equals("DIA2MYD")) {
            this.writeRecords(recordName, new byte[1][]);
        }
    }

    /**
     * Field order here must match readState byte for byte: 3 flag bytes, four 4-byte ints, 7
     * booster bytes, 33 talk bytes, then a marker byte 4, a 4-byte float 0.0 and three zero bytes,
     * for 67 bytes after the superclass data.
     */
    protected final void writeState(String recordName, int version, ByteArrayOutputStream outputStream) {
        super.writeState(recordName, version, outputStream);
        if (recordName.equals("DIA2MYD") && version == 1) {
            outputStream.write(BoardGameCanvas.hintActivated ? 1 : 0);
            outputStream.write(BoardGameCanvas.saveEveryLevel ? 1 : 0);
            outputStream.write(BoardGameCanvas.soundOff ? 1 : 0);
            BoardGameCanvas.writeLong(outputStream, BoardGameCanvas.gamesCompleted, 4);
            BoardGameCanvas.writeLong(outputStream, BoardGameCanvas.savedWorld, 4);
            BoardGameCanvas.writeLong(outputStream, BoardGameCanvas.savedLevel, 4);
            BoardGameCanvas.writeLong(outputStream, BoardGameCanvas.extraBackpackSlots, 4);
            for (int i = 0; i < BoardGameCanvas.unlockedBoosters.length; ++i) {
                outputStream.write(BoardGameCanvas.unlockedBoosters[i] ? 1 : 0);
            }
            for (int i = 0; i < 33; ++i) {
                outputStream.write(BoardGameCanvas.talksSeen[i] ? 1 : 0);
            }
            outputStream.write(4);
            BoardGameCanvas.writeLong(outputStream, Float.floatToIntBits(0.0f), 4);
            outputStream.write(0);
            outputStream.write(0);
            outputStream.write(0);
        }
    }

    /**
     * Only version 1 of this store is parsed. Each flag counts as true only if its byte is exactly
     * 1, so a short stream, where read returns -1, leaves the flags false.
     */
    protected final void readState(String recordName, int version, ByteArrayInputStream inputStream) {
        super.readState(recordName, version, inputStream);
        if (recordName.equals("DIA2MYD") && version == 1) {
            hintActivated = inputStream.read() == 1;
            saveEveryLevel = inputStream.read() == 1;
            soundOff = inputStream.read() == 1;
            gamesCompleted = (int)BoardGameCanvas.readLong(inputStream, 4);
            savedWorld = (int)BoardGameCanvas.readLong(inputStream, 4);
            savedLevel = (int)BoardGameCanvas.readLong(inputStream, 4);
            extraBackpackSlots = (int)BoardGameCanvas.readLong(inputStream, 4);
            for (int i = 0; i < unlockedBoosters.length; ++i) {
                unlockedBoosters[i] = inputStream.read() == 1;
            }
            for (int i = 0; i < 33; ++i) {
                BoardGameCanvas.talksSeen[i] = inputStream.read() == 1;
            }
            // Trailing block is read past and discarded
            if (inputStream.read() != -1 && inputStream.available() > 0) {
                BoardGameCanvas.readLong(inputStream, 4);
                inputStream.read();
                inputStream.read();
                inputStream.read();
            }
        }
    }

    protected final boolean cleanupOnExit(Thread lock) {
        if (super.cleanupOnExit(lock)) {
            try {
                this.saveState("DIA2MYD");
            } catch (RecordStoreException recordStoreException) {
                this.handleStoreError(recordStoreException);
            }
            return true;
        }
        return false;
    }

    /**
     * Integer percentage with truncation: percentOf(50, 7) = 350/100 = 3. The product n*percent is
     * computed before dividing.
     */
    public static final int percentOf(int percent, int n) {
        return n * percent / 100;
    }

    /**
     * Nearest-neighbour resampling: each target pixel takes the source pixel at the scaled row and
     * column. Scaling 4x4 to 2x2 reads source rows and columns 0 and 2. When scalePercent is 100
     * or more, the source array itself is returned and the target sizes are not used.
     */
    public static final int[] scaleImageData(int[] source, int sourceWidth, int sourceHeight, int scalePercent, int targetWidth, int targetHeight) {
        if (scalePercent >= 100) {
            return source;
        }
        int[] result = new int[targetWidth * targetHeight];
        for (int row = 0; row < targetHeight; ++row) {
            int srcRow = row * sourceHeight / targetHeight;
            for (int col = 0; col < targetWidth; ++col) {
                int srcCol = col * sourceWidth / targetWidth;
                result[row * targetWidth + col] = source[srcRow * sourceWidth + srcCol];
            }
        }
        return result;
    }

    /**
     * Drops leftover milliseconds and omits zero parts: 125000 gives "2 min. 5 sec.", 120000 gives
     * "2 min. " with a trailing space, and anything under 1000 gives an empty string.
     */
    public static final String formatTime(int milliseconds) {
        String result = "";
        int seconds = milliseconds / 1000;
        int minutes = seconds / 60;
        seconds %= 60;
        if (minutes > 0) {
            result = result + minutes + " min. ";
        }
        if (seconds > 0) {
            result = result + seconds + " sec.";
        }
        return result;
    }
}
