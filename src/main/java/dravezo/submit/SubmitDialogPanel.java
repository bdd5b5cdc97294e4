/*
 * Shows a message in a dialog styled like the rest of the application. stringToTextArea sizes a
 * text area to the message, and the constructors wrap a component in the shared dialog panel look.
 * newDialog joins the two and passes the panel and its default button to DialogFactory, with the
 * main window as owner.
 */
package dravezo.submit;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.ImageIcon;

import dravezo.awt.DialogFactory;
import dravezo.awt.DialogPanel;
import dravezo.awt.WidgetFactory;
import dravezo.zen.ui.ApplicationSkeleton;

public class SubmitDialogPanel extends DialogPanel implements OPSupplicantConstants {
	private static final long serialVersionUID = 1L;
		
	public SubmitDialogPanel(Component comp) {
		this(comp,null);
	}
	
	/**
	 * Background, label and button colors, 10-pixel insets and a top-left anchor are fixed here;
	 * the one-argument constructor passes null for buttons.
	 */
	public SubmitDialogPanel(Component comp,Component []buttons) {
		super(new ImageIcon(ApplicationSkeleton.getDialogIconURL()).getImage(),
			  comp,
			  buttons,
			  BG_COLOR,
			  LABEL_COLOR,
			  BUTTON_TEXT_COLOR,
			  new Insets(10,10,10,10),GridBagConstraints.NORTHWEST);
	}
	
	public SubmitDialogPanel(String text) {
		this(stringToTextArea(text));
	}
	
	/**
	 * Rows are the line count capped at 12, and columns are the widest line scaled by
	 * SubmitGestalt for the platform. For "ab\ncde" the loop sees one break, giving 2 lines and
	 * width 2. The last line measures 6-2=4 because the count includes its newline, so the width
	 * is 4, halved to 2 on Mac OS X.
	 */
	public static Component stringToTextArea(String text) {
		int lines = 1;
		int index=0;
		int newIndex=0;
		int maxLen=0;
		while (-1 < (newIndex=text.indexOf("\n",index))) {
			maxLen = Math.max(newIndex-index,maxLen);
			index = newIndex+1;
			lines++;
		}
		maxLen = Math.max(maxLen,text.length()-text.lastIndexOf("\n"));
		maxLen = SubmitGestalt.divideStatusTextWidth(maxLen);
		
		Object doc =WidgetFactory.getNewDocument();
		WidgetFactory.setTextToDocument(doc,text);
		return WidgetFactory.getTextArea(doc
										 ,Math.min(lines,12),maxLen
										 ,FIELD_FG_COLOR,FIELD_BG_COLOR
										 ,TEXT_FIELD_FONT,3
										 ,false
										 ,null);
	}
	
	public static Dialog newDialog(String title,String message) {
		SubmitDialogPanel sdp = new SubmitDialogPanel(stringToTextArea(message));
		return DialogFactory.newDialog(OPSupplicant.sApp.MainWindow,title,sdp,sdp.getDefaultButton());
	}
}
