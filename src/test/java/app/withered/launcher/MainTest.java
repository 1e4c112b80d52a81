package app.withered.launcher;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class MainTest {

	static Process server;
	static String served;

	static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	@BeforeClass
	public static void startServer() throws Exception {
		int port = freePort();
		served = "http://127.0.0.1:" + port;
		server = new ProcessBuilder("stubs/downloads", "" + port).inheritIO().start();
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
		Main.appDownloaded = false;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			Main.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertArrayEquals(Files.readAllBytes(Path.of("stubs/www/mainapp/WitheredAppLatest.jar")), Files.readAllBytes(Main.jar.toPath()));
		assertTrue(Main.appDownloaded && Main.appLaunched);
		assertTrue(printed.toString().contains("started, name Withered"));
		assertTrue(printed.toString().contains("stderr line"));
	}
}
