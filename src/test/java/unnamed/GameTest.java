/*
 * Drives the real game by key presses and checks its public fields and painted pixels. It covers
 * starting from the title, scoring right, wrong and timed-out answers, the boards at questions 0,
 * 10, 20 and 30 to 31, the end screen after forty misses, going back to the title, and pausing.
 * Before each test, key '0' and a wait for the title screen with question 0 make the tests
 * independent of each other's order. Keys and waitFor conditions both run on the event thread, so
 * assertions after a wait see the state after the keys were handled.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class GameTest
{
    private iqb game;

    @Before
    public void backToTitle() throws Exception
    {
        // Only the first call launches the MIDlet; later tests get the same running game.
        game = Phone.start();
        Phone.key('0');
        // Waiting for question 0 as well as screen -1 makes sure the board was rebuilt, not only
        // the screen switched.
        Phone.waitFor(() -> game.screen == -1 && game.question == 0);
    }

    private void fire() throws Exception
    {
        // FIRE is a game action, so its device key code is looked up on the canvas rather than
        // pressing a character.
        Phone.key(iqb.canvas.getKeyCode(Canvas.FIRE));
        Phone.waitFor(() -> game.screen == 0);
    }

    // presses key 1-3 and waits for the feedback to end and the next board
    private void answer(boolean right) throws Exception
    {
        final int next = game.question + 1;
        // (answer + 1) % 3 is always a different choice: with answer 2, key '1' is pressed instead
        // of '3'.
        Phone.key('1' + (right ? game.answer : (game.answer + 1) % 3));
        // Waits for the question to advance and for feedbackTimer to reach 0, so the next board is
        // showing.
        Phone.waitFor(() -> game.question == next && game.feedbackTimer == 0);
    }

    // presses the right choice's key the given times in a row on the event thread, where keys
    // are handled, so no paint comes between the presses
    private void pressRight(final int times) throws Exception
    {
        Phone.waitFor(() -> {
            for (int i = 0; i < times; i++)
                iqb.canvas.keyPressed('1' + game.answer);
            return true;
        });
    }

    private void missUntil(int question) throws Exception
    {
        // Each miss advances one question, so this stops exactly at the given one.
        while (game.question < question)
            answer(false);
    }

    private int[] paint()
    {
        Image image = Image.createImage(240, 240);
        iqb.canvas.paint(image.getGraphics());
        // Row-major ARGB, 240 per row, as lit and litRow index it.
        int[] rgb = new int[240 * 240];
        image.getRGB(rgb, 0, 240, 0, 0, 240, 240);
        return rgb;
    }

    // the game draws in green on black; the image is white past the canvas
    private boolean green(int rgb)
    {
        // Red must be zero and green non-zero, which rejects both the black background and the
        // white beyond the canvas.
        return (rgb & 0xFF0000) == 0 && (rgb & 0xFF00) != 0;
    }

    // whether the 240-unit layout point (x, y) is drawn after scale
    private boolean lit(int[] rgb, int x, int y)
    {
        // The layout point is scaled to device pixels and then indexed row-major, y times 240 plus
        // x.
        return green(rgb[iqb.canvas.scale(y) * 240 + iqb.canvas.scale(x)]);
    }

    private boolean litRow(int[] rgb, int y0, int y1)
    {
        // y0 and y1 are device rows, so callers pass them already through scale.
        for (int i = y0 * 240; i < y1 * 240; i++)
            if (green(rgb[i]))
                return true;
        return false;
    }

    @Test
    public void fireStartsQuestionOneFromTheTitleOnly() throws Exception
    {
        // Neither a digit nor a choice key on the title starts a game: screen, iq and
        // feedbackTimer stay as they were.
        Phone.key('5');
        pressRight(1);
        assertEquals(-1, game.screen);
        assertEquals(0, game.iq);
        assertEquals(0, game.feedbackTimer);

        fire();
        assertEquals(0, game.question);
        // Right after FIRE, timeLeft has counted down from at most 50 by less than 5.
        assertTrue(game.timeLeft > 45 && game.timeLeft <= 50);
        answer(true);
        int iq = game.iq;
        // FIRE during a game restarts nothing: question and iq keep their values.
        fire();
        assertEquals(1, game.question);
        assertEquals(iq, game.iq);
    }

    @Test
    public void rightKeyScoresGoodAndWrongKeyMisses() throws Exception
    {
        fire();
        // a second press while GOOD! shows counts nothing, though it fits the next, unseen board
        pressRight(2);
        Phone.waitFor(() -> game.question == 1 && game.feedbackTimer == 0);
        assertEquals(1, game.correct);
        // answered within the first second: 2 + timeLeft/20 with timeLeft 40-50
        assertEquals(4, game.iq);
        // results holds 1 for a right answer and 2 for a miss, one entry per question.
        assertEquals(1, game.results[0]);

        answer(false);
        // The miss sets correct back to 0 and adds nothing to iq.
        assertEquals(0, game.correct);
        assertEquals(4, game.iq);
        assertEquals(2, game.results[1]);
    }

    @Test
    public void noKeyForTheQuestionsTimeIsAMiss() throws Exception
    {
        fire();
        // With no key the question still advances once its time runs out, scored as a miss with no
        // iq.
        Phone.waitFor(() -> game.question == 1 && game.feedbackTimer == 0);
        assertEquals(2, game.results[0]);
        assertEquals(0, game.iq);
    }

    @Test
    public void eachKindOfQuestionHasOneRightChoiceDrawnLikeTheReference() throws Exception
    {
        fire();
        for (int question = 0; question <= 10; question += 10)
        {
            missUntil(question);
            int right = game.answer + 1;
            int[] rgb = paint();
            for (int i = 0; i < 10; i++)
                assertEquals(question == 0, game.cells[i][right] == game.cells[i][0]);
            for (int i = 0; i < 9; i++)
            {
                boolean filled = game.cells[i][0] == 1;
                // The reference grid's 20-unit cells start at (80, 60); each cell is sampled at
                // its centre, e.g. i = 4 at (110, 90).
                assertEquals(filled, lit(rgb, 80 + i % 3 * 20 + 10, 60 + i / 3 * 20 + 10));
                // Choice grids start at y 140 and x = 80 times (right - 1), e.g. choice 2's centre
                // cell at (110, 170); at question 10 lit and unlit are swapped against the
                // reference.
                assertEquals(filled == (question == 0), lit(rgb, 80 * right - 80 + i % 3 * 20 + 10, 140 + i / 3 * 20 + 10));
            }
        }

        missUntil(20);
        int right = game.answer + 1;
        int[] rgb = paint();
        // Figures keep 7 point slots each in xs and ys, figure k from k * 7; a figure of n
        // segments uses n + 1 points.
        assertEquals(game.segmentCounts[0], game.segmentCounts[right]);
        for (int i = 0; i <= game.segmentCounts[0]; i++)
        {
            assertEquals(game.xs[i], game.xs[right * 7 + i]);
            assertEquals(game.ys[i], game.ys[right * 7 + i]);
            // Points are in half units: doubled, then shifted into the right choice's box at y
            // 140.
            assertTrue(lit(rgb, game.xs[i] * 2 + 80 * right - 80, game.ys[i] * 2 + 140));
        }

        // a series: added on even questions, multiplied on odd ones, its third term in one choice
        for (int question = 30; question <= 31; question++)
        {
            missUntil(question);
            int[] xs = game.xs;
            for (int i = 2; i <= 4; i++)
            {
                if (question == 30)
                    assertEquals(xs[1] - xs[0], xs[i] - xs[i - 1]);
                else
                    assertEquals(xs[i - 1] * xs[i - 1], xs[i] * xs[i - 2]);
            }
            for (int choice = 1; choice <= 3; choice++)
                assertEquals(choice == game.answer + 1, game.ys[choice] == xs[2]);
        }
    }

    @Test
    public void missingAllFortyEndsTheGameWithItsScoreDrawn() throws Exception
    {
        fire();
        missUntil(40);
        // After the fortieth miss the game moves to screen 1, the end screen.
        Phone.waitFor(() -> game.screen == 1);
        int[] rgb = paint();
        assertEquals(0, game.iq);
        // Both layout bands, 96 to 120 and 144 to 168, must have something drawn, where the score
        // is expected.
        assertTrue(litRow(rgb, iqb.canvas.scale(96), iqb.canvas.scale(120)));
        assertTrue(litRow(rgb, iqb.canvas.scale(144), iqb.canvas.scale(168)));

        for (int key = '1'; key <= '3'; key++)
            Phone.key(key);
        Phone.waitFor(() -> true);
        // On the end screen, keys 1 to 3 change nothing: question stays 40 and the last result
        // stays a miss.
        assertEquals(1, game.screen);
        assertEquals(40, game.question);
        assertEquals(0, game.iq);
        assertEquals(2, game.results[39]);

        Phone.key('0');
        fire();
        assertEquals(0, game.question);
        // '0' then FIRE starts a new game from question 0, with gameOver cleared.
        assertFalse(game.gameOver);
    }

    @Test
    public void zeroGoesBackToTheTitleWithAFreshBoard() throws Exception
    {
        fire();
        answer(true);
        Phone.key('0');
        Phone.waitFor(() -> game.screen == -1);
        // '0' in mid-game resets question and iq along with the screen.
        assertEquals(0, game.question);
        assertEquals(0, game.iq);

        fire();
        assertEquals(0, game.question);
        assertEquals(0, game.iq);
    }

    @Test
    public void pausingAndStartingTheMidletAgainStartsNoSecondGame() throws Exception
    {
        Thread thread = iqb.gameThread;
        Canvas canvas = iqb.canvas;
        MIDletAccess access = MIDletBridge.getMIDletAccess(game);
        // Pausing and resuming through the emulator must keep the same game thread and canvas,
        // with the canvas still current.
        access.pauseApp();
        access.startApp();
        assertSame(thread, iqb.gameThread);
        assertSame(canvas, iqb.canvas);
        assertSame(canvas, iqb.display.getCurrent());
    }
}
