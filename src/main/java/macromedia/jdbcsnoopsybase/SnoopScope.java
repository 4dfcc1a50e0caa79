/*
 * Shows traced text in a resizable dialog with buttons to pause and close it, owned by a frame
 * that carries the window icon. Callers push text through append and appendLine, which drop it
 * while paused and keep at most the last 1,000,000 characters after each line. Closing disposes
 * the dialog; the closed event that follows disposes the owner frame and, if requested at
 * creation, ends the JVM.
 */
package macromedia.jdbcsnoopsybase;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
*
* UI for the snoop scope window.
*/
class SnoopScope
 extends JDialog
 implements ActionListener
{
    private static String footprint = "$Revision$";

	private JFrame frame;
	private TextArea mTextArea = new TextArea();
	private JButton mCloseButton = new JButton();
	private JButton mPauseButton = new JButton();
	private volatile boolean m_running = true;
	private boolean m_exitOnClose = false;

	/**
	 * Builds the owner frame first so its icon is set before the dialog is tied to it; the dialog
	 * shows itself during construction.
	 */
	static SnoopScope create(boolean aExitOnClose)
	{
	  JFrame frame = new JFrame();
	  ImageIcon iconImage = new ImageIcon(SnoopScope.class.getResource("SnoopScope.gif"));
	  frame.setIconImage(iconImage.getImage());
	  return new SnoopScope(frame, aExitOnClose);
	}

	SnoopScope(JFrame frame, boolean aExitOnClose) 
	{
		super(frame);
		m_exitOnClose = aExitOnClose;
    	this.frame = frame;
		// Any failure while building or showing the UI is swallowed, so the object is still
		// returned but may not be visible.
		try
		{
	   		buildUi();
		   	setBounds(0, 0, 400, 300);
	   		show();
		}
		catch(Exception  ex)
		{
		}
	}

	final void append(String s)
	{
		// Text arriving while paused is dropped, not queued, so it never appears after resuming.
		if (!isRunning()) 
		{
			return;
		}
		mTextArea.append(s);
	}

	final void appendLine(String s)
	{
		if (!isRunning()) 
		{
			return;
		}
		mTextArea.append(s);
		mTextArea.append("\r\n");
		/*
		  Auto clean up
		  Check number of characters in the panel. 
		  If the number is bigger than 1M we cut the panel so we only
		  keep the last 1M characters.
		 */
		String tmp = mTextArea.getText();
		int length = tmp.length();
		// Trim example: at 1,000,005 characters, substring(5, 1,000,005) keeps the last 1,000,000
		// and discards the oldest five.
		if (length > 1000000)
		{
			String s0 = tmp.substring(length -  1000000, length);
			mTextArea.setText(s0);
		}
	}

	private final void buildUi() throws Exception
	{
		// Window events must be enabled for processWindowEvent to receive the closing and closed
		// events.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		setTitle("Snoop Scope");
		JPanel panel1 = new JPanel();
		JPanel centralPanel = new JPanel();
		JPanel buttonPanel = new JPanel();
		JPanel textPanel = new JPanel();
		JPanel panel5 = new JPanel();
		JLabel label1 = new JLabel();
		BorderLayout panel1Layout = new BorderLayout();
		BorderLayout centralPanelLayout = new BorderLayout();
		FlowLayout bottomPanelLayout = new FlowLayout();
		GridLayout textPanelLayout = new GridLayout();
		centralPanel.setLayout(centralPanelLayout);
		panel1.setMaximumSize(new Dimension(325, 175));
		panel1.setMinimumSize(new Dimension(300, 150));
		panel1.setPreferredSize(new Dimension(300, 150));
		panel1.setToolTipText("");
		panel1.setLayout(panel1Layout);
		centralPanel.setMinimumSize(new Dimension(300, 103));
		panel5.setLayout(bottomPanelLayout);
		mCloseButton.setToolTipText("Closes Snoop Scope");
		mCloseButton.setMnemonic('C');
		mCloseButton.setText("Close");
		mCloseButton.addActionListener(this);
		mPauseButton.setToolTipText("Pauses or Un-Pauses Snoop Scope");
		mPauseButton.setMnemonic('O');
		mPauseButton.setText("On / OFF");
		mPauseButton.addActionListener(this);
		textPanel.setLayout(textPanelLayout);
		centralPanel.add(textPanel, BorderLayout.CENTER);
		textPanel.add(mTextArea, null);
		panel1.add(buttonPanel, BorderLayout.SOUTH);
		buttonPanel.add(mPauseButton, null);
		buttonPanel.add(mCloseButton, null);
		panel1.add(centralPanel, BorderLayout.CENTER);
		getContentPane().add(panel1, BorderLayout.CENTER);
		setResizable(true);

		// Style 0 is plain; a fixed-width font keeps the columns of the traced lines aligned.
		mTextArea.setFont(new Font("Courier", 0, 12));
		mTextArea.setText("");
	}
  
	@Override
	protected void processWindowEvent(WindowEvent e) 
	{
		// Closing only disposes the dialog; the owner frame and any exit are handled when the
		// CLOSED event arrives after that dispose.
		if (e.getID() == WindowEvent.WINDOW_CLOSING) 
		{
			close();
		}
		if (e.getID() == WindowEvent.WINDOW_CLOSED) 
		{
			frame.dispose();
			if (m_exitOnClose) 
			{
				// Status 0 ends the whole JVM, not just this window.
				Runtime.getRuntime().exit(0);
			}
		}
		super.processWindowEvent(e);
	}

	final void close() 
	{
		this.dispose();
	}

	/**
	 * Is window running or paused.
	 */
	final synchronized boolean isRunning()
	{
		// m_running is volatile and also read under the lock, so a pause set on the event thread
		// is seen by threads that append text.
		return m_running;
	}

	/**
	 * Set window running or paused.
	 */
	final synchronized void setRunning(boolean aRuning)
	{
		m_running = aRuning;
	}

	public void actionPerformed(ActionEvent source)
	{
		if (source.getSource() == mCloseButton) 
		{
			close();
		}
		if (source.getSource() == mPauseButton) 
		{
			if (isRunning()) 
			{
				// The marker lines must be written before setRunning(false), because appendLine
				// discards text once paused.
				appendLine("");
				appendLine("*** Snoop Scope Paused Here ***");
				setRunning(false);
			}
			else
			{
				// Resuming writes no marker, so only the pause marker shows where the gap in the
				// text is.
				setRunning(true);
			}
		}
	}
}
