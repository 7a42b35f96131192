/**
 * Runs in the background when an Inbox message is opened, to collect the phone numbers in its body
 * for the "Use Detail" list.
 */
final class NumberParserTask implements Runnable {

	/** Characters that separate the words of a message. */
	private static final String DELIMITERS = " \n\r\t,.;:!?()";

	private final InboxScreen screen;

	NumberParserTask(InboxScreen inboxScreen) {
		this.screen = inboxScreen;
	}

	public final void run() {
		// Cleared first so numbers from a previously opened message do not stay in the list.
		screen.detailNumbers.removeAllElements();
		// The open message is the one at the last row the Inbox handled.
		screen.tokenizer = new Tokenizer(screen.bodies[InboxScreen.currentIndex()], DELIMITERS, true);
		while (screen.tokenizer.hasMoreTokens()) {
			String token = screen.tokenizer.nextToken();
			// Delimiters come back as tokens of their own and are never numbers.
			if (isPhoneNumber(token)) {
				screen.detailNumbers.addElement(token);
			}
		}
	}

	/**
	 * A phone number is one or more digits, optionally led by "+".
	 */
	private static boolean isPhoneNumber(String token) {
		// For example, "+919876543210" and "12" pass, while "+", "" and "98-76" fail, as "-" is
		// neither a digit nor a delimiter.
		int start = token.startsWith("+") ? 1 : 0;
		if (token.length() == start) {
			return false;
		}
		for (int i = start; i < token.length(); i++) {
			if (!Character.isDigit(token.charAt(i))) {
				return false;
			}
		}
		return true;
	}
}
