/*
 * Maps each connection type to a freshly created editor for its connection id, using the visitor
 * pattern over JanisConnectionType. A caller passes the builder to a type's accept method, which
 * calls the matching visit method; that method stores a new editor in result, and getResult hands
 * it back. The local database kinds (local, ENDF, GENDF, EXFOR, NUBASE, CINDA) all share
 * AbstractLocalBaseIdEditor and differ only in the callback that turns a label, JDBC properties
 * and a files root into their own BaseId subclass. The other kinds each get a dedicated editor
 * class. One builder can serve many types in turn, because each visit overwrites result.
 */
package org.brametro.janis.app.gui.connection;

import org.brametro.janis.app.gui.database.AbstractLocalBaseIdEditor;
import org.brametro.janis.app.gui.database.C4BaseIdEditor;
import org.brametro.janis.app.gui.database.DummyBaseIdEditor;
import org.brametro.janis.app.gui.database.EASYBaseIdEditor;
import org.brametro.janis.app.gui.database.SerializedBaseIdEditor;
import org.brametro.janis.app.gui.database.UnionBaseIdEditor;
import org.brametro.janis.connection.JanisConnectionTypeVisitor;
import org.brametro.janis.connection.http.client.HttpConnectionType;
import org.brametro.janis.database.BaseId;
import org.brametro.janis.database.dummy.DummyBaseType;
import org.brametro.janis.database.local.LocalBaseId;
import org.brametro.janis.database.local.LocalBaseType;
import org.brametro.janis.database.local.cinda.CINDABaseId;
import org.brametro.janis.database.local.cinda.CINDABaseType;
import org.brametro.janis.database.local.endf.ENDFBaseId;
import org.brametro.janis.database.local.endf.ENDFBaseType;
import org.brametro.janis.database.local.exfor.EXFORBaseId;
import org.brametro.janis.database.local.exfor.EXFORBaseType;
import org.brametro.janis.database.local.gendf.GENDFBaseId;
import org.brametro.janis.database.local.gendf.GENDFBaseType;
import org.brametro.janis.database.local.nubase.NUBASEBaseId;
import org.brametro.janis.database.local.nubase.NUBASEBaseType;
import org.brametro.janis.database.serialized.SerializedBaseType;
import org.brametro.janis.database.union.UnionBaseType;
import org.brametro.janis.format.c4.C4BaseType;
import org.brametro.janis.format.easy.EASYBaseType;
import org.brametro.jdbc.JDBCConnectionProperties;

/**
 * Build a {@link ConnectionIdEditor} to edit
 * this kind of connection. 
 * 
 *
 */
public class ConnectionIdEditorBuilder
        implements JanisConnectionTypeVisitor
{

    /**
     * Null until the first visit; each visit replaces it, so it always holds the editor for the
     * most recently visited type.
     */
    private ConnectionIdEditor result = null;

    /**
     * return the built editor after a call to 
     * one of the visitXXX methods
     */
    public ConnectionIdEditor getResult()
    {
        // Read right after accept: a later visit on the same builder replaces the value.
        return result;
    }

    public void visitHttpConnectionType(HttpConnectionType connectionType)
    {
        // HTTP connections get their own editor rather than the shared local-database one.
        result = new HttpConnectionIdEditor(); 
    }

    public void visitDummyBaseType(DummyBaseType baseType)
    {
        result = new DummyBaseIdEditor();
    }

    public void visitLocalBaseType(LocalBaseType baseType)
    {
        // The anonymous Impl is the only type-specific part: the shared editor calls it to build
        // the id from the values the user entered.
        result = new AbstractLocalBaseIdEditor(new AbstractLocalBaseIdEditor.Impl(){

            public BaseId buildBaseId(String label, JDBCConnectionProperties jdbcProps, String filesRoot)
            {
                // Label, JDBC properties and files root pass unchanged into a LocalBaseId.
                return new LocalBaseId(label, jdbcProps, filesRoot);
            }},true);
    }

    public void visitENDFBaseType(ENDFBaseType baseType)
    {
        // Same editor and same boolean flag as the plain local type; only the id class created in
        // the callback differs.
        result = new AbstractLocalBaseIdEditor(new AbstractLocalBaseIdEditor.Impl(){

            public BaseId buildBaseId(String label, JDBCConnectionProperties jdbcProps, String filesRoot)
            {
                return new ENDFBaseId(label, jdbcProps, filesRoot);
            }},true);
    }

    public void visitGENDFBaseType(GENDFBaseType baseType)
    {
        result = new AbstractLocalBaseIdEditor(new AbstractLocalBaseIdEditor.Impl(){

            public BaseId buildBaseId(String label, JDBCConnectionProperties jdbcProps, String filesRoot)
            {
                // Produces a GENDFBaseId from the same three inputs as the other local kinds.
                return new GENDFBaseId(label, jdbcProps, filesRoot);
            }},true);
    }

    public void visitEXFORBaseType(EXFORBaseType baseType)
    {
        result = new AbstractLocalBaseIdEditor(new AbstractLocalBaseIdEditor.Impl(){

            public BaseId buildBaseId(String label, JDBCConnectionProperties jdbcProps, String filesRoot)
            {
                // Produces an EXFORBaseId from the same three inputs.
                return new EXFORBaseId(label, jdbcProps, filesRoot);
            }},true);
    }

    public void visitNUBASEBaseType(NUBASEBaseType baseType)
    {
        result = new AbstractLocalBaseIdEditor(new AbstractLocalBaseIdEditor.Impl(){

            public BaseId buildBaseId(String label, JDBCConnectionProperties jdbcProps, String filesRoot)
            {
                // Produces a NUBASEBaseId from the same three inputs.
                return new NUBASEBaseId(label, jdbcProps, filesRoot);
            }},true);
    }

    public void visitCINDABaseType(CINDABaseType baseType)
    {
        result = new AbstractLocalBaseIdEditor(new AbstractLocalBaseIdEditor.Impl(){

            public BaseId buildBaseId(String label, JDBCConnectionProperties jdbcProps, String filesRoot)
            {
                // Produces a CINDABaseId from the same three inputs.
                return new CINDABaseId(label, jdbcProps, filesRoot);
            }},true);
    }

    public void visitSerializedBaseType(SerializedBaseType baseType)
    {
        // Serialized, union, C4 and EASY types each use a dedicated editor with no shared
        // callback.
        result = new SerializedBaseIdEditor();
    }
    public void visitUnionBaseType(UnionBaseType baseType)
    {
        result = new UnionBaseIdEditor();
    }

    public void visitC4BaseType(C4BaseType baseType)
    {
        result = new C4BaseIdEditor();        
    }

    public void visitEASYBaseType(EASYBaseType baseType)
    {
        result = new EASYBaseIdEditor();        
    }

}
