package org.brametro.janis.ant.pack;

import java.io.File;

import org.brametro.janis.format.packed.PackAbstract;
import org.brametro.janis.format.packed.exfor.PackEXFOR;

/**
 * Task used to pack EXFOR files into JPK.
 *
 */
public class PackEXFORTask extends PackTaskAbstract {

  /**
   * Called once per distinct JPK target; the returned pack receives every mapped source, then is
   * closed.
   */
  @Override
  protected PackAbstract createPack(File dstJPKFileBase) {
    return new PackEXFOR(dstJPKFileBase);
  }

}
