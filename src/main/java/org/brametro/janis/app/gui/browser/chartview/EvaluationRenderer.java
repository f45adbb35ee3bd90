package org.brametro.janis.app.gui.browser.chartview;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;

import org.brametro.janis.database.MiniMaterialMatrix;
import org.brametro.janis.database.minimaterials.MiniMaterial;
import org.brametro.tools.ColorToolbox;

/**
 * Paints the cells of a chart of nuclides (a {@link MiniMaterialMatrix}, the chart of one
 * category of a base) with the colors of a color mode. Cells are placed like in
 * {@link ChartView}: column N - lowest N, row highest Z - Z.
 */
public class EvaluationRenderer
{
	/** Cells smaller than this have no border. */
	private static final int BORDER_MIN_CELL_SIZE = 4;

	/** Cells at least this large show the symbol and A of their nuclide. */
	private static final int TEXT_MIN_CELL_SIZE = 24;

	/**
	 * Paints one cell: the ground state color, the first metastable state in the upper left
	 * triangle, the symbol and A when the cell is large enough.
	 */
	public static class CellPainter
	{
		private final MiniMaterialFilter filter;

		public CellPainter( MiniMaterialFilter filter )
		{
			this.filter = filter;
		}

		public MiniMaterialFilter getFilter()
		{
			return this.filter;
		}

		public void paint( Graphics2D g, MiniMaterial miniMaterial, Rectangle r )
		{
			Color ground = this.filter.getGroundColor( miniMaterial );
			Color meta = this.filter.getFisrtMetastableColor( miniMaterial );
			// With both colors off, the cell gets no fill, no border and no text.
			if ( ground == null && meta == null )
			{
				return;
			}
			if ( ground != null )
			{
				g.setColor( ground );
				g.fillRect( r.x, r.y, r.width, r.height );
			}
			// The triangle is drawn after the ground fill so that it covers the upper left half of
			// the cell.
			if ( meta != null )
			{
				Polygon triangle = new Polygon();
				triangle.addPoint( r.x, r.y );
				triangle.addPoint( r.x + r.width, r.y );
				triangle.addPoint( r.x, r.y + r.height );
				g.setColor( meta );
				g.fillPolygon( triangle );
			}
			if ( r.width >= BORDER_MIN_CELL_SIZE )
			{
				g.setColor( Color.darkGray );
				g.drawRect( r.x, r.y, r.width - 1, r.height - 1 );
			}
			if ( r.width >= TEXT_MIN_CELL_SIZE )
			{
				// The text color contrasts with the ground color, or with the metastable color
				// when the ground color is off.
				Color base = ground != null ? ground : meta;
				g.setColor( ColorToolbox.getContrastColor( base ) );
				g.setFont( FontFactory.getCellFont( r.width ) );
				FontMetrics fm = g.getFontMetrics();
				String a = miniMaterial.getAString();
				String sym = miniMaterial.getSymbol();
				int lineHeight = fm.getAscent();
				// Two lines, each as high as the ascent, are centered in the cell: A on the first
				// baseline and the symbol one ascent lower. With a 30 pixel cell and an ascent of
				// 8, y1 = r.y + 7 + 8.
				int y1 = r.y + ( r.height - 2 * lineHeight ) / 2 + lineHeight;
				g.drawString( a, r.x + ( r.width - fm.stringWidth( a ) ) / 2, y1 );
				g.setFont( FontFactory.getCellSymbolFont( r.width ) );
				fm = g.getFontMetrics();
				g.drawString( sym, r.x + ( r.width - fm.stringWidth( sym ) ) / 2, y1 + lineHeight );
			}
		}
	}

	private final MiniMaterialMatrix matrix;

	private final MiniMaterialFilterModel filterModel;

	private final CellPainter painter;

	/**
	 * Paints the matrix with its first color mode.
	 */
	public EvaluationRenderer( MiniMaterialMatrix matrix )
	{
		this( matrix, new MiniMaterialFilterModel( matrix.getColorModes() ) );
	}

	/**
	 * Paints the matrix with the mode selected in the model.
	 */
	public EvaluationRenderer( MiniMaterialMatrix matrix, MiniMaterialFilterModel filterModel )
	{
		this.matrix = matrix;
		this.filterModel = filterModel;
		// The painter keeps the model's filter object, so a change of the selected mode recolors
		// the cells without a new painter.
		this.painter = new CellPainter( filterModel.getFilter() );
	}

	public MiniMaterialMatrix getMatrix()
	{
		return this.matrix;
	}

	public MiniMaterialFilterModel getFilterModel()
	{
		return this.filterModel;
	}

	public CellPainter getPainter()
	{
		return this.painter;
	}

	/**
	 * Paints the cells of N from nMin to nMax and Z from zMin to zMax, bounds included.
	 */
	public void render( Graphics2D g, int nMin, int zMin, int nMax, int zMax, int cellSize )
	{
		// Color and font are restored at the end, because painting the cells changes both.
		Color oldColor = g.getColor();
		java.awt.Font oldFont = g.getFont();
		int nOrigin = this.matrix.getNMin();
		int zTop = this.matrix.getZMax();
		for ( int z = zMin; z <= zMax; z++ )
		{
			for ( int n = nMin; n <= nMax; n++ )
			{
				MiniMaterial miniMaterial = this.matrix.getMiniMaterial( z, n );
				// Places of the matrix without a nuclide are skipped and stay unpainted.
				if ( miniMaterial == null )
				{
					continue;
				}
				// The column is n minus the lowest N of the matrix, and the row is the highest Z
				// minus z, so the highest Z is drawn at the top.
				Rectangle r = new Rectangle( ( n - nOrigin ) * cellSize, ( zTop - z ) * cellSize, cellSize, cellSize );
				this.painter.paint( g, miniMaterial, r );
			}
		}
		g.setColor( oldColor );
		g.setFont( oldFont );
	}
}
