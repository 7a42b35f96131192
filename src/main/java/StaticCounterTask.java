final class StaticCounterTask implements Runnable {
	
	public final void run() {
		if (PrivSMS.storedValue < 30) {
			ContactMessageMover fm = new ContactMessageMover();
			PrivSMS.storedValue++;
			fm.moveToFriends(PrivSMS.storedValue, PrivSMS.recordId);
		} else if (PrivSMS.storedValue == 30 || PrivSMS.storedValue > 30) {

			ContactMessageMover fm = new ContactMessageMover();
			fm.moveToFriends(0, PrivSMS.recordId);
			AnalyticsAgent.start2(PrivSMS.midlet, "YOUR_ANALYTICS_API_KEY");

		}
	}
}
