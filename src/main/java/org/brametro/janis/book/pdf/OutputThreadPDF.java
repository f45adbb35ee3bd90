/*
 * Takes plot pages from the queue on this thread and writes them into one landscape A4 PDF named
 * "book-" plus the options' filesystem label plus ".pdf". Pages are kept in a map as they arrive
 * and are written only once the page for the current key is present. After each page, the current
 * key moves to the navigator's next item by MT. Each page gets a header table, a linked navigation
 * table, two replays of the same plotter state (log-log and log-lin), an optional integral-data or
 * Q-value table, and a footer. The outline is built from navigator page numbers before any page
 * exists. createDocument must run before insertPages or the table methods, because they use the
 * writer and document it creates.
 */
package org.brametro.janis.book.pdf;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
import com.lowagie.text.RectangleReadOnly;
import com.lowagie.text.Utilities;
import com.lowagie.text.pdf.FontMapper;
import com.lowagie.text.pdf.PdfAction;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfDestination;
import com.lowagie.text.pdf.PdfOutline;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;

import org.brametro.janis.book.BarnBookItem;
import org.brametro.janis.book.BarnBookItemKey;
import org.brametro.janis.book.BarnBookMainThread;
import org.brametro.janis.book.BarnBookOptions;
import org.brametro.janis.book.BarnBookOutlineAbstractNode;
import org.brametro.janis.book.BarnBookOutlineNode;
import org.brametro.janis.book.BarnBookPage;
import org.brametro.janis.book.BarnBookPageNavigation;
import org.brametro.janis.book.OutputThread;
import org.brametro.janis.book.QValueCalc;
import org.brametro.janis.database.local.endf.ENDFMaterialIntegralData;
import org.brametro.janis.filters.UnicodeFontMapper;
import org.brametro.janis.ui.viewer.plotter.PlotterPainter2;
import org.brametro.janis.ui.viewer.plotter.PlotterState;
import org.brametro.janis.view.plot.ScaleType;
import org.brametro.math.units.DoubleValue;
import org.brametro.math.units.NuclearUnit;
import org.brametro.math.units.Prefix;
import org.brametro.math.units.ValueRange;
import org.brametro.tools.io.NullOutputStream;

public class OutputThreadPDF  extends OutputThread {

  /**
   * Light grey shading for the navigation cells. BCK_INTDATA_HEADER has the same colour and shades
   * every createCellString cell in the integral and Q-value tables.
   */
  private static final Color BCK_HEADER = new Color(231,231,231);
  private static final Color BCK_INTDATA_HEADER = new Color(231,231,231);
  
  /**
   * Set only by createDocument; every table and outline method writes through this writer's direct
   * content.
   */
  private PdfWriter writer;
  private Document document;
  /**
   * Used both to turn AWT fonts into PDF fonts and by createGraphics, so text drawn by the plotter
   * maps to PDF fonts in the same way.
   */
  private final FontMapper fontMapper;
  private final Font font;
  private final Font fontBold;

  /**
   * Pages that have arrived but are not yet written, keyed by item key; insertPages removes each
   * entry as it writes it.
   */
  private final Map<BarnBookItemKey,BarnBookPage> pages = new HashMap<BarnBookItemKey,BarnBookPage>();
  
  /**
   * Key of the next page to write; null once the navigator reports no next item, after which
   * insertPages writes nothing more.
   */
  private BarnBookItemKey currentKey;


  
  /**
   * Constructor
   * @param options for PDF creation
   * @param items list
   * @param listener of the main thread
   */
  public OutputThreadPDF(String threadName, BarnBookOptions options,
      SortedMap<BarnBookItemKey, BarnBookItem> items,
      BarnBookMainThread.Listener listener) {
    super(threadName, options, items, listener);
    // The items map is sorted, so the first key is the smallest; an empty map makes get(0) throw
    // here.
    List<BarnBookItemKey> keys = new ArrayList<BarnBookItemKey>(items.keySet());
    currentKey = keys.get(0);
    
    this.fontMapper = new UnicodeFontMapper();
    // Text uses the font of the plotter scheme's top text box, forced to plain, with a bold
    // variant derived from it.
    java.awt.Font awtFont = 
      options.getPlotterSettings().getScheme().getTopTextBox().getFont().deriveFont(java.awt.Font.PLAIN);
    java.awt.Font awtFontBold = awtFont.deriveFont(java.awt.Font.BOLD);
    // Both PDF fonts are 10 points, whatever the size of the AWT font.
    this.font = new Font(fontMapper.awtToPdf(awtFont),10);
    this.fontBold = new Font(fontMapper.awtToPdf(awtFontBold),10);
  }
  
  /* (non-Javadoc)
   * @see java.lang.Runnable#run()
   */
  @Override
  public void run() {
    try {
      createDocument();
      // Loops until the queue closes; a null pull is skipped and the loop goes on waiting.
      while(queue.isOpen()) {
        BarnBookPage p = (BarnBookPage) queue.pull();
        if(p==null) continue;
        BarnBookItemKey key = p.getKey();
        listener.message("Received page " + key);
        // Storing the page first lets insertPages find it even when it arrives before pages that
        // come earlier in navigation order.
        pages.put(key,p);
        // Writes every page that is ready in navigation order, starting from currentKey, and stops
        // at the first page that is still missing.
        insertPages();
      }
      // One last flush after the queue closes. A page whose key the navigator chain never reaches
      // stays in the map and is not written.
      insertPages();
      closeDocument();
    } catch (DocumentException ex) {
        listener.checkerException(getName() + " " + ex.getMessage(),ex);
    } catch (FileNotFoundException ex) {
      listener.checkerException(getName() + " " + ex.getMessage(),ex);
    }
  }


  
  /**
   * Initialize the document and build its outline
   * @throws DocumentException 
   */
  public void createDocument() throws DocumentException, FileNotFoundException {
    
    // Document creation
    document = new Document();
    // The file is opened relative to the working directory.
    writer = PdfWriter.getInstance(
        document, 
        new FileOutputStream("book-"+options.getFilesystemLabel()+".pdf")
    );
    
    // Asks the viewer to open with the outline (bookmarks) panel shown.
    writer.setViewerPreferences(PdfWriter.PageModeUseOutlines);

    // Define a title for the document
    if(options.getDocumentTitle()!=null) {
      // Title, author and subject go into the metadata only when the options supply them.
      document.addTitle(options.getDocumentTitle());
    }
    
    // Define an author for the document
    if(options.getDocumentAuthor()!=null) {
      document.addAuthor(options.getDocumentAuthor());
    }

    // Define a subject for the document
    if(options.getDocumentSubject()!=null) {
      document.addSubject(options.getDocumentSubject());
    }
    
    document.addCreationDate();
    document.addCreator("JANIS - www.nuclear-data.example/janis - developed by John Smith");
    
    // Open document
    document.open();
    // Rotated A4: A4 is 595 x 842 points, so the page is 842 wide and 595 high. That is why later
    // layout uses PageSize.A4.getHeight() for horizontal sizes and getWidth() for vertical ones.
    document.setPageSize(PageSize.A4.rotate());
    
    // Define document outline
    buildOutline();
 
  }


  
  /**
   * Close the document
   */
  public void closeDocument() {
    // Close document
    document.close();

  }

  
  
  /**
   * Insert all available pages in document
   * @throws DocumentException
   */
  private void insertPages() throws DocumentException {
    
    // Nothing to do once the navigator chain has ended.
    if(currentKey==null) {
      return;
    }
    
    // The loop below runs only while the page for currentKey has arrived. It writes that page,
    // moves currentKey on, and tries again.
    BarnBookPage p = pages.get(currentKey);
    
    while(p!=null && currentKey!=null) {
      
      p = pages.remove(currentKey);
      if(p!=null) {
        listener.message("Add page " + currentKey);
        
        document.newPage();
        PdfContentByte cb = writer.getDirectContent();
        // 10 mm is about 28.35 pt and 5 mm is about 14.17 pt.
        final float pageMargin = Utilities.millimetersToPoints(10f);
        final float internalSpacing = Utilities.millimetersToPoints(5f);
        float headerTableHeight = insertHeaderTable();
        // Passes a PDF y (origin bottom-left) for the table's top: 595 - 28.35 - header height -
        // 14.17, which puts the navigation table one spacing below the header.
        float tableHeight = insertNavigationTable(p.getKey(), PageSize.A4.getWidth() - pageMargin - headerTableHeight - internalSpacing) / 1;
        // Two plots side by side share the width inside the margins and the gap: (842 - 56.7 -
        // 14.17) / 2 ≈ 385.6 pt each.
        float plotWidth = (PageSize.A4.getHeight() - 2*pageMargin - internalSpacing) / 2;
        // Maps image pixels to points. With an 800-pixel image width, scale ≈ 0.482, and a
        // 600-pixel height gives plotHeight ≈ 289 pt.
        float scale = plotWidth/options.getImageWidth();
        float plotHeight = options.getImageHeight() * scale;
        float plotLeft_leftX  = pageMargin;  
        float plotLeft_rightX  = plotLeft_leftX + plotWidth;
        float plotRight_leftX  = plotLeft_rightX + internalSpacing;
        // Measured down from the top, because the Graphics2D below has its origin at the top-left
        // with y growing downward.
        float plotTopY_fromTop = pageMargin + headerTableHeight + internalSpacing + tableHeight  + internalSpacing;
        // Covers the whole rotated page: 842 wide and 595 high.
        Graphics2D g2d = cb.createGraphics(
            PageSize.A4.getHeight(), 
            PageSize.A4.getWidth(), 
            fontMapper
            );
        // Replaying can change the clip, so the first clip is kept and put back before the second
        // plot.
        final Shape initialClip = g2d.getClip();
        
        final PlotterState plotterState = p.getPlotterState();
        if(plotterState!=null) {
          
          // The shared plotter state is changed for a while (scale types and title), so it is
          // locked until the original values are put back at the end of this block.
          synchronized (plotterState) {
            
            
            // Backup initial plotter parameters
            String plotTitle = plotterState.getSettings().getStrings().getTitle().getManualText();
            ScaleType initialXScaleType = plotterState.getPlotterParameters().getXScaleType();
            ScaleType initialYScaleType = plotterState.getPlotterParameters().getYScaleType();
            ValueRange initialXRange = plotterState.getPlotterParameters().getXRange();
            ValueRange initialYRange = plotterState.getPlotterParameters().getYRange();
                    
            
            // Plot Left LogX - LogY
            plotterState.setXYScalesTypes(ScaleType.LOG_SCALE, ScaleType.LOG_SCALE);
            // The title becomes "<title> <y type>-<x type>", each type's toString in lower case;
            // note that Y comes first.
            StringBuilder sbTitleLeft = new StringBuilder();
            sbTitleLeft.append(plotTitle);
            sbTitleLeft.append(' ');
            sbTitleLeft.append(plotterState.getPlotterParameters().getYScaleType().toString().toLowerCase());
            sbTitleLeft.append('-');
            sbTitleLeft.append(plotterState.getPlotterParameters().getXScaleType().toString().toLowerCase());
            plotterState.getSettings().getStrings().getTitle().setManualText(sbTitleLeft.toString());

            // The plot is drawn into a throwaway PDF and recorded. createPdfDocument returns null
            // if that fails early, and then replay throws inside the try below, where the error is
            // reported.
            Graphics2DBuffer g2bBufferLogLog = createPdfDocument(p.getKey(), plotterState);
            AffineTransform oldAtLeft = g2d.getTransform();
            // Translate, then scale: an image point (x, y) lands at (left + scale*x, top +
            // scale*y) in page coordinates.
            AffineTransform atLeft = new AffineTransform();
            atLeft.translate(plotLeft_leftX, plotTopY_fromTop);
            atLeft.scale(scale, scale);
            g2d.transform(atLeft);
            try {
              g2bBufferLogLog.replay(g2d);
            } catch (Throwable t) {
              listener.checkerException("g2bBufferLogLog.replay", t);
            }
            // Puts back the page transform and clip so the right plot is placed from the same
            // base.
            g2d.setTransform(oldAtLeft);
            g2d.setClip(initialClip);
            
            
            // Plot Right LogX-LinY
            plotterState.setXYScalesTypes(ScaleType.LOG_SCALE, ScaleType.LIN_SCALE);
            StringBuilder sbTitleRight = new StringBuilder();
            sbTitleRight.append(plotTitle);
            sbTitleRight.append(' ');
            sbTitleRight.append(plotterState.getPlotterParameters().getYScaleType().toString().toLowerCase());
            sbTitleRight.append('-');
            sbTitleRight.append(plotterState.getPlotterParameters().getXScaleType().toString().toLowerCase());
            plotterState.getSettings().getStrings().getTitle().setManualText(sbTitleRight.toString());

            Graphics2DBuffer g2bBufferLogLin = createPdfDocument(p.getKey(), plotterState);
            AffineTransform oldAtRight = g2d.getTransform();
            AffineTransform atRight = new AffineTransform();
            atRight.translate(plotRight_leftX, plotTopY_fromTop);
            atRight.scale(scale, scale);
            g2d.transform(atRight);
            try {
              g2bBufferLogLin.replay(g2d);
            } catch (Throwable t) {
              listener.checkerException("g2bBufferLogLin.replay", t);
            }
            g2d.setTransform(oldAtRight);
            
            
            // Restore initial plotter parameters
            plotterState.getSettings().getStrings().getTitle().setManualText(plotTitle);
            plotterState.setXYScales(initialXScaleType, initialXRange, initialYScaleType, initialYRange, false);
            
          }
          
        } else {
          // A page without a plotter state still gets its header, navigation, data tables and
          // footer.
          listener.message("Empty page (no PlotterState for PDF) : " + p.getKey());
        }

        
        // Ends the graphics context before the tables below are written to the same direct
        // content.
        g2d.dispose();
        
        // PDF y of the data table's top, taken as the page height minus everything above it.
        // Example: header 20 and navigation 40 with plotHeight 289 gives 595 - (28.35 + 40 + 28.35
        // + 289 + 20 + 14.17) ≈ 175.1, one spacing below the plots' bottom edge.
        float tableTopY = PageSize.A4.getWidth() - (pageMargin + tableHeight + 2f*internalSpacing + plotHeight + headerTableHeight + internalSpacing);
        
        boolean integralDataAdded = false;
        
        // The integral-data table comes first; the Q-value table is drawn only when no integral
        // table was added.
        if(p.getInterRows()!=null && p.getInterRows().size()>0) {
          float interTableHeight = insertIntegralDataTable(p, tableTopY) / 1;
          tableTopY += interTableHeight + internalSpacing;
          integralDataAdded = true;
        }
        
        if(!integralDataAdded && p.getQValuesRows()!=null && p.getQValuesRows().size()>0) {
          float qValuesTableHeight = insertQValuesTable(p, tableTopY) / 1;
          tableTopY += qValuesTableHeight + internalSpacing;
        }

        
        // The footer is drawn last, sitting on the bottom margin.
        insertFooterTable();
        
        // Moves to the navigator's next item by MT; a null result ends the loop and every later
        // call.
        currentKey = navigator.getNextItemByMT(currentKey);

      }
      
    }
    
  }
  
  
  
  /**
   * Create PDF 
   * @param key of the page
   * @param plotterState to plot
   * @return the recorded drawing, or null if creation failed
   */
  private Graphics2DBuffer createPdfDocument(BarnBookItemKey key, PlotterState plotterState) {
    // Stays null if creating the writer fails. If plotting fails afterwards, the partly filled
    // buffer is returned.
    Graphics2DBuffer g2dBuffer = null;
    
    // Define main elements
    OutputStream os = new NullOutputStream();
    
    // Creation of the pdf
    Document document = new Document( new RectangleReadOnly(options.getImageWidth(),options.getImageHeight()) );
    try {
      PdfWriter writer = PdfWriter.getInstance(document, os);
      document.open();
  
      document.newPage();
      PdfContentByte cb = writer.getDirectContent();
      Graphics2D g2d = cb.createGraphics(options.getImageWidth(), options.getImageHeight(), fontMapper);
      // Drawing goes through this buffer, which insertPages later replays onto the real page.
      g2dBuffer = new Graphics2DBuffer(g2d);
      insertPlot(g2dBuffer,plotterState);
      g2d.dispose();
      
      document.close();
      writer.close();
    } catch (DocumentException de) {
      // Both error kinds are reported to the listener, and the method still returns the buffer.
      listener.checkerException("PDF page creation failed : " + de, de);
    } catch (Exception t) {
      listener.checkerException("Plotting failed : " + t, t);
    }
    
    return g2dBuffer;
  }

  
  
  /**
   * Plot the graph
   * @param g2d
   * @param plotterState
   */
  private void insertPlot(Graphics2D g2d, PlotterState plotterState) {
    // The pixel size must be set before computeScales so the scales map onto the image size that
    // createPdfDocument uses.
    plotterState.getPlotterParameters().setPixelsWidth(options.getImageWidth());
    plotterState.getPlotterParameters().setPixelsHeight(options.getImageHeight());
    plotterState.computeScales();
    
    
    // The painter takes its scheme, strings, scale types and ranges from the state, including the
    // scale types the caller set just before.
    PlotterPainter2 painter = new PlotterPainter2(plotterState.getStringsManager());
    painter.setScheme(plotterState.getSettings().getScheme());
    painter.setStrings(plotterState.getSettings().getStrings());
    painter.setXScaleType(plotterState.getPlotterParameters().getXScaleType());
    painter.setXRange(plotterState.getPlotterParameters().getXRange());
    painter.setYScaleType(plotterState.getPlotterParameters().getYScaleType());
    painter.setYRange(plotterState.getPlotterParameters().getYRange());
    
    Dimension plotDimension = new Dimension(options.getImageWidth(),options.getImageHeight());
    // Draws over the whole image area from its top-left corner.
    Rectangle drawingArea = new Rectangle(0,0,plotDimension.width,plotDimension.height);
    List<PlotterPainter2.PaintedPlotData> lstPaintedPlotData = plotterState.buildPaintedPlotDataList(plotterState.getPlotterParameters());
    painter.draw(g2d, drawingArea, lstPaintedPlotData);

  }

  private PdfPCell createCell(String s, int horizontalAlignment, int verticalAlignment, Color backgroundColor) {
    return createCell(s, horizontalAlignment, verticalAlignment, backgroundColor, false, PdfPCell.BOX, -1);
  }
  
  private PdfPCell createCell(String s, int horizontalAlignment, int verticalAlignment, Color backgroundColor, boolean bold) {
    return createCell(s, horizontalAlignment, verticalAlignment, backgroundColor, bold, PdfPCell.BOX, -1);
  }

  /**
   * Central cell factory. targetPage at or below zero means no link; createCell's shorter forms
   * pass -1.
   */
  private PdfPCell createCell(String s, int horizontalAlignment, int verticalAlignment, Color backgroundColor, boolean bold, int border, int targetPage) {
    
    // Blank text such as "   " counts as no text, which gives an empty cell.
    if(s!=null && s.trim().length()<=0) s = null;
    // A link needs text to click on, so asking for a link on an empty cell throws
    // IllegalArgumentException.
    if(s==null && targetPage>0) throw new IllegalArgumentException("targetPage="+targetPage+" but no text provided");
    
    PdfPCell c;
    
    if (s!=null) {
      Chunk chunk = new Chunk(s,bold?fontBold:font);
      if(targetPage>0) {
        // The internal link goes to page targetPage with an XYZ destination whose zoom is 0.
        chunk.setAction(PdfAction.gotoLocalPage(targetPage,new PdfDestination(PdfDestination.XYZ, -1, -1, 0), writer));
      }
      c = new PdfPCell(new Phrase(chunk));
    }
    else {
      c = new PdfPCell();
    }
    c.setHorizontalAlignment(horizontalAlignment);
    c.setVerticalAlignment(verticalAlignment);
    if(backgroundColor!=null) c.setBackgroundColor(backgroundColor);
    // The border is always set; header and footer cells pass NO_BORDER, the short forms pass BOX.
    c.setBorder(border);
    return c;
  }
  
  
  
  /**
   * Create the header table
   * @return
   * @throws DocumentException
   */
  public float insertHeaderTable() throws DocumentException {
    
    final float pointsPageMargin = Utilities.millimetersToPoints(10f);
    // Usable width between the side margins: 842 - 56.7 ≈ 785.3 pt, split into quarter, half and
    // quarter columns (≈196.3, 392.6, 196.3).
    final float width = PageSize.A4.getHeight() - 2*pointsPageMargin;

    final PdfPTable table = new PdfPTable(3);
    table.setTotalWidth(new float[]{width/4,width/2,width/4});
    // Locking the width lets the table lay out at a fixed width, so writeSelectedRows can place it
    // and getTotalHeight reports its real height.
    table.setLockedWidth(true);

    table.addCell(createCell(options.getHeaderLeft(),PdfPCell.ALIGN_LEFT,PdfPCell.ALIGN_MIDDLE,null,false,PdfPCell.NO_BORDER,-1));
    table.addCell(createCell(options.getHeaderCenter(),PdfPCell.ALIGN_CENTER,PdfPCell.ALIGN_MIDDLE,null,false,PdfPCell.NO_BORDER,-1));
    table.addCell(createCell(options.getHeaderRight(),PdfPCell.ALIGN_RIGHT,PdfPCell.ALIGN_MIDDLE,null,false,PdfPCell.NO_BORDER,-1));

    PdfContentByte cb = writer.getDirectContent();
    float tableTopRightCornerX = pointsPageMargin;
    // Top edge on the top margin: 595 - 28.35 ≈ 566.7 in PDF y; x is the left margin.
    float tableTopRightCornerY = PageSize.A4.getWidth() - pointsPageMargin;
    table.writeSelectedRows(0, -1, tableTopRightCornerX, tableTopRightCornerY, cb);
   
    // The caller uses this height to place the navigation table and the plots.
    return table.getTotalHeight();
  }
  
  
  /**
   * Create the footer table
   * @return
   * @throws DocumentException
   */
  public float insertFooterTable() throws DocumentException {
    
    final float pointsPageMargin = Utilities.millimetersToPoints(10f);
    final float width = PageSize.A4.getHeight() - 2*pointsPageMargin;

    final PdfPTable table = new PdfPTable(3);
    table.setTotalWidth(new float[]{width/4,width/2,width/4});
    table.setLockedWidth(true);

    table.addCell(createCell(options.getFooterLeft(),PdfPCell.ALIGN_LEFT,PdfPCell.ALIGN_MIDDLE,null,false,PdfPCell.NO_BORDER,-1));
    table.addCell(createCell(options.getFooterCenter(),PdfPCell.ALIGN_CENTER,PdfPCell.ALIGN_MIDDLE,null,false,PdfPCell.NO_BORDER,-1));
    table.addCell(createCell(options.getFooterRight(),PdfPCell.ALIGN_RIGHT,PdfPCell.ALIGN_MIDDLE,null,false,PdfPCell.NO_BORDER,-1));

    // The height is needed first so that the table's top is at height + margin, which puts its
    // bottom edge on the bottom margin.
    float tableHeight = table.getTotalHeight();
    PdfContentByte cb = writer.getDirectContent();
    float tableTopRightCornerX = pointsPageMargin;
    float tableTopRightCornerY = tableHeight + pointsPageMargin;
    table.writeSelectedRows(0, -1, tableTopRightCornerX, tableTopRightCornerY, cb);
   
    return table.getTotalHeight();
  }


  /**
   * Create the navigation table
   * @param key
   * @return
   * @throws DocumentException
   */
  public float insertNavigationTable(BarnBookItemKey key, float tableTopRightCornerY) throws DocumentException {

    // Previous, current and next links for both nuclide and reaction, built by the navigator for
    // this key.
    final BarnBookPageNavigation navigation = navigator.buildPageNavigation(key);
    final float pointsPageMargin = Utilities.millimetersToPoints(10f);
    final float width = PageSize.A4.getHeight() - 2*pointsPageMargin;

    final PdfPTable table = new PdfPTable(3);
    table.setTotalWidth(new float[]{width/4,width/2,width/4});
    table.setLockedWidth(true);

    // First row: previous nuclide, current nuclide, next nuclide.
    table.addCell(createCellPrevByNuclide(navigation.getPreviousNuclide()));
    table.addCell(createCellNuclide(navigation.getNuclide()));
    table.addCell(createCellNextByNuclide(navigation.getNextNuclide()));

    // Second row: previous reaction, current reaction, next reaction.
    table.addCell(createCellPrevByMT(navigation.getPreviousReaction()));
    table.addCell(createCellMT(navigation.getReaction()));
    table.addCell(createCellNextByMT(navigation.getNextReaction()));
    
    PdfContentByte cb = writer.getDirectContent();
    float tableTopRightCornerX = pointsPageMargin;

    table.writeSelectedRows(
        0, 
        -1, 
        tableTopRightCornerX, 
        tableTopRightCornerY, 
        cb
     );

    
    // Returned so insertPages can place the plots below this table.
    return table.getTotalHeight();
  }

  /**
   * Current-item cells are bold, shaded, and carry no link.
   */
  private PdfPCell createCellNuclide(BarnBookPageNavigation.Link nuclideLink) {
    return createCell(nuclideLink.getLabel(),PdfPCell.ALIGN_CENTER,PdfPCell.ALIGN_MIDDLE, BCK_HEADER, true);
  }

  private PdfPCell createCellMT(BarnBookPageNavigation.Link reactionLink) {
    return createCell(reactionLink.getLabel(),PdfPCell.ALIGN_CENTER,PdfPCell.ALIGN_MIDDLE, BCK_HEADER, true);
  }

  /**
   * With no previous nuclide, an empty shaded cell still fills the slot so each row keeps its
   * three cells.
   */
  private PdfPCell createCellPrevByNuclide(BarnBookPageNavigation.Link prevNuclideLink) {
    if(prevNuclideLink!=null) {
      // The label is prefixed with "<<" and links to the target page of the previous item.
      return createCell(
        "<< " + prevNuclideLink.getLabel(), 
        PdfPCell.ALIGN_LEFT, 
        PdfPCell.ALIGN_MIDDLE, 
        BCK_HEADER,
        false,
        PdfPCell.BOX,
        prevNuclideLink.getTargetPage()
       );
     
      
    }
    else {
      // The empty string is turned into no text by createCell, so this cell has no link and no
      // content.
      return createCell("",PdfPCell.ALIGN_LEFT, PdfPCell.ALIGN_MIDDLE, BCK_HEADER);
    }
  }

  private PdfPCell createCellNextByNuclide(BarnBookPageNavigation.Link nextNuclideLink) {
    if(nextNuclideLink!=null) {
      // The label gets a ">>" suffix and links to the next item's page.
      return createCell(
          nextNuclideLink.getLabel() + " >>", 
          PdfPCell.ALIGN_RIGHT, 
          PdfPCell.ALIGN_MIDDLE, 
          BCK_HEADER,
          false,
          PdfPCell.BOX,
          nextNuclideLink.getTargetPage()
          
         );
     
     
    }
    else {
      return createCell("",PdfPCell.ALIGN_RIGHT, PdfPCell.ALIGN_MIDDLE, BCK_HEADER);
    }
  }

  private PdfPCell createCellPrevByMT(BarnBookPageNavigation.Link prevReactionLink) {
    if(prevReactionLink!=null) {
      return createCell(
        "<< " + prevReactionLink.getLabel(), 
        PdfPCell.ALIGN_LEFT, 
        PdfPCell.ALIGN_MIDDLE, 
        BCK_HEADER,
        false,
        PdfPCell.BOX,
        prevReactionLink.getTargetPage()
      );
    }
    else {
      // An empty shaded cell for the missing previous reaction.
      return createCell("",PdfPCell.ALIGN_RIGHT, PdfPCell.ALIGN_LEFT, BCK_HEADER);
    }
  }

  private PdfPCell createCellNextByMT(BarnBookPageNavigation.Link nextReactionLink) {
    if(nextReactionLink!=null) {
      return createCell(
          nextReactionLink.getLabel() + " >>", 
          PdfPCell.ALIGN_RIGHT, 
          PdfPCell.ALIGN_MIDDLE, 
          BCK_HEADER,
          false,
          PdfPCell.BOX,
          nextReactionLink.getTargetPage()
         );
    }
    else {
      // An empty shaded cell for the missing next reaction.
      return createCell("",PdfPCell.ALIGN_RIGHT, PdfPCell.ALIGN_MIDDLE, BCK_HEADER);
    }
  }

  
  /**
   * Create the integral data table
   * @param p
   * @param tableTopY
   * @return
   * @throws DocumentException
   */
  public float insertIntegralDataTable(BarnBookPage p, float tableTopY) throws DocumentException {
    final float pointsPageMargin = Utilities.millimetersToPoints(10f);
    // Eight equal columns of about 785.3 / 8 ≈ 98.2 pt each, one per header below.
    final float width = PageSize.A4.getHeight() - 2*pointsPageMargin;

    final PdfPTable table = new PdfPTable(8);
    table.setTotalWidth(new float[]{width/8,width/8,width/8,width/8,width/8,width/8,width/8,width/8});
    table.setLockedWidth(true);

    String[] headers = new String[]{
        "Library",
        "Sig(2200 m/s)",
        "Sig(25.3 meV)",
        "Avg-Sig(thermal)",
        "g-factor",
        "Res. Integral",
        "Avg-Sig(fission)",
        "Sig(14 MeV)",
    };
    
    // Header cells use the same shaded string style as the library-name cells.
    for(int i=0;i<headers.length;i++) {
      table.addCell(createCellString(headers[i]));
    }
    

    // A data row is written only for libraries chosen in the options. A row is written once per
    // matching library entry, in the order of the page's rows.
    for(ENDFMaterialIntegralData.Row r : p.getInterRows()) {
      for(BarnBookOptions.Library lib : options.getLibraries()) {
        if(lib.getDatasetId().getName().equals(r.libraryName)) {
          table.addCell(createCellString(r.libraryName));
          table.addCell(createCellNumeric(r.sig2200));
          table.addCell(createCellNumeric(r.sigE0));
          table.addCell(createCellNumeric(r.avgSig));
          table.addCell(createCellNumeric(r.gFact));
          table.addCell(createCellNumeric(r.resInteg));
          table.addCell(createCellNumeric(r.sigFiss));
          table.addCell(createCellNumeric(r.sigE14));
        }
      }
    }

    // Placed with its top edge at tableTopY and its left edge on the page margin.
    PdfContentByte cb = writer.getDirectContent();
    float tableRightX = pointsPageMargin;
    table.writeSelectedRows(
        0, 
        -1, 
        tableRightX, 
        tableTopY, 
        cb
        );
    
    return table.getTotalHeight();
  }

  
  
  /**
   * Create the Q-values table
   * @param p
   * @param tableTopY
   * @return
   * @throws DocumentException
   */
  public float insertQValuesTable(BarnBookPage p, float tableTopY) throws DocumentException {
    List<QValueCalc.Reaction> rows = p.getQValuesRows();

    // Up to eight reactions fit in one Reaction/Q-Value pair of columns. More switch to two pairs
    // of eight rows each, so at most sixteen are shown.
    final int nbRowsMax = 8;
    int nbColumns = 1;
    int nbRows = rows.size();
    if(rows.size()>nbRowsMax) {
      nbColumns = 2;
      nbRows = nbRowsMax;
    }

    final float pointsPageMargin = Utilities.millimetersToPoints(10f);
    final float width = PageSize.A4.getHeight() - 2*pointsPageMargin;
    final PdfPTable table = new PdfPTable(2*nbColumns);
    float[] columnsWidth = new float[2*nbColumns];
    for(int c=0;c<nbColumns;c++) {
      // Each pair is split 40/60. One pair gives ≈314.1 and 471.2 pt; two pairs give ≈157.1 and
      // 235.6 pt.
      columnsWidth[c*2] = width*0.4f/nbColumns;
      columnsWidth[c*2+1] = width*0.6f/nbColumns;
    }
    
    table.setTotalWidth(columnsWidth);
    table.setLockedWidth(true);

    // Each column pair gets its own header cells.
    for(int c=0;c<nbColumns;c++) {
      table.addCell(createCellString("Reaction"));
      table.addCell(createCellString("Q-Value"));
    }
    
    // Two decimals, with US symbols so the decimal separator is a dot whatever the default locale
    // is.
    DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));

    QValueCalc.Reaction[] reactions = rows.toArray(new QValueCalc.Reaction[0]);
    for(int r=0;r<nbRows;r++) {
      for(int c=0;c<nbColumns;c++) {
        // Fills column by column. With 11 reactions and 8 rows, the left pair shows indices 0 to 7
        // and the right pair shows 8 to 10, with empty cells below.
        int idx = c*nbRows+r;
        if(idx<reactions.length) {
          QValueCalc.Reaction reac = reactions[idx];
          table.addCell(createCellString(reac.toString(true)));
          // The Q value is tagged with kilo-electronvolt units and formatted with the two-decimal
          // pattern.
          table.addCell(
            createCellNumeric(
                new DoubleValue(
                  reac.getQValue(), 
                  Prefix.KILO.unit(NuclearUnit.ELECTRONVOLT)
                ),
                df
             )
          );
        }
        else {
          // Filler cells keep every row at full width. The reaction slot stays shaded and the
          // value slot has no background.
          table.addCell(createCellString(""));
          table.addCell(createCellEmpty());
        }
      }
    }

    PdfContentByte cb = writer.getDirectContent();
    float tableRightX = pointsPageMargin;
    table.writeSelectedRows(
        0, 
        -1, 
        tableRightX, 
        tableTopY, 
        cb
        );
    
    return table.getTotalHeight();
  }

  
  
  private PdfPCell createCellEmpty() {
    // Centred and without a background.
    return createCell("",PdfPCell.ALIGN_CENTER,PdfPCell.ALIGN_MIDDLE, null);
  }


  private PdfPCell createCellString(String s) {
    // Centred and shaded; used for headers, library names and reaction labels.
    return createCell(s,PdfPCell.ALIGN_CENTER,PdfPCell.ALIGN_MIDDLE, BCK_INTDATA_HEADER);
  }

  
  
  private PdfPCell createCellNumeric(DoubleValue v) {
    // Right-aligned and unshaded, using the value's own toString.
    return createCell(v.toString(),PdfPCell.ALIGN_RIGHT,PdfPCell.ALIGN_MIDDLE, null);
  }

  
  
  private PdfPCell createCellNumeric(DoubleValue v, DecimalFormat df) {
    // Right-aligned, using the value's toString with the given format.
    return createCell(v.toString(df),PdfPCell.ALIGN_RIGHT,PdfPCell.ALIGN_MIDDLE, null);
  }

  
  
  /**
   * Build the document outline
   */
  private void buildOutline() {
    // The navigator's root node is not added itself; its children become the top-level bookmarks.
    BarnBookOutlineNode rootNode = navigator.buildOutline();
    PdfContentByte cb = writer.getDirectContent();
    PdfOutline rootOutline = cb.getRootOutline();
    for(BarnBookOutlineAbstractNode node : rootNode.getChildren()) {
      insertOutlineNode(rootOutline,node);
    }
  }
  
  
  
  private void insertOutlineNode(PdfOutline parentOutline, BarnBookOutlineAbstractNode node) {
    
    String label = node.getLabel();
    int page = node.getPage();
    // A page number at or below zero is changed to 1 so every bookmark has a valid target.
    if(page<=0) page=1;
    
    PdfDestination destination = new PdfDestination(PdfDestination.XYZ, -1, -1, 0);

    // Creating the PdfOutline with its parent attaches it to the tree; each bookmark jumps to its
    // page with an XYZ destination.
    PdfOutline o = new PdfOutline(
      parentOutline, 
      PdfAction.gotoLocalPage(page,destination,writer), 
      label
    );
    // Bookmarks start collapsed.
    o.setOpen(false);
    
    // Only inner nodes are recursed into, giving a depth-first copy of the navigator's tree.
    if(node instanceof BarnBookOutlineNode) {
      for(BarnBookOutlineAbstractNode child : ((BarnBookOutlineNode)node).getChildren()) {
        insertOutlineNode(o,child);
      }
    }
    
  }

}
