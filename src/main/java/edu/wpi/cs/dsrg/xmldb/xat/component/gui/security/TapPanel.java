package edu.wpi.cs.dsrg.xmldb.xat.component.gui.security;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

//==============================================================================
//  Class : Tap Panel 
//==============================================================================
public class TapPanel extends Panel implements CommonSettings,ActionListener 
{
	// Calling Parent Object
	ServerStreamShieldMainForm streamShieldMainForm;

	protected TextArea TxtNewCpQuery;
	ScrollView StreamsScrollView;
	ScrollView ImageScrollView;
	ScrollView RoomScrollView;
	protected StreamsCanvas StreamCanvas;
	protected EmotionCanvas EmotiSpCanvas;
	protected ListViewCanvas UserCanvas;
	protected ListViewCanvas CPQueryCanvas;
	Button CmdCreateNewCpQuery;
	/**
	 * Folder holding one text file per CP-query; its file count seeds NumCpQueries. The system
	 * property CP_QUERIES_FOLDER names it; by default it is the sample folder of the repository.
	 */
	private static String cPQueriesFolderLocation=System.getProperty("CP_QUERIES_FOLDER", "samples/gui/CPQueries");
	int NumCpQueries=0;
	TapPanel(ServerStreamShieldMainForm Parent,int NumStreams)
	{
		streamShieldMainForm=Parent;
		Panel Tappanel= new Panel();
		// Panel for Stream and Images
		Tappanel.setLayout(new BorderLayout());
		CardLayout cardlayout=new CardLayout();
		Panel MainPanel =new Panel(cardlayout);
		{
			// Panel of Streams
			Panel StreamPanel=new Panel(new BorderLayout());
			{
				// Streams Canvas
				StreamCanvas=new StreamsCanvas(streamShieldMainForm);
				StreamsScrollView = new ScrollView(StreamCanvas,true,true,180,480,15);
				// The canvas needs its scroll view before AddIconsToMessageObject, which sets the
				// scroll values on it.
				StreamCanvas.scrollview=StreamsScrollView;
				StreamCanvas.AddIconsToMessageObject(NumStreams);
				StreamPanel.add("Center",StreamsScrollView);
			}
			// Panel of CP-Queries
			Panel RoomPanel=new Panel(new BorderLayout());
			{
				// CP-Query Canvas
				CPQueryCanvas = new ListViewCanvas(streamShieldMainForm,1);
				RoomScrollView = new ScrollView(CPQueryCanvas,true,true,180,480,15);
				CPQueryCanvas.scrollview=RoomScrollView;
				CPQueryCanvas.AddItemsToMessageObject();
				// A folder that is missing or cannot be listed holds no CP-queries.
				NumCpQueries=readCPQueriesDirectory().length;
				RoomPanel.add("Center",RoomScrollView);
				// Panel of Write CP-Queries
				Panel RoomButtonPanel=new Panel(new BorderLayout());
				{
					Panel RoomCountPanel=new Panel(new BorderLayout());
					Label LblCaption=new Label("NEW CP-QUERY:",Label.CENTER);
					RoomCountPanel.add("North",LblCaption);
					
					TxtNewCpQuery=new TextArea(5,5);
					TxtNewCpQuery.setEditable(true);
					RoomCountPanel.add("Center",TxtNewCpQuery);
					RoomButtonPanel.add("Center",RoomCountPanel);
					CmdCreateNewCpQuery = new CustomButton(streamShieldMainForm,"Create New CP-Query");
					CmdCreateNewCpQuery.addActionListener(this);
					RoomButtonPanel.add("South",CmdCreateNewCpQuery);
				}
				RoomPanel.add("South",RoomButtonPanel);
			}
			// Panel of Images (Emotis)
			Panel ImagePanel=new Panel(new BorderLayout());
			{
				// Emotion Canvas
				EmotiSpCanvas=new EmotionCanvas(streamShieldMainForm);
				ImageScrollView = new ScrollView(EmotiSpCanvas,true,true,180,480,15);
				EmotiSpCanvas.scrollview=ImageScrollView;
				EmotiSpCanvas.AddIconsToMessageObject();
				ImagePanel.add("Center",ImageScrollView);
			}
			// Add panel to card layout
			MainPanel.add("StreamPanel", StreamPanel);
			MainPanel.add("RoomPanel",RoomPanel);
			MainPanel.add("ImagePanel", ImagePanel);		    
			// The streams card is the one visible at start.
			cardlayout.show(MainPanel, "StreamPanel");
		}
		// Tabs switching the cards of the main panel
		BorderPanel borderpanel=new BorderPanel(this,streamShieldMainForm,cardlayout,MainPanel,225,350);
		{
			borderpanel.addTab("STREAMS", "StreamPanel");
			borderpanel.addTab("CP-QUERIES","RoomPanel");
			borderpanel.addTab("EMOTI-SPS","ImagePanel");
		}
		Tappanel.add(borderpanel);
		this.add("Center",Tappanel);
	}

	public void actionPerformed(ActionEvent evt)
	{
		if(evt.getSource().equals(CmdCreateNewCpQuery))
		{
			// Write new CP-Query to File
			String cpQueryContent=TxtNewCpQuery.getText();
			// Each new file takes the next number, starting at the count of existing files and
			// skipping numbers already held by a file. For example, 3 files present gives
			// CpQuery_3.txt next unless that name is taken.
			while(new File(cPQueriesFolderLocation,"CpQuery_"+NumCpQueries+".txt").exists())
				NumCpQueries++;
			// The text is kept when the file could not be written.
			if(!WriteCPQuery(cPQueriesFolderLocation,NumCpQueries,cpQueryContent))
				return;
			NumCpQueries++;
			// Update Canvas
			TxtNewCpQuery.setText("");
			// The list is cleared and reloaded so the file just written shows up.
			CPQueryCanvas.ClearAll();
			CPQueryCanvas.AddItemsToMessageObject();
			
		}
	}
	
	private boolean WriteCPQuery(String directory, int counter, String cpQueryContent) {
		try{
			// Create file 
			String newFile=new File(directory, "CpQuery_"+counter+".txt").getPath();
			FileWriter fstream = new FileWriter(newFile);
			BufferedWriter out = new BufferedWriter(fstream);
			out.write(cpQueryContent);
			out.close();
			return true;
		}catch (Exception e){
			System.err.println("Error: " + e.getMessage());
			return false;
		}
	}

	// Get the CP-Query files
	public static String[] readCPQueriesDirectory() {
		File dir = new File(cPQueriesFolderLocation);
		String[] children = dir.list();
		return children == null ? new String[0] : children;
	}
}
