/*
 * Extends a base EXFOR data identifier with a point count, an optional first reference year and an
 * optional first author, which are used only for display. Equality and hashing stay those of the
 * base id. toString and toShortString build their labels on first call and cache them in transient
 * fields. Because the three extra values are final, a cached label never goes stale, and after
 * deserialization the caches start empty and are rebuilt.
 */
package org.brametro.janis.format.exfor.data;

import org.brametro.janis.format.exfor.data.codes.EXFOR_Author;

public class EXFOR_DataIdEx extends    EXFOR_DataId
{

   /*------------------------------------------------------------------*\
   |*                           Attributes                             *|
   \*------------------------------------------------------------------*/
   
   public static final long     serialVersionUID =
      5350643909130537284L;

   /**
    * Number of data points; toString shows it only when it is above zero.
    */
   private final int           nbPoints;
   /**
    * Boxed so that null can mean no year; a null year is left out of both labels.
    */
   private final Integer       firstReferenceYear;
   private final String        firstAuthor;
   
   /**
    * Caches for the two labels, where null means not yet built; being transient, they are not
    * serialized.
    */
   private transient String    label = null;
   private transient String    shortLabel = null;
   
   
   
   /*------------------------------------------------------------------*\
   |*                         Construction                             *|
   \*------------------------------------------------------------------*/

   public
   EXFOR_DataIdEx ( String accessionNumber                   ,
                    int    subaccessionNumber                ,
                    Character pointer                        ,
                    int    nbPoints                          ,
                    Integer firstReferenceYear               ,
                    String  firstAuthor                        )
   {
      super(accessionNumber,subaccessionNumber,pointer);
      this.nbPoints           = nbPoints;
      this.firstReferenceYear = firstReferenceYear;
      this.firstAuthor        = firstAuthor;
   }
      
   
   
   /*------------------------------------------------------------------*\
   |*                          Identification                          *|
   \*------------------------------------------------------------------*/
      
   
   @Override
   public boolean
   equals ( Object obj )
   {
      // Equality ignores nbPoints, year and author, so two instances that differ only in those are
      // equal and interchangeable as map keys; hashCode matches this by the same delegation.
      return super.equals(obj);
   }
   
   
   @Override
   public int
   hashCode ()
   {
      return super.hashCode();
   }
   
   
   
   /*------------------------------------------------------------------*\
   |*                              Methods                             *|
   \*------------------------------------------------------------------*/
      
   
   public int
   getNbPoints ()
   {
      return nbPoints;
   }
   
   
   public Integer
   getFirstReferenceYear ()
   {
      return firstReferenceYear;
   }
   
   
   public String
   getFirstAuthor ()
   {
      return firstAuthor;
   }
   
   
   @Override
   public String
   toString ()
   {
      if (label == null)
      {
         StringBuilder sb = new StringBuilder();
         sb.append(super.toString());
         if (firstReferenceYear != null)
            sb.append(", ").append(firstReferenceYear);
         if (firstAuthor != null)
            sb.append(", ").append(EXFOR_Author.initCap(firstAuthor));
         
         // Point-count suffix, singular for one point: nbPoints 1 gives " (1 pt)", 12 gives " (12
         // pts)", and 0 or a negative count adds nothing.
         if (nbPoints > 0) {
            sb.append(" ("); sb.append(nbPoints); sb.append(" pt");
            if (nbPoints > 1) sb.append('s');
            sb.append(')');
         }
         
         label = sb.toString();
      }      
      return label;
   }
   
   
   @Override
   public String
   toShortString ()
   {
      if (shortLabel == null)
      {
         StringBuilder sb = new StringBuilder();
         if (firstAuthor != null)
            sb.append(EXFOR_Author.initCap(firstAuthor));
         
         if (firstReferenceYear != null)
         {
            // The separator is added only when an author was written first, so a year alone yields
            // just the year.
            sb.append(sb.length() > 0 ? ", " : "");
            sb.append(firstReferenceYear);
         }
         
         // With neither author nor year the builder is empty and the base class short label is
         // used instead; that choice is cached too.
         shortLabel = sb.length() > 0 ? sb.toString() : super.toShortString();
      }
      return shortLabel;
   }

}
