/*
 * Wraps a JDBC ResultSet with getters that return null for SQL NULL where a primitive would hide
 * it, plus a reader that collects a character-stream column into a String. Callers advance with
 * next before reading columns and close when done. A static helper reads a BigDecimal value from
 * any ResultSet and applies a scale stored in another column of the same row.
 */
package org.brametro.jdbc;

import java.io.IOException;
import java.io.LineNumberReader;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class ObjectResultSet
{
  private static final Logger logger = Logger.getLogger( ObjectResultSet.class ) ;

  private final ResultSet rs ;

  public ObjectResultSet( ResultSet rs )
  {
    this.rs = rs ;
  }

  public boolean next() throws SQLException 
  {
    return rs.next() ;
  }

  public void close() throws SQLException
  {
    rs.close() ;
  }

  public String getString( int columnIndex ) throws SQLException
  {
    return rs.getString( columnIndex ) ;
  }

  public java.sql.Date getDate( int columnIndex ) throws SQLException 
  {
    return rs.getDate( columnIndex ) ;
  }

  public java.sql.Time getTime( int columnIndex ) throws SQLException
  { 
    return rs.getTime( columnIndex ) ;
  }

  public java.sql.Timestamp getTimestamp( int columnIndex ) throws SQLException
  {
    return rs.getTimestamp( columnIndex ) ;
  }

  public boolean getBoolean( int columnIndex ) throws SQLException
  {
    return rs.getBoolean( columnIndex ) ;
  }

  public int getInt( int columnIndex ) throws SQLException
  {
    return rs.getInt( columnIndex ) ;
  }
  
  public Integer getIntObj( int columnIndex ) throws SQLException
  {
    // getInt yields 0 for SQL NULL, so wasNull must be asked right after this read to tell a real
    // 0 from NULL.
    int i = rs.getInt( columnIndex ) ;
    if( rs.wasNull() )
      return null ;
    else
      return i ;
  }

  public Double getDoubleObj( int columnIndex ) throws SQLException
  {
    double d = rs.getDouble( columnIndex ) ;
    if( rs.wasNull() )
      return null ;
    else
      return new Double( d ) ;
  }
  
  /**
   * Get the text stored in a CLOB, trimmed.
   * @return null if CLOB Reader is null
   */
  public String getStringCLOB( int columnIndex ) throws SQLException
  {
    java.io.Reader reader = rs.getCharacterStream( columnIndex ) ;
    if( reader == null )
      return null ;
    try
    {
      StringBuilder sb = new StringBuilder() ;
      LineNumberReader r = new LineNumberReader( reader ) ;
      String l = null ;
      // readLine splits on \n, \r or \r\n and drops the terminator, so lines end up joined by \n;
      // trim then removes the final newline and any outer whitespace.
      while( (l = r.readLine()) != null )
      {
        sb.append( l ) ;
        sb.append( '\n' ) ;
      }
      r.close() ;
      return sb.toString().trim() ;
    }
    catch( IOException e )
    {
      throw new SQLException( "IOException with CLOB InputStream" +
        (e.getMessage() == null ? "" : ": " + e.getMessage()), e ) ;
    }
  }

  //================ BigDecimal associated with a scale ===============
  /**
   * Get BigDecimal from a ResultSet. The scale of the bigdecimal is set from the
   * scale value in the columnIndexScale column, if columnIndexScale > 0
   * @param columnIndexScale if > 0 then get int scale from this column
   * @return null when the value is SQL NULL.
   */
  public static BigDecimal getBigDecimalAndScale( ResultSet rs,
    int columnIndexValue, int columnIndexScale )
    throws SQLException
  {
    BigDecimal result = rs.getBigDecimal( columnIndexValue ) ;
    if( rs.wasNull() )
      return null ;

    // Example: value 1.2 with 3 in the scale column becomes 1.200. Value 1.25 with scale 1 would
    // need rounding, so setScale throws; the error is logged and 1.25 is returned unchanged. A
    // NULL scale also leaves the value as read.
    if( columnIndexScale > 0 )
    {
      int scale = rs.getInt( columnIndexScale ) ;
      if( ! rs.wasNull() )
      {
        try
        {
          result = result.setScale( scale ) ;
        }
        catch( ArithmeticException e )
        {
          logger.error( e.toString() + " result=" + result + " scale=" + scale ) ;
        }
      }
    }

    return result ;
  }
}
