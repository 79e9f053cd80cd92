/*
 * Runs a two-command shell line and expects each output line back with a trailing newline, the
 * last one included.
 */
package co.uk.gardaza.android.lib.networkInfoIi.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExecTerminalTest {

	@Test
	public void returnsEachOutputLineEndedByNewline() {
		assertEquals("a\nb\n", new ExecTerminal().exec("echo a; echo b"));
	}
}
