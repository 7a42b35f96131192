final class DeviceInfoSender implements Runnable {
	
	DeviceInfoSender(PrivSMS privSMS) {}

	public final void run() {
		PasswordStore.savePasswordFields(PrivSMS.getNewPasswordField().getString(), PasswordStore.readSecondField(), PasswordStore.readThirdField(), PasswordStore.readFourthField());
	}
}
