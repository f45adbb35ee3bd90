package update.starter;

import update.UpdateInformations;

/**
 * Asks whether and when to update, once a newer version is available. The class given to
 * {@link UpdateStarter} is built with its no-argument constructor.
 */
public interface UpdateConfirmHandler {

  /**
   * @param updateInfos what the update brings
   * @param currentVersion the installed version
   * @return in how many milliseconds to update; 0 or less to update now
   */
  long updateWhen(UpdateInformations updateInfos, int currentVersion);
}
