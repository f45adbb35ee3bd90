<?xml version="1.0" encoding="ISO-8859-1"?>
<!-- Shows an import log (written by ImportFileLoggerXML) as an HTML list of its messages, in the order they were met. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="ISO-8859-1"/>

  <xsl:template match="/importlog">
    <html>
      <head><title>Import log <xsl:value-of select="@timestamp"/></title></head>
      <body>
        <h1>Import log <xsl:value-of select="@timestamp"/></h1>
        <table border="1">
          <tr><th>#</th><th>Kind</th><th>Message</th><th>Detail</th><th>References</th><th>Position</th></tr>
          <xsl:for-each select="exception|error|warning|info">
            <tr>
              <td><xsl:value-of select="position()"/></td>
              <td><xsl:value-of select="name()"/></td>
              <td><xsl:value-of select="@msg1"/><xsl:value-of select="@message"/></td>
              <td><xsl:value-of select="@msg2"/><xsl:if test="@class"> (<xsl:value-of select="@class"/>)</xsl:if></td>
              <td><xsl:for-each select="refs"><xsl:value-of select="@format"/>: <xsl:value-of select="@value"/><br/></xsl:for-each></td>
              <td><xsl:for-each select="position">
                <xsl:if test="@file"><xsl:value-of select="@file"/> </xsl:if>
                <xsl:if test="@zip">[<xsl:value-of select="@zip"/>] </xsl:if>
                line <xsl:value-of select="@line"/>, offset <xsl:value-of select="@offset"/>
              </xsl:for-each></td>
            </tr>
          </xsl:for-each>
        </table>
      </body>
    </html>
  </xsl:template>

</xsl:stylesheet>
