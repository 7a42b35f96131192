final class PlaceholderHolder {
	
}
