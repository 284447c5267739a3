/*
 * Unit checks of ConsoleTap.strip and of ConsoleBuffer's drop-oldest rule.
 */
package eu.mc.sync.logic.services.console;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.Gson;

import org.junit.jupiter.api.Test;

class ConsoleTapTest {

    @Test
    void stripRemovesColoursAndLineBreaks() {
        assertEquals("Gold Error here", ConsoleTap.strip("\u00a76Gold \u001b[31;1mError\u001b[0m\u00a7l here"));
        // \r\n counts as a single break, and the trailing \r is dropped rather than turned into a
        // space.
        assertEquals("one two", ConsoleTap.strip("one\r\ntwo\r"));
    }

    @Test
    void aFullBufferDropsTheOldestLine() {
        ConsoleBuffer buffer = new ConsoleBuffer(2);
        // With capacity 2, the third add evicts first, so drain returns second, then third.
        for (String message : new String[] {"first", "second", "third"}) buffer.add(new ConsoleLine(1, "INFO", message));
        assertEquals(
                "[{\"time\":1,\"level\":\"INFO\",\"message\":\"second\"},{\"time\":1,\"level\":\"INFO\",\"message\":\"third\"}]",
                new Gson().toJson(buffer.drain()));
    }
}
