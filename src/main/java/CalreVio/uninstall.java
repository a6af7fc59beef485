/*
 * Shows a confirmation dialog for removing an installed application. Choosing Yes opens an
 * uninstall web page in the default browser, deletes a desktop entry and two install folders, then
 * ends the process. Choosing No or closing the window ends the process without deleting anything.
 * Whichever of the two buttons has focus becomes the root pane's default button, so Enter
 * activates it.
 */
package CalreVio;

import com.apple.eawt.Application;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URI;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import org.apache.commons.io.FileUtils;

public class uninstall extends JDialog {
	

	private static final long serialVersionUID = 8469676921596532821L;
	private final JPanel contentPanel = new JPanel();
 	private JButton okButton;
	private JButton cancelButton;
	/**
	 * Home directory of the current user, resolved once when the class loads.
	 */
	static File user = new File(System.getProperty("user.home"));

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Errors thrown while building or showing the dialog are printed rather than passed on.
		try {
			uninstall dialog = new uninstall();
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Create the dialog.
	 */
	public uninstall() {
		
		// Uses the macOS-specific Application API to replace the Dock icon with an image read from
		// an absolute path inside the install's support folder.
		Application application = new Application();
	    Image image = Toolkit.getDefaultToolkit().getImage("/Library/Application Support/SysToolsMacGmailBackUp/Resources/Systools_logo.png");
	    application.setDockIconImage(image);
		
		setBounds(100, 100, 666, 225);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBackground(Color.WHITE);
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		setResizable(false);
		setTitle("SysTools Mac Gmail Backup uninstall"); //$NON-NLS-1$
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// With a null layout, each label appears exactly where its own setBounds places it.
		contentPanel.setLayout(null);

		JLabel questionIconLabel = new JLabel("");
		questionIconLabel.setIcon(new ImageIcon("/Library/Application Support/SysToolsMacGmailBackUp/Resources/Question.png"));
		questionIconLabel.setBounds(49, 44, 50, 50);

		JLabel questionLabel = new JLabel("Are you sure you want to completely remove SysTools Mac Gmail Backup"); //$NON-NLS-1$
		questionLabel.setForeground(Color.BLACK);
		questionLabel.setFont(new Font("Lucida Grande", Font.PLAIN, 12)); //$NON-NLS-1$
		questionLabel.setBounds(138, 44, 484, 16);
		contentPanel.add(questionLabel);

		JLabel questionEndLabel = new JLabel("and all of its components?"); //$NON-NLS-1$
		questionEndLabel.setFont(new Font("Lucida Grande", Font.PLAIN, 12)); //$NON-NLS-1$
		questionEndLabel.setBounds(138, 62, 187, 16);
		contentPanel.add(questionEndLabel);

		// Called after setBounds, so the screen position is replaced by a centred one while the
		// 666 by 225 size is kept.
		setLocationRelativeTo(null);

	
		contentPanel.add(questionIconLabel);
	
		JPanel buttonPane = new JPanel();
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
			
		 okButton = new JButton("Yes"); //$NON-NLS-1$
		okButton.setActionCommand("Yes");
		cancelButton = new JButton("No"); //$NON-NLS-1$
		cancelButton.setActionCommand("No");

		okButton.addActionListener(new ActionListener(){
			
			public void actionPerformed(ActionEvent e){
				
				try {
									
				// The page opens before anything is deleted, and makeLink handles its own errors,
				// so the deletions run even if no browser can be opened.
				makeLink("http://license.vendor.example/Uninstall.aspx?ID=251");
				
			//delete the desktop icon
				File target = new File (System.getProperty("user.home")+"/Desktop");
				target = new File(target,"SysTools Mac Gmail Backup");
				
				// File.delete reports failure only through its boolean result, so this step never
				// stops the steps below.
				target.delete();
				
				target = new File ("/Applications/SysTools Mac Gmail Backup");
				
				// Deletes the folder and everything in it; an IOException here skips the remaining
				// deletion and goes straight to the catch block.
				FileUtils.deleteDirectory(target);
				
				target = new File ("/Library/Application Support/SysToolsMacGmailBackUp");
				
				FileUtils.deleteDirectory(target);
				
				
				
				} catch (Exception ex) {
					ex.printStackTrace();
				}
	
				
			
				// Runs after the catch block, so the process exits whether or not every deletion
				// succeeded.
				System.exit(0);
				
		
				}

		});
		
		cancelButton.addActionListener(new ActionListener(){
			
			public void actionPerformed(ActionEvent e){

				System.exit(0);
				
			}
			
		});
		

		  // Closing the window exits the whole process, the same as No, rather than just disposing
		  // of the dialog.
		  addWindowListener(new WindowAdapter(){
			  
			  public void windowClosing(WindowEvent windowEvent){
				  
				  System.exit(0);
			  }
		  });



		buttonPane.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		buttonPane.add(okButton);
		buttonPane.add(cancelButton);
		
		   // Losing focus clears the default button, so Enter acts only while one of the two
		   // buttons has focus.
		   okButton.addFocusListener(new FocusListener() {
		    
		      @Override
		      public void focusGained(FocusEvent e) {
		        getRootPane().setDefaultButton(okButton);
		      }
		      @Override
		      public void focusLost(FocusEvent e) {
		        getRootPane().setDefaultButton(null);
		      }
		      
		    });
		   
		   cancelButton.addFocusListener(new FocusListener(){

			@Override
			public void focusLost(FocusEvent arg0) {
				getRootPane().setDefaultButton(null);
				
			}

			@Override
			public void focusGained(FocusEvent arg0) {
				getRootPane().setDefaultButton(cancelButton);
				
			}
		   });

	}
	
	/**
	 * Opens the URL in the default browser only when Desktop and its BROWSE action are supported;
	 * otherwise does nothing. A malformed URL or a failed launch is printed, not thrown.
	 */
	public static void makeLink(String url){
	
		Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
		if ((desktop != null) && desktop.isSupported(Desktop.Action.BROWSE)) {
	        try {
	        	
	            desktop.browse(new URI(url));
	        } catch (Exception ex) {
	            ex.printStackTrace();
	        }
		}

}

}
