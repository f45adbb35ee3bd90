/*
 * Wraps a JDBC PreparedStatement so parameters can be bound from nullable Java objects as well as
 * from primitives. Most setters first check the 1-based index against the parameter count given at
 * construction, then delegate to the wrapped statement. The object setters turn a null argument
 * into setNull with a fixed SQL type for each Java type. Callers bind parameters, then run
 * executeUpdate or executeQuery on the same wrapped statement, and close releases it.
 */
package org.brametro.jdbc;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class ObjectPreparedStatement
{
  private final PreparedStatement pst ;
  /**
   * Number of placeholders the statement holds; checkParameterIndex accepts only indexes 1 through
   * this value.
   */
  private final int parametersNb ;

  public ObjectPreparedStatement( PreparedStatement pst, int parametersNb )
  {
    if( pst == null )
      throw new NullPointerException( "pst is null" ) ;
    // Zero is rejected as well as negative counts, so every wrapper addresses at least one
    // parameter.
    if( parametersNb <= 0 )
      throw new IllegalArgumentException( "negative parametersNb (" + parametersNb + ")" ) ;
    this.pst = pst ;
    this.parametersNb = parametersNb ;
  }

  /**
   * JDBC indexes start at 1, so with parametersNb 3 the indexes 1, 2 and 3 pass, while 0 or 4
   * raise an SQLException before the driver sees them.
   */
  private void checkParameterIndex( int parameterIndex ) throws SQLException
  {
    if( parameterIndex <= 0 || parameterIndex > parametersNb )
      throw new SQLException( "paramater " + parameterIndex +
        "out of range [1, " + parametersNb + "]" ) ;
  }

  public int executeUpdate() throws SQLException
  {
    return pst.executeUpdate() ;
  }

  public ResultSet executeQuery() throws SQLException
  {
    return pst.executeQuery() ;
  }

  public void close() throws SQLException
  {
    pst.close() ;
  }

  /**
   * The null branches of the object setters route through here, so a null value still gets the
   * index check.
   */
  public void setNull( int parameterIndex, int sqlType ) throws SQLException
  {
    checkParameterIndex( parameterIndex ) ;
    pst.setNull( parameterIndex, sqlType ) ;
  }

  public void setMaxRows( int max ) throws SQLException
  {
    pst.setMaxRows( max ) ;
  }

  public void clearParameters() throws SQLException
  {
    pst.clearParameters() ;
  }

  public void setString( int parameterIndex, String s ) throws SQLException
  {
    if( s != null )
    {
      checkParameterIndex( parameterIndex ) ;
      pst.setString( parameterIndex, s ) ;
    }
    else
    {
      // A null String is bound as an SQL NULL typed VARCHAR rather than being passed to setString.
      setNull( parameterIndex, Types.VARCHAR ) ;
    }
  }
  
  public void setCharacter( int parameterIndex, Character c ) throws SQLException
  {
    if( c != null )
    {
      checkParameterIndex( parameterIndex ) ;
      // A single character is sent as a one-character string, so it binds like text; null gives a
      // VARCHAR NULL.
      pst.setString( parameterIndex, c.toString() ) ;
    }
    else
    {
      setNull( parameterIndex, Types.VARCHAR ) ;
    }
  }

  public void setDate( int parameterIndex, java.sql.Date d ) throws SQLException
  {
    if( d != null )
    {
      checkParameterIndex( parameterIndex ) ;
      pst.setDate( parameterIndex, d ) ;
    }
    else
    {
      setNull( parameterIndex, Types.DATE ) ;
    }
  }

  public void setTimestamp( int parameterIndex, java.sql.Timestamp ts ) throws SQLException
  {
    if( ts != null )
    {
      checkParameterIndex( parameterIndex ) ;
      pst.setTimestamp( parameterIndex, ts) ;
    }
    else
    {
      setNull( parameterIndex, Types.TIMESTAMP ) ;
    }
  }

  public void setInt( int parameterIndex, int i ) throws SQLException
  {
    checkParameterIndex( parameterIndex ) ;
    pst.setInt( parameterIndex, i ) ;
  }

  public void setIntObj( int parameterIndex, Integer i ) throws SQLException
  {
    if( i != null )
    {
      checkParameterIndex( parameterIndex ) ;
      pst.setInt( parameterIndex, i.intValue() ) ;
    }
    else
      setNull( parameterIndex, Types.INTEGER ) ;
  }

  public void setBoolean( int parameterIndex, boolean b ) throws SQLException
  {
    checkParameterIndex( parameterIndex ) ;
    pst.setBoolean( parameterIndex, b ) ;
  }

  public void setDouble( int parameterIndex, double d ) throws SQLException
  {
    checkParameterIndex( parameterIndex ) ;
    pst.setDouble( parameterIndex, d ) ;
  }

  public void setDoubleObj( int parameterIndex, Double d ) throws SQLException
  {
    if( d != null )
    {
      checkParameterIndex( parameterIndex ) ;
      pst.setDouble( parameterIndex, d.doubleValue() ) ;
    }
    else
      setNull( parameterIndex, Types.DOUBLE ) ;
  }

  public void setLong( int parameterIndex, long x ) throws SQLException
  {
    checkParameterIndex( parameterIndex ) ;
    pst.setLong( parameterIndex, x ) ;
  }

  public void setLongObj( int parameterIndex, Long x ) throws SQLException
  {
    if( x != null )
    {
      checkParameterIndex( parameterIndex ) ;
      pst.setLong( parameterIndex, x.longValue() ) ;
    }
    else
      setNull( parameterIndex, Types.NUMERIC ) ;
  }

  public void setBigDecimalObj( int parameterIndex, BigDecimal bd ) throws SQLException
  {
    if( bd != null )
    {
      checkParameterIndex( parameterIndex ) ;
      pst.setBigDecimal( parameterIndex, bd ) ;
    }
    else
      setNull( parameterIndex, Types.DECIMAL ) ;
  }

  /**
   * Delegates directly to the driver and leaves null handling to it; setBigDecimalObj is the
   * variant that maps null to a DECIMAL NULL.
   */
  public void setBigDecimal( int parameterIndex, BigDecimal bd ) throws SQLException
  {
    pst.setBigDecimal( parameterIndex, bd ) ;
  }

  /**
   * Binds the value at one index and, when parameterIndexScale is positive, binds its scale as an
   * int at a second index; a scale index of 0 or less skips the second binding.
   */
  public void setBigDecimalAndScale( int parameterIndexValue,
      int parameterIndexScale, BigDecimal bd )
    throws SQLException
  {
    setBigDecimal( parameterIndexValue, bd ) ;
    // Example: 12.340 with indexes 2 and 3 binds 12.340 to parameter 2 and the scale 3 to
    // parameter 3, the pair that ObjectResultSet.getBigDecimalAndScale reads back.
    if( parameterIndexScale > 0 )
      setInt( parameterIndexScale, bd.scale() ) ;
  }
    
  public void setShort( int parameterIndex, short sh ) throws SQLException
  {
    pst.setShort( parameterIndex,sh ) ;
  }
}
