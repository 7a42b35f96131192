/**
 * Declares a final, package-private class with no fields or methods.
 */
final class Dialer {
	
}
