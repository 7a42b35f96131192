/**
 * Saves the new password together with the current name, city and zip field text through
 * PasswordStore.
 */
final class RegistrationTask implements Runnable {
	
	RegistrationTask(PrivSMS privSMS) {}

	public final void run() {
		PasswordStore.savePasswordFields(PrivSMS.getNewPasswordField().getString(), PrivSMS.getNameField().getString(), PrivSMS.getCityField().getString(), PrivSMS.getZipField().getString());
	}
}
