/*
 * Prints a listing to a file or to standard output, then exits. With no refs it prints the code of
 * every connection the pool knows, in any state. With one absolute ref it opens that ref's
 * connection and prints the codes of its children in sorted order. launchMode picks the output
 * stream, checks the refs and closes the stream on every path.
 */
package org.brametro.janis.app.commandline;

import java.awt.Frame;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.brametro.janis.connection.JanisConnectionException;
import org.brametro.janis.connection.JanisConnectionId;
import org.brametro.janis.connection.JanisReadConnection;
import org.brametro.janis.connection.pool.JanisConnectionsPool;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.AbstractRefs;
import org.brametro.janis.db.JanisId;
import org.brametro.janis.db.JanisIdSet;
import org.brametro.janis.db.RelativesRefsSet;

public class CommandLineModeList extends CommandLineMode {
	
	/**
	 * Must be set through setRefsSet before launch, since launchMode dereferences it without a
	 * null check.
	 */
	private RelativesRefsSet refsSet;

	public CommandLineModeList(String[] launchingArgs) {
		super(launchingArgs);
	}
	
	public void setRefsSet(RelativesRefsSet refsSet) {
		this.refsSet = refsSet;
	}
	
	@Override
	protected boolean checkOptions() {
        if (options.getOutputStr() == null) {
            System.err.println("Option -o is required");
            return false;
        }
		return true;
	}

	@Override
	protected LaunchStatus launchMode() {
		PrintStream ps = null;
		try {
			// A value of "-" selects standard output instead of a file name.
			if ("-".equals(options.getOutputStr())) {
				ps = System.out;
			} else {
				try {
					ps = new PrintStream(options.getOutputStr());
				} catch (IOException e) {
					System.err.println("Cannot open : " + options.getOutputStr());
					return LaunchStatus.EXIT_STATUS_OPTIONS_ERROR;
				}
			}

			LaunchStatus result;
			if (refsSet.isEmpty()) {
				result = listConnections(ps);

			} else {
				// Only one wildcard-free ref can be listed: a set of two refs, or one ref with a
				// wildcard, ends with an options error before any connection is opened.
				if (!refsSet.isSimple()) {
					System.err.println("You cannot specify multiple refs");
					return LaunchStatus.EXIT_STATUS_OPTIONS_ERROR;
				}
				
				AbstractRefs abstractRefs = refsSet.getSimpleRefs();
				if (!abstractRefs.isAbsolute()) {
					System.err.println("Wilcards are not supported");
					return LaunchStatus.EXIT_STATUS_OPTIONS_ERROR;
				}
				
				AbsoluteRefs refs = new AbsoluteRefs(abstractRefs);
				result = listChildrens(ps, refs);
			}

			return result;
		} finally {
			if (ps != null) {
				ps.close();
			}
		}
	}

	@Override
	public Frame getMainFrame() {
		return null;
	}

	private LaunchStatus listConnections(PrintStream ps) {
		// The pool is loaded from settings before it is asked for ids; ANY_STATE means ids are
		// printed whether or not each connection is up.
		JanisConnectionsPool.getInstance().initFromSettings(false);
		Set<JanisConnectionId> connIds = JanisConnectionsPool.getInstance().getConnectionsIds(JanisConnectionsPool.ANY_STATE);
		for (JanisConnectionId connId : connIds) {
			ps.println(connId.code());
		}
		return LaunchStatus.EXIT_STATUS_OK;
	}
	
	private LaunchStatus listChildrens(PrintStream ps, AbsoluteRefs refs) {

		try {
			JanisReadConnection connection = openConnectionFromPool(refs.getConnectionId());
			// A null connection is reported as an options error rather than as a runtime error.
			if (connection == null) {
				return LaunchStatus.EXIT_STATUS_OPTIONS_ERROR;
			}
			
			JanisIdSet children = connection.getChildren(refs);

			// Copying into a TreeSet sorts the ids by their natural order and drops duplicates, so
			// the output order does not depend on the connection.
			SortedSet<JanisId> sortedIds = new TreeSet<JanisId>(children);
			for (JanisId id : sortedIds) {
				String idCode = id.code();
				ps.println(idCode);
			}

			return LaunchStatus.EXIT_STATUS_OK;
		} catch (JanisConnectionException e) {
			System.err.println(e.getMessage());
			return LaunchStatus.EXIT_STATUS_ERROR;
			
		} finally {
			// The pool is shut down whether listing succeeded or failed; a shutdown failure is
			// only printed and does not change the returned status.
			try {
				JanisConnectionsPool.getInstance().shutdown();
			} catch (JanisConnectionException e) {
				System.err.println(e.toString());
			}
		}
	}
}
