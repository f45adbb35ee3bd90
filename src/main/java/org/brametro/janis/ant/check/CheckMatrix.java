/*
 * Ant task that walks every category reachable from the root of a JANIS connection and
 * cross-checks each category's mini-material matrix against that category's child ids. execute
 * parses the connectionId attribute, opens a read connection, wraps it in a sorted connection, and
 * hands each category's matrix and child set to check. Mismatches are only logged at error level
 * and do not fail the build.
 */
package org.brametro.janis.ant.check;

import java.util.Iterator;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.brametro.janis.connection.JanisConnectionException;
import org.brametro.janis.connection.JanisConnectionId;
import org.brametro.janis.connection.JanisConnectionIdFactory;
import org.brametro.janis.connection.JanisReadConnection;
import org.brametro.janis.connection.JanisSortedReadConnection;
import org.brametro.janis.connection.tools.DepthConnectionIterator;
import org.brametro.janis.database.ChartableMaterialId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.MiniMaterialMatrix;
import org.brametro.janis.database.minimaterials.MiniMaterial;
import org.brametro.janis.database.minimaterials.MiniMaterialState;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.JanisId;
import org.brametro.janis.db.JanisIdSet;

public class CheckMatrix extends Task
{
	/**
	 * Raw connection string set through the connectionId attribute. execute rejects it when the
	 * factory cannot parse it.
	 */
	private String					connectionIdStr	;

	// ///////////////////////////////////////////////////////////////
	// Constructor
	// ///////////////////////////////////////////////////////////////

	public CheckMatrix() throws JanisConnectionException
	{
		super();
	}


	/**
	 * Runs two passes: chartable children that have no state in the matrix, then matrix material
	 * ids that are not among the children. Each pass logs one error line naming the category.
	 * Example: children {A, B} and a matrix covering B and C give one message naming A and one
	 * naming C.
	 */
	private void check(AbsoluteRefs catRefs, MiniMaterialMatrix matrix, JanisIdSet materialsIds)
	{
		StringBuffer		missing	= new StringBuffer();
		MaterialId			matId	;
		Iterator<JanisId>	it	;

		it=materialsIds.iterator() ;
		while (it.hasNext())
		{
			// Every id in the child set must be a MaterialId or this cast throws. Only chartable
			// ones are expected to appear in the matrix.
			matId = (MaterialId) it.next();
			if (matId instanceof ChartableMaterialId)
			{
				MiniMaterialState	miniMatState	= matrix.getMiniMaterialState(matId);
				if (miniMatState == null)
				{
					missing.append(matId.toShortString() + " ");
				}
			}
		}
		if (missing.length() > 0)
		{
			log("Material(s) " + missing.toString() + " not present in matrix of "+catRefs.toCodeString(), Project.MSG_ERR);
		}

		// A fresh buffer, so the second message lists only the matrix ids that are absent from the
		// children.
		missing = new StringBuffer();
		MiniMaterialMatrix.MatrixIterator	iterator	= matrix.iterator();
		while (iterator.hasNext())
		{
			MiniMaterial	miniMat	= iterator.next();
			List<ChartableMaterialId>	matIds	= miniMat.getMaterialsId();
			for (ChartableMaterialId matrixMatId: matIds)
			{
				if (!materialsIds.contains(matrixMatId))
				{
					missing.append(matrixMatId.toShortString() + " ");
				}
			}
		}
		if (missing.length() > 0)
		{
			log("MiniMaterialState " + missing.toString() + " not present in materials ids set of "+catRefs.toCodeString(), Project.MSG_ERR);			
		}
	}




	@Override
	public void execute() throws BuildException
	{
		try
		{
			JanisConnectionId				connectionId	;
			JanisReadConnection			rawConnection	;
			
			// A null from the factory or from openConnection ends the task with a BuildException.
			connectionId	= JanisConnectionIdFactory.buildFromString(connectionIdStr);
			if (connectionId==null)
			{
				throw new BuildException("Invalid connectionId : ["+connectionIdStr+"]");
			}
			rawConnection	= connectionId.openConnection() ;
			if (rawConnection==null)
			{
				throw new BuildException("Can't open ["+connectionIdStr+"]");
			}
			JanisReadConnection				connection		= new JanisSortedReadConnection(rawConnection);

			// Get the category iterator

			DepthConnectionIterator		it	= new DepthConnectionIterator(connection, new AbsoluteRefs(), DepthConnectionIterator.CATEGORY_DEPTH);
			// Each category gets its own check. A category with mismatches logs errors, and the
			// loop goes on to the next one.
			while (it.hasNextRefs())
			{
				AbsoluteRefs r = it.nextRefs();
				log("Category : " + r.toCodeString(), Project.MSG_INFO);
				MiniMaterialMatrix matrix = connection.getMiniMaterialMatrix(r);
				JanisIdSet materialsIds = connection.getChildren(r);
				check(r,matrix,materialsIds);
			}
		}
			
		catch (Throwable t)
		{
			// Every failure reaches Ant wrapped in a new BuildException, including the
			// BuildExceptions thrown above.
			throw new BuildException(t);
		}
	}




	// /////////////////////////////////////////////////////////////////////////
	// Public attributes
	// /////////////////////////////////////////////////////////////////////////

	public void setConnectionId(String newConnectionIdStr)
	{
		connectionIdStr	= newConnectionIdStr ;
	}



// ///////////////////////////////////////////////////////////////
// Main
// ///////////////////////////////////////////////////////////////

	private static void usage()
	{
		System.out.println("Usage : <base>");
		System.exit(-1);
	}


	/**
	 * Standalone entry point. With exactly one argument it exits with status 0; otherwise usage
	 * prints and exits with -1. It runs no check.
	 */
	public static void main(String[] args)
	{
        if (args.length != 1)
        {
                usage();
        }
        System.exit(0);
	}

}
