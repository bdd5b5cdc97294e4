/*
 * Turns the server's reply to a submission into a result dialog. getNewDialog takes a title, a
 * second part and a body from the connection's dialogParts, and a null title means success. On
 * success the body's leading file count is checked against the number sent, the app is marked
 * submitted only when they match, and a Save Message button lets SaveInfoListener write the rest
 * of the body to a file. On failure the body is shown as HTML after the second part, and a 4xx
 * code ending the title is reworded as a rejection.
 */
package dravezo.submit;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

import dravezo.awt.DialogFactory;
import dravezo.awt.WidgetFactory;
import dravezo.util.OPPlatformInfo;

public class SubmissionStatus implements OPSupplicantConstants
{
    static final boolean _DEBUGGING_ =
	Boolean.getBoolean("dravezo.submit.debug.SubmissionStatus");

    /**
     * Saves submission text to a file the user picks in their home directory, suggesting the ID
     * (or "Submission") plus ".txt" where the platform uses extensions.
     */
    static public class SaveInfoListener implements ActionListener
    {
	private String _fSubmissionID, _fContent;

	public SaveInfoListener(String submissionID, String content)
	{
	    _fSubmissionID = submissionID;
	    _fContent = content;
	}
	public void actionPerformed(ActionEvent e)
	{
	    // A temporary Frame owns the FileDialog, and both are disposed once the choice has been
	    // read.
	    Frame owner = new Frame();
	    FileDialog fd =
		new FileDialog(owner, "Save Submission Information",
			       FileDialog.SAVE);
	    fd.setDirectory(OPPlatformInfo.SystemPropertyUserHome());
	    String ext = OPPlatformInfo.useFileExtensions() ? ".txt" : "";
	    fd.setFile((null == _fSubmissionID ? "Submission" : _fSubmissionID) +
		       ext);
	    fd.setVisible(true);
	    String fileName = fd.getFile();
	    String path = fd.getDirectory();
	    fd.dispose();
	    owner.dispose();
	    // getFile is null when the user cancels, and then nothing is written.
	    if(null != fileName) {
		try {
		    File f = new File(path, fileName);
		    FileOutputStream fos = new FileOutputStream(f);
		    PrintWriter pw = new PrintWriter(fos);

		    // Each newline goes through println, so the file gets the platform line separator; on
		    // Windows "a\nb" becomes a, CR LF, b.
		    for(int i=0; i<_fContent.length(); i++) {
			char c = _fContent.charAt(i);
			if('\n' == c)
			    pw.println();
			else
			    pw.print(c);
		    }
		    pw.close();
		    SubmitGestalt.setTextTypeAndCreator(f);
		} catch(IOException ex) {
		    DialogFactory.showMessageDialog(null, "The submission information could not be saved:<br>" + ex.getMessage(),
						    "Not Saved", JOptionPane.ERROR_MESSAGE);
		}
	    }
	}
    }

    public static Dialog getNewDialog( SupplicantHttpConnection conn,
									   int filesExpected)
    {
	// Expects at least three parts: the title (null on success), a second part, and the body.
	String[] parts = conn.dialogParts();
	String dialogTitle = parts[0];
	String content = parts[2];
	String additionalInfo = null;

	    boolean wasSuccessful = null == dialogTitle;

	    if( wasSuccessful )
	    {
			// A successful body reads as optional spaces, the received file count, whitespace, a
			// one-line detail, then the message. For example, "  3 ABC123\nThanks" gives 3 files,
			// additionalInfo "ABC123" and content "Thanks".
			int i;
			for(i=0; ' '==content.charAt(i); i++)
			;
			int j;
			for(j=i; Character.isDigit( content.charAt(j) ); j++)
		    ;
			int filesReceived = Integer.parseInt(content.substring(i,j));
		    if( _DEBUGGING_ )
		   	 	System.err.println(filesExpected + " files sent; " +
		    	               	filesReceived + " received.");
		    // Any mismatch retitles the dialog as a warning: 5 expected and 3 received gives "Lost
		    // 2 files (out of 5) in transmission?!". Only an exact match counts as accepted.
		    int filesLost = filesExpected - filesReceived;
		    if( 0 > filesLost )
			dialogTitle = "More files received (" + filesReceived +
			    ") than sent (" + filesExpected + ")?!";
		    else if( 0 < filesLost )
			dialogTitle = "Lost " + filesLost + " file" +
			    (1 == filesLost ? "" : "s") + " (out of " +
			    filesExpected + ") in transmission?!";
		    else {
		    	dialogTitle = "Submission Accepted";
		    	// Notify app that the submission went through:
		    	OPSupplicant.sApp.setSubmitted( true );
		    }
		
		    for(i=j; Character.isSpaceChar(content.charAt(i)); i++)
		    ;
		    for(j=i; '\n' != content.charAt(j); j++)
		    ;
		    additionalInfo = content.substring(i, j);	    
		    content = content.substring(j+1);
			} else {
		    // When the title's last word parses as 400 to 499, "HTTP 403" for example becomes
		    // "Submission Rejected 403"; other last words keep the title. parts[1] is appended in
		    // every case.
		    int idxLastSp = dialogTitle.lastIndexOf(' ');
		    if( 0 < idxLastSp )
				try {
				    int code = Integer.parseInt(dialogTitle.substring(1+idxLastSp));
				    if( (400 <= code) && (code <= 499) )
				    	dialogTitle = "Submission Rejected " + code;
				} catch ( NumberFormatException eBadNum ) {
				    ;
				}
		    dialogTitle = dialogTitle + parts[1];
		}

	if( wasSuccessful )
	{
	    // The last array entry, OK, is also handed to newDialog, so OK must stay last.
	    Component[] buttonArray = new Component[2];
	    buttonArray[0] = // Save Message
			WidgetFactory.getButton("Save Message",
							new SaveInfoListener(additionalInfo, content),
							true);
	    buttonArray[1] =
	    	WidgetFactory.getButton(OK_STRING, null, true);
	    return DialogFactory.newDialog(
		OPSupplicant.sApp.MainWindow, dialogTitle,
		new SubmitDialogPanel( SubmitDialogPanel.stringToTextArea(
					content ),
				       buttonArray ),
		buttonArray[ buttonArray.length -1 ] );
	} else {
		
	    // Strips one outer html wrapper from the body so it can nest inside the new one, which
	    // starts with parts[1] minus its first two characters and shows the body in a smaller
	    // font.
	    if( content.startsWith("<html>") )
		content = content.substring(6);
	
		if( content.endsWith("</html>") )
				content = content.substring(0, content.length()-7);
	
		content = "<html>" + parts[1].substring(2, parts[1].length()) +
			"<br><br><font size=\"2\">" + content + "</font></html>";
	
		Component[] buttonArray = new Component[1];
		buttonArray[0] =
	    	WidgetFactory.getButton(OK_STRING, null, true );
	
		return DialogFactory.newDialog( OPSupplicant.sApp.MainWindow, dialogTitle,
				new SubmitDialogPanel( new JLabel( content ), buttonArray ),
				buttonArray[buttonArray.length -1] );
    }
    
	}
}
