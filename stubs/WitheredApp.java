/**
 * Stand-in for the base Withered application, a separate program that is not part of this project:
 * it prints the name it was started with on stdout, one line on stderr, and exits.
 */
public class WitheredApp {
	public static void main(String[] args) {
		System.out.println("Withered application started, name " + System.getProperty("name"));
		System.err.println("Withered application stderr line");
	}
}
