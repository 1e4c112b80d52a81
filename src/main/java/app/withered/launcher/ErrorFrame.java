/*
 * Shows a small borderless window that reports a connection failure; Main opens it through the
 * shared instance when the jar download fails. initialize loads one font file from the download
 * server twice, once per size. It then places two labels at fixed pixel positions on a dark panel
 * and shows the window.
 */
package app.withered.launcher;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontFormatException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;

public class ErrorFrame {
	
	/**
	 * Shared instance whose initialize Main calls from its download error path.
	 */
	public static ErrorFrame get = new ErrorFrame();
	
	public JWindow frame;
	public JPanel panel;
	
	public void initialize() {
		
		URL fontURL = null;
		Font fontLarge = null;
		Font fontSmall = null;
		
		try {
			fontURL = new URL(Main.downloads + "/launchermisc/DMSans-Bold.ttf");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		// createFont reads the stream it is given, so each size opens the URL again and fetches
		// the file anew; if a load fails, the matching font variable stays null.
		try (InputStream stream = fontURL.openStream()) {
			fontLarge = Font.createFont(Font.TRUETYPE_FONT, stream).deriveFont(Font.BOLD, 35);
		} catch (FontFormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try (InputStream stream = fontURL.openStream()) {
			fontSmall = Font.createFont(Font.TRUETYPE_FONT, stream).deriveFont(Font.PLAIN, 20);
		} catch (FontFormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		frame = new JWindow();
		// Fixed screen position of 500,500 and a size of 250 by 200, the same size as the panel
		// below.
		frame.setBounds(500, 500, 250, 200);
				
		panel = new JPanel();
		// With no layout manager, the setBounds values on the labels are used exactly as given.
		panel.setLayout(null);
		panel.setBounds(0, 0, 250, 200);
		panel.setBackground(new Color(49, 43, 52));
		panel.repaint();
		panel.setVisible(true);
		
		JLabel firstLabel = new JLabel();
		firstLabel.setText("ERROR");
		firstLabel.setForeground(Color.red);
		// Centres a label 126 px wide: the panel width is already 250 from setBounds, so 125 - 63
		// = 62 and the label spans 62 to 188.
		firstLabel.setBounds(panel.getWidth()/2 - 63, 15, 126, 50);
		firstLabel.setFont(fontLarge);
		firstLabel.setVisible(true);
		panel.add(firstLabel);
		
		JLabel secondLabel = new JLabel();
		secondLabel.setText("Unable to connect");
		secondLabel.setForeground(Color.white);
		// The same centring for a 180 px label: 125 - 90 = 35, so it spans 35 to 215.
		secondLabel.setBounds(panel.getWidth()/2 - 90, 50, 180, 50);
		secondLabel.setFont(fontSmall);
		secondLabel.setVisible(true);
		panel.add(secondLabel);
		
		frame.getContentPane().add(panel);
		frame.setVisible(true);
	}
}
