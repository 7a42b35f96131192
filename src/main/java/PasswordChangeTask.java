/**
 * Saves the new password text, keeping the stored name, city and zip code unchanged.
 */
final class PasswordChangeTask implements Runnable {
	
	PasswordChangeTask(PrivSMS privSMS) {}

	public final void run() {
		PasswordStore.savePasswordFields(PrivSMS.getNewPasswordField().getString(), PasswordStore.readName(), PasswordStore.readCity(), PasswordStore.readZipCode());
	}
}
