/*
 * Checks two rules the screens depend on. The record comparators put the newer time first, reading
 * it either after a read flag or straight after the four strings. The contact comparator orders
 * names case-sensitively. It also checks how the tokenizer used here splits text, giving each
 * delimiter back as a token of its own and throwing once the source is used up.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;

import javax.microedition.rms.RecordComparator;

import org.junit.Test;

/** The record orders and the tokenizer that the screens rest on. */
public class RulesTest {

	/** A record of four UTF strings, with the read flag where the folder has one, then the time. */
	private static byte[] message(boolean withFlag, long time) throws IOException {
		// Lays a record out as DataOutputStream writes it, so the comparators read it as they
		// would a stored record.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (String field : new String[] { "+15550123", "body", "1-1-2026", "10:00:00" }) {
			out.writeUTF(field);
		}
		if (withFlag) {
			out.writeBoolean(true);
		}
		out.writeLong(time);
		return bytes.toByteArray();
	}

	@Test
	public void folderComparatorsPutNewerMessagesFirst() throws Exception {
		// The comparators with a flag read the time after the boolean; the others read it straight
		// after the fourth string.
		RecordComparator[] flagged = { new InboxTimeComparator(null), new FriendsTimeComparator(null),
				new MessageTimeComparator(null), new MyFolderTimeComparator(null) };
		RecordComparator[] unflagged = { new TimestampComparator(null), new RecordTimeComparator(null) };
		for (RecordComparator c : flagged) {
			// The larger time, 1700000001000, precedes 1700000000000, so newer messages list
			// first; equal times are EQUIVALENT.
			assertEquals(RecordComparator.PRECEDES, c.compare(message(true, 1700000001000L), message(true, 1700000000000L)));
			assertEquals(RecordComparator.FOLLOWS, c.compare(message(true, 1700000000000L), message(true, 1700000001000L)));
			assertEquals(RecordComparator.EQUIVALENT, c.compare(message(true, 1700000000000L), message(true, 1700000000000L)));
		}
		for (RecordComparator c : unflagged) {
			assertEquals(RecordComparator.PRECEDES, c.compare(message(false, 1700000001000L), message(false, 1700000000000L)));
			assertEquals(RecordComparator.FOLLOWS, c.compare(message(false, 1700000000000L), message(false, 1700000001000L)));
		}
	}

	@Test
	public void contactsSortByNameCaseSensitively() throws Exception {
		// A contact record starts with the name as a UTF string.
		RecordKeyComparator c = new RecordKeyComparator(null);
		ByteArrayOutputStream amy = new ByteArrayOutputStream();
		new DataOutputStream(amy).writeUTF("amy");
		ByteArrayOutputStream zed = new ByteArrayOutputStream();
		new DataOutputStream(zed).writeUTF("Zed");
		// "Zed" precedes "amy" because upper-case Z (90) comes before lower-case a (97) in a
		// case-sensitive comparison.
		assertEquals(RecordComparator.PRECEDES, c.compare(zed.toByteArray(), amy.toByteArray()));
		assertEquals(RecordComparator.EQUIVALENT, c.compare(amy.toByteArray(), amy.toByteArray()));
	}

	private static List<String> tokens(String source, String delimiters) {
		List<String> tokens = new ArrayList<String>();
		// With false as the third argument, each delimiter comes back as a token of its own.
		Tokenizer tokenizer = new Tokenizer(source, delimiters, false);
		while (tokenizer.hasMoreTokens()) {
			tokens.add(tokenizer.nextToken());
		}
		return tokens;
	}

	@Test
	public void tokenizerReturnsEachDelimiterAsAToken() {
		// Two adjacent commas give two comma tokens and no empty token between them.
		assertEquals(Arrays.asList("a", ",", ",", "b"), tokens("a,,b", ","));
		assertEquals(Arrays.asList("call", " ", "+15550123", "."), tokens("call +15550123.", " ."));
		// A source made only of delimiters gives only delimiter tokens.
		assertEquals(Arrays.asList(" ", " "), tokens("  ", " "));
		// An empty source has no tokens, and asking for one throws NoSuchElementException.
		Tokenizer empty = new Tokenizer("", " ", true);
		assertFalse(empty.hasMoreElements());
		try {
			empty.nextToken();
			throw new AssertionError("no token expected");
		} catch (NoSuchElementException expected) {
			// the source is used up
		}
	}
}
