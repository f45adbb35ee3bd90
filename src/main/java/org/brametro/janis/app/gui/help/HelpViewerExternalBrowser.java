/*
 * Opens the help home page in an external browser whose executable path is kept in the settings
 * under help.browser_location. Both public entry points go through showURLString, which first
 * obtains the path from getWebBrowserCommandLine. When no path is stored, that method asks the
 * user to pick an executable, test-launches it with the home URL and saves the path only if that
 * launch did not throw; so on first use the browser is started once by the test and once more by
 * showURLString. A later launch failure clears the setting so the next request asks again.
 */
package org.brametro.janis.app.gui.help;

import java.awt.Component;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.brametro.janis.JanisSettings;
import org.brametro.janis.Versions;
import org.brametro.janis.app.Janis;

/**
 * This classed handles all browser related work. The first call will determine
 * which browser to use, and then store this information in the settings.
 */
public class HelpViewerExternalBrowser implements HelpViewer
{
  private static final Logger logger = Logger
      .getLogger(HelpViewerExternalBrowser.class);
  
  /** URL of the help home page. */
  private static final String JANIS_HELP_HOME = "http://docs.example/help/";

  public void showHelp(Component aComponent)
  {
    // aComponent is used only for this log line, and calling getClass requires it to be non-null.
    logger.debug("showHelp(" + aComponent.getClass() + ")");
    showURLString(JANIS_HELP_HOME);
  }

  public void showHelpIndex()
  {
    showURLString(JANIS_HELP_HOME);
  }

  /**
   * Launch the browser executable specified by the user
   * with the given URL.
   */
  private void showURLString(String urlToOpenStr)
  {
    String webBrowserCommandLine = getWebBrowserCommandLine();
    // Null means the user cancelled the file chooser or the test launch failed; the request is
    // then dropped.
    if (webBrowserCommandLine == null)
    {
      return;
    }
    
    try
    {
      logger.info("Executing " + webBrowserCommandLine + " " + urlToOpenStr);
      // Passing an argument array keeps a path with spaces and the URL as single arguments; exec
      // does not wait for the browser to exit.
      Runtime.getRuntime().exec(new String[] {webBrowserCommandLine, urlToOpenStr});
      logger.info("Done...");
    }
    catch (SecurityException se)
    {
      JOptionPane.showMessageDialog(
        Janis.currentMode.getMainFrame(),
        "A local security manager disallow execution of :\n" +  
        webBrowserCommandLine + "\n" +
        "(Exception : " +se + ")", 
        Versions.getAppName() + " - Error",
        JOptionPane.ERROR_MESSAGE);
       // Clearing the stored path makes the next help request run the first-use selection again;
       // the IOException branch below does the same.
       JanisSettings.getInstance().setString("help.browser_location", "");
    }
    catch (IOException ioe)
    {
      JOptionPane.showMessageDialog(
        Janis.currentMode.getMainFrame(),
        "A IO exception occured during execution of :\n" +  
        webBrowserCommandLine + "\n" +
        "(Exception : " +ioe + ")", 
        Versions.getAppName() + " - Error",
        JOptionPane.ERROR_MESSAGE);
       JanisSettings.getInstance().setString("help.browser_location", "");
    }
  }
  
  private String getWebBrowserCommandLine()
  {
    String result = JanisSettings.getInstance().getString("help.browser_location");
    
    // Null and whitespace-only values both count as no browser configured.
    if ((result == null) || (result.trim().length() <= 0))
    {
      JOptionPane.showMessageDialog(
          Janis.currentMode.getMainFrame(),
          "It is the first time you launch the help.\n" +
          "Help pages are HTML files, so you will have to select a browser.",
          Versions.getAppName() + " - Help config",
          JOptionPane.INFORMATION_MESSAGE);        
      JFileChooser fc = new JFileChooser();
      fc.setDialogTitle("Select your preferred HTML browser");
      fc.setMultiSelectionEnabled(false);
      if (fc.showDialog(Janis.currentMode.getMainFrame(), "Select") != JFileChooser.APPROVE_OPTION)
      {
        return null;
      }
      result = fc.getSelectedFile().getAbsolutePath();
      
      // Used only in the messages; the real launch below passes path and URL as separate
      // arguments.
      String command = result + " " + JANIS_HELP_HOME;
      
      JOptionPane.showMessageDialog(
        Janis.currentMode.getMainFrame(),
        Versions.getAppName() + " will try to launch the browser you have selected\n" +
        "by executing the command :\n" +  command,
        Versions.getAppName() + " - Help config",
        JOptionPane.INFORMATION_MESSAGE);        
      try
      {
        Runtime.getRuntime().exec(new String[] {result, JANIS_HELP_HOME});
      }
      catch (SecurityException se)
      {
        JOptionPane.showMessageDialog(
          Janis.currentMode.getMainFrame(),
          "A local security manager disallow execution of :\n" +  
          command + "\n" +
          "(Exception : " + se + ")", 
          Versions.getAppName() + " - Help config",
          JOptionPane.ERROR_MESSAGE);        
        return null;
      }
      catch (IOException ioe)
      {
        JOptionPane.showMessageDialog(
          Janis.currentMode.getMainFrame(),
          "Execution failed !\nPlease retry.",
          Versions.getAppName() + " - Help config",
          JOptionPane.ERROR_MESSAGE);        
        return null;
      }
      // Reached only when the test launch did not throw, so cancelled or failed selections are
      // never stored.
      JanisSettings.getInstance().setString("help.browser_location", result);
    }   
    return result;
  }
}
