/*
 * Exports the rows of a CINDA table from a JDBC database as fixed-column text lines, one per row,
 * to standard output or to a file. main accepts 1 to 3 arguments, loads the driver class named by
 * OraclePolicy, and picks the format (CINDA_LINES by default) and the output stream. It then calls
 * goCinda for table cinda_lines or goCinda2002 for table cinda2002. Both readers fetch columns by
 * position in SELECT order, blank out empty energies, and build each line from justified fields,
 * two energies shaped by formatEnergy, reference and date columns, and optional ;#LAB=, ;#PROD=
 * and ;#REAC= suffixes. Any row whose energy was blank is also echoed to standard error.
 */
package org.brametro.janis.format.cinda.tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.brametro.jdbc.policies.OraclePolicy;
import org.brametro.tools.StringToolbox;

public class CindaExport 
{
   /**
    * JDBC URL passed unchanged to DriverManager.getConnection at the start of each export.
    */
   private final String jdbcConnectStr;
   /**
    * Destination of the exported lines, either System.out or a file stream chosen by main; it is
    * never closed here.
    */
   private final PrintStream out;
   
   
   
   public static void main(String[] args) 
   {
      // Accepts the connection string alone, or with a format, or with a format and an output file
      // path; any other count exits with status -1.
      if(args.length<1 || args.length>3)
      {
         System.err.println("Usage: <JDBC connection string> [CINDA_LINES|CINDA2002] [output file]");
         System.exit(-1);
      }
      
      String jdbcConnectStr = args[0];
      
      try 
      {
         // The driver class must be loaded before DriverManager can resolve the connection string;
         // a failure here exits with status -1.
         Class.forName( OraclePolicy.instance.getDriverClassName() );
      } catch (Exception e) 
      {
         System.err.println(e.getMessage());
         System.exit(-1);
      }
      
      try 
      {
         String format= args.length>1 ? args[1] : "CINDA_LINES";
         if(!"CINDA_LINES".equals(format) && !"CINDA2002".equals(format))
         {
            System.err.println("Format should be [CINDA_LINES|CINDA2002], was ["+format+"]");
            System.exit(-1);
         }

         PrintStream out;
         if(args.length>2)
         {
            File outputFile= new File(args[2]);
            // An existing file is overwritten; a path that cannot be opened raises
            // FileNotFoundException, which is caught below.
            out = new PrintStream( new FileOutputStream( outputFile ) );
         }
         else
         {
            out = System.out;
         }
         
         CindaExport ce = new CindaExport(jdbcConnectStr, out);
         if("CINDA_LINES".equals(format))
         {
            ce.goCinda();
         }
         else if( "CINDA2002".equals(format))
         {
            ce.goCinda2002();
         }
         else
         {
            throw new RuntimeException("Unknown format ["+format+"]");
         }
      }
      catch (FileNotFoundException e) 
      {
         e.printStackTrace();
      }
   }

   
   CindaExport(String jdbcConnectStr, PrintStream out)
   {
      this.jdbcConnectStr=jdbcConnectStr;
      this.out= out;
   }



   /**
    * Reads every row of cinda_lines and writes one line per row. A SQLException stops the export
    * and is printed, leaving the lines already written; the result set, statement and connection
    * are closed only on the normal path.
    */
   public void goCinda()
   {      
      try 
      {
         // Renders the modification date as one eight-character run: four-digit year, two-digit
         // month, two-digit day.
         DateFormat formatter = new SimpleDateFormat("yyyyMMdd");

         Connection conn = DriverManager.getConnection( jdbcConnectStr );
         // The trailing numbers count columns. The reads below depend on this exact order, so a
         // column added here must also be read at the matching position.
         String sql = 
            "SELECT z_no, a, state, reaction_in, reaction_out, q, area, country, lab, block, sequence,   "+/*11*/ 
            "hierarchy, worktype, readercode, e_min, e_max, reftype, reference, refdateyear, refdatemonth, comments, moddate, oldq,   "+ /*23*/
            "morelabs, nucprod, x4reac FROM cinda_lines" ;/*26*/  
         Statement st = conn.createStatement(); 
         ResultSet rs = st.executeQuery( sql );

         while(rs.next() )
         {
            // Column index advanced by each read, so the reads must stay in SELECT order.
            int i=1;
            int z_no =        rs.getInt(i++); // 1
            String a =        rs.getString(i++); // 2
            int state =        rs.getInt(i++); // 3
            String reactionIn = rs.getString(i++); // 4
            String reactionOut = rs.getString(i++); // 5
            String q =        rs.getString(i++); // 6            
            int area =        rs.getInt(i++); // 7            
            String country =  rs.getString(i++); // 8            
            String lab =      rs.getString(i++); // 9            
            String block =    rs.getString(i++); // 10            
            int sequence =    rs.getInt(i++); // 11            
            int hierarchy =   rs.getInt(i++); // 12            
            String workType = rs.getString(i++); // 13            
            String readerCode= rs.getString(i++); // 14            
            String eMinStr =   rs.getString(i++); // 15            
            String eMaxStr =   rs.getString(i++); // 16            
            String refType =  rs.getString(i++); // 17            
            String reference =rs.getString(i++); // 18            
            int refDateYear =    rs.getInt(i++); // 19
            // getInt returns 0 for a SQL NULL, so wasNull is what tells a missing month apart; a
            // null month later becomes two blanks.
            Integer refDateMonth =    rs.getInt(i++); // 20
            if(rs.wasNull())
            {
               refDateMonth= null;
            }
            String comments =    rs.getString(i++); // 21
            java.util.Date modDate= new Date(rs.getDate(i++).getTime()); //22
            String oldQ   = rs.getString(i++);
            String moreLabs= rs.getString(i++);  // 24
            String nucProd =  rs.getString(i++);
            String x4Reac  =  rs.getString(i++); // 26
           
            boolean dumpErr=false;
            
            // A blank energy becomes null, so formatEnergy fills its seven columns with spaces
            // instead of calling charAt(0) on an empty trimmed string; the row is also flagged for
            // standard error.
            if(eMinStr!=null && eMinStr.trim().length()<=0)
            {
               eMinStr=null;
               dumpErr=true;
            }
            if(eMaxStr!=null && eMaxStr.trim().length()<=0)
            {
               eMaxStr=null;
               dumpErr= true;
               
            }
            
            
           StringBuilder sb = new StringBuilder();
           
           sb.append(' ');
           sb.append(StringToolbox.rightJustisfy(z_no,3));
           sb.append(StringToolbox.rightJustisfy(a,3));
           // State 0 is written as one space and any other value as its decimal digits; for
           // example, 1 gives "1".
           sb.append(state==0 ?" " :String.valueOf(state) );
           // Incoming and outgoing parts are joined by a comma; for example, "N" and "G" give
           // "N,G", which is then passed with width 15.
           String reaction= reactionIn+","+reactionOut;
           sb.append(StringToolbox.leftJustisfy(reaction, 15));
           sb.append(StringToolbox.leftJustisfy(q==null  ?"" :q, 4));
           // Area, hierarchy and work type get no width argument, so their own length sets how
           // many columns they take.
           sb.append(area);
           sb.append(StringToolbox.leftJustisfy(country,3));
           sb.append(StringToolbox.leftJustisfy(lab, 3));
           sb.append(StringToolbox.rightJustisfy(block, 5));
           sb.append(StringToolbox.rightJustisfy(sequence,4));
           sb.append(hierarchy);
           sb.append(workType);
           sb.append(StringToolbox.leftJustisfy(readerCode !=null ?readerCode :"",2));
           sb.append(formatEnergy(eMinStr));
           sb.append(formatEnergy(eMaxStr));
           // Only the first character of the reference type is kept, followed by a comma
           // separator.
           sb.append(refType.charAt(0));
           sb.append(',');
           sb.append(StringToolbox.leftJustisfy(reference,21));
           // The year digits come first, then the month with width 2 and fill '0', or two spaces
           // when the month column was NULL.
           sb.append( Integer.toString(refDateYear));
           if(refDateMonth!=null)
           {
              sb.append(StringToolbox.rightJustisfy(refDateMonth.intValue(),2,'0'));
           }
           else
           {
              sb.append("  ");
           }
           sb.append(StringToolbox.leftJustisfy(comments==null ?"" :comments,38));
           sb.append(formatter.format(modDate));
           sb.append(StringToolbox.leftJustisfy(oldQ==null ?"" :oldQ,3));
           // The extras follow the fixed columns in the order LAB, PROD, REAC, each only when its
           // column is non-null; for example, only nucProd "X" gives ";#PROD=X".
           if(moreLabs!=null || nucProd!=null || x4Reac!=null)
           {
              if(moreLabs!=null)
              {
                 sb.append(";#LAB=");
                 sb.append(moreLabs);
              }
              if(nucProd!=null)
              {
                 sb.append(";#PROD=");
                 sb.append(nucProd);
              }
              if(x4Reac!=null)
              {
                 sb.append(";#REAC=");
                 sb.append(x4Reac);
              }
           }
           out.println(sb.toString());
           if(dumpErr)
           {
              // Flagged rows are written twice: once to the export and once to standard error.
              System.err.println(sb.toString());
           }
         }

         rs.close();
         st.close();
         conn.close();
      } catch (SQLException e) 
      {
         e.printStackTrace();
      }



   }

   
   /**
    * Same export over table cinda2002, where state is text, the reference date is a single integer
    * and the modification date is an integer written unchanged.
    */
   public void goCinda2002()
   {
      
      
      try 
      {
         Connection conn = DriverManager.getConnection( jdbcConnectStr );
         // One column fewer than cinda_lines: refdate takes the place of the year and month pair,
         // which shifts every later index down by one.
         String sql = 
            "SELECT z_no, a, state, reaction_in, reaction_out, q, area, country, lab, block, sequence,   "+/*11*/ 
            "hierarchy, worktype, readercode, e_min, e_max, reftype, reference, refdate, comments, moddate, oldq,   "+ /*22*/
            "morelabs, nucprod, x4reac FROM cinda2002" ;/*25*/  
         Statement st = conn.createStatement(); 
         ResultSet rs = st.executeQuery( sql );

         while(rs.next() )
         {
            int i=1;
            int z_no =        rs.getInt(i++); // 1
            String a =        rs.getString(i++); // 2
            // State is read as text, and only its first character is written.
            String state =    rs.getString(i++); // 3
            String reactionIn = rs.getString(i++); // 4
            String reactionOut = rs.getString(i++); // 5
            String q =        rs.getString(i++); // 6            
            int area =        rs.getInt(i++); // 7            
            String country =  rs.getString(i++); // 8            
            String lab =      rs.getString(i++); // 9            
            String block =    rs.getString(i++); // 10            
            int sequence =    rs.getInt(i++); // 11            
            int hierarchy =   rs.getInt(i++); // 12            
            String workType = rs.getString(i++); // 13            
            String readerCode= rs.getString(i++); // 14            
            String eMinStr =   rs.getString(i++); // 15            
            String eMaxStr =   rs.getString(i++); // 16            
            String refType =  rs.getString(i++); // 17            
            String reference =rs.getString(i++); // 18            
            int refDate=    rs.getInt(i++); // 19
            String comments =    rs.getString(i++); // 20
            int modDate= rs.getInt(i++); //21
            String oldQ   = rs.getString(i++);
            String moreLabs= rs.getString(i++);  // 23
            String nucProd =  rs.getString(i++);
            String x4Reac  =  rs.getString(i++); // 25
           
            boolean dumpErr=false;
            
            if(eMinStr!=null && eMinStr.trim().length()<=0)
            {
               eMinStr=null;
               dumpErr=true;
            }
            if(eMaxStr!=null && eMaxStr.trim().length()<=0)
            {
               eMaxStr=null;
               dumpErr= true;
               
            }
            
            
           StringBuilder sb = new StringBuilder();
           
           sb.append(' ');
           sb.append(StringToolbox.rightJustisfy(z_no,3));
           sb.append(StringToolbox.rightJustisfy(a,3));
           sb.append(state.charAt(0));
           String reaction= reactionIn+","+reactionOut;
           sb.append(StringToolbox.leftJustisfy(reaction, 15));
           // A null Q, or one that trims to "x", leaves the four Q columns blank.
           if(q==null || "x".equals(q.trim()))
           {
              q="";
           }
           sb.append(StringToolbox.leftJustisfy(q, 4));
           sb.append(area);
           sb.append(StringToolbox.leftJustisfy(country,3));
           sb.append(StringToolbox.leftJustisfy(lab, 3));
           sb.append(StringToolbox.rightJustisfy(block, 5));
           sb.append(StringToolbox.rightJustisfy(sequence,4));
           sb.append(hierarchy);
           sb.append(workType);
           sb.append(StringToolbox.leftJustisfy(readerCode,2));
           sb.append(formatEnergy(eMinStr));
           sb.append(formatEnergy(eMaxStr));
           sb.append(refType.charAt(0));
           sb.append(',');
           sb.append(StringToolbox.leftJustisfy(reference,21));
           // year only, or year followed by 99 as month: pad the month columns
           if(refDate>=1000 && refDate<=9999)
           {
             sb.append( Integer.toString( refDate)).append("  ");
           }
           else if(refDate%100==99)
           {
              int year=refDate/ 100;
              sb.append( Integer.toString( year)).append("  ");
           } 
           else
           {
              sb.append( Integer.toString( refDate));
           }
           sb.append(StringToolbox.leftJustisfy(comments,38));
           // Printed as plain decimal digits, unlike the SimpleDateFormat output used for
           // cinda_lines.
           sb.append( Integer.toString( modDate));
           sb.append(StringToolbox.leftJustisfy(oldQ==null ?"" :oldQ,3));
           if(moreLabs!=null || nucProd!=null || x4Reac!=null)
           {
              if(moreLabs!=null)
              {
                 sb.append(";#LAB=");
                 sb.append(moreLabs);
              }
              if(nucProd!=null)
              {
                 sb.append(";#PROD=");
                 sb.append(nucProd);
              }
              if(x4Reac!=null)
              {
                 sb.append(";#REAC=");
                 sb.append(x4Reac);
              }
           }
           out.println(sb.toString());
           if(dumpErr)
           {
              System.err.println(sb.toString());
           }
         }

         rs.close();
         st.close();
         conn.close();
      } catch (SQLException e) 
      {
         e.printStackTrace();
      }
   }

   /**
    * Returns a seven-column energy field: blank for null, left-justified when the trimmed text
    * starts with a letter or '/', otherwise right-justified. So "2.5E6" goes right, while "/" or
    * "MAX" goes left. Callers must pass null rather than an all-blank string, since
    * trim().charAt(0) needs at least one non-blank character.
    */
   private String formatEnergy(String eStr)
   {
      if(eStr==null)
      {
         return StringToolbox.leftJustisfy(" ", 7);
      }
      
      char ch= eStr.trim().charAt(0);
      if( Character.isLetter( ch ) || ch=='/' )
      {
        return StringToolbox.leftJustisfy(eStr, 7);
      }
      
      return StringToolbox.rightJustisfy(eStr, 7);
   }

   
}
