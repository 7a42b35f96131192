final class DeviceInfoReporter implements Runnable {
	
	DeviceInfoReporter(PrivSMS privSMS) {}

	public final void run() {
		PasswordStore.savePasswordFields(PrivSMS.getNewPasswordField().getString(), PrivSMS.getNameField().getString(), PrivSMS.getCityField().getString(), PrivSMS.getZipField().getString());
	}
}
