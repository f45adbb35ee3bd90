<?xml version="1.0" encoding="ISO-8859-1"?>
<!-- Shows an import log (written by ImportFileLoggerXML) as an HTML report: the messages grouped by kind, then the statistics. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="ISO-8859-1"/>

  <xsl:template match="/importlog">
    <html>
      <head><title>Import log <xsl:value-of select="@timestamp"/></title></head>
      <body>
        <h1>Import log <xsl:value-of select="@timestamp"/></h1>
        <p>
          <xsl:value-of select="count(exception)"/> exception(s),
          <xsl:value-of select="count(error)"/> error(s),
          <xsl:value-of select="count(warning)"/> warning(s),
          <xsl:value-of select="count(info)"/> message(s)
        </p>
        <xsl:if test="exception">
          <h2>Exceptions</h2>
          <table border="1">
            <tr><th>Class</th><th>Message</th><th>Detail</th><th>References</th><th>Position</th></tr>
            <xsl:for-each select="exception">
              <tr>
                <td><xsl:value-of select="@class"/></td>
                <td><xsl:value-of select="@msg1"/></td>
                <td><xsl:value-of select="@msg2"/></td>
                <td><xsl:apply-templates select="refs"/></td>
                <td><xsl:apply-templates select="position"/></td>
              </tr>
            </xsl:for-each>
          </table>
        </xsl:if>
        <xsl:if test="error">
          <h2>Errors</h2>
          <table border="1">
            <tr><th>Message</th><th>References</th><th>Position</th></tr>
            <xsl:for-each select="error">
              <tr>
                <td><xsl:value-of select="@message"/></td>
                <td><xsl:apply-templates select="refs"/></td>
                <td><xsl:apply-templates select="position"/></td>
              </tr>
            </xsl:for-each>
          </table>
        </xsl:if>
        <xsl:if test="warning">
          <h2>Warnings</h2>
          <table border="1">
            <tr><th>Warning</th><th>Detail</th><th>References</th><th>Position</th></tr>
            <xsl:for-each select="warning">
              <tr>
                <td><xsl:value-of select="@msg1"/></td>
                <td><xsl:value-of select="@msg2"/></td>
                <td><xsl:apply-templates select="refs"/></td>
                <td><xsl:apply-templates select="position"/></td>
              </tr>
            </xsl:for-each>
          </table>
        </xsl:if>
        <xsl:if test="info">
          <h2>Messages</h2>
          <ul>
            <xsl:for-each select="info"><li><xsl:value-of select="@message"/></li></xsl:for-each>
          </ul>
        </xsl:if>
        <xsl:apply-templates select="statistics"/>
      </body>
    </html>
  </xsl:template>

  <xsl:template match="refs">
    <xsl:value-of select="@format"/>: <xsl:value-of select="@value"/><br/>
  </xsl:template>

  <xsl:template match="position">
    <xsl:if test="@file"><xsl:value-of select="@file"/> </xsl:if>
    <xsl:if test="@zip">[<xsl:value-of select="@zip"/>] </xsl:if>
    line <xsl:value-of select="@line"/>, offset <xsl:value-of select="@offset"/>
  </xsl:template>

  <xsl:template match="statistics">
    <h2>Statistics</h2>
    <xsl:if test="counts">
      <h3>Counts</h3>
      <table border="1">
        <tr><th>Kind</th><th>Detail</th><th>Count</th></tr>
        <xsl:for-each select="counts/level1/level2">
          <tr>
            <td><xsl:value-of select="../@key"/></td>
            <td><xsl:value-of select="@key"/></td>
            <td><xsl:value-of select="@count"/></td>
          </tr>
        </xsl:for-each>
      </table>
    </xsl:if>
    <xsl:if test="sums">
      <h3>Sums</h3>
      <table border="1">
        <tr><th>Key</th><th>Sum</th></tr>
        <xsl:for-each select="sums/entry">
          <tr><td><xsl:value-of select="@key"/></td><td><xsl:value-of select="@count"/></td></tr>
        </xsl:for-each>
      </table>
    </xsl:if>
    <xsl:if test="extrema">
      <h3>Extrema</h3>
      <table border="1">
        <tr><th>Key</th><th>Min</th><th>Max</th></tr>
        <xsl:for-each select="extrema/entry">
          <tr>
            <td><xsl:value-of select="@key"/></td>
            <td><xsl:value-of select="min/@value"/> <xsl:apply-templates select="min/refs"/></td>
            <td><xsl:value-of select="max/@value"/> <xsl:apply-templates select="max/refs"/></td>
          </tr>
        </xsl:for-each>
      </table>
    </xsl:if>
  </xsl:template>

</xsl:stylesheet>
