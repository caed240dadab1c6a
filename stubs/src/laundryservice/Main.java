// Starts the replacements of the laundry SOAP service and of the SMS verification-code service
// on this machine, prints where they listen and blocks.
package laundryservice;

public class Main {

	public static void main(String[] args) throws InterruptedException {
		LaundryService.start();
		SmsCodeService.start();
		System.out.println("laundry service: " + LaundryService.BASE + "/AlmeZoService.asmx (pictures " + LaundryService.BASE + "/img/)");
		System.out.println("SMS-code service: " + SmsCodeService.BASE + SmsCodeService.PATH + " (java -Dvalravo.server=" + SmsCodeService.BASE + ")");
		Thread.currentThread().join();
	}
}
