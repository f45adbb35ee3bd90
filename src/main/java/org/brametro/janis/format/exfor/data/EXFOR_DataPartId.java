/*
 * Identifies a part of EXFOR data by its main heading code string alone, and converts that string
 * to and from a prefixed text code. Equality, hashing and toString all rest on the code string.
 * Two ids built from the same code, whether given as a String or as a DataHeadingCode, are
 * therefore equal.
 */
package org.brametro.janis.format.exfor.data;

import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataLeafId;
import org.brametro.janis.data.dictionaries.codes.DataHeadingCode;

/**
 * This class helps to manage EXFOR_DataPart. In this class the "part" is
 * considered by the main heading code.
 */
@Deprecated
public class EXFOR_DataPartId extends DataLeafId
{

   /*------------------------------------------------------------------*\
   |*                           Attributes                             *|
   \*------------------------------------------------------------------*/

   public static final long   serialVersionUID =
      5350643909130537284L;
   
   /**
    * The only identity field, used by equals, hashCode, toString and code.
    */
   private final String mainHeadingCodeStr;
   

   
   /*------------------------------------------------------------------*\
   |*                            Constructor                           *|
   \*------------------------------------------------------------------*/

   public
   EXFOR_DataPartId ( String mainHeadingCodeStr )
   {
      this.mainHeadingCodeStr = mainHeadingCodeStr;
   }
   
   public
   EXFOR_DataPartId ( DataHeadingCode mainHeading )
   {
      // Stores only the heading's code string, so this id equals one built directly from that
      // string.
      this.mainHeadingCodeStr = mainHeading.getDataHeadingCode();
   }

   
   
   /*------------------------------------------------------------------*\
   |*                          Identification                          *|
   \*------------------------------------------------------------------*/

   @Override
   public String
   toString ()
   {
      return mainHeadingCodeStr;      
   }
   
   
   @Override
   public boolean
   equals ( Object o )
   {
      if (o == this)
         return true;
      
      // Any object that is not an EXFOR_DataPartId is unequal, including null, since instanceof is
      // false for null.
      if (!(o instanceof EXFOR_DataPartId)) return false;
      
      EXFOR_DataPartId other = (EXFOR_DataPartId)o;
      return this.mainHeadingCodeStr.equals(other.mainHeadingCodeStr);
   }
   
   
   @Override
   public int
   hashCode ()
   {
      return mainHeadingCodeStr.hashCode();
   }
   
   
   
   /*------------------------------------------------------------------*\
   |*                             Methods                              *|
   \*------------------------------------------------------------------*/

   public String
   getMainHeadingCodeStr ()
   {
      return mainHeadingCodeStr;
   }
   
   
   @Override
   public String
   code ()
   {
      // The prefix marks the text as a part id, and decode strips it off again. Example: the code
      // "DATA" gives "X4PartDATA".
      return "X4Part"+mainHeadingCodeStr;
   }
   
   
   public static DataId
   decode ( String str )
   {
      // Strings without the prefix give null; "X4PartDATA" decodes to an id equal to one built
      // from "DATA", and "X4Part" alone gives an id with an empty code.
      if (str.startsWith("X4Part"))
      {
         String mainHeadingCodeStr = str.substring("X4Part".length());
         return new EXFOR_DataPartId(mainHeadingCodeStr);
      }
      else return null;
   }

}
