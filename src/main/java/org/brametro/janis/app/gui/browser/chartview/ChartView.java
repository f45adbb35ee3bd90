/*
 * Draws a chart of a MiniMaterialMatrix as a grid of square cells, with N along the columns and Z
 * along the rows, the largest Z at the top. An EvaluationRenderer fills in the cells, and grid,
 * drip-line, magic-outline and cursor layers are painted over them. Each setter only stores its
 * value and fires a property change, and the inner EventHandler reacts to it by resizing,
 * reinstalling headers, repainting or moving the cursor. Cursor moves first pass a vetoable check
 * against the matrix bounds. Mouse and key input are turned into cell coordinates and passed on to
 * ChartViewListeners. Headers, centring, scroll steps and corner buttons work only when the panel
 * is the view of a JScrollPane's viewport.
 */
package org.brametro.janis.app.gui.browser.chartview;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.MouseInputListener;

import org.brametro.bugreport.Trace;
import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.database.DripLines;
import org.brametro.janis.database.MiniMaterialMatrix;
import org.brametro.janis.database.minimaterials.MiniMaterial;
import org.brametro.janis.filters.ImageExportable;
import org.brametro.tools.ColorToolbox;
import org.brametro.tools.PopupMenuToolbox;

/**
 * Registers itself in initialize as its own key, mouse and mouse-motion listener, so it must hold
 * keyboard focus to react to keys.
 */
public class ChartView extends JPanel implements
  KeyListener,
  MouseInputListener,
  Scrollable,
  ImageExportable
{

  /**
   * Bounds in pixels on the cell size that zoom will accept; setCellSize itself does not check
   * them.
   */
  public static final int ZOOM_MIN = 1;
  public static final int ZOOM_MAX = 500;

  /**
   * Each value is used both as a Z row, for horizontal outlines, and as an N column, for vertical
   * outlines, in paintMagicLinesOutlines.
   */
  private static final int[] MAGIC_VALUES = { 2, 8, 20, 28, 50, 82, 126 };
  /**
   * Number of extra cells added on each side of a magic outline after it has been widened to its
   * neighbouring rows or columns.
   */
  private static final int MAGIC_OUTLINES_EXTEND = 2;

  /**
   * Drip-line segments are skipped unless they reach above this N; see paintDripLines.
   */
  private static final int DRIP_LINES_N_MIN = 29;

  private static final Color DEFAULT_CHART_BACKGROUND_COLOR = new Color( 155, 215, 185 );
  private static final Color DEFAULT_CURSOR_COLOR = Color.yellow;
  private static final Stroke DEFAULT_CURSOR_STROKE = new BasicStroke( 2 );

  /**
   * Minimum pixel spacing that gridStep is chosen to exceed; see updateDimensions.
   */
  private static final int GAP_MIN_WIDTH = 20;

  /**
   * Carries out the side effects of the bean setters, so that each setter only needs to store a
   * value and fire an event.
   */
  private class EventHandler implements
      ActionListener,
      PropertyChangeListener
  {
    /**
     * The corner buttons are created lazily with this handler attached, so the source is compared
     * with the same cached instances.
     */
    public void actionPerformed( final ActionEvent e )
    {
      if( e.getSource() == getJButtonUpperRightCorner() )
      {
        onUpperRightCornerButton();
      }
      if( e.getSource() == getJButtonLowerLeftCorner() )
      {
        onLowerLeftCornerButton();
      }
    }

    /**
     * Only events from this panel are handled, and several can match in one call only if the
     * property names are the same.
     */
    public void propertyChange( final PropertyChangeEvent evt )
    {
      if( ( evt.getSource() == ChartView.this )
          && "evaRenderer".equals( evt.getPropertyName() ) )
      {
        onEvaRendererChanged();
      }
      if( ( evt.getSource() == ChartView.this )
          && "cellSize".equals( evt.getPropertyName() ) )
      {
        updateDimensions();
      }
      if( ( evt.getSource() == ChartView.this )
          && "headerVisible".equals( evt.getPropertyName() ) )
      {
        setupScrollPane();
      }
      if( ( evt.getSource() == ChartView.this )
          && "showGrid".equals( evt.getPropertyName() ) )
      {
        repaint();
      }
      if( ( evt.getSource() == ChartView.this )
          && "showMagicLines".equals( evt.getPropertyName() ) )
      {
        repaint();
      }
      if( ( evt.getSource() == ChartView.this )
          && "showDripLines".equals( evt.getPropertyName() ) )
      {
        repaint();
      }
      if( ( evt.getSource() == ChartView.this )
          && "cursorLocation".equals( evt.getPropertyName() ) )
      {
        // Both values are cell coordinates in (n, flipped row) form, as produced by moveCursorTo.
        onCursorLocationChanged( (Point)evt.getOldValue(),(Point)evt.getNewValue() );
      }
    }
  }

  private final EventHandler eventHandler = new EventHandler();


  /**
   * Supplies the matrix and paints the cells; while it is null the chart falls back to the empty
   * matrix and draws no cells.
   */
  private EvaluationRenderer evaRenderer = null;

  private boolean headerVisible = false;
  private boolean showGrid = false;
  private boolean showMagicLines = false;
  private boolean showDripLines = true;

  private Color backgroundColor = DEFAULT_CHART_BACKGROUND_COLOR;
  private Color cursorColor = DEFAULT_CURSOR_COLOR;

  /**
   * Side length in pixels of one cell; it must be positive, because several methods divide by it.
   */
  private int cellSize = 10;
  /**
   * Number of cells between grid lines and scroll steps; updateDimensions recomputes it from
   * cellSize.
   */
  private int gridStep = 1;

  /**
   * Cursor cell as (n, max.y - z), that is, the column and the row counted down from the top; used
   * for painting.
   */
  private Point cursorLocation = new Point();
  /**
   * Cursor cell as (n, z) in chart terms; it is replaced with a new Point on each accepted move
   * and never changed in place here.
   */
  private Point cursorPosition = new Point( 0,0 );

  /**
   * Last cell reported to mouseMovedOnCell, so that repeated moves inside one cell fire only once.
   */
  private Point mouseLocation = new Point( 0,0 );

  /**
   * Pixel where the current mouse press began, or null when no button is held; it is the fixed
   * origin for drag deltas.
   */
  private Point dragStartPoint = null;

  private ColumnHeader columnHeader;
  private RowHeader rowHeader;
  private ScrollPaneCorner scrollPaneCorner;
  private JButton jButtonLowerLeftCorner;
  private JButton jButtonUpperRightCorner;

  private MiniMaterialBubble miniMaterialBubble;

  /**
   * Plain list: adding the same listener twice notifies it twice, and listeners must not add or
   * remove listeners from inside a callback, since the fire loops walk the live list.
   */
  private final transient List<ChartViewListener> chartViewListeners = new ArrayList<ChartViewListener>();

  public ChartView()
  {
    // Null layout manager; the panel draws everything itself and has no child components.
    super( null );
    this.initialize();
  }

  public void addNotify()
  {
    super.addNotify();
    // Header and corner components can only be installed once the panel sits in a scroll pane,
    // which is known only after it joins a parent.
    setupScrollPane();
  }

  private void initialize()
  {
    try
    {
      this.setName( "ChartView" );
      this.setBackground( backgroundColor );
      this.setFocusable( true );
      // install the event handler
      this.addPropertyChangeListener( eventHandler );
      // Rejects cursor locations outside the matrix before setCursorLocation stores them.
      this.addVetoableChangeListener( new Vetoer() );
      this.addKeyListener( this );
      this.addMouseListener( this );
      this.addMouseMotionListener( this );
    }
    catch( Throwable ex )
    {
      this.handleException( ex );
    }
  }

  private void handleException( final Throwable exception )
  {
    JanisErrorHandler.catchError( exception );
  }

  public EvaluationRenderer getEvaRenderer()
  {
    return evaRenderer;
  }

  /**
   * The "evaRenderer" event makes the handler resize the panel and update the bubble's filter.
   */
  public void setEvaRenderer( final EvaluationRenderer evaRenderer )
  {
    EvaluationRenderer oldValue = this.evaRenderer;
    this.evaRenderer = evaRenderer;
    firePropertyChange( "evaRenderer", oldValue, evaRenderer );
  }

  public MiniMaterialMatrix getMiniMaterialMatrix()
  {
    // Falls back to EMPTY_MATRIX when no renderer is set, so the coordinate code does not need to
    // check for a null renderer.
    return (evaRenderer != null) ? evaRenderer.getMatrix() : MiniMaterialMatrix.EMPTY_MATRIX;
  }

  public boolean getHeaderVisible()
  {
    return headerVisible;
  }

  public void setHeaderVisible( final boolean headerVisible )
  {
    boolean oldValue = this.headerVisible;
    this.headerVisible = headerVisible;
    firePropertyChange( "headerVisible", oldValue, headerVisible );
  }

  public boolean getShowGrid()
  {
    return showGrid;
  }

  public void setShowGrid( final boolean showGrid )
  {
    boolean oldValue = this.showGrid;
    this.showGrid = showGrid;
    firePropertyChange( "showGrid", oldValue, showGrid );
  }

  public boolean getShowMagicLines()
  {
    return showMagicLines;
  }

  public void setShowMagicLines( final boolean showMagicLines )
  {
    boolean oldValue = this.showMagicLines;
    this.showMagicLines = showMagicLines;
    firePropertyChange( "showMagicLines", oldValue, showMagicLines );
  }

  public boolean getShowDripLines()
  {
    return showDripLines;
  }

  public void setShowDripLines( final boolean showDripLines )
  {
    boolean oldValue = this.showDripLines;
    this.showDripLines = showDripLines;
    firePropertyChange( "showDripLines", oldValue, showDripLines );
  }

  public Color getBackgroundColor()
  {
    return backgroundColor;
  }

  public void setBackgroundColor( final Color backgroundColor )
  {
    Color oldValue = this.backgroundColor;
    this.backgroundColor = backgroundColor;
    // setBackground is also needed, because super.paintComponent fills the panel with the
    // component background, not with this field.
    setBackground( backgroundColor );
    firePropertyChange( "backgroundColor", oldValue, backgroundColor );
  }

  public Color getCursorColor()
  {
    return cursorColor;
  }

  public void setCursorColor( final Color cursorColor )
  {
    Color oldValue = this.cursorColor;
    this.cursorColor = cursorColor;
    // Only the cursor cell is repainted, since the cursor is the only thing drawn in cursorColor.
    repaint( new Rectangle(
      this.cursorLocation.x * this.cellSize,
      this.cursorLocation.y * this.cellSize,
      this.cellSize,
      this.cellSize ) );
    firePropertyChange( "cursorColor", oldValue, cursorColor );
  }

  public int getCellSize()
  {
    return cellSize;
  }

  public void setCellSize( final int cellSize )
  {
    int oldValue = this.cellSize;
    this.cellSize = cellSize;
    // Firing "cellSize" makes the handler call updateDimensions, which resizes the panel and
    // recomputes gridStep; an unchanged value fires nothing.
    firePropertyChange( "cellSize", oldValue, cellSize );
  }

  public void scrollRectToVisible( final Rectangle rect )
  {
    // Clips the request to the panel's own bounds, so a rectangle that hangs past an edge, such as
    // one from centre, does not ask to scroll beyond the content.
    super.scrollRectToVisible( rect.intersection( new Rectangle( getSize() ) ) );
  }

  public Dimension getPreferredScrollableViewportSize()
  {
    // Fixed initial viewport size, whatever the matrix size.
    return new Dimension( 800, 400 );
  }

  public boolean getScrollableTracksViewportHeight()
  {
    // Returning false keeps the panel at the size set by updateDimensions, and the scroll pane
    // shows scrollbars instead of stretching or squeezing it.
    return false;
  }

  public boolean getScrollableTracksViewportWidth()
  {
    return false;
  }

  public int getScrollableBlockIncrement(
    final Rectangle visibleRect,
    final int orientation,
    final int direction )
  {
    // One page is the visible extent minus one grid step, so one step of the old view stays
    // visible after paging.
    final int maxUnitIncrement = cellSize * gridStep;
    if( orientation == SwingConstants.HORIZONTAL )
    {
      return visibleRect.width - maxUnitIncrement;
    }
    else
    {
      return visibleRect.height - maxUnitIncrement;
    }
  }

  public int getScrollableUnitIncrement(
    final Rectangle visibleRect,
    final int orientation,
    final int direction )
  {
    // Returns the distance to the next multiple of cellSize * gridStep, so scrolling snaps to grid
    // lines.
    final int maxUnitIncrement = getCellSize() * gridStep;
    // Get the current position.
    int currentPosition = 0;
    if( orientation == SwingConstants.HORIZONTAL )
    {
      currentPosition = visibleRect.x;
    }
    else
    {
      currentPosition = visibleRect.y;
    }

    if( direction < 0 )
    {
      // going left/up
      final int newPosition = currentPosition - ( currentPosition / maxUnitIncrement ) * maxUnitIncrement;
      return ( newPosition == 0 ) ? maxUnitIncrement : newPosition;
    }
    else
    {
      // going right/down
      return ( ( currentPosition / maxUnitIncrement ) + 1 ) * maxUnitIncrement - currentPosition;
    }
  }

  /**
   * Returns the enclosing scroll pane only when the panel is directly the main view of its
   * viewport; otherwise it returns null, and header, centring and corner features do nothing.
   */
  private JScrollPane lookupScrollPane()
  {
    Container p = this.getParent();
    if( p instanceof JViewport )
    {
      Container gp = p.getParent();
      if( gp instanceof JScrollPane )
      {
        JScrollPane scrollPane = (JScrollPane)gp;
        // Make certain we are the viewPort's view and not, for
        // example, the rowHeaderView of the scrollPane.
        JViewport viewport = scrollPane.getViewport();
        if( ( viewport != null ) && ( viewport.getView() == this ) )
        {
          return scrollPane;
        }
        return null;
      }
    }
    return null;
  }

  private JViewport lookupViewport()
  {
    JScrollPane scrollPane = lookupScrollPane();
    return ( scrollPane == null ) ? null : scrollPane.getViewport();
  }

  /**
   * Called from addNotify and on each "headerVisible" change, and exits quietly when there is no
   * scroll pane yet.
   */
  private void setupScrollPane()
  {
    try
    {
      JScrollPane scrollPane = lookupScrollPane();
      if( scrollPane == null )
      {
        return;
      }
      // The header components and buttons are cached instances, so turning the header off and on
      // again reuses them with their settings.
      if( headerVisible )
      {
        scrollPane.setColumnHeaderView( getColumnHeader() );
        scrollPane.setRowHeaderView( getRowHeader() );
        scrollPane.setCorner( ScrollPaneConstants.UPPER_LEFT_CORNER, getScrollPaneCorner() );
        scrollPane.setCorner( ScrollPaneConstants.LOWER_LEFT_CORNER, getJButtonLowerLeftCorner() );
        scrollPane.setCorner( ScrollPaneConstants.UPPER_RIGHT_CORNER, getJButtonUpperRightCorner() );
        scrollPane.setBorder( UIManager.getBorder( "Table.scrollPaneBorder" ) );
        scrollPane.revalidate();
      }
      else
      {
        // Turning off empties the header viewports rather than removing them, and takes the two
        // corner buttons out of the pane.
        JViewport columnViewport = scrollPane.getColumnHeader();
        if( columnViewport != null )
        {
          columnViewport.removeAll();
        }
        JViewport rowViewport = scrollPane.getRowHeader();
        if( rowViewport != null )
        {
          rowViewport.removeAll();
        }
        scrollPane.remove( getJButtonLowerLeftCorner() );
        scrollPane.remove( getJButtonUpperRightCorner() );
        scrollPane.revalidate();
      }
    }
    catch( Throwable t )
    {
      this.handleException( t );
    }
  }

  private ColumnHeader getColumnHeader()
  {
    if( this.columnHeader == null )
    {
      this.columnHeader = new ColumnHeader();
    }
    return this.columnHeader;
  }

  private RowHeader getRowHeader()
  {
    if( this.rowHeader == null )
    {
      this.rowHeader = new RowHeader();
    }
    return this.rowHeader;
  }

  private ScrollPaneCorner getScrollPaneCorner()
  {
    if( this.scrollPaneCorner == null )
    {
      try
      {
        this.scrollPaneCorner = new ScrollPaneCorner( "N", "Z" );
        this.scrollPaneCorner.setName( "ScrollPaneCorner" );
      }
      catch( Throwable exception )
      {
        handleException( exception );
      }
    }
    return this.scrollPaneCorner;
  }

  /**
   * Created lazily with the shared event handler, so actionPerformed can recognise it by identity.
   */
  private JButton getJButtonLowerLeftCorner()
  {
    if( this.jButtonLowerLeftCorner == null )
    {
      try
      {
        this.jButtonLowerLeftCorner = new JButton();
        this.jButtonLowerLeftCorner.setName( "JButtonLowerLeftCorner" );
        this.jButtonLowerLeftCorner.addActionListener( eventHandler );
      }
      catch( Throwable exception )
      {
        handleException( exception );
      }
    }
    return this.jButtonLowerLeftCorner;
  }

  private JButton getJButtonUpperRightCorner()
  {
    if( this.jButtonUpperRightCorner == null )
    {
      try
      {
        this.jButtonUpperRightCorner = new JButton();
        this.jButtonUpperRightCorner.setName( "JButtonUpperRightCorner" );
        this.jButtonUpperRightCorner.addActionListener( eventHandler );
      }
      catch( Throwable exception )
      {
        handleException( exception );
      }
    }
    return this.jButtonUpperRightCorner;
  }

  // - SCREEN COORDINATES TO VIRTUAL COORDINATES -------------------------

  private Rectangle getNucleusCellRect( final int n, final int z )
  {
    // Pixel rectangle of cell (n, z): columns are offset from the matrix's smallest N, and rows
    // count down from its largest Z.
    int x = ( n - getMiniMaterialMatrix().getMin().x ) * getCellSize();
    int y = ( getMiniMaterialMatrix().getMax().y - z ) * getCellSize();
    return new Rectangle( x, y, getCellSize(), getCellSize() );
  }

  /**
   * Builds a viewport-sized rectangle centred on the cell and lets scrollRectToVisible bring it
   * into view; for example, a cell at (300, 200) of size 10 and an 800x400 extent gives (-95, 5),
   * which the clipping override trims at the left edge.
   */
  public void centre( final int n, final int z )
  {
    JViewport vp = lookupViewport();
    if( vp != null )
    {
      Rectangle cellRect = getNucleusCellRect( n, z );
      Rectangle visibleRect = new Rectangle( vp.getExtentSize() );
      int newVisibleRectX = cellRect.x + ( cellRect.width  - visibleRect.width ) / 2;
      int newVisibleRectY = cellRect.y + ( cellRect.height - visibleRect.height ) / 2;
      visibleRect.setLocation( newVisibleRectX, newVisibleRectY );
      scrollRectToVisible( visibleRect );
    }
  }

  public void centre( final Point pt )
  {
    centre( pt.x, pt.y );
  }

  private void zoom( final float magnitude )
  {
    int cellSize = getCellSize();
    // Rounds the scaled size, for example 10 * 1.25 = 12.5 gives 13 and 10 * 0.75 = 7.5 gives 8; a
    // result outside ZOOM_MIN..ZOOM_MAX is ignored, and from 2 zooming out rounds back to 2.
    int newCellSize = Math.round( cellSize * magnitude );
    if( ( newCellSize >= ZOOM_MIN ) && ( newCellSize <= ZOOM_MAX ) )
    {
      setCellSize( newCellSize );
    }
  }

  public Point getCursorPosition()
  {
      return cursorPosition;
  }

  private void offsetCursor( final int deltaN, final int deltaZ )
  {
    // Deltas are in chart terms, so a positive deltaZ moves the cursor up the screen.
    int n = cursorPosition.x + deltaN;
    int z = cursorPosition.y + deltaZ;
    moveCursorTo( n, z );
  }

  /**
   * Converts the chart cell to the painted form, column n and row max.y - z; for example, with
   * max.y = 118, z = 100 gives row 18.
   */
  public void moveCursorTo( final int n, final int z )
  {
    final int x = n;
    final int y = getMiniMaterialMatrix().getMax().y - z;
    // fire the property change only if valid location
    try
    {
      setCursorLocation( new Point( x, y ) );
      // Assigned only after setCursorLocation returns, so a veto leaves both cursor fields
      // unchanged and no cursorMovedOnCell event is sent.
      cursorPosition = new Point( n,z );
      fireCursorMovedOnCell( new ChartViewEvent( this, new Point( n,z ) ) );
    }
    catch( PropertyVetoException e )
    {
      // A vetoed move, one outside the matrix, only beeps.
      Toolkit.getDefaultToolkit().beep();
    }
  }

  /**
   * Veto check, then store, then notify; the handler that repaints reads the field and so needs
   * the new value already stored.
   */
  private void setCursorLocation( final Point cursorLocation ) throws PropertyVetoException
  {
    Point oldValue = this.cursorLocation;
    this.fireVetoableChange( "cursorLocation", oldValue, cursorLocation );
    this.cursorLocation = cursorLocation;
    this.firePropertyChange( "cursorLocation", oldValue, cursorLocation );
  }

  /**
   * Checks only the "cursorLocation" property; any other vetoable change passes.
   */
  private class Vetoer implements VetoableChangeListener
  {
    public void vetoableChange( final PropertyChangeEvent evt ) throws PropertyVetoException
    {
      if( "cursorLocation".equals( evt.getPropertyName() ) )
      {
        Point p = new Point( (Point)evt.getNewValue() );
        if( !isCursorValidLocation( p ) )
        {
          throw new PropertyVetoException( " veto : invalid cursor location ", evt );
        }
      }
    }
  }

  public boolean isCursorValidLocation( final Point pt )
  {
    final Point p = new Point( pt );
    // Turns the painted row back into z (for example, row 18 with max.y = 118 gives 100), then
    // checks n and z against the matrix bounds, both ends inclusive.
    p.y = getMiniMaterialMatrix().getMax().y - p.y;
    return ( (getMiniMaterialMatrix().getMax().y >= p.y)
          && (getMiniMaterialMatrix().getMax().x >= p.x)
          && (getMiniMaterialMatrix().getMin().y <= p.y)
          && (getMiniMaterialMatrix().getMin().x <= p.x) );
  }

  // - PAINTING ----------------------------------------------------------

  public void paintComponent( final Graphics g )
  {
    // Layers are painted in this order, so later ones cover earlier ones: background, grid, cells,
    // drip lines, magic outlines, then the cursor on top.
    super.paintComponent( g );

    final Graphics2D g2d = (Graphics2D)g;

    if( showGrid )
    {
      paintGrid( g2d );
    }

    if( evaRenderer != null )
    {
      paintChart( g2d );
    }

    if( showDripLines )
    {
      paintDripLines( g2d );
    }

    if( showMagicLines )
    {
      paintMagicLinesOutlines( g2d, MAGIC_OUTLINES_EXTEND );
    }

    paintCursor( g2d );
  }

  private void paintGrid( final Graphics2D g )
  {
    final Rectangle clipRect = g.getClipBounds();
    int xMin;
    int yMin;
    int xMax;
    int yMax;
    if( clipRect != null )
    {
      Point ptMin = new Point( clipRect.getLocation() );
      // Turns the clip into a range of cell indices on grid-step multiples, padded by one step on
      // each side; for example, cellSize 10, gridStep 3 and clip x from 100 to 400 give x from 6
      // to 42.
      xMin = ( ( ptMin.x / ( cellSize * gridStep ) ) - 1 ) * gridStep;
      yMin = ( ( ptMin.y / ( cellSize * gridStep ) ) - 1 ) * gridStep;
      Point ptMax = new Point( clipRect.x + clipRect.width, clipRect.y + clipRect.height  );
      xMax = ( ( ptMax.x / ( cellSize * gridStep ) ) + 1 ) * gridStep;
      yMax = ( ( ptMax.y / ( cellSize * gridStep ) ) + 1 ) * gridStep;
    }
    else
    {
      // Without a clip, the range comes from the matrix bounds, already in cell units.
      Point ptMin = getMiniMaterialMatrix().getMin();
      xMin = ( ( ptMin.x / ( gridStep ) ) - 1 ) * gridStep;
      yMin = ( ( ptMin.y / ( gridStep ) ) - 1 ) * gridStep;
      Point ptMax = getMiniMaterialMatrix().getMax();
      xMax = ( ( ptMax.x / ( gridStep ) ) + 1 ) * gridStep;
      yMax = ( ( ptMax.y / ( gridStep ) ) + 1 ) * gridStep;
    }
    final int size = getCellSize();
    for( int x = xMin; x <= xMax; x += gridStep )
    {
      // Lines go through cell centres as a dark line with a bright line one pixel beside it;
      // indices count from pixel 0, not from the matrix minimum.
      final int dx = ( x * size ) + ( size / 2 );
      final int dyMin = yMin * size;
      final int dyMax = yMax * size;
      g.setColor( backgroundColor.darker() );
      g.drawLine( dx, dyMin, dx, dyMax );
      g.setColor( backgroundColor.brighter() );
      g.drawLine( dx + 1, dyMin, dx + 1, dyMax );
    }
    for( int y = yMin; y <= yMax; y += gridStep )
    {
      final int dy = ( y * size ) + ( size / 2 );
      final int dxMin = xMin * size;
      final int dxMax = xMax * size;
      g.setColor( backgroundColor.darker() );
      g.drawLine( dxMin, dy, dxMax, dy );
      g.setColor( backgroundColor.brighter() );
      g.drawLine( dxMin, dy + 1, dxMax, dy + 1 );
    }
  }

  /**
   * Stroke width for outlines and drip lines grows with zoom: 3 pixels from a 20-pixel cell, 2
   * from 10 to 19, and 1 below.
   */
  private float magicAndDripLinesWidth()
  {
    if( cellSize >= 20 )
    {
      return 3;
    }
    else
    if( cellSize >= 10 )
    {
      return 2;
    }
    else
    {
      return 1;
    }
  }

  @SuppressWarnings( "unused" )
  private void paintMagicLinesGrid( final Graphics2D g )
  {
    final int minMatMatrixMinY = getMiniMaterialMatrix().getMin().y;
    final int minMatMatrixMaxY = getMiniMaterialMatrix().getMax().y;
    final Rectangle clipRect = g.getClipBounds();
    int yMin = ( minMatMatrixMinY ) * cellSize;
    int yMax = ( minMatMatrixMaxY + 1 ) * cellSize;
    if( clipRect != null )
    {
      yMin = Math.max( yMin, clipRect.y );
      yMax = Math.min( yMax, clipRect.y + clipRect.height );
    }

    int xMin = getMiniMaterialMatrix().getMin().x * cellSize;
    int xMax = ( getMiniMaterialMatrix().getMax().x + 1 ) * cellSize;
    if( clipRect != null )
    {
      xMin = Math.max( xMin, clipRect.x );
      xMax = Math.min( xMax, clipRect.x + clipRect.width );
    }

    // vertical lines
    for( int i = 0; i < MAGIC_VALUES.length; i++ )
    {
      int x = MAGIC_VALUES[ i ] * cellSize + cellSize / 2;
      if( ( clipRect == null )||
          ( ( x >= clipRect.x ) && ( x <= clipRect.x + clipRect.width ) ) )
      {
        g.setColor( backgroundColor.brighter() );
        g.drawLine( x - 1, yMin, x - 1, yMax );
        g.setColor( backgroundColor );
        g.drawLine( x + 0, yMin, x + 0, yMax );
        g.setColor( backgroundColor.darker() );
        g.drawLine( x + 1, yMin, x + 1, yMax );
      }

      int y = ( minMatMatrixMaxY - MAGIC_VALUES[ i ] ) * cellSize + cellSize / 2;
      if( ( clipRect == null )||
          ( ( y >= clipRect.y ) && ( y <= clipRect.y + clipRect.height ) ) )
      {
        g.setColor( backgroundColor.brighter() );
        g.drawLine( xMin, y - 1, xMax, y - 1 );
        g.setColor( backgroundColor );
        g.drawLine( xMin, y + 0, xMax, y + 0 );
        g.setColor( backgroundColor.darker() );
        g.drawLine( xMin, y + 1, xMax, y + 1 );
      }
    }
  }

  /**
   * Outlines each row Z and each column N listed in MAGIC_VALUES, using the contrast colour of the
   * background; the graphics colour and stroke are saved here and restored at the end.
   */
  private void paintMagicLinesOutlines( final Graphics2D g, final int extent )
  {
    final Color oldColor = g.getColor();
    final Stroke oldStroke = g.getStroke();

    final float strokeWidth = magicAndDripLinesWidth();
    g.setColor( ColorToolbox.getContrastColor( backgroundColor, true ) );
    g.setStroke( new BasicStroke( strokeWidth ) );

    final int zMin = getMiniMaterialMatrix().getZMin();
    final int zMax = getMiniMaterialMatrix().getZMax();
    final int nMin = getMiniMaterialMatrix().getNMin();
    final int nMax = getMiniMaterialMatrix().getNMax();

    Rectangle clip = g.getClipBounds();
    if( clip == null )
    {
      clip = new Rectangle( getSize() );
    }

    final MiniMaterialMatrix matrix = getMiniMaterialMatrix();
    // horizontal lines
    for( int i = 0; i < MAGIC_VALUES.length; i++ )
    {
      final int z = MAGIC_VALUES[ i ];
      int nFrom = matrix.getNMin( z );
      int nTo = matrix.getNMax( z );
      // A row is outlined only when its N range is not empty, that is, nFrom <= nTo.
      if( nFrom <= nTo )
      {
        // magic number
        if( showDripLines )
        {
          nFrom = Math.min( nFrom, DripLines.instance.getNMin( z ) );
          nTo = Math.max( nTo, DripLines.instance.getNMax( z ) );
        }
        // Widens the span to cover the neighbouring rows z - 1 and z + 1, plus drip lines when
        // shown, then pads it by extent cells on each side.
        if( extent > 0 )
        {
          nFrom = Math.min( nFrom, matrix.getNMin( z - 1 ) );
          nFrom = Math.min( nFrom, matrix.getNMin( z + 1 ) );
          if( showDripLines )
          {
            nFrom = Math.min( nFrom, DripLines.instance.getNMin( z - 1 ) );
            nFrom = Math.min( nFrom, DripLines.instance.getNMin( z + 1 ) );
          }
          nFrom -= extent;
          nTo = Math.max( nTo, matrix.getNMax( z - 1 ) );
          nTo = Math.max( nTo, matrix.getNMax( z + 1 ) );
          if( showDripLines )
          {
            nTo = Math.max( nTo, DripLines.instance.getNMax( z - 1 ) );
            nTo = Math.max( nTo, DripLines.instance.getNMax( z + 1 ) );
          }
          nTo += extent;
        }
        // Clamps the span to the matrix so the lines stay inside the panel.
        nFrom = Math.max( nFrom, nMin );
        nTo = Math.min( nTo, nMax );
        // The pixel rows of the upper and lower edges of row z; for example, zMax 118, z 50 and
        // cellSize 10 give 680 and 690.
        final int yBottom = ( zMax - z ) * cellSize;
        final int yTop = ( zMax - z + 1 ) * cellSize;
        final int x1 = ( nFrom - nMin ) * cellSize;
        final int x2 = ( nTo - nMin + 1 ) * cellSize;
        if( clip.intersectsLine( x1, yBottom, x2, yBottom ) )
        {
          g.drawLine( x1, yBottom, x2, yBottom );
        }
        if( clip.intersectsLine( x1, yTop, x2, yTop ) )
        {
          g.drawLine( x1, yTop, x2, yTop );
        }
      }
    }
    // vertical lines
    for( int i = 0; i < MAGIC_VALUES.length; i++ )
    {
      final int n = MAGIC_VALUES[ i ];
      // Same steps as for the rows, with the roles of N and Z swapped; lines are drawn at the left
      // and right edges of column n.
      int zFrom = matrix.getZMin( n );
      int zTo = matrix.getZMax( n );
      if( zFrom <= zTo )
      {
        if( showDripLines )
        {
          zFrom = Math.min( zFrom, DripLines.instance.getZMin( n ) );
          zTo = Math.max( zTo, DripLines.instance.getZMax( n ) );
        }
        if( extent > 0 )
        {
          zFrom = Math.min( zFrom, matrix.getZMin( n - 1 ) );
          zFrom = Math.min( zFrom, matrix.getZMin( n + 1 ) );
          if( showDripLines )
          {
            zFrom = Math.min( zFrom, DripLines.instance.getZMin( n - 1 ) );
            zFrom = Math.min( zFrom, DripLines.instance.getZMin( n + 1 ) );
          }
          zFrom -= extent;
          zTo = Math.max( zTo, matrix.getZMax( n - 1 ) );
          zTo = Math.max( zTo, matrix.getZMax( n + 1 ) );
          if( showDripLines )
          {
            zTo = Math.max( zTo, DripLines.instance.getZMax( n - 1 ) );
            zTo = Math.max( zTo, DripLines.instance.getZMax( n + 1 ) );
          }
          zTo += extent;
        }
        zFrom = Math.max( zFrom, zMin );
        zTo = Math.min( zTo, zMax );
        final int xLeft = ( n - nMin ) * cellSize;
        final int xRight = ( n - nMin + 1 ) * cellSize;
        final int y1 = ( zMax - zFrom + 1 ) * cellSize;
        final int y2 = ( zMax - zTo ) * cellSize;
        if( clip.intersectsLine( xLeft, y1, xLeft, y2 ) )
        {
          g.drawLine( xLeft, y1, xLeft, y2 );
        }
        if( clip.intersectsLine( xRight, y1, xRight, y2 ) )
        {
          g.drawLine( xRight, y1, xRight, y2 );
        }
      }
    }

    // Restored so that paintCursor and any later painting start from the caller's colour and
    // stroke.
    g.setColor( oldColor );
    g.setStroke( oldStroke );
  }

  private void paintDripLines( final Graphics2D g )
  {
    final Color oldColor = g.getColor();
    final Stroke oldStroke = g.getStroke();
    final float strokeWidth = magicAndDripLinesWidth();
    g.setColor( ColorToolbox.getContrastColor( backgroundColor, true ) );
    // Dashed stroke whose dash and gap are both as long as the line is wide.
    g.setStroke( new BasicStroke( strokeWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] { strokeWidth, strokeWidth }, 0f ) );

    final int zMax = getMiniMaterialMatrix().getZMax();
    final int nMin = getMiniMaterialMatrix().getNMin();

    Rectangle clip = g.getClipBounds();
    if( clip == null )
    {
      clip = new Rectangle( getSize() );
    }

    //horizontal lines
    final List<DripLines.Segment> hSegs = DripLines.instance.getHorizontalSegments();
    for( final DripLines.Segment seg :hSegs )
    {
      // The raised ends decide only whether a segment is skipped: one from 10 to 40 becomes 29 to
      // 40 and is kept, and is then drawn across its own full span from 10 to 40.
      final int segFrom = Math.max( seg.getFrom(), DRIP_LINES_N_MIN );
      final int segTo = Math.max( seg.getTo(), DRIP_LINES_N_MIN );
      if( segTo <= segFrom )
      {
        continue;
      }

      // A horizontal segment lies along the lower edge of row coo.
      final int y = ( zMax - seg.getCoo() + 1 ) * cellSize;
      final int x1 = ( seg.getFrom() - nMin ) * cellSize;
      final int x2 = ( seg.getTo() - nMin ) * cellSize;
      if( clip.intersectsLine( x1, y, x2, y ) )
      {
        g.drawLine( x1, y, x2, y );
      }
    }
    //vertical lines
    final List<DripLines.Segment> vSegs = DripLines.instance.getVerticalSegments();
    for( final DripLines.Segment seg :vSegs )
    {
      // Vertical segments in columns below DRIP_LINES_N_MIN are skipped.
      if( seg.getCoo() < DRIP_LINES_N_MIN )
      {
        continue;
      }
      // A vertical segment lies on the left edge of column coo and runs between the lower edges of
      // rows from and to.
      final int x = ( seg.getCoo() - nMin ) * cellSize;
      final int y1 = ( zMax - seg.getFrom() + 1 ) * cellSize;
      final int y2 = ( zMax - seg.getTo() + 1 ) * cellSize;
      if( clip.intersectsLine( x, y1, x, y2 ) )
      {
        g.drawLine( x, y1, x, y2 );
      }
    }
    g.setColor( oldColor );
    g.setStroke( oldStroke );
  }

  private void paintChart( final Graphics2D g )
  {
    if( evaRenderer == null )
    {
      return;
    }

    final MiniMaterialMatrix matrix = getMiniMaterialMatrix();

    int nMin = matrix.getMin().x;
    int zMin = matrix.getMin().y;
    int nMax = matrix.getMax().x;
    int zMax = matrix.getMax().y;

    final Rectangle clip = g.getClipBounds();
    if( clip != null )
    {
      // Shrinks the cell range to the clip; the N bounds are the clip's pixel columns divided by
      // cellSize.
      nMin = Math.max( nMin, clip.x / cellSize );
      nMax = Math.min( nMax, ( clip.x + clip.width ) / cellSize );
      // The Z bounds are flipped because rows count down from the top: with zMax 118, cellSize 10
      // and clip y from 100 to 300, this gives z from 88 to 108; zMin must be computed before zMax
      // is overwritten.
      zMin = Math.max( zMin, zMax - ( ( clip.y + clip.height ) / cellSize ) );
      zMax = Math.min( zMax, zMax - ( clip.y / cellSize ) );
    }
    evaRenderer.render( g, nMin, zMin, nMax, zMax, cellSize );
  }

  private void paintCursor( final Graphics2D g )
  {
    // One pixel larger than the cell, so the 2-pixel stroke inset below stays inside the cell and
    // its right or bottom edge.
    Rectangle rect = new Rectangle(
        cursorLocation.x * cellSize,
        cursorLocation.y * cellSize,
        cellSize + 1, cellSize + 1 );

    // Check whether the cursor is in the clip rect (shouldn't be null
    // but it is wiser to check anyway)
    Rectangle clip = g.getClipBounds();
    if( ( clip != null ) && !clip.intersects( rect ) )
    {
      return;
    }
    
    Stroke oldStroke = g.getStroke();
    Color oldColor = g.getColor();

    g.setStroke( DEFAULT_CURSOR_STROKE );
    g.setColor( cursorColor );
    // Inset by one pixel on each side so the wide stroke does not spill into neighbouring cells.
    g.drawRect(
      rect.x + 1, rect.y + 1,
      rect.width - 2, rect.height - 2 );

    g.setStroke( oldStroke );
    g.setColor( oldColor );
  }

  // - EXPORTABLE IMAGE --------------------------------------------------


  public boolean canFitExportDimension()
  {
    // The image is always rendered at the panel's own size rather than scaled to fit.
    return false;
  }

  public Color getExportMarginColor()
  {
      return backgroundColor;
  }

  public Dimension getPreferredExportDimension()
  {
    // Export size is the panel's size without its border insets.
    final Dimension dim = getSize();
    final Insets insets = getInsets();
    return new Dimension(
        dim.width  - insets.left - insets.right,
        dim.height - insets.top  - insets.bottom );
  }

  /**
   * Paints the same layers as paintComponent except the cursor, so exported images do not show it.
   */
  public void imageRender( final Graphics2D g2d, Dimension dimension )
  {
    // TODO : take dimension into account
    super.paintComponent( g2d );

    if( showGrid )
    {
      paintGrid( g2d );
    }

    if( evaRenderer != null )
    {
      paintChart( g2d );
    }

    if( showDripLines )
    {
      paintDripLines( g2d );
    }

    if( showMagicLines )
    {
      paintMagicLinesOutlines( g2d, MAGIC_OUTLINES_EXTEND );
    }
  }

  // - MOUSE INTERACTION -------------------------------------------------


  private MiniMaterialBubble getMiniMaterialBubble()
  {
    if( miniMaterialBubble == null )
    {
      // Created once and reused; showBubble only changes its content.
      miniMaterialBubble = new MiniMaterialBubble( "MiniMaterial Bubble" );
    }
    return miniMaterialBubble;
  }

  private void showBubble( final MouseEvent e )
  {
    if( evaRenderer == null )
    {
      return;
    }
    final Point p = e.getPoint();
    // After this call p holds (n, z), and the same point is used for the event and for the lookup.
    pixelToCell( p );
    fireCellClicked(new ChartViewEvent( this, p ) );
    // The matrix lookup takes z first, then n.
    MiniMaterial mMat = getEvaRenderer().getMatrix().getMiniMaterial( p.y, p.x );
    if( mMat != null )
    {
      Trace.user.info( "ChartView : display bubble : Z=" + p.y + " N=" + p.x );
      getMiniMaterialBubble().getBubbleComponent().setMiniMaterial( mMat );
      // An open bubble only has its content replaced and is not moved; a new position is chosen
      // only when it is hidden.
      if( !getMiniMaterialBubble().isShowing() )
      {
        Point location = PopupMenuToolbox.getSuitablePoint( getMiniMaterialBubble(), e );
        getMiniMaterialBubble().show( this, location.x, location.y );
      }
    }
  }

  private void pixelToCell( final Point pt )
  {
    // n is the pixel column divided by cellSize with no offset by the matrix minimum, and z is
    // max.y minus the pixel row; the point is changed in place.
    pt.x /= cellSize;
    pt.y = getMiniMaterialMatrix().getMax().y - ( pt.y / cellSize );
  }

  public void mouseClicked(final MouseEvent e)
  {
    // Clicking takes keyboard focus so that the arrow and keypad keys reach keyPressed.
    requestFocusInWindow();
    Point p = e.getPoint();
    pixelToCell( p );
    // A double click first arrives with a count of 1, so listeners get cellClicked and then
    // cellSelected.
    switch( e.getClickCount() )
    {
    case 1:
      // single click
      fireCellClicked( new ChartViewEvent( this, p ) );
      break;
    case 2:
      fireCellSelected( new ChartViewEvent( this, p ) );
      break;
    default:
      // more clicks : do nothing
    }
  }

  public void mousePressed( final MouseEvent e )
  {
    dragStartPoint = e.getPoint();
    // The popup trigger is checked on both press and release, because platforms differ on which of
    // the two events carries it.
    if( e.isPopupTrigger() )
    {
      showBubble( e );
    }
  }

  public void mouseReleased( final MouseEvent e )
  {
    // Clearing the drag start ends drag panning and turns mouseMoved reports back on.
    dragStartPoint = null;
    if( e.isPopupTrigger() )
    {
      showBubble( e );
    }
  }

  public void mouseEntered( final MouseEvent e )
  {
    // do nothing
  }

  public void mouseExited( final MouseEvent e )
  {
    // do nothing
  }

  public void mouseMoved( final MouseEvent e )
  {
    // do nothing if the mouse is being dragged
    if( dragStartPoint != null )
    {
      return;
    }

    Point p = e.getPoint();
    pixelToCell( p );
    // Fires only when the pointer enters a different cell; because mouseLocation starts at (0, 0),
    // a first move into that cell is not reported.
    if( !p.equals( mouseLocation ) )
    {
      fireMouseMovedOnCell( new ChartViewEvent( this, p ) );
      mouseLocation = p;
    }
  }

  public void mouseDragged( final MouseEvent e )
  {
    if( dragStartPoint == null )
    {
      return;
    }
    final Point mouseLocation = e.getPoint();
    // The delta is measured from the fixed press point in panel coordinates; since panning shifts
    // the panel under the pointer by the same amount, the grabbed point stays under the cursor.
    int dx = mouseLocation.x - dragStartPoint.x;
    int dy = mouseLocation.y - dragStartPoint.y;

    JViewport vp = lookupViewport();

    // Outside a scroll pane, the panel itself is moved inside its parent.
    if( vp == null )
    {
      // dragging the whole component.
      Point componentLocation = getLocation();
      componentLocation.translate( dx, dy );
      setLocation( componentLocation );
    }
    else
    {
      // dragging the viewport
      final Rectangle visiblePart = vp.getViewRect();
      final Dimension viewDim = getSize();
      int newX = 0;
      int newY = 0;

      // On each axis where the panel is wider than the view, the view moves against the drag and
      // is clamped to 0..(view size - visible size); for example, width 1000, visible 400, x 100
      // and a 30-pixel drag right give 70. Axes that fit stay at 0.
      if( viewDim.width > visiblePart.width )
      {
        newX = visiblePart.x - dx;
        if( newX < 0 )
        {
          newX = 0;
        }
        if( newX + visiblePart.width > viewDim.width )
        {
          newX = viewDim.width - visiblePart.width;
        }
      }

      if( viewDim.height > visiblePart.height )
      {
        newY = visiblePart.y - dy;
        if( newY < 0 )
        {
          newY = 0;
        }
        if( newY + visiblePart.height > viewDim.height )
        {
          newY = viewDim.height - visiblePart.height;
        }
      }

      vp.setViewPosition( new Point( newX, newY ) );
    }
  }

  // - KEYBOARD INTERACTION -----------------------------------------------

  public void keyPressed( final KeyEvent e )
  {
    int delta = 1;
    // Holding Ctrl makes each step 5 cells instead of 1.
    boolean accelerated = ( e.getModifiers() & InputEvent.CTRL_MASK ) != 0;
    if( accelerated )
    {
      delta = 5;
    }
    int keyCode = e.getKeyCode();
    switch( keyCode )
    {
    case KeyEvent.VK_NUMPAD4 :
    case KeyEvent.VK_LEFT    : offsetCursor( -delta , 0 ); break;
    case KeyEvent.VK_NUMPAD8 :
    // Up increases z because z grows toward the top of the chart.
    case KeyEvent.VK_UP      : offsetCursor( 0 , delta ); break;
    case KeyEvent.VK_NUMPAD6 :
    case KeyEvent.VK_RIGHT   : offsetCursor( delta , 0 ); break;
    case KeyEvent.VK_NUMPAD2 :
    case KeyEvent.VK_DOWN    : offsetCursor( 0 , -delta ); break;
    case KeyEvent.VK_NUMPAD1 : 
      // With Ctrl, the N step here is 5 * 1.473 = 7.365, rounded to 7, while the Z step stays 5.
      offsetCursor(
        -Math.round( (float)delta * ( accelerated ? 1.473f : 1f ) ),
        -delta ); break;
    case KeyEvent.VK_NUMPAD9 : 
      offsetCursor(
        Math.round( (float)delta * ( accelerated ? 1.473f : 1f ) ),
        delta ); break;
    case KeyEvent.VK_NUMPAD7 : offsetCursor( -delta , delta ); break;
    case KeyEvent.VK_NUMPAD3 : offsetCursor( delta , -delta ); break;
    case KeyEvent.VK_NUMPAD5 : centre( getCursorPosition() ); break;
    // +/- scale the cell size through zoom, while * and / jump straight to 5 and 50 pixels,
    // skipping the zoom limits check.
    case KeyEvent.VK_ADD : zoom( 5 / 4f ); break;
    case KeyEvent.VK_SUBTRACT : zoom( 3 / 4f ); break;
    case KeyEvent.VK_MULTIPLY : setCellSize( 5 ); break;
    case KeyEvent.VK_DIVIDE : setCellSize( 50 ); break;
    // Sends the current cursor cell in (n, z) form, which is the same Point instance
    // getCursorPosition returns.
    case KeyEvent.VK_ENTER : fireCellSelected( new ChartViewEvent( this, cursorPosition ) ); 
      break;
    default: // do nothing
    }
  }

  public void keyReleased( final KeyEvent e )
  {
    // do nothing
  }

  public void keyTyped( final KeyEvent e )
  {
    // do nothing
  }

  // - CHART VIEW LISTENERS -----------------------------------------------

  public void addChartViewListener( final ChartViewListener newListener )
  {
    chartViewListeners.add( newListener );
  }

  public void removeChartViewListener( final ChartViewListener newListener )
  {
    chartViewListeners.remove( newListener );
  }

  private void fireCellClicked( final ChartViewEvent event )
  {
    Trace.user.info( "ChartView : cell clicked : " + event.getCellCoord() );
    // Listeners are called in the order they were added, on the calling thread.
    for( final ChartViewListener lsnr : chartViewListeners )
    {
      lsnr.cellClicked( event );
    }
  }

  private void fireCellSelected( final ChartViewEvent event )
  {
    Trace.user.info( "ChartView : cell selected : " + event.getCellCoord() );
    for( final ChartViewListener lsnr : chartViewListeners )
    {
      lsnr.cellSelected( event );
    }
  }

  private void fireCursorMovedOnCell( final ChartViewEvent event )
  {
    for( final ChartViewListener lsnr : chartViewListeners )
    {
      lsnr.cursorMovedOnCell( event );
    }
  }

  private void fireMouseMovedOnCell( final ChartViewEvent event )
  {
    for( final ChartViewListener lsnr : chartViewListeners )
    {
      lsnr.mouseMovedOnCell( event );
    }
  }

  // - EVENT HANDLERS -----------------------------------------------------

  private void onEvaRendererChanged()
  {
    try
    {
      if( evaRenderer != null )
      {
        // A null renderer only repaints and keeps the previous size and bubble filter.
        updateDimensions();
        getMiniMaterialBubble().getBubbleComponent().setFilter( evaRenderer.getPainter().getFilter() );
      }
      this.repaint();
    }
    catch( Throwable exception )
    {
      handleException( exception );
    }
  }

  private void onLowerLeftCornerButton()
  {
    try
    {
      Trace.user.info( "ChartView : lower left corner button" );
      JScrollPane spane = lookupScrollPane();
      if( spane == null )
      {
    	return;
      }
      JViewport viewport = spane.getViewport();
      Rectangle rect = viewport.getViewRect();
      // Orientation 0 is SwingConstants.HORIZONTAL and 1 is VERTICAL: one grid step to the left
      // and one step down.
      int dx = this.getScrollableUnitIncrement( rect, 0, -1 );
      int dy = this.getScrollableUnitIncrement( rect, 1, 1 );
      rect.translate( -dx, dy );
      Rectangle thisRect = new Rectangle( getSize() );
      // The shifted view is applied only if it lies fully inside the panel, so at an edge the
      // button does nothing.
      if( thisRect.contains( rect ) )
      {
        this.scrollRectToVisible( rect );
      }
    }
    catch( Throwable exception )
    {
      handleException( exception );
    }
  }

  private void onUpperRightCornerButton()
  {
    try
    {
      Trace.user.info( "ChartView : upper right corner button" );
      JScrollPane spane = lookupScrollPane();
      if( spane == null )
      {
    	return;
      }
      JViewport viewport = spane.getViewport();
      Rectangle rect = viewport.getViewRect();
      // One grid step to the right and one step up, applied only if the shifted view stays inside
      // the panel.
      int dx = this.getScrollableUnitIncrement( rect, 0,  1 );
      int dy = this.getScrollableUnitIncrement( rect, 1, -1 );
      rect.translate( dx, -dy );
      Rectangle thisRect = new Rectangle( getSize() );
      if( thisRect.contains( rect ) )
      {
        this.scrollRectToVisible( rect );
      }
    }
    catch( Throwable exception )
    {
      handleException( exception );
    }
  }

  private void onCursorLocationChanged( final Point oldLocation, final Point newLocation )
  {
    try
    {
      int size = getCellSize();
      // The old cell is repainted to erase its cursor; null is allowed for the first change.
      if( oldLocation != null )
      {
        Rectangle rect = new Rectangle(
            oldLocation.x * size, oldLocation.y * size,
            size + 1, size + 1 );
        repaint( rect );
      }
      // The field already holds the new location, because setCursorLocation stores it before
      // firing.
      Rectangle rect = new Rectangle(
          cursorLocation.x * size, cursorLocation.y * size,
          size + 1, size + 1 );
      repaint( rect );
      // ensure this cell is visible
      final JViewport viewport = lookupViewport();
      // Scrolls only when the cursor cell is not already fully visible, so moves within the view
      // do not jump.
      if( ( viewport != null ) && !viewport.getViewRect().contains( rect ) )
      {
        scrollRectToVisible( rect );
      }
    }
    catch( Throwable exception )
    {
      handleException( exception );
    }
  }

  // -------------------------------------------------------------------------
  // Dimensions and scroll steps
  // -------------------------------------------------------------------------

  private void updateDimensions()
  {
    try
    {
      // Records whether the panel was shown in a viewport before resizing; only this, not the
      // rectangle itself, is used, to decide on re-centring.
      Rectangle oldRect = null;
      JViewport viewport = lookupViewport();
      if( viewport != null )
      {
        oldRect = viewport.getViewRect();
      }
      MiniMaterialMatrix matrix =
        ( evaRenderer != null ) ?
        evaRenderer.getMatrix() :
        MiniMaterialMatrix.EMPTY_MATRIX;
      // Size in pixels is the matrix span in cells, both ends included, times cellSize.
      final int w = ( matrix.getMax().x - matrix.getMin().x  + 1 ) * cellSize;
      final int h = ( matrix.getMax().y - matrix.getMin().y  + 1 ) * cellSize;
      // Chooses the smallest step whose width in pixels is above GAP_MIN_WIDTH: cellSize 10 gives
      // 3 (30 pixels), 7 gives 3 (21), and 25 gives 1.
      gridStep = ( GAP_MIN_WIDTH / cellSize ) + 1;
      ColumnHeader ch = getColumnHeader();
      ch.setPreferredWidth( w );
      ch.setOrigin( 0 );
      ch.setCellSize( cellSize );
      ch.setGridStep( gridStep );
      ch.repaint();
      RowHeader rh = getRowHeader();
      rh.setPreferredHeight( h );
      // Row labels count down from the largest Z, which is shown at the top.
      rh.setOrigin( matrix.getMax().y );
      rh.setCellSize( cellSize );
      rh.setGridStep( gridStep );
      rh.repaint();
      final Dimension dim = new Dimension( w, h );
      if( viewport != null )
      {
        viewport.setViewSize( dim );
      }
      // Preferred, minimum, maximum and actual size are all set equal so no layout manager can
      // stretch the chart away from its cell grid.
      this.setPreferredSize( dim );
      this.setMinimumSize( dim );
      this.setMaximumSize( dim );
      this.setSize( dim );
      JScrollPane sp = lookupScrollPane();
      if( sp != null )
      {
        sp.validate();
      }
      // After a resize, the view is re-centred on the cursor cell so a zoom keeps the cursor in
      // sight.
      if( oldRect != null )
      {
        centre( getCursorPosition() );
      }
    }
    catch( Throwable exception )
    {
      handleException( exception );
    }
  }

}
