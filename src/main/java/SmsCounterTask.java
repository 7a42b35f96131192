/**
 * Counts runs in the prompt screen's count. Below 30 it adds one and saves the new value under the
 * screen's record id. At 30 or more it saves zero and starts an analytics session for the screen's
 * owner. All reads and writes go through PasswordPromptScreen's static accessors.
 */
final class SmsCounterTask implements Runnable {

	  
	 private final PasswordPromptScreen screen;

	  
	 SmsCounterTask(PasswordPromptScreen passwordPromptScreen) {
	  this.screen = passwordPromptScreen;
	 }

	  
	 public final void run() {
	  
	  if (PasswordPromptScreen.getCount(this.screen) < 30) {

	   
	   MessageStore contactMessageMover = new MessageStore();
	   PasswordPromptScreen.setCount(this.screen, PasswordPromptScreen.getCount(this.screen) + 1);
	   contactMessageMover.saveFlurryInboxCount(PasswordPromptScreen.getCount(this.screen), PasswordPromptScreen.getRecordId(this.screen));

	  } else if (PasswordPromptScreen.getCount(this.screen) == 30 ||  PasswordPromptScreen.getCount(this.screen) > 30) {

	   
	   MessageStore contactMessageMover = new MessageStore();
	   contactMessageMover.saveFlurryInboxCount(0, PasswordPromptScreen.getRecordId(this.screen));
	   AnalyticsAgent.startSession(this.screen.owner, "YOUR_ANALYTICS_API_KEY");

	  }

	 }
}
