/*
 * Looks up CINDA entries whose reference code matches a fixed pattern and, for each one that
 * carries EXFOR search parameters, searches an EXFOR database with those parameters, logging both
 * sides. go opens the CINDA connection and then the EXFOR connection, and checks that each one
 * holds the expected search type. It then iterates the CINDA results, writing each one to the log
 * and passing its open object to accept with this instance as the visitor. Only the EXFOR visit
 * does any work: it runs the search, drops criteria one at a time while nothing is found, and logs
 * the criteria it ends with. The EXFOR connection must be open before any visit, and go opens it
 * before the CINDA loop starts.
 */
package org.brametro.janis.format.cinda.tools;

import java.io.PrintWriter;

import org.brametro.janis.connection.JanisConnectionException;
import org.brametro.janis.connection.JanisConnectionId;
import org.brametro.janis.connection.JanisConnectionIdFactory;
import org.brametro.janis.connection.JanisReadConnection;
import org.brametro.janis.database.cinda.CINDA_SearchParameters;
import org.brametro.janis.database.cinda.CINDA_SearchResult;
import org.brametro.janis.database.endf.SearchOpenENDFSearchParameters;
import org.brametro.janis.database.exfor.EXFOR_SearchParameters;
import org.brametro.janis.database.exfor.EXFOR_SearchResult;
import org.brametro.janis.database.exfor.EXFOR_SearchResults;
import org.brametro.janis.database.exfor.SearchOpenEXFORSearchParameters;
import org.brametro.janis.database.search.SearchException;
import org.brametro.janis.database.search.SearchOpenObject;
import org.brametro.janis.database.search.SearchOpenObjectVisitor;
import org.brametro.janis.database.search.SearchOpenRelRefsSet;
import org.brametro.janis.database.search.SearchResults;
import org.brametro.janis.database.search.SearchType;

/**
 * A visitor over CINDA open objects that keeps the two connection ids and log writer for the whole
 * run, plus the connections that go opens.
 */
public class CindaEmptyExfor
      implements SearchOpenObjectVisitor
{
   private final JanisConnectionId m_cindaConnectionId;

   private final JanisConnectionId m_exforConnectionId;

   private final PrintWriter m_logWriter;

   /**
    * Null until go opens it, and shut down at the end of go.
    */
   private JanisReadConnection     m_cindaConnection;

   /**
    * Opened in go before any CINDA result is visited, because visitEXFORSearchParameters searches
    * through it.
    */
   private JanisReadConnection     m_exforConnection;


   public CindaEmptyExfor
         (
               JanisConnectionId cindaConnectionId,
               JanisConnectionId exforConnectionId,
               PrintWriter logWriter)
   {
      m_cindaConnectionId = cindaConnectionId;
      m_exforConnectionId = exforConnectionId;
      m_logWriter = logWriter;
   }


   /**
    * Builds both connection ids from fixed descriptor strings, runs one pass and closes the log
    * writer. Any Throwable is printed to standard error, including the IllegalArgumentException
    * that go raises when a database lacks the needed search type.
    */
   public static void main(String[] argv)
   {

      try
      {

         String cindaConnectionIdStr = 
               "LOCAL:"+
               "label=L5|"+
               "log_sql=false|"+
               "root=J:\\NEA\\Janis\\Base\\Data|"+
               "user=db_user1|"+
               "url=jdbc:oracle:thin:@db.example:1521:XE|"+
               "password=<password>|"+
               "keep_connection=true|"+
               "driver=oracle.jdbc.driver.OracleDriver";
         
         JanisConnectionId cindaConnectionId = 
            JanisConnectionIdFactory.buildFromString(cindaConnectionIdStr);

         String exforConnectionIdStr = 
            "LOCAL:"+
            "label=L5|"+
            "log_sql=false|"+
            "root=J:\\NEA\\Janis\\Base\\Data|"+
            "user=db_user2|"+
            "url=jdbc:oracle:thin:@db.example:1521:XE|"+
            "password=<password>|"+
            "keep_connection=true|"+
            "driver=oracle.jdbc.driver.OracleDriver";
         JanisConnectionId exforConnectionId = 
            JanisConnectionIdFactory.buildFromString(exforConnectionIdStr);

         // Not created with autoflush, so the close after go is what pushes buffered log lines to
         // standard output.
         PrintWriter logWriter = new PrintWriter(System.out);

         CindaEmptyExfor cindaEmptyExfor = new CindaEmptyExfor(cindaConnectionId, exforConnectionId, logWriter);
         cindaEmptyExfor.go();
         logWriter.close();
      } catch (Throwable t)
      {
         t.printStackTrace();
      }
   }


   private void go()
   {
      try
      {
         m_cindaConnection = m_cindaConnectionId.openConnection();
         // Fails before any search when this database lacks CINDA; the exception is not caught in
         // go and reaches main.
         if (!m_cindaConnection.isSearchPresent(SearchType.CINDA))
         {
            throw new IllegalArgumentException("Database does not contain CINDA");
         }
         m_exforConnection = m_exforConnectionId.openConnection();
         if (!m_exforConnection.isSearchPresent(SearchType.EXFOR))
         {
            throw new IllegalArgumentException("Database does not contain EXFOR");
         }

         CINDA_SearchParameters cindaSearchParameters = new CINDA_SearchParameters();
         // Only CINDA entries whose reference code matches this pattern are listed and
         // cross-checked.
         cindaSearchParameters.getReferenceCriteria().getReferenceCodeCriteria().addPattern("EXFOR0000");
         try
         {
            SearchResults cindaResults = m_cindaConnection.search(cindaSearchParameters);
            while (cindaResults.hasNext())
            {
               CINDA_SearchResult cindaResult = (CINDA_SearchResult) cindaResults.next();
               dumpCindaResult(cindaResult);
               SearchOpenObject openObject = cindaResult.getOpenObject();
               // Results without an open object are still logged but trigger no EXFOR search.
               if (openObject != null)
               {
                  // accept calls back into one of the visit methods below according to the open
                  // object's kind; only the EXFOR one issues a search.
                  openObject.accept(this);
               }
            }
            cindaResults.close();
         } catch (SearchException e)
         {
            // A search failure ends the CINDA loop but still lets both connections shut down
            // below; this trace goes to standard error rather than the log.
            e.printStackTrace();
         }

         // EXFOR is shut down first, the reverse of the opening order.
         m_exforConnection.shutdown();
         m_cindaConnection.shutdown();

      } catch (JanisConnectionException e)
      {
         e.printStackTrace(m_logWriter);
      }
   }


   @Override
   public void visitRelRefsSet(SearchOpenRelRefsSet searchOpenRelRefs)
   {
      /* nothing */
   }


   @Override
   public void visitENDFSearchParameters(SearchOpenENDFSearchParameters endfSearchParameters)
   {

   }


   @Override
   public void visitEXFORSearchParameters(SearchOpenEXFORSearchParameters exforSearchParameters)
   {
      try
      {
         // The parameters object is searched as given and then trimmed in place by
         // removeCriterionFrom, so the state logged afterwards is the one the final search used.
         EXFOR_SearchResults exforResults = (EXFOR_SearchResults) m_exforConnection.search(exforSearchParameters);

         // relax the search until something is found or no criterion is left
         while (!exforResults.hasNext() && !exforSearchParameters.isEmpty())
         {
            // Each result set is closed before it is replaced by the next search.
            exforResults.close();
            removeCriterionFrom(exforSearchParameters);
            // Once the last criterion is gone no further search is issued; the loop condition then
            // ends the loop and the emptied parameters are logged.
            if (!exforSearchParameters.isEmpty())
            {
               exforResults = (EXFOR_SearchResults) m_exforConnection.search(exforSearchParameters);
            }
         }

         dumpExforResults(exforSearchParameters, exforResults);
         exforResults.close();
      } catch (SearchException e)
      {
         e.printStackTrace(m_logWriter);
      } catch (JanisConnectionException e)
      {
         e.printStackTrace(m_logWriter);
      }

   }

   /**
    * Resets the first non-empty criterion among author, institute and quantity;
    * resets all parameters if none of them is set.
    */
   private void removeCriterionFrom(EXFOR_SearchParameters exforSearchParameters)
   {
      // Author is dropped first, then institute, then quantity. The loop in
      // visitEXFORSearchParameters stops only when results appear or isEmpty() reports true, so
      // each call must move the parameters toward empty.
      if (!exforSearchParameters.getAuthorCriteria().isEmpty())
      {
         exforSearchParameters.getAuthorCriteria().reset();
      }
      else if (!exforSearchParameters.getInstituteCriteria().isEmpty())
      {
         exforSearchParameters.getInstituteCriteria().reset();
      }
      else if (!exforSearchParameters.getQuantityCriteria().isEmpty())
      {
         exforSearchParameters.getQuantityCriteria().reset();
      }
      else
      {
         // Reached only when all three criteria are already empty; it clears whatever else
         // remains.
         exforSearchParameters.reset();
      }
   }


   private void dumpCindaResult(CINDA_SearchResult cindaResult)
   {
      // One log line per CINDA result, prefixed with CINDA.
      m_logWriter.println("CINDA "+cindaResult.toCINDALineString());
   }


   private void dumpExforResults(EXFOR_SearchParameters exforSearchParameters, EXFOR_SearchResults exforResults)
         throws SearchException
   {
      // With no hit, the prefix is written without a line end, so it shares one line with the
      // parameters printed next. With hits, the parameters stand alone on a line, followed by one
      // EXFOR line per result.
      if (!exforResults.hasNext())
      {
         m_logWriter.write("EXFOR No result for ");
      }
      m_logWriter.println(""+exforSearchParameters);
      while (exforResults.hasNext())
      {
         EXFOR_SearchResult exforResult = (EXFOR_SearchResult) exforResults.next();
         m_logWriter.println("EXFOR "+exforResult);
      }
   }

}
