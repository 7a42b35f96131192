final class ComposeLoadTask implements Runnable {
	
	public final void run() {
		// Below 30 the count rises by one and is saved; at 30 or more the saved record is written
		// as 0 and a session starts.
		if (PrivSMS.storedValue < 30) {
			MessageStore fm = new MessageStore();
			PrivSMS.storedValue++;
			fm.saveFlurryComposeCount(PrivSMS.storedValue, PrivSMS.recordId);
		} else if (PrivSMS.storedValue == 30 || PrivSMS.storedValue > 30) {

			MessageStore fm = new MessageStore();
			fm.saveFlurryComposeCount(0, PrivSMS.recordId);
			AnalyticsAgent.startSession(PrivSMS.midlet, "YOUR_ANALYTICS_API_KEY");

		}
	}
}
