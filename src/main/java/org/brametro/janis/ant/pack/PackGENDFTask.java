package org.brametro.janis.ant.pack;

import java.io.File;

import org.brametro.janis.format.packed.PackAbstract;
import org.brametro.janis.format.packed.gendf.PackGENDF;

/**
 * Task used to pack GENDF files into JPK.
 *
 */
public class PackGENDFTask extends PackTaskAbstract {

  /**
   * Called once per distinct JPK target; the returned pack receives every mapped source, then is
   * closed.
   */
  @Override
  protected PackAbstract createPack(File dstJPKFileBase) {
    return new PackGENDF(dstJPKFileBase);
  }

}
