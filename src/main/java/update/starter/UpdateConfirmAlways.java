package update.starter;

import update.UpdateInformations;

/**
 * Updates at once, without asking.
 */
public class UpdateConfirmAlways implements UpdateConfirmHandler {

  /**
   * Returning 0 means update now, whatever the versions.
   */
  public long updateWhen(UpdateInformations updateInfos, int currentVersion) {
    return 0;
  }
}
