/*
 * Describes a column type as a java.sql.Types code with optional precision and scale, and converts
 * it to and from text of the form TYPE, TYPE(N) or TYPE(N,M). code builds the text from the
 * fields, decode parses such text back, and toString returns code. As a result, decode(t.code())
 * gives back the same type, precision and scale for any type code both lists cover. Type codes are
 * not checked until code is called, which throws IllegalArgumentException for codes outside its
 * list.
 */
package org.brametro.jdbc;

import java.sql.Types;

/**
 * SQL Type for column based on XOPen. This class allows a db-independant
 * definition of SQL type.
 */
public class SQLType 
{
  /**
   * One of the java.sql.Types constants; only those listed in code's switch can be rendered.
   */
  private final int sqlType ;
  /**
   * Null means no parenthesised part is printed; scale is printed only alongside a precision.
   */
  private final Integer precision ;
  /**
   * Set only by the three-argument constructor, so a non-null scale always comes with a non-null
   * precision.
   */
  private final Integer scale ;

  //================== CONSTRUCTOR ===============================
  public SQLType( int sqlType )
  {
    this.sqlType = sqlType ;
    this.precision = null ;
    this.scale = null ;
  }

  public SQLType( int sqlType, int precision )
  {
    this.sqlType = sqlType ;
    this.precision = precision ;
    this.scale = null ;
  }

  public SQLType( int sqlType, int precision, int scale )
  {
    this.sqlType = sqlType ;
    this.precision = precision ;
    this.scale = scale ;
  }

  //================== METHODS ===================================
  /**
   * Get the SQL code for the type
   */
  public String code()
  {
    StringBuilder sb = new StringBuilder() ;

    // Each case maps a Types constant to the keyword of the same name; decode matches the same
    // keywords when reading the text back.
    switch( sqlType )
    {
    case Types.ARRAY        : sb.append( "ARRAY" ) ; break ;
    case Types.BIGINT       : sb.append( "BIGINT" ) ; break ;
    case Types.BINARY       : sb.append( "BINARY" ) ; break ;
    case Types.BIT          : sb.append( "BIT" ) ; break ;
    case Types.BLOB         : sb.append( "BLOB" ) ; break ;
    case Types.CHAR         : sb.append( "CHAR" ) ; break ;
    case Types.CLOB         : sb.append( "CLOB" ) ; break ;
    case Types.DATE         : sb.append( "DATE" ) ; break ;
    case Types.DECIMAL      : sb.append( "DECIMAL" ) ; break ;
    case Types.DISTINCT     : sb.append( "DISTINCT" ) ; break ;
    case Types.DOUBLE       : sb.append( "DOUBLE" ) ; break ;
    case Types.FLOAT        : sb.append( "FLOAT" ) ; break ;
    case Types.INTEGER      : sb.append( "INTEGER" ) ; break ;
    case Types.JAVA_OBJECT  : sb.append( "JAVA_OBJECT" ) ; break ;
    case Types.LONGVARBINARY: sb.append( "LONGVARBINARY" ) ; break ;
    case Types.LONGVARCHAR  : sb.append( "LONGVARCHAR" ) ; break ;
    case Types.NULL         : sb.append( "NULL" ) ; break ;
    case Types.NUMERIC      : sb.append( "NUMERIC" ) ; break ;
    case Types.OTHER        : sb.append( "OTHER" ) ; break ;
    case Types.REAL         : sb.append( "REAL" ) ; break ;
    case Types.REF          : sb.append( "REF" ) ; break ;
    case Types.SMALLINT     : sb.append( "SMALLINT" ) ; break ;
    case Types.STRUCT       : sb.append( "STRUCT" ) ; break ;
    case Types.TIME         : sb.append( "TIME" ) ; break ;
    case Types.TIMESTAMP    : sb.append( "TIMESTAMP" ) ; break ;
    case Types.TINYINT      : sb.append( "TINYINT" ) ; break ;
    case Types.VARBINARY    : sb.append( "VARBINARY" ) ; break ;
    case Types.VARCHAR      : sb.append( "VARCHAR" ) ; break ;

    default : throw new IllegalArgumentException( "Unkown XOPen type : '" + sqlType + "'" ) ;
    }

    // Example: Types.NUMERIC with precision 22 and scale 5 gives NUMERIC(22,5); with precision 22
    // only it gives NUMERIC(22); with neither it gives NUMERIC.
    if( precision != null )
    {
      sb.append( '(' ) ;
      sb.append( precision ) ;
      if( scale != null )
      {
        sb.append( ',' ) ;
        sb.append( scale ) ;
      }
      sb.append( ')' );
    }

    return sb.toString() ;
  }


  /**
   * Decode a String encoded SQL Type in form TYPE, TYPE(N) or TYPE(N,M).
   * The type code is not case-sensitive.
   * Examples of valid SQLType :
   * <ul>
   * <li>SQLType( "BLOB" )</li>
   * <li>SQLType( "NUMERIC(22)" )</li>
   * <li>SQLType( "numeric (22, 5)" )</li>
   * </ul>
   */
  public static SQLType decode( String s )
  {
    String sType = null ;
    String sPrecision = null ;
    String sScale = null ;

    // Only the first '(' counts. The closing parenthesis and the comma are searched from that
    // position on, and the text before the '(' is the type name.
    int iOpeningParenthesis = s.indexOf( '(' ) ;
    if( iOpeningParenthesis < 0 ) //no "(" => no precision => no scale
    {
      sType = s.trim() ;
    }
    else
    {
      int iClosingParenthesis = s.indexOf( ')', iOpeningParenthesis ) ;
      int iComma = s.indexOf( ',', iOpeningParenthesis ) ;
      // no scale => no comma
      sType = s.substring( 0, iOpeningParenthesis ).trim() ;
      // For "numeric (22, 5)" the comma is found, so precision is the trimmed "22" and scale the
      // trimmed "5", giving NUMERIC(22,5); "NUMERIC(22)" has no comma and yields precision 22
      // alone.
      if( iComma < 0 ) //no scale
      {
        sPrecision = s.substring( iOpeningParenthesis+1, iClosingParenthesis ).trim() ;
      }
      else
      {
        sPrecision = s.substring( iOpeningParenthesis+1, iComma ).trim() ;
        sScale = s.substring( iComma+1, iClosingParenthesis ).trim() ;
      }
    }

    //get typecode from type string
    int type ;
    // Names are matched case-insensitively against the keywords code prints; any other name raises
    // IllegalArgumentException.
    if( "ARRAY".equalsIgnoreCase(sType) )
      type = Types.ARRAY ;
    else if( "BIGINT".equalsIgnoreCase(sType) )
      type = Types.BIGINT ;
    else if( "BINARY".equalsIgnoreCase(sType) )
      type = Types.BINARY ;
    else if( "BIT".equalsIgnoreCase(sType) )
      type = Types.BIT ;
    else if( "BLOB".equalsIgnoreCase(sType) )
      type = Types.BLOB ;
    else if( "CHAR".equalsIgnoreCase(sType) )
      type = Types.CHAR ;
    else if( "CLOB".equalsIgnoreCase(sType) )
      type = Types.CLOB ;
    else if( "DATE".equalsIgnoreCase(sType) )
      type = Types.DATE ;
    else if( "DECIMAL".equalsIgnoreCase(sType) )
      type = Types.DECIMAL ;
    else if( "DISTINCT".equalsIgnoreCase(sType) )
      type = Types.DISTINCT ;
    else if( "DOUBLE".equalsIgnoreCase(sType) )
      type = Types.DOUBLE ;
    else if( "FLOAT".equalsIgnoreCase(sType) )
      type = Types.FLOAT ;
    else if( "INTEGER".equalsIgnoreCase(sType) )
      type = Types.INTEGER ;
    else if( "JAVA_OBJECT".equalsIgnoreCase(sType) )
      type = Types.JAVA_OBJECT ;
    else if( "LONGVARBINARY".equalsIgnoreCase(sType) )
      type = Types.LONGVARBINARY ;
    else if( "LONGVARCHAR".equalsIgnoreCase(sType) )
      type = Types.LONGVARCHAR ;
    else if( "NULL".equalsIgnoreCase(sType) )
      type = Types.NULL ;
    else if( "NUMERIC".equalsIgnoreCase(sType) )
      type = Types.NUMERIC ;
    else if( "OTHER".equalsIgnoreCase(sType) )
      type = Types.OTHER ;
    else if( "REAL".equalsIgnoreCase(sType) )
      type = Types.REAL ;
    else if( "REF".equalsIgnoreCase(sType) )
      type = Types.REF ;
    else if( "SMALLINT".equalsIgnoreCase(sType) )
      type = Types.SMALLINT ;
    else if( "STRUCT".equalsIgnoreCase(sType) )
      type = Types.STRUCT ;
    else if( "TIME".equalsIgnoreCase(sType) )
      type = Types.TIME ;
    else if( "TIMESTAMP".equalsIgnoreCase(sType) )
      type = Types.TIMESTAMP ;
    else if( "TINYINT".equalsIgnoreCase(sType) )
      type = Types.TINYINT ;
    else if( "VARBINARY".equalsIgnoreCase(sType) )
      type = Types.VARBINARY ;
    else if( "VARCHAR".equalsIgnoreCase(sType) )
      type = Types.VARCHAR ;
    else
      throw new IllegalArgumentException( "Unkown XOPen type : '" + sType + "'" ) ;

    //get precision from string
    Integer precision = null ;
    // Integer.valueOf rejects non-numeric text such as "22a"; its NumberFormatException is
    // rethrown as an IllegalArgumentException that carries the bad text.
    if( sPrecision != null )
    {
      try
      {
        precision = Integer.valueOf( sPrecision ) ;
      }
      catch( NumberFormatException e )
      {
        throw new IllegalArgumentException( "Bad precision : '" + sPrecision + "'", e ) ;
      }
    }

    //get scale from string
    Integer scale = null ;
    if( sScale != null )
    {
      try
      {
        scale = Integer.valueOf( sScale ) ;
      }
      catch( NumberFormatException e )
      {
        throw new IllegalArgumentException( "Bad scale : '" + sScale + "'", e ) ;
      }
    }

    // A scale is parsed only when a comma was found, and that path also sets a precision, so
    // precision is non-null on the first branch.
    if( scale != null )
      return new SQLType( type, precision.intValue(), scale.intValue() ) ;
    else if( precision != null )
      return new SQLType( type, precision.intValue() ) ;
    else
      return new SQLType( type ) ;
  }

//================== PROPERTIES ===================================

  public int getSqlType() { return sqlType ; }
  public Integer getPrecision() { return precision ; }
  public Integer getScale() { return scale ; }

  /**
   * Delegates to code, so printing an SQLType with an unknown type code throws instead of
   * returning text.
   */
  @Override
  public String toString()
  {
    return code() ;
  }
} //class SQLType
