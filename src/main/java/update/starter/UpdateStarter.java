package update.starter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;

import update.DownloadException;
import update.Downloader;
import update.UpdateCommon;
import update.UpdateException;
import update.UpdateInformations;

/**
 * Runs at application start and decides from update.conf whether to wait, carry on, or start
 * Updater.jar so that the application can exit.
 */
public class UpdateStarter extends UpdateCommon {

  /** Extension for files contening the next update date. */
  private static final String FILE_EXT_NEXTUPDATE = ".nextupdate";

  /** Lock file prefix. */
  private static final String LOCK_FILE_PREFIX = "update";
  /** Lock file suffix. */
  private static final String LOCK_FILE_SUFFIX = ".lock";

  /** Returned value when the update is postponed. */
  public static final int WAIT = 1;

  /** Returned value when update launched. */
  public static final int UPDATE_STARTED = 2;

  /** Returned value when not update needed. */
  public static final int NO_UPDATE_NEEDED = 3;

  /** Confirm update handler class. */
  private final Class<?> confirmHandlerClass;

  /**
   * Constructor with parameters.
   *
   */
  public UpdateStarter(Class<?> confirmHandlerClass) {
    // Without a handler class, updates always run at once.
    if (confirmHandlerClass == null) {
      confirmHandlerClass = UpdateConfirmAlways.class;
    }
    this.confirmHandlerClass = confirmHandlerClass;
  }

  /**
   * Method that must be called by applications on startup.
   * This method indicates if the application must continue (WAIT) or exit
   * (UPDATE_STARTED).
   */
  public int checkUpdate(String appName, String[] appArgs, boolean forceNow, URL updateFolderUrl) throws UpdateException {

    // Common vars
    String currentDir = System.getProperty("user.dir");

    // If in case of small time between applications launches,
    // Check if update is needed
    if ( !forceNow) {
      // The date is in milliseconds since the epoch; a missing or unreadable file yields 0, which
      // is always in the past.
      long nextUpdateDate = getOrCreateNextUpdateDate(currentDir, appName);
      long currentDate = System.currentTimeMillis();

      if (currentDate < nextUpdateDate) {
        return WAIT;
      }
    }

    // Get local infos
    int localCurrentVersion = getLocalCurrentVersion(currentDir, appName);
    
    // Get update informations
    URL updateConfFileUrl;
    try {
      // Resolved against the folder URL, so that URL must end with '/': ".../app/" gives
      // ".../app/update.conf", while ".../app" gives ".../update.conf".
      updateConfFileUrl = new URL(updateFolderUrl,"update.conf");
    } catch (MalformedURLException e) {
      throw new UpdateException("Can't build update conf file URL");
    }
    UpdateInformations updateInfos = getUpdateInformations(updateConfFileUrl);
    int lastAvailableVersion = updateInfos.getLastVersion();
    // A result of -1 means update.conf lists no file.
    if (lastAvailableVersion < 0) { throw new UpdateException("Can't determine last available version"); }

    // If no update needed, stop here
    if (lastAvailableVersion <= localCurrentVersion) { return NO_UPDATE_NEEDED; }

    // Check if client accept to update
    // It returns the next update date
    UpdateConfirmHandler confirmHandler;
    try {
      // The class needs an accessible no-argument constructor and must implement
      // UpdateConfirmHandler, or the cast throws ClassCastException.
      confirmHandler = (UpdateConfirmHandler) confirmHandlerClass.newInstance();
    } catch (InstantiationException e) {
      throw new UpdateException("Can't build confirm handler !");
    } catch (IllegalAccessException e) {
      throw new UpdateException("Can't build confirm handler !");
    }
    long updateWhen = confirmHandler.updateWhen(updateInfos, localCurrentVersion);

    // Eventually launch update
    if (updateWhen <= 0) { // update now
      System.out.println("Update now");
      launchUpdate(currentDir, appName, appArgs, updateConfFileUrl);
      return UPDATE_STARTED;
    }

    // Must wait
    long nextUpdateToSet = System.currentTimeMillis() + updateWhen;
    System.out.println("Update at time " + nextUpdateToSet);

    setNextUpdateDate(currentDir, appName, nextUpdateToSet);
    return WAIT;
  }

  /**
   * Download the UPDATER jar file locally.
   * 
   * @param currentDirStr the current directory
   * @param updaterUrl where the filename must be obtained
   * @return the downloaded File
   * @throws UpdateException
   */
  private File downloadUpdater(String currentDirStr, URL updaterUrl) throws UpdateException {
    // Get filename
    String jarFileName = updaterUrl.getFile();
    // Keeps only the last path segment, so "/app/Updater.jar" gives "Updater.jar".
    int iSlash = jarFileName.lastIndexOf('/');
    if (iSlash >= 0) {
      jarFileName = jarFileName.substring(iSlash + 1);
    }

    // Prepare dest file
    File destFile = new File(currentDirStr + File.separator + jarFileName);
    // The jar is deleted when this JVM exits. An older copy is removed first, and if it can't be
    // removed the update stops.
    destFile.deleteOnExit();
    if (destFile.exists()) {
      boolean deleted = destFile.delete();
      if ( !deleted) { throw new UpdateException("Can't download [" + jarFileName
            + "] : an old one is already present and I can't delete it"); }
    }

    // Downloads
    Downloader downloader = new Downloader(null);
    try {
      downloader.download(updaterUrl, destFile, -1);
    } catch (DownloadException e) {
      throw new UpdateException("Can't download [" + updaterUrl + "] -> " + e.getMessage());
    }

    return destFile;
  }

  /**
   * Get the next update date. If file doesn't exists, create it.
   */
  private long getOrCreateNextUpdateDate(String currentDir, String appName) {
    // Get the file
    File nextUpdateFile = new File(currentDir + File.separator + appName + FILE_EXT_NEXTUPDATE);

    // Read data
    long nextUpdateDate = -1;
    if (nextUpdateFile.exists()) {
      String line = null;
      LineNumberReader reader = null;
      try {
        reader = new LineNumberReader(new InputStreamReader(new FileInputStream(nextUpdateFile), "US-ASCII"));
        line = reader.readLine();
        if (line != null) {
          nextUpdateDate = Long.parseLong(line);
        }
      } catch (FileNotFoundException e) {
        System.err.println("Problem in UpdateStarter.getOrCreateNextUpdateDate");
      } catch (IOException e) {
        System.out.println("Can't read [" + nextUpdateFile + "] -> " + e);
      } catch (NumberFormatException e) {
        System.out.println("Can't interpret [" + nextUpdateFile + "] -> read [" + line + "]");
      } finally {
        if (reader != null) {
          try {
            reader.close();
          } catch (IOException e) {
            System.out.println("Can't close [" + nextUpdateFile + "] -> " + e);
          }
        }
      }
    }

    // Still OK ?
    if (nextUpdateDate >= 0) { return nextUpdateDate; }

    // Create the file
    nextUpdateDate = 0;
    setNextUpdateDate(currentDir, appName, nextUpdateDate);

    return nextUpdateDate;
  }

  /**
   * Launch the update procedure by starting Updater.Jar.
   * The launched program will do all the work (download and unzip).
   * 
   * @param currentDirStr
   * @param appName
   * @param appArgs
   * @throws UpdateException
   */
  private void launchUpdate(String currentDirStr, String appName, String[] appArgs, URL updateConfFileUrl)
        throws UpdateException {
    // Prepare Updater.jar URL
    URL updaterUrl;
    try {
      updaterUrl = new URL(updateConfFileUrl, "Updater.jar");
    } catch (MalformedURLException e) {
      throw new UpdateException("Can't build Updater.jar URL");
    }

    // Download Updater
    File updaterFile = downloadUpdater(currentDirStr, updaterUrl);

    // Create lock file in the applications dir
    File lockFile;
    File currentDir = new File(currentDirStr);
    try {
      // Updater waits while this file exists. deleteOnExit removes it when this JVM exits, so
      // files are replaced only after the application has stopped.
      lockFile = File.createTempFile(LOCK_FILE_PREFIX, LOCK_FILE_SUFFIX, currentDir);
      lockFile.deleteOnExit();
    } catch (IOException e) {
      throw new UpdateException("Can't create lock file");
    }

    // Prepare launching command
    String javaHome = System.getProperty("java.home") + File.separator + "bin";
    if (System.getProperty("java.vm.name").indexOf("VisualAge") >= 0) {
      javaHome = "e:\\jdk1.3\\bin";
    }

    // After "java -jar <jar>", the order must match what Updater.main reads: application dir,
    // name, update.conf URL and lock file as its args 0 to 3, then the application args.
    String[] cmd = new String[appArgs.length + 7];
    int i;
    cmd[0] = javaHome + File.separator + "java";
    cmd[1] = "-jar";
    cmd[2] = updaterFile.toString();
    cmd[3] = currentDirStr;
    cmd[4] = appName;
    cmd[5] = updateConfFileUrl.toExternalForm();
    cmd[6] = lockFile.getAbsolutePath();
    for (i = 0; i < appArgs.length; i++) {
      cmd[i + 7] = appArgs[i];
    }

    // Debug stuff
    StringBuilder fullCommand = new StringBuilder();
    for (i = 0; i < cmd.length; i++) {
      fullCommand.append(cmd[i]);
      fullCommand.append(' ');
    }

    // Launch command
    Process process;
    try {
      process = Runtime.getRuntime().exec(cmd);
    } catch (SecurityException e) {
      throw new UpdateException("Can't launch other process : " + e);
    } catch (IOException e) {
      throw new UpdateException("Launching other process failed : " + e);
    }

    // Reduce output and error stream
    StringBuffer outBuffer = new StringBuffer();
    StringBuffer errBuffer = new StringBuffer();

    // Threads to wait stdout and stderr
    class StreamLogger extends Thread {
      InputStream is;
      String type;
      StringBuffer buffer;
      boolean updaterStarted;

      StreamLogger(InputStream is, String type, StringBuffer buffer) {
        this.is = is;
        this.type = type;
        this.buffer = buffer;
        updaterStarted = false;
      }

      public void run() {
        try {
          BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
          String line = null;
          while ((line = br.readLine()) != null) {
            this.buffer.append(type).append('>').append(line);
            if (line.indexOf("Updater started") >= 0) {
              updaterStarted = true;
            }
          }
        } catch (IOException ioe) {
          ioe.printStackTrace();
        }
      }

      /**
       * @return whether the updater has started
       */
      public boolean isUpdaterStarted() {
        return updaterStarted;
      }
    };

    // Order the threads
    StreamLogger outLogger = new StreamLogger(process.getInputStream(), "OUT", outBuffer);
    StreamLogger errLogger = new StreamLogger(process.getErrorStream(), "ERR", errBuffer);
    errLogger.start();
    outLogger.start();

    // Wait process end
    int exitValue = 999;
    boolean running = true;
    boolean updateStarted = false;
    // Polls every 100 ms until the child exits or either stream shows "Updater started". Once that
    // line appears the method returns and the child carries on alone.
    while (running && !updateStarted) {
      try {
        exitValue = process.exitValue();
        running = false;
      } catch (IllegalThreadStateException e) {
        // Update should still be running
      }
      if (outLogger.isUpdaterStarted() || errLogger.isUpdaterStarted()) {
        updateStarted = true;
      }
      try {
        Thread.sleep(100);
      } catch (InterruptedException e) { /* Nothing */
      }
    }

    // The exit code is checked only when the child ended inside the loop. A nonzero code raises an
    // exception carrying both outputs.
    if ( !running) {
      System.out.println("RETURN : " + exitValue);
      // Watch for errors
      if (exitValue != 0) {
        String message = "Launching [" + fullCommand + "] have returned [" + exitValue + "]\n\nOutputs : \n"
              + errBuffer + "\n" + outBuffer;
        throw new UpdateException(message);
      }
    }
  }

  /**
   * Set the update date into the applications dir.
   */
  private void setNextUpdateDate(String currentDir, String appName, long newNextUpdateDate) {
    File nextUpdateFile = new File(currentDir + File.separator + appName + FILE_EXT_NEXTUPDATE);
    PrintWriter writer = null;
    try {
      // Overwrites the file with the bare number and no line break, which
      // getOrCreateNextUpdateDate reads back with readLine. Write failures are only logged.
      writer = new PrintWriter(nextUpdateFile, "US-ASCII");
      writer.write(Long.toString(newNextUpdateDate));
    } catch (IOException e) {
      System.out.println("Can't write [" + nextUpdateFile + "] -> " + e);
    } finally {
      if (writer != null) {
        writer.close();
      }
    }
  }

}
