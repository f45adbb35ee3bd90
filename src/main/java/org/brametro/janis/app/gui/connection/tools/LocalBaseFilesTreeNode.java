/*
 * A base tree node for the local file tree. Its label is the user object, and subclasses may
 * attach a LocalFileEntry to it. Children are also indexed by key in a sorted map. addChild uses
 * this map to reject duplicate keys and to insert each child at its sorted position, and
 * getSubtreeFileEntries walks it to collect entries.
 */
package org.brametro.janis.app.gui.connection.tools;

import java.util.HashSet;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.tree.DefaultMutableTreeNode;

import org.brametro.janis.database.local.LocalFileEntry;

public abstract class LocalBaseFilesTreeNode extends DefaultMutableTreeNode {

    /**
     * A keyed index of the children, kept alongside DefaultMutableTreeNode's own child list.
     * getChild and getSubtreeFileEntries read only this map.
     */
    private final SortedMap<String, LocalBaseFilesTreeNode> childrensMap = new TreeMap<>();

    public LocalBaseFilesTreeNode( String label, boolean allowChildren ) {
        super( label, allowChildren );
    }

    @Override
    public String toString() {
        return String.valueOf( userObject );
    }

    public LocalBaseFilesTreeNode getChild( String childKey ) {
        return childrensMap.get( childKey );
    }

    public void addChild( String childKey, LocalBaseFilesTreeNode child ) {
        // A duplicate key throws before anything changes. The insert index is the number of
        // smaller keys: with "a" and "c" present, adding "b" gives headMap("b") = {"a"}, so the
        // child goes in at index 1.
        if( childrensMap.containsKey( childKey ) ) throw new IllegalArgumentException( "Children [" + childKey
                                                                                       + "] already present" );
        childrensMap.put( childKey, child );
        // insert at the position matching the sorted order of the keys
        int index = childrensMap.headMap( childKey ).size();
        insert( child, index );
    }

    /**
     * A recursive union of this node's own entry, if it has one, and the entries of every
     * descendant in the map. The HashSet merges entries that are equal as LocalFileEntry values.
     */
    public Set<LocalFileEntry> getSubtreeFileEntries() {
        Set<LocalFileEntry> result = new HashSet<>();

        LocalFileEntry lfe = getFileEntry();
        if( lfe != null ) result.add( lfe );

        for( LocalBaseFilesTreeNode node : childrensMap.values() ) {
            result.addAll( node.getSubtreeFileEntries() );
        }

        return result;
    }

    public abstract LocalFileEntry getFileEntry();
}
