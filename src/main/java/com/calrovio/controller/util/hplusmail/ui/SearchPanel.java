/*
 * Provides the search bar: a text field showing gray hint text until the user types, a sorted
 * combo of visible mailbox names, a search button and an advanced-search toggle. A click validates
 * the text, maps the chosen name back to its MailBox and runs a short search. fullSearch sends a
 * prepared query down the same searchMail path, which fills one shared search mailbox and has the
 * main frame display it. Every handler reads the field's gray foreground to tell the hint from
 * typed text.
 */
package com.calrovio.controller.util.hplusmail.ui;

import com.calrovio.controller.util.hplusmail.MailApplication;
import com.calrovio.controller.util.hplusmail.MailPreferences;
import com.calrovio.controller.util.hplusmail.dao.MailDAO;
import com.calrovio.controller.util.hplusmail.model.MailBox;
import com.calrovio.controller.util.hplusmail.model.Message;

import comet.Application;
import comet.PressButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public class SearchPanel extends JPanel implements FocusListener,ActionListener,CaretListener
{

    private JTextField searchField;
    private JComboBox searchCombo;
    /**
     * Holds every mailbox passed in, hidden ones included; getTargetBox searches this list, while
     * the combo lists only visible names.
     */
    private Vector<MailBox> searchComboMailBoxes;
    private Vector<String> searchComboStrings;

    private JButton searchButton;
    private PressButton advancedSearchButton;
    private MailBox searchBox;
    private MutableComboBoxModel searchComboModel;
    /**
     * The longest visible name becomes the combo's prototype so its width fits every entry. A name
     * replaces it only when strictly longer, so "Sent Items" (10 characters) beats the starting 6.
     */
    private String largestComboString="Inbox ";



    public SearchPanel(List<MailBox> mailBoxList)
    {
    	super(new BorderLayout(0,5));
    	JPanel p=new JPanel(new FlowLayout(FlowLayout.LEFT,10,0));
        searchField=new JTextField("Type here to search in Subject/Sender");
        // Sizes are designed for a 1280x1024 screen and scaled to the actual one, so on 1920x1080
        // this field becomes 450 by 26 pixels.
        searchField.setPreferredSize(new Dimension((int)(300*MainFrame.SCREEN_DIMENSION.getWidth()/1280.0),(int)(25*MainFrame.SCREEN_DIMENSION.getHeight()/1024.0)) );
        searchField.setForeground(Color.GRAY);
        searchField.addFocusListener(this);
        searchField.addCaretListener(this);

        searchComboMailBoxes=new Vector<MailBox>();
        searchComboMailBoxes.addAll(mailBoxList);

        searchComboStrings=new Vector<String>();
        for(MailBox mb:searchComboMailBoxes)
        {
            if(mb.isVisible())
            {
                searchComboStrings.add(mb.getBoxName());
  		if(mb.getBoxName().length()>largestComboString.length())
		{					 
  			largestComboString=mb.getBoxName(); 
		}

            }
            // The list must hold the search box; searchMail writes every result into it. Hidden
            // boxes count too.
            if(mb.getBoxId()==MailBox.SEARCH_ID)
            {
                searchBox=mb;
            }
        }
        Collections.sort(searchComboStrings);
        // The model gets a shallow copy and so does not share the Vector with searchComboStrings;
        // refreshSearchPanelCombo refills the two separately.
        searchComboModel=new MutableComboBoxModel((Vector) searchComboStrings.clone());
        searchCombo=new JComboBox(searchComboModel);
        searchCombo.setSelectedItem("Inbox");
	searchCombo.setPrototypeDisplayValue(largestComboString);
	searchCombo.setPreferredSize(new Dimension((int)(150*MainFrame.SCREEN_DIMENSION.getWidth()/1280.0),(int)(25*MainFrame.SCREEN_DIMENSION.getHeight()/1024.0)) );
        
        
        searchButton=new JButton();
        searchButton.setEnabled(false);
	searchButton.setIcon(new ImageIcon(getClass().getResource("/com/calrovio/controller/util/hplusmail/ui/icons/search_01.png")));
	searchButton.setPreferredSize(new Dimension((int)(25*MainFrame.SCREEN_DIMENSION.getWidth()/1280.0),(int)(25*MainFrame.SCREEN_DIMENSION.getHeight()/1024.0)) );
	searchButton.addActionListener(this);

	advancedSearchButton=new PressButton("Advanced Search Options");
	advancedSearchButton.setPreferredSize(new Dimension((int)(75*MainFrame.SCREEN_DIMENSION.getWidth()/1280.0),(int)(20*MainFrame.SCREEN_DIMENSION.getHeight()/1024.0)) );
        advancedSearchButton.setName("AdvancedSearchButton");
        advancedSearchButton.setPressable(true);

        p.setPreferredSize(new Dimension((int)(520*MainFrame.SCREEN_DIMENSION.getWidth()/1280.0),(int)(25*MainFrame.SCREEN_DIMENSION.getHeight()/1024.0)));
        p.setMinimumSize(new Dimension((int)(520*MainFrame.SCREEN_DIMENSION.getWidth()/1280.0),(int)(25*MainFrame.SCREEN_DIMENSION.getHeight()/1024.0)));
        
        p.add(searchField);
        p.add(searchCombo);
        p.add(searchButton);
        add(p,BorderLayout.CENTER);
        add(advancedSearchButton,BorderLayout.SOUTH);
    }

    public void focusGained(FocusEvent fe)
    {
        Object tc=fe.getSource();
        if(tc==searchField)
        {
            // Gray means the hint is showing, so focus clears it and switches to black for typed
            // text; a field already holding typed text keeps it.
            if(searchField.getForeground()==Color.GRAY)
            {
                searchField.setText("");
                searchField.setForeground(Color.BLACK);
            }
        }
    }

    public void focusLost(FocusEvent fe)
    {
        String text=searchField.getText().trim();
        if(text.length()<1)
        {
            searchField.setText("Type here to search in Subject/Sender");
            searchField.setForeground(Color.GRAY);
            // Disabling comes after setText so that a caret update from the hint text, which
            // caretUpdate treats as input, cannot leave the button enabled.
            searchButton.setEnabled(false);
        }
    }

    public void actionPerformed(ActionEvent ae)
    {
        Object c=ae.getSource();
		      
	if(c==searchButton)
	{
            String text=searchField.getText().trim();
           
            // Typed text shorter than three characters after trimming, such as "ab", stops here
            // with a red status message and no search.
            if(text.length()<3 && searchField.getForeground()==Color.BLACK)
            {
            	MailApplication.getMainFrame().updateStatusLabel("Please search with at least 3 characters.", Color.RED);
                return;
            }
	    MailApplication.getMainFrame().updateStatusLabel("Searching ...", Color.BLUE);
	    MailApplication.getMainFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            
	    // The finally block restores the cursor even when getTargetBox throws for an unknown box
	    // name.
	    try
	    {
	        MailBox targetBox=getTargetBox();
	        searchMail(text, targetBox,false);
	    }
	    finally
	    {
	        MailApplication.getMainFrame().setCursor(null);
	    }
        }
    }

    private void searchMail(String text, MailBox targetBox,boolean textIsQuery)
    {
    	if(targetBox==null)
        {
            Application.addMessage("targetBox is NULLLLLLLLLLLLLL");
        }

        // Re-enabled at the end only while the field holds typed text, not the hint.
        searchButton.setEnabled(false);
        // Points the shared search box at the box being searched and copies its content type,
        // before the DAO is looked up by the name MailPreferences gives.
        searchBox.setTaregtBox(targetBox);
	searchBox.setContentType(targetBox.getContentType());
	MailDAO searchDao=(MailDAO)Application.getLogic(MailPreferences.getMailDaoName());

	Vector<Message> msgVector=null;
	// textIsQuery picks the DAO call: a prepared query from fullSearch goes to searchFull
	// unchanged, typed text goes to searchShort, and the flag on the search box records which kind
	// produced the results.
	if(textIsQuery)
        {
            msgVector=searchDao.searchFull(text,targetBox);
            searchBox.setShortSearch(false);
        }
        else
        {
            // Need to remove the SINGLE_QUOTES(') in text
            text=text.replace('\'', '`');
            // The replaced text also reaches the status line, so don't is searched and shown as
            // don`t.
            msgVector=searchDao.searchShort(text,targetBox);
            searchBox.setShortSearch(true);
        }
	Vector<Message> searchMsgVector=new Vector<Message>(msgVector.size());

        int mailNo=-1;

        for(Message msg:msgVector)
        {
            mailNo=msg.getMailNo();
            // If the target box already holds a message with this mail number, its own instance
            // goes into the results so both views share one object; otherwise the DAO's message is
            // attached to the target box.
            if(targetBox.getMailNoVector().contains(mailNo))
            {
                msg=targetBox.getMessage(mailNo);
            }
            else
            {
                msg.setMailBox(targetBox);
            }
            if(msg==null)
            {
                System.out.println("msg NULL in SearchMail() !!!!!!!!!!!");
            }
            searchMsgVector.add(msg);
        }
        searchBox.clearAllMessages();
	searchBox.addMessages(searchMsgVector);

	// For example, searching Inbox for invoice shows "Search results (in Inbox) for: invoice".
	String statusStr="Search results (in "+targetBox.getBoxName()+") for: ";
	
        if(textIsQuery)
        {
            statusStr+="Advance Search Criteria";
        }
        else
        {
            statusStr+=text;
        }
        
        MailApplication.getMainFrame().updateStatusLabel(statusStr, Color.BLUE);
	MailApplication.getMainFrame().displayMailBox(searchBox);

        searchButton.setEnabled(searchField.getForeground()==Color.BLACK);
    }

    private MailBox getTargetBox()
    {
    	// Linear match by name over all boxes, hidden ones included: with duplicate names the
    	// first in list order wins, and a name not found, or no selection at all, throws.
    	String selectedBoxName=(String)searchCombo.getSelectedItem();
        for(MailBox mb:searchComboMailBoxes)
        {
            if(mb.getBoxName().equals(selectedBoxName))
            {
                return mb;
            }
        }
        throw new RuntimeException("ERROR: SearchTargetBox Name NOT Found.");
    }

    public void caretUpdate(CaretEvent ce)
    {
    	// Any non-empty text enables the button, untrimmed, so three spaces enable it and the
    	// click then stops at the length check in actionPerformed.
    	if(searchField.getText().length()>0)
        {
            searchButton.setEnabled(true);
        }
        else
        {
            searchButton.setEnabled(false);
        }
    }

    public Vector<String> getSearchComboStrings()
    {
        return searchComboStrings;
    }

    public Vector<MailBox> getSearchComboMailBoxes()
    {
        return searchComboMailBoxes;
    }

    public void fullSearch(String preparedQuery,MailBox targetBox)
    {
        MailApplication.getMainFrame().updateStatusLabel("Searching ...", Color.BLUE);
	MailApplication.getMainFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        advancedSearchButton.setEnabled(false);
        searchMail(preparedQuery,targetBox,true);
        advancedSearchButton.setEnabled(true);
	MailApplication.getMainFrame().setCursor(null);
    }

    public void refreshSearchPanelCombo(List<MailBox> mailBoxList)
    {
        largestComboString="Inbox ";
	// The existing Vectors are emptied and refilled rather than replaced, so references handed out
	// by the getters stay current.
	searchComboMailBoxes.removeAllElements();
        searchComboMailBoxes.addAll(mailBoxList);
        searchComboStrings.removeAllElements();
        
        
        for(MailBox mb:searchComboMailBoxes)
        {
            if(mb.isVisible())
            {
		searchComboStrings.add(mb.getBoxName());

		if(mb.getBoxName().length()>largestComboString.length())
		{
			largestComboString=mb.getBoxName();
			
		}
            }
        }

        Collections.sort(searchComboStrings);
        // The model holds its own copy of the names, so it is emptied and refilled from the
        // freshly sorted list.
        searchComboModel.removeAllElements();

        searchComboModel.addAll(searchComboStrings);
       

        // Selection returns to Inbox and the combo is sized for the new longest name; updateUI
        // then rebuilds the combo's UI delegate.
        searchCombo.setSelectedItem("Inbox");
	searchCombo.setPrototypeDisplayValue(largestComboString);
	searchCombo.updateUI();
    }
}
