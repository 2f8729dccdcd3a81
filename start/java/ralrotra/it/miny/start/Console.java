/*
 * Runs a console session against the app under Robolectric. It starts a Host, prints the help and
 * the first screen, then reads lines from standard input and hands each one to Host.command,
 * printing the screen after each. A refusal prints its message, and no screen follows it. Any
 * other throwable prints its stack trace, and the screen still follows.
 */
package ralrotra.it.miny.start;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The console session that Launcher runs under Robolectric: starts the app, then reads commands (typed or piped)
 * until quit or the end of the input, printing the screen after each one. Not a test of the start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Console {

	private static final String TAG = "Console";
	private static final String HELP = "commands: screen | tap <text or id>[#n] | type <id> <text> | choose <id> <item text or index>"
			+ " | swipe <list id> <row> left|right (a pager: swipe <id> left|right; pull to refresh: swipe <id> down) | back | push content|coupon|notification|json [text or json type]"
			+ " | screenshot <file.png> | grant | deny | bluetooth on|off | location on|off | quit";

	@Test
	public void run() throws IOException {
		Host host = Host.start();
		System.out.println(HELP);
		System.out.println(host.screen());
		// System.console() is null when input or output is not a terminal, as with piped commands.
		boolean typed = System.console() != null;
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		// prompt always returns true, so the loop ends only at the end of input or on quit.
		while (prompt(typed) && (line = in.readLine()) != null) {
			line = line.trim();
			// Blank lines and lines starting with # are skipped, so a piped script can hold
			// comments.
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			// Piped input is not echoed by a terminal, so each line is printed here to sit beside
			// its output.
			if (!typed)
				System.out.println("> " + line);
			if (line.equals("quit"))
				break;
			if (line.equals("help")) {
				System.out.println(HELP);
				continue;
			}
			try {
				host.command(line);
			} catch (Host.Refused e) {
				System.out.println("[host] " + e.getMessage());
				continue;
			} catch (Throwable e) {
				System.out.println("[host] the app crashed:");
				e.printStackTrace(System.out);
			}
			System.out.println(host.screen());
		}
	}

	private static boolean prompt(boolean typed) {
		if (typed) {
			System.out.print("> ");
			System.out.flush();
		}
		return true;
	}
}
