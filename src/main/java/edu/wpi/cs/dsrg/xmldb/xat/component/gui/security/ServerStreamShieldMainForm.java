package edu.wpi.cs.dsrg.xmldb.xat.component.gui.security;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.RenderingHints;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * The Server StreamShield form, where the server's security policy commands are put together.
 * On the left, tabs list the streams of the query plan, the stored CP-queries and the emoti-SPs
 * (security punctuation templates); a click on a stream or an emoti-SP adds its name to the
 * command field. Send adds the command to the command list in the middle.
 */
public class ServerStreamShieldMainForm extends JPanel implements CommonSettings {
	/** Number of emoti-SP icons shown on the EMOTI-SPS tab. */
	static final int EMOTI_SP_COUNT = 10;

	/** Icons of the emoti-SPs; index 10 marks CP-queries and 13 other list items. */
	Image[] emotiSpIconArray;

	/** One icon per stream. */
	Image[] streamsIconArray;

	TapPanel tappanel;

	MessageCanvas MainCommandCanvas;

	TextField TxtMessage;

	private Stream[] streams;

	public ServerStreamShieldMainForm(Stream[] streams) {
		this.streams = streams;
		setLayout(new BorderLayout());
		setFont(new Font("Dialog", Font.PLAIN, 12));

		streamsIconArray = new Image[streams.length];
		for (int i = 0; i < streams.length; i++) {
			streamsIconArray[i] = makeIcon(50, 30, new Color(0, 102, 153), "S" + i);
		}
		emotiSpIconArray = new Image[14];
		for (int i = 0; i < emotiSpIconArray.length; i++) {
			emotiSpIconArray[i] = makeIcon(40, 40, Color.getHSBColor(i / 14f, 0.6f, 0.9f), i == 10 ? "Q" : (i == 13 ? "*" : "SP" + i));
		}

		tappanel = new TapPanel(this, streams.length);
		add(tappanel, BorderLayout.WEST);

		Panel commandPanel = new Panel(new BorderLayout());
		commandPanel.add("North", new Label("POLICY COMMANDS", Label.CENTER));
		MainCommandCanvas = new MessageCanvas(this);
		ScrollView commandScrollView = new ScrollView(MainCommandCanvas, true, true, 420, 330, 15);
		MainCommandCanvas.scrollview = commandScrollView;
		commandPanel.add("Center", commandScrollView);

		Panel inputPanel = new Panel(new BorderLayout());
		TxtMessage = new TextField();
		inputPanel.add("Center", TxtMessage);
		CustomButton sendButton = new CustomButton(this, "Send");
		ActionListener send = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SendCommand();
			}
		};
		sendButton.addActionListener(send);
		TxtMessage.addActionListener(send);
		inputPanel.add("East", sendButton);
		commandPanel.add("South", inputPanel);
		add(commandPanel, BorderLayout.CENTER);

		StringBuffer names = new StringBuffer();
		for (int i = 0; i < streams.length; i++) {
			names.append(i == 0 ? "" : ", ").append("STREAM_").append(i).append(" = ").append(streams[i]);
		}
		MainCommandCanvas.AddMessageToMessageObject("Streams of the query plan: " + names, MessageCanvas.NOTICE);
	}

	/** Adds a stream or emoti-SP name to the command field. */
	protected void AddImageToTextField(String name) {
		String text = TxtMessage.getText();
		TxtMessage.setText(text.length() == 0 || text.endsWith(" ") ? text + name + " " : text + " " + name + " ");
	}

	/** Moves the command field's text to the command list. */
	protected void SendCommand() {
		String command = TxtMessage.getText().trim();
		if (command.length() == 0) {
			MainCommandCanvas.AddMessageToMessageObject("Empty command!", MessageCanvas.ERROR);
		} else {
			MainCommandCanvas.AddMessageToMessageObject(command, MessageCanvas.COMMAND);
		}
		TxtMessage.setText("");
	}

	public Stream[] getStreams() {
		return streams;
	}

	private static Image makeIcon(int width, int height, Color color, String text) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(color);
		g.fillRoundRect(0, 0, width - 1, height - 1, 10, 10);
		g.setColor(Color.black);
		g.drawRoundRect(0, 0, width - 1, height - 1, 10, 10);
		g.setFont(new Font("Dialog", Font.BOLD, 11));
		int w = g.getFontMetrics().stringWidth(text);
		g.drawString(text, (width - w) / 2, height / 2 + 4);
		g.dispose();
		return image;
	}
}
