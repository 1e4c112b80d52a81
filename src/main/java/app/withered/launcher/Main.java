/*
 * Downloads the latest application jar into a fixed path under the working directory, then runs it
 * as a separate Java process and echoes its output. main deletes any earlier copy first and calls
 * download. download sets appDownloaded on success, or shows ErrorFrame on failure. launch runs
 * only when the download succeeded, and it records whether the child process exited with code 0.
 */
package app.withered.launcher;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;

import org.apache.commons.io.FileUtils;

/**
 * <p>Launcher for the base Withered Application.</p>
 *
 */
public class Main {

	public static boolean appLaunched = false, appDownloaded = false;
	public static String fs = File.separator;
	/**
	 * The path is lib/app/latestdownload/jar/app.jar under the working directory, built with the
	 * platform's separator.
	 */
	public static String fileLocation = System.getProperty("user.dir") + fs + "lib" + fs + "app" + fs + "latestdownload" + fs + "jar" + fs + "app.jar";
	static File jar = new File(fileLocation);
	/**
	 * The base URL comes from the "downloads" system property, or from the default shown here;
	 * ErrorFrame builds its font URL from this value too.
	 */
	public static String downloads = System.getProperty("downloads", "https://downloads.example");
	
	/**
	 * Responsible for launching the whole launcher application.
	 * @param args No arguments are applicable.
	 */
	public static void main(String[] args) {
		// Removes an earlier copy so that a failed download does not leave an old jar behind to be
		// launched.
		if(jar != null) jar.delete();
		if(!appDownloaded) download();
		if(appDownloaded) launch();
	}
	
	/**
	 * Downloads the latest version of the base Withered application for later use.
	 */
	public static void download() {
        try {                                                                  
        	// FileUtils.copyURLToFile creates missing parent directories and overwrites the
        	// target, and the flag is set only after the copy completes.
        	FileUtils.copyURLToFile(new URL(downloads + "/mainapp/WitheredAppLatest.jar"), jar);
        	appDownloaded = true;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure here shows the error window and leaves appDownloaded false, so main
            // skips launch.
            ErrorFrame.get.initialize();
            appDownloaded = false;
        }                                                                                    
	}
	
	/**
	 * Launches the base Withered application.
	 */
	public static void launch() {
        try {
            // Arguments passed separately so a path with spaces stays one argument
            Process process = new ProcessBuilder("java", "-Dname=Withered", "-jar", fileLocation).redirectErrorStream(true).start();
            BufferedReader stdInput = new BufferedReader(new 
                    InputStreamReader(process.getInputStream()));
  
            BufferedReader stdError = new BufferedReader(new 
                    InputStreamReader(process.getErrorStream()));
  
            String s = null;
            // Blocks until the child closes its output; because redirectErrorStream is set, this
            // stream also carries the child's error output.
            while ((s = stdInput.readLine()) != null) { 
                System.out.println(s);
            }
            while ((s = stdError.readLine()) != null) { 
                System.out.println(s);
            }
            // waitFor blocks until the child exits, so appLaunched reflects the whole run ending
            // with code 0, not just a successful start.
            appLaunched = process.waitFor() == 0;
  
        } catch (Exception e) {
            // Reached when the process cannot be started, for example when no java command is
            // found, or when reading or waiting fails.
            System.out.println("Unsuccessful, errors:");
            e.printStackTrace();
            appLaunched = false;
        }
	}
}
