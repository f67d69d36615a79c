/*
 * Tests the first run on a single game started once in @BeforeClass by Phone.start(), so every
 * test shares that MIDlet, its stores and its static fields. The first test walks the startup
 * dialogs to the main menu and then checks that settings written by persistState come back through
 * loadState. The second round-trips progress fields through saveState and loadState, and the rest
 * check ContentMidlet's static helpers without using the game.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

import pl.calmetix.diament2.BoardGameCanvas;

/** The first run: licence, Regulamin from the provider stand-in, and what a restart keeps. */
public class StartTest {
    static BoardGameCanvas game;

    @BeforeClass
    public static void start() throws Exception {
        game = Phone.start();
    }

    @Test
    public void licenceAcceptedOnceThenMenu() throws Exception {
        assertFalse(game.loaded);
        // Dialogs of kinds 1, 2, 1 and 6 must appear in this order, since each answer waits for
        // its own kind before pressing keys.
        Phone.answer(1, 1);
        Phone.answer(2, 0);
        Phone.answer(1, 0);
        Phone.answer(6, 1);
        Phone.waitFor(() -> game.canvas.overlay == null);
        assertTrue(game.canvas.scene instanceof MainMenuScreen);
        // a restart reads the settings store again
        game.loaded = false;
        game.loadState("CMSET");
        assertTrue(game.loaded);
        assertTrue(game.expiryTime > ContentMidlet.currentTime());
        // with two services, each keeps its own last send time
        long[] times = game.lastSentTimes;
        game.lastSentTimes = new long[]{1000L, 2000L};
        game.persistState(false);
        // Zeroed so the checks below pass only if loadState fills both entries from the store.
        game.lastSentTimes = new long[2];
        game.loadState("CMSET");
        assertEquals(1000L, game.lastSentTimes[0]);
        assertEquals(2000L, game.lastSentTimes[1]);
        game.lastSentTimes = times;
        game.persistState(false);
    }

    @Test
    public void progressSurvivesRestart() throws Exception {
        // These are static fields: they are set, saved under DIA2MYD, zeroed, and must each come
        // back from loadState.
        BoardGameCanvas.savedWorld = 2;
        BoardGameCanvas.savedLevel = 7;
        BoardGameCanvas.extraBackpackSlots = 3;
        BoardGameCanvas.talksSeen[19] = true;
        BoardGameCanvas.unlockedBoosters[4] = true;
        game.saveState("DIA2MYD");
        BoardGameCanvas.savedWorld = BoardGameCanvas.savedLevel = BoardGameCanvas.extraBackpackSlots = 0;
        BoardGameCanvas.talksSeen[19] = BoardGameCanvas.unlockedBoosters[4] = false;
        game.loadState("DIA2MYD");
        assertEquals(2, BoardGameCanvas.savedWorld);
        assertEquals(7, BoardGameCanvas.savedLevel);
        assertEquals(3, BoardGameCanvas.extraBackpackSlots);
        assertTrue(BoardGameCanvas.talksSeen[19]);
        assertTrue(BoardGameCanvas.unlockedBoosters[4]);
    }

    @Test
    public void longsRoundTripInBigEndian() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // 0x0102030405 written in 5 bytes gives 01 02 03 04 05, and -2 takes all 8 bytes, so 13
        // bytes in total; a first byte of 1 shows the most significant byte comes first.
        ContentMidlet.writeLong(out, 0x0102030405L, 5);
        ContentMidlet.writeLong(out, -2, 8);
        byte[] bytes = out.toByteArray();
        assertEquals(13, bytes.length);
        assertEquals(1, bytes[0]);
        ByteArrayInputStream in = new ByteArrayInputStream(bytes);
        assertEquals(0x0102030405L, ContentMidlet.readLong(in, 5));
        assertEquals(-2, ContentMidlet.readLong(in, 8));
    }

    @Test
    public void phoneNumberIsNineDigitsOptionallyAfterPlus48() {
        // Nine digits pass, with or without a +48 prefix; eight or ten digits, another prefix, a
        // letter or an empty string fail.
        assertTrue(ContentMidlet.isPhoneNumber("123456789"));
        assertTrue(ContentMidlet.isPhoneNumber("+48123456789"));
        assertFalse(ContentMidlet.isPhoneNumber("12345678"));
        assertFalse(ContentMidlet.isPhoneNumber("1234567890"));
        assertFalse(ContentMidlet.isPhoneNumber("+49123456789"));
        assertFalse(ContentMidlet.isPhoneNumber("12345678a"));
        assertFalse(ContentMidlet.isPhoneNumber(""));
    }

    @Test
    public void premiumNumbersDecodeToTheLicencesNumbers() {
        // Each nine-digit number must map to the listed four-digit number through (n -
        // decodeOffset) / decodeDivisor; integer division drops any remainder.
        assertEquals(7228, (729168877 - ContentMidlet.decodeOffset) / ContentMidlet.decodeDivisor);
        assertEquals(7428, (729568277 - ContentMidlet.decodeOffset) / ContentMidlet.decodeDivisor);
        assertEquals(7928, (730566777 - ContentMidlet.decodeOffset) / ContentMidlet.decodeDivisor);
        assertEquals(8064, (730838369 - ContentMidlet.decodeOffset) / ContentMidlet.decodeDivisor);
    }
}
