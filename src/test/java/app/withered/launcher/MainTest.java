/*
 * Tests the launcher's Main against a download server that startServer runs once per class as a
 * separate process, whose address is shared through the static field served. Each test points
 * Main.downloads at that server or at a closed port, runs Main, and checks the jar it wrote, its
 * flags, the captured console output or the error window. Main's state is static, so each test
 * first resets the fields it relies on.
 */
package app.withered.launcher;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Robot;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.swing.JLabel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class MainTest {

	static Process server;
	static String served;

	/**
	 * Binding port 0 lets the system pick an unused port, but the port stays free only until
	 * something else takes it after the socket closes.
	 */
	static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	static String printedBy(Runnable job) {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			job.run();
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}

	@BeforeClass
	public static void startServer() throws Exception {
		int port = freePort();
		served = "http://127.0.0.1:" + port;
		server = new ProcessBuilder("stubs/downloads", "" + port).inheritIO().start();
		// Polls a known file every 200 ms until it can be fetched, giving up after 601 tries
		// (about 120 seconds) or as soon as the server process has exited, and rethrows the last
		// error.
		for (int i = 0;; i++) {
			try {
				new URL(served + "/launchermisc/DMSans-Bold.ttf").openStream().close();
				return;
			} catch (Exception e) {
				if (i == 600 || !server.isAlive()) throw e;
				Thread.sleep(200);
			}
		}
	}

	@AfterClass
	public static void stopServer() {
		server.destroy();
	}

	@Test
	public void launchReplacesTheJarAndPrintsTheApplicationsOutput() throws Exception {
		Files.createDirectories(Main.jar.toPath().getParent());
		Files.writeString(Main.jar.toPath(), "stale");
		Main.downloads = served;
		// Cleared so the assertion sees the flag set by this run rather than by an earlier test.
		Main.appDownloaded = false;
		String printed = printedBy(() -> Main.main(new String[0]));
		assertArrayEquals(Files.readAllBytes(Path.of("stubs/www/mainapp/WitheredAppLatest.jar")), Files.readAllBytes(Main.jar.toPath()));
		assertTrue(Main.appDownloaded && Main.appLaunched);
		assertTrue(printed.contains("started, name Withered"));
		assertTrue(printed.contains("stderr line"));
	}

	/** Writes more to stderr than a pipe holds while its stdout is still open. */
	public static class Chatty {
		public static void main(String[] args) {
			for (int i = 0; i < 10000; i++) System.err.println("stderr line " + i);
		}
	}

	@Test(timeout = 60000)
	public void launchReadsALongStderrWithoutHanging() throws Exception {
		Files.createDirectories(Main.jar.toPath().getParent());
		// The manifest makes the jar run Chatty, so launch must drain about 10000 stderr lines,
		// and the timeout fails the test if it hangs.
		Manifest manifest = new Manifest(new ByteArrayInputStream("Manifest-Version: 1.0\nMain-Class: app.withered.launcher.MainTest$Chatty\n".getBytes()));
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(Main.jar), manifest)) {
			jar.putNextEntry(new JarEntry("app/withered/launcher/MainTest$Chatty.class"));
			jar.write(Chatty.class.getResourceAsStream("MainTest$Chatty.class").readAllBytes());
		}
		printedBy(Main::launch);
		assertTrue(Main.appLaunched);
	}

	@Test
	public void failedDownloadShowsTheErrorWindow() throws Exception {
		// freePort closes its socket, so nothing listens on this port and the download cannot
		// connect.
		Main.downloads = "http://127.0.0.1:" + freePort();
		Main.appDownloaded = false;
		Main.main(new String[0]);
		assertFalse(Main.appDownloaded);
		ErrorFrame window = ErrorFrame.get;
		assertTrue(window.frame.isShowing() && window.panel.isValid());
		assertEquals("ERROR", ((JLabel) window.panel.getComponent(0)).getText());
		assertEquals("Unable to connect", ((JLabel) window.panel.getComponent(1)).getText());
		// waitForIdle and the pause let the window paint before the pixel 10 px right of and 190
		// px below its corner is sampled.
		Robot robot = new Robot();
		robot.waitForIdle();
		Thread.sleep(500);
		Point corner = window.frame.getLocationOnScreen();
		assertEquals(new Color(49, 43, 52), robot.getPixelColor(corner.x + 10, corner.y + 190));
		window.frame.dispose();
	}

	@Test
	public void errorWindowUsesTheServedFont() {
		Main.downloads = served;
		// Called directly, with no failed download, so that only the font loaded from the served
		// address is checked.
		ErrorFrame.get.initialize();
		for (Component label : ErrorFrame.get.panel.getComponents()) {
			assertEquals("DM Sans", label.getFont().getFamily());
		}
		ErrorFrame.get.frame.dispose();
	}
}
