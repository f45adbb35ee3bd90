package org.brametro.janis.ant.pack;

import java.io.File;

import org.brametro.janis.format.packed.PackAbstract;
import org.brametro.janis.format.packed.endf.PackENDF;

/**
 * Task used to pack ENDF files into JPK.
 *
 */
public class PackENDFTask extends PackTaskAbstract {

  /**
   * Called once per distinct JPK target; the returned pack receives every source mapped to that
   * file, then is closed.
   */
  @Override
  protected PackAbstract createPack(File dstJPKFileBase) {
    return new PackENDF(dstJPKFileBase);
  }

}
