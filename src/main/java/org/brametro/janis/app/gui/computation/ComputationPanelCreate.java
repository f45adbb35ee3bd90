/*
 * Lets the user build a named equation from operands picked in a tree, then check it and apply it
 * to the data. Double-clicking a computable node in the tree inserts that operand into the
 * equation field. Each edit to the field recompiles the text and shows the outcome in a status
 * label. Apply and Apply & Save share one path: compile the text to a node tree, run four resolver
 * passes over it (unit, X dimensions, ranges, function), build an Equation and hand it to
 * DataFunctionEquationProducer. Apply & Save also adds the equation to the shared EquationsPool
 * and closes the owner dialog on success.
 */
package org.brametro.janis.app.gui.computation;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;

import org.apache.log4j.Logger;
import org.brametro.bugreport.Trace;
import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.Versions;
import org.brametro.janis.app.gui.connection.ConnectionExceptionDialog;
import org.brametro.janis.app.gui.renderer.RendererSelectionComponent;
import org.brametro.janis.app.gui.selection.SelectionEvent;
import org.brametro.janis.app.gui.selection.SelectionListener;
import org.brametro.janis.connection.JanisConnectionException;
import org.brametro.janis.connection.pool.JanisReadWriteConnections;
import org.brametro.janis.data.Variable;
import org.brametro.janis.data.VariableDimension;
import org.brametro.janis.data.calculus.DataFunctionComputedNodeFactory;
import org.brametro.janis.data.calculus.Equation;
import org.brametro.janis.data.calculus.EquationCompiler;
import org.brametro.janis.data.calculus.EquationResolverFunction;
import org.brametro.janis.data.calculus.EquationResolverRanges;
import org.brametro.janis.data.calculus.EquationResolverUnit;
import org.brametro.janis.data.calculus.EquationResolverXDimensions;
import org.brametro.janis.data.calculus.EquationsPool;
import org.brametro.janis.data.calculus.InvalidEquationException;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.AbsoluteRefsProducerBits;
import org.brametro.janis.db.AbsoluteRefsProducerBitsSet;
import org.brametro.janis.db.AbsoluteRefsSet;
import org.brametro.janis.view.ProducerBits;
import org.brametro.math.DoubleRange;
import org.brametro.math.units.Unit;
import org.brametro.math.units.UnitException;

/**
 * This panel allows the user to select operands from a browsing tree and to
 * construct an equation (typed in a text field).
 */
@SuppressWarnings("serial")
public class ComputationPanelCreate extends JPanel implements SelectionListener
{
    /**
     * Only updateStatus logs at debug level and perform logs at warn level; user-facing errors go
     * through dialogs instead.
     */
    private static final Logger logger = Logger.getLogger(ComputationPanelCreate.class);
    
    /* GUI components */
    private JScrollPane         jScrollPaneSelectionTree       = null;
    /**
     * Created lazily by getSelectionTree; this panel registers itself as its selection listener,
     * so double clicks arrive in onSelectionEvent.
     */
    private ComputationSelectionTree selectionTree           = null;
    private JPanel              jPanelOperation                 = null;
    private JLabel              jLabelEquation                  = null;
    /**
     * Its document is replaced by an EquationDocument in getJTextFieldEquation; every method that
     * reads operands or inserts them casts getDocument() back to that type.
     */
    private JTextField          jTextFieldEquation              = null;
    /**
     * Shows the help text, a blank, or the compiler's error, coloured with one of the STATUS_COLOR
     * constants.
     */
    private JLabel              jLabelStatus                    = null;
    private JLabel              jLabelName                      = null;
    private JTextField          jTextFieldName                  = null;
    private JButton             jButtonSave                     = null;
    /**
     * Stays disabled until setSelectionComponent receives a non-null component, whereas the Apply
     * & Save button is enabled from the start.
     */
    private JButton             jButtonApply                    = null;
    
    /**
     * Shown whenever the equation field is empty or holds only whitespace.
     */
    private static final String STATUS_HELP_MESSAGE = "Double-click in tree to insert operands";
    /**
     * The three status colours are RGB triples: blue-ish (0,128,192) for help, green (0,128,0) for
     * a valid equation and red (192,0,0) for any error.
     */
    private static final Color STATUS_COLOR_HELP = new Color(0, 128, 192);
    private static final Color STATUS_COLOR_VALID = new Color(0, 128, 0);
    private static final Color STATUS_COLOR_INVALID = new Color(192, 0, 0);
    /**
     * Pale yellow (255,222,111) used by the painter that EquationDocument receives for its
     * highlights.
     */
    private static final Color HIGHLIGHTER_COLOR = new Color(255, 222, 111);
    
    /*
     * Fields
     */
    private JanisReadWriteConnections   rwConnections               = null;
    /**
     * Source of every reference shown in the tree; it is also passed to
     * DataFunctionEquationProducer when the equation is applied.
     */
    private RendererSelectionComponent  selectionComponent          = null;
    /**
     * May be null; onSave closes it only when it is set, while the connection-error handlers read
     * its title.
     */
    private ComputationDialog           ownerDialog = null;
    
    /**
     * Created once per panel and passed to the equation document together with the field's own
     * Highlighter.
     */
    private final Highlighter.HighlightPainter highlightPainter = new DefaultHighlighter.DefaultHighlightPainter(HIGHLIGHTER_COLOR);

    /**
     * Builds the whole component tree at once; the owner, connections and selection component
     * still have to be set through the setters before Apply or Apply & Save can do useful work.
     */
    public ComputationPanelCreate() {
        super();
        initialize();
    }

    
    /**
     * Update the ComputationDialog associated with this panel.
     */
    public void setOwnerDialog(ComputationDialog newOwnerDialog)
    {
        this.ownerDialog = newOwnerDialog;
    }
    
    /**
     * Update the JanisReadWriteConnections object used to query/set
     * values on ranges or nodes.
     */
    public void setReadWriteConnections( JanisReadWriteConnections rwConnections)
    {
        // Used by every resolver in perform and by the applicator, so it must be set before either
        // button is pressed.
        this.rwConnections = rwConnections;
    }
    
    /**
     * Update the selection component used to select variable
     * definition nodes.
     * Return the number of computable operands (0 means no possible operands).
     */
    public int setSelectionComponent( RendererSelectionComponent newSelectionComponent )
    {
        // This assignment has to come before initTree, because initTree reads all references from
        // the new component.
        this.selectionComponent = newSelectionComponent;
        // Apply is enabled only when a component is present; Apply & Save is left as it is.
        this.getJButtonApply().setEnabled(this.selectionComponent!=null);
        // The count comes back to the caller; for example, 5 references of which 3 are computable
        // fill the tree with those 3 and return 3.
        return this.initTree();
    }
    
    /**
     * Filters the selection component's references down to those whose ProducerBits report
     * computable, adds them to the tree, opens its roots and returns how many were kept.
     */
    private int initTree()
    {
        final AbsoluteRefsProducerBitsSet allRefs = this.selectionComponent.getAllRefs();
        AbsoluteRefsProducerBitsSet computableRefs = new AbsoluteRefsProducerBitsSet();
        for(Iterator<AbsoluteRefsProducerBits> it = allRefs.iterator(); it.hasNext();)
        {
            final AbsoluteRefsProducerBits arpb = it.next();
            final ProducerBits pb = arpb.getProducerBits();
            // Non-computable references are dropped here, so the user can never double-click them
            // into an equation.
            if (pb.isComputable())
                computableRefs.add(arpb);
        }
        
        this.getSelectionTree().addRefs(computableRefs);
        this.getSelectionTree().expandRoots();
        // Returns 0 when no reference qualifies, which tells the caller there is nothing to
        // compute with.
        return computableRefs.size();
    }
    
    /**
     * Runs on each property change of the equation document and sets the status label to one of
     * three states. Empty text shows the help message; text that compiles leaves the label blank
     * in the valid colour; any failure shows its message in red.
     */
    private void updateStatus()
    {
        try
        {
            // Whitespace-only text counts as empty, so it is never passed to the compiler.
            if (this.getJTextFieldEquation().getText().trim().length()<=0)
            {
                logger.debug("updateStatus -> empty");
                this.getJLabelStatus().setText(STATUS_HELP_MESSAGE); 
                this.getJLabelStatus().setForeground(STATUS_COLOR_HELP); 
                return;
            }
            
            // The node tree is discarded here; only the fact that compilation succeeded matters
            // for the status.
            this.compile();
            logger.debug("updateStatus -> ok");
            // A single space rather than the help text marks a valid equation; only the colour
            // changes to green.
            this.getJLabelStatus().setText(" "); 
            this.getJLabelStatus().setForeground(STATUS_COLOR_VALID); 
        }
        catch(InvalidEquationException e)
        {
            // InvalidEquationException, including the "No result" case thrown by compile, shows
            // its own message.
            logger.debug("updateStatus -> invalid : "+e.getMessage());
            this.getJLabelStatus().setText(e.getMessage()); 
            this.getJLabelStatus().setForeground(STATUS_COLOR_INVALID); 
        }
        catch(Throwable t)
        {
            // Any other failure, such as the IllegalStateException for an unexpected result class,
            // shows toString(), so the class name appears in the label.
            logger.debug("updateStatus -> exception : "+t);
            this.getJLabelStatus().setText(t.toString()); 
            this.getJLabelStatus().setForeground(STATUS_COLOR_INVALID); 
        }
    }

    
    /**
     * Reacts only to double clicks that select exactly one computable reference, inserting it as
     * an operand at the caret or in place of the selected text. Multiple selections and all other
     * event types are ignored.
     */
    public void onSelectionEvent(SelectionEvent e)
    {
        switch (e.getType())
        {
            case SelectionEvent.DOUBLE_CLICK:  /* double click */
                AbsoluteRefsProducerBitsSet selectedRefs = e.getRefsSet();
                // With zero or several selected references nothing happens, since it is not clear
                // which one to insert.
                if (selectedRefs.size()==1)
                {
                    AbsoluteRefsProducerBits arpb = selectedRefs.iterator().next();
                    final AbsoluteRefs refs = arpb.getAbsRefs();
                    final ProducerBits pb = arpb.getProducerBits();
                    Trace.user.info("ComputationPanelCreate: double click on "+refs.toCodeString());
                    // The tree is already filtered in initTree, but the producer bits are checked
                    // again before inserting.
                    if (pb.isComputable())
                    {
                        final EquationDocument doc = (EquationDocument)this.getJTextFieldEquation().getDocument();
                        try
                        {
                            // With no selection, start and end equal the caret; for a caret at 5,
                            // removeImpl is asked to remove 0 characters at 5.
                            int selStart = this.getJTextFieldEquation().getSelectionStart();
                            int selEnd = this.getJTextFieldEquation().getSelectionEnd();
                            // The position returned by removeImpl, not the original start, is used
                            // for the insertion, so the document decides where the operand lands
                            // after the removal.
                            selStart = doc.removeImpl(selStart, selEnd-selStart);
                            doc.insertOperand(selStart, refs);
                        }
                        catch (BadLocationException ble)
                        {
                            // A bad offset only produces a beep; the text is left as removeImpl
                            // and insertOperand left it.
                            Toolkit.getDefaultToolkit().beep();
                        }
                        // Focus goes back to the equation field so the user can keep typing after
                        // inserting.
                        this.getJTextFieldEquation().requestFocus();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * A single shared listener: it dispatches button clicks to onSave or onApply by comparing the
     * event source, and it forwards property changes from the equation document to updateStatus.
     */
    private class IvjEventHandler implements java.awt.event.ActionListener, java.beans.PropertyChangeListener
    {
        public void actionPerformed(java.awt.event.ActionEvent e) {
            // The two checks are independent ifs, so a source matching neither button is ignored.
            if (e.getSource() == ComputationPanelCreate.this.getJButtonSave())
                onSave();
            if (e.getSource() == ComputationPanelCreate.this.getJButtonApply())
                onApply();
        };
        
        /**
         * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
         */
        public void propertyChange(java.beans.PropertyChangeEvent e) 
        {
            // Property changes from any source other than the equation's current document are
            // ignored.
            if (e.getSource() == ComputationPanelCreate.this.getJTextFieldEquation().getDocument())
                ComputationPanelCreate.this.updateStatus();
        };
    };
    /**
     * The field initializer runs before the constructor calls initialize, so this instance exists
     * by the time the lazy getters register it on the buttons and the document.
     */
    private final IvjEventHandler ivjEventHandler = new IvjEventHandler();

    // ---------------------------------------------------------------------------
    
    
    private void onApply()
    {
        /*
         * Step 0 : check that we have at least one operand selected
         */
        try {
            // Applies the equation to the data without saving it to the pool, and leaves the
            // dialog open. The anchor is the parent of the first operand in the set's iteration
            // order; the user is not asked to choose one.
            final EquationDocument equationDoc = (EquationDocument)this.getJTextFieldEquation().getDocument();
            
            /* Step 0 : check for operands. anchorRefs is the first ref in the operands set */
            AbsoluteRefsSet operandsRefsSet = equationDoc.getOperandsAbsoluteRefsSet();
            // An equation with no tree operands is refused before compilation, so anchorRefs
            // always has an element to take.
            if (operandsRefsSet.size()<=0)
            {
                JOptionPane.showMessageDialog(this, 
                        "You should select at least one operand", 
                        "Error",
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
            
            // With several operands, which one becomes the anchor depends only on the iteration
            // order of AbsoluteRefsSet.
            AbsoluteRefs anchorRefs = operandsRefsSet.iterator().next();
            
            /* Find parent node */
            anchorRefs = anchorRefs.getParentAbsoluteRefs();
            // The document gets the parent node as its anchor before compile runs.
            equationDoc.setAnchorRefs(anchorRefs);
            
            /* Step 1 : compilation - get a tree of EquationCompiler.Node nodes */
            EquationCompiler.Node resultRootNode = this.compile();
            
            
            /* Step 2 : resolve tree */
            Equation result = this.perform(resultRootNode, anchorRefs);
            
            
            // Null means perform has already shown its own message or the user cancelled, so
            // nothing is applied.
            if (result!=null)
            {
                /*
                 * Step 3 : applying equation
                 */
                final DataFunctionEquationProducer applicator = new DataFunctionEquationProducer(result, this.rwConnections, this.selectionComponent);
                // A false result is reported to the user as a name problem.
                final boolean ok = applicator.apply(anchorRefs);
                if (!ok) 
                    JOptionPane.showMessageDialog(this, "Please choose another name");
            }
            
            
        } catch(InvalidEquationException e) {
            // Compilation errors are shown with their own message in a plain dialog.
            JOptionPane.showMessageDialog(this, e.getMessage());
        } catch(JanisConnectionException e) {
            // Connection failures get the dedicated dialog, titled after the owner dialog.
            ConnectionExceptionDialog.showConnectionException(this, e, ownerDialog.getTitle());
        } catch(Throwable t) {
            // Anything else goes to the application-wide error handler.
            handleException(t);
        }
        
    }
    
    // ---------------------------------------------------------------------------
    
    
    private void onSave()
    {
        /*
         * Step 0 : check that we have at least one operand selected
         */
        try {
            // Same pipeline as onApply, but the user picks the anchor when there are several
            // operands, the equation is stored in EquationsPool, and the owner dialog closes on
            // success.
            final EquationDocument equationDoc = (EquationDocument)this.getJTextFieldEquation().getDocument();
            
            /* Step 0 : check for operands */
            AbsoluteRefsSet operandsRefsSet = equationDoc.getOperandsAbsoluteRefsSet();
            // No operand means no anchor candidate, so the user is stopped here.
            if (operandsRefsSet.size()<=0)
            {
                JOptionPane.showMessageDialog(this, 
                        "You should select at least one operand", 
                        "Error",
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
            
            AbsoluteRefs anchorRefs;
            /* Where to insert result node ? */
            if (operandsRefsSet.size()>1)
            {
                // Offers every operand as a choice; the cast works because the options array
                // contains only AbsoluteRefs, and cancelling the dialog returns null.
                anchorRefs = (AbsoluteRefs)JOptionPane.showInputDialog(
                        null,     // parent Component
                        "Please select the branch were you want to insert the result node. \n" +
                        "(This choice will affect equation usability)",  // message
                        "Anchor node",               // title
                        JOptionPane.QUESTION_MESSAGE,
                        null,                         // icon
                        operandsRefsSet.toArray(new AbsoluteRefs[0]),    // possible choices
                        null);    // initial value
                // Closing or cancelling the choice aborts the save without compiling anything.
                if (anchorRefs==null)
                    return;
            }
            else
            {
                // With exactly one operand, that operand is used without asking.
                anchorRefs = operandsRefsSet.iterator().next();
            }
            
            /* Find parent node */
            anchorRefs = anchorRefs.getParentAbsoluteRefs();
            // As in onApply, the anchor is the chosen operand's parent, and it is stored in the
            // document before compilation.
            equationDoc.setAnchorRefs(anchorRefs);
            
            /* Step 1 : compilation - get a tree of EquationCompiler.Node nodes */
            EquationCompiler.Node resultRootNode = this.compile();
            
            
            /* Step 2 : resolve tree */
            Equation result = this.perform(resultRootNode, anchorRefs);
            
            
            // The equation is added to the pool before apply runs, so it is registered even when
            // apply returns false and the name message appears.
            if (result!=null)
            {
                /*
                 * Step 2 : register
                 */
                // add to pool
                EquationsPool.getInstance().addEquation(result);
                
                /*
                 * Step 3 : applying equation
                 */
                final DataFunctionEquationProducer applicator = new DataFunctionEquationProducer(result, this.rwConnections, this.selectionComponent);
                // On success the owner dialog, if present, is disposed; on failure it stays open
                // so the user can change the name.
                final boolean ok = applicator.apply(anchorRefs);
                if (!ok) 
                    JOptionPane.showMessageDialog(this, "Please choose another name");
                if (ok)
                    if (this.ownerDialog!=null) 
                        this.ownerDialog.dispose();
            }
            
            
        } catch(InvalidEquationException e) {
            // Same error routing as onApply: compilation message, connection dialog, then the
            // general handler.
            JOptionPane.showMessageDialog(this, e.getMessage());
        } catch(JanisConnectionException e) {
            ConnectionExceptionDialog.showConnectionException(this, e, ownerDialog.getTitle());
        } catch(Throwable t) {
            handleException(t);
        }
    }
    
    // ---------------------------------------------------------------------------
    
    
    private EquationCompiler.Node compile()
    throws InvalidEquationException
    {
        // Compiles the current field text using the document's symbol map, through the
        // computed-node factory, and returns the root of the resulting node tree. It is shared by
        // the status check and both buttons.
        final String equation = this.getJTextFieldEquation().getText();
        
        final EquationDocument equationDoc = (EquationDocument)this.getJTextFieldEquation().getDocument();
        // The symbol map ties the operand symbols in the text to the references inserted from the
        // tree.
        final EquationCompiler compiler = new EquationCompiler(equation, new DataFunctionComputedNodeFactory(equationDoc.getSymbolMap()));
        
        final Object compilationResult = compiler.evaluate();
        
        // A null result turns into an InvalidEquationException, so callers see it as an invalid
        // equation and not as a crash.
        if (compilationResult==null)
        {
            throw new InvalidEquationException("No result");
        }
        // Any other result type is treated as a programming error (IllegalStateException) rather
        // than an invalid equation.
        if (!(compilationResult instanceof EquationCompiler.Node))
            throw new IllegalStateException("Unexpected class for result ["+compilationResult.getClass()+"]" );
            
        return (EquationCompiler.Node)compilationResult;
    }
    
    // ---------------------------------------------------------------------------
    
    private Equation perform(EquationCompiler.Node resultRootNode, AbsoluteRefs anchorRefs)
    {
        // Validates the name, then runs four postfix visitor passes over the same node tree, each
        // of which must leave exactly one stack entry. A failing step shows a dialog and returns
        // null, so callers only need the null check. The unit, X dimensions, range mode, ranges
        // map and outside value gathered along the way go into the new Equation.
        final String resultName = this.getJTextFieldName().getText();
        // A blank or whitespace-only name is refused; the field starts out holding "Result name",
        // so this fires only after the user clears it.
        if (resultName.trim().length()<=0)
        {
            JOptionPane.showMessageDialog(this,
                    "You must enter a name for your equation !",
                    Versions.getAppName()+" - Computations",
                    JOptionPane.WARNING_MESSAGE); 
            return null;
        }
        
        /**************************************************************
         * 1) Resolve unit
         **************************************************************/
        final EquationResolverUnit resolverUnit = new EquationResolverUnit(this.rwConnections, anchorRefs);
        // Pass 1 computes the result unit relative to the anchor.
        try
        {
            resultRootNode.acceptPostfix(resolverUnit);
        }
        catch (EquationCompiler.NodeVisitorException e)
        {
            final Throwable nested = e.getNested();
            // UnitException and UnsupportedOperationException show only their message; any other
            // nested cause shows toString(), which includes its class name.
            if (nested instanceof UnitException)
                JOptionPane.showMessageDialog(this, nested.getMessage(),
                        "Error",
                        JOptionPane.ERROR_MESSAGE );
            else if (nested instanceof java.lang.UnsupportedOperationException)
                JOptionPane.showMessageDialog(this, nested.getMessage(),
                        "Error",
                        JOptionPane.ERROR_MESSAGE );
            else
                JOptionPane.showMessageDialog(this, nested.toString(),
                        "Error",
                        JOptionPane.ERROR_MESSAGE );
            return null;
        }
        
        // Any depth other than 1, for example 0 or 2, means the tree did not reduce to a single
        // unit, so the equation is rejected.
        if (resolverUnit.getStackSize()!=1)
        {
            JOptionPane.showMessageDialog(this, "Invalid stack depth (y unit) : "+resolverUnit.getStackSize(),
                    "Error",
                    JOptionPane.ERROR_MESSAGE);
            return null;
        }
        // The single remaining entry is cast to Unit; the same pattern gives VariableDimension[]
        // for the next pass.
        final Unit resultUnit = (Unit)resolverUnit.pop();
        
        
        /**************************************************************
         * 2) Resolve X dimensions
         **************************************************************/
        
        final EquationResolverXDimensions resolverXDimensions = new EquationResolverXDimensions(this.rwConnections, anchorRefs);
        // Pass 2 works out the X dimensions of the result; its errors are shown with toString().
        try
        {
            resultRootNode.acceptPostfix(resolverXDimensions);
        }
        catch (EquationCompiler.NodeVisitorException e)
        {
            final Throwable nested = e.getNested();
            JOptionPane.showMessageDialog(this, nested.toString(),
                    "Error",
                    JOptionPane.ERROR_MESSAGE );
            return null;
        }
        
        if (resolverXDimensions.getStackSize()!=1)
        {
            JOptionPane.showMessageDialog(this, "Invalid stack depth (X dimensions) : "+resolverXDimensions.getStackSize(),
                    "Error",
                    JOptionPane.ERROR_MESSAGE);
            return null;
        }
        // These dimensions go directly into the Equation constructor.
        final VariableDimension[] resultXDimensions = (VariableDimension[])resolverXDimensions.pop();
        
        
        /**************************************************************
         * 3) Resolve which method to use to compute resulting range
         **************************************************************/
        
        Equation.PerformOnRanges rangesMethod = Equation.PerformOnRanges.INTERSECTION_RANGES;
        // Intersection with no map and 0.0 outside value is the default, which is kept when every
        // operand's ranges agree or when the dialog returns an unexpected choice.
        Map<Variable, DoubleRange> rangesMap = null;
        double outsideValue = 0.0;
        
        // Pass 3 only gathers range information; it does not check stack depth, and its results
        // serve to decide whether to ask the user.
        final EquationResolverRanges resolverRanges = new EquationResolverRanges(this.rwConnections, anchorRefs);
        try
        {
            resultRootNode.acceptPostfix(resolverRanges);
        }
        catch (EquationCompiler.NodeVisitorException e)
        {
            final Throwable nested = e.getNested();
            JOptionPane.showMessageDialog(this, nested.toString(),
                    "Error",
                    JOptionPane.ERROR_MESSAGE );
            return null;
        }
        
        // The user is asked only when, for at least one variable, the intersection and union of
        // the operand ranges differ.
        if (resolverRanges.doesAnyInterAndUnionRangesDiffers())
        {
            // Listed once per variable in the set's sorted order, first with intersection bounds
            // and then with union bounds; e.g. operands on [0, 10] and [5, 20] give an
            // intersection of [5.0, 10.0] and a union of [0.0, 20.0].
            final SortedSet<Variable> variables = resolverRanges.getVariables();
            
            final StringBuilder message = new StringBuilder();
            message.append("Operands are not defined on the same ranges\n\n");
            message.append("If you choose to perform computations on the INTERSECTION\n");
            message.append("of all ranges your result will be defined for :\n");
            for (Variable v : variables)
            {
                DoubleRange dr = resolverRanges.getInterRangeForVariable(v);
                message.append("    ").append(v.getSymbol()).append(" : [");
                message.append(Double.toString(dr.getMin()));
                message.append(", ");
                message.append(Double.toString(dr.getMax()));
                message.append("]\n");
            }
            
            message.append("\nIf you choose to perform computations on the UNION\n");
            message.append("of all ranges your result will be defined for :\n");
            for (Variable v : variables)
            {
                DoubleRange dr = resolverRanges.getUnionRangeForVariable(v);
                message.append("    ").append(v.getSymbol()).append(" : [");
                message.append(Double.toString(dr.getMin()));
                message.append(", ");
                message.append(Double.toString(dr.getMax()));
                message.append("]\n");
            }
            message.append("    value 0.0 will be taken outside of operands definition range\n");

            
            message.append("\nYou can also choose to specify your own ranges and the value\n");
            message.append("that will be taken for operands outside of their own definition ranges.");
            
            // The returned index matches the option position: 0 Intersection, 1 Union, 2 More...
            final Object[] options = {"Intersection", "Union", "More..."};
            // YES_NO_CANCEL_OPTION is passed, but the custom options decide the buttons; the
            // chosen index is compared against YES_OPTION (0), NO_OPTION (1) and the literal 2.
            int choice = JOptionPane.showOptionDialog(this, message.toString(),
                    Versions.getAppName()+" - Computations",
                    JOptionPane.YES_NO_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE,
                    null,
                    options,
                    options[0]);
            
            switch (choice)
            {
                // Closing the dialog without choosing (-1) cancels the whole computation.
                case JOptionPane.CLOSED_OPTION:
                    return null;
                case JOptionPane.YES_OPTION:
                    rangesMethod = Equation.PerformOnRanges.INTERSECTION_RANGES;
                    rangesMap = null;
                    break;
                // Union keeps a null map and the 0.0 outside value that the message mentions.
                case JOptionPane.NO_OPTION:
                    rangesMethod = Equation.PerformOnRanges.UNION_RANGES;
                    rangesMap = null;
                    break;
                // This literal 2 matches the index of "More..." in the options array.
                case 2:  /* More ... */
                    rangesMethod = Equation.PerformOnRanges.SPECIFIED_RANGES;
                    
                    // The custom dialog starts from the union ranges; both the map and the outside
                    // value come from it once setVisible returns.
                    final DefinitionRangesDialog dlg = new DefinitionRangesDialog(this.ownerDialog, true, resolverRanges.getUnionRanges());
                    dlg.setVisible(true);
                    rangesMap = dlg.getRangesMap();
                    outsideValue = dlg.getOutsideValue();
                    // A null map means the range dialog produced no ranges, so the computation is
                    // cancelled.
                    if (rangesMap==null)
                        return null;
                    break;
                // Unexpected indices are only logged; the defaults set above stay in effect.
                default:
                    logger.warn("Unexpected choice : "+choice);
                    break;
            }
        }
        
        /**************************************************************
         * 4) Resolve function
         **************************************************************/
        
        final EquationResolverFunction resolverFunction = new EquationResolverFunction(this.rwConnections, anchorRefs, rangesMethod, rangesMap, outsideValue);
        // Pass 4 builds the function using the chosen range mode, ranges map and outside value;
        // only its stack depth is checked here, and the Equation below keeps the node tree itself.
        try
        {
            resultRootNode.acceptPostfix(resolverFunction);
        }
        catch (EquationCompiler.NodeVisitorException e)
        {
            final Throwable nested = e.getNested();
            JOptionPane.showMessageDialog(this, nested.toString(),
                    "Error",
                    JOptionPane.ERROR_MESSAGE );
            return null;
        }
        // As in the earlier passes, exactly one entry has to remain once the function is resolved.
        if (resolverFunction.getStackSize()!=1)
        {
            JOptionPane.showMessageDialog(this, "Invalid stack depth (function) : "+resolverFunction.getStackSize(),
                    "Error",
                    JOptionPane.ERROR_MESSAGE);
            return null;
        }
        
        /**************************************************************
         * Result
         **************************************************************/
            
        final Equation result = new Equation( resultName, 
                resultXDimensions,
                resultUnit, 
                resultRootNode,
                rangesMethod,
                rangesMap,
                outsideValue);
        // The Equation combines the name, the X dimensions and unit from passes 1 and 2, the root
        // node, and the range settings from step 3.
        return result;
    }

    // ---------------------------------------------------------------------------

    /**
     * Initializes the panel layout.
     */
    private void initialize() {
        // Places the scrolling selection tree in the centre and the equation controls underneath
        // it.
        try {
            setName("ComputationCreatePanel");
            setLayout(new BorderLayout());
            this.add(this.getJScrollPaneSelectionTree(), BorderLayout.CENTER);
            this.add(this.getJPanelOperation(), BorderLayout.SOUTH);
        } catch (java.lang.Throwable ivjExc) {
            handleException(ivjExc);
        }
    }

    /**
     * Every lazy getter sends failures here instead of throwing, so a getter can return null if
     * building its component failed.
     */
    private void handleException(java.lang.Throwable exception) {
        JanisErrorHandler.catchError(exception);
    }
    
    private JScrollPane getJScrollPaneSelectionTree() {
        // The field is assigned before getSelectionTree runs, so when getSelectionTree calls back
        // into this getter it gets the existing pane instead of recursing.
        if (this.jScrollPaneSelectionTree==null)
        {
            try {
                // Both scrollbars are always shown.
                this.jScrollPaneSelectionTree = new JScrollPane(
                        ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                        ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
                this.jScrollPaneSelectionTree.setName("SelectionTreeScrollPane");
                // Whichever of the two getters runs first, the tree ends up as this pane's
                // viewport and its table header as the column header.
                this.jScrollPaneSelectionTree.setViewportView(this.getSelectionTree());
            }
            catch (Throwable ivjExc)
            {
                this.handleException(ivjExc);
            };
        }
        
        return this.jScrollPaneSelectionTree;
    }

    /**
     * Return the selectionTree property value.
     */
    private ComputationSelectionTree getSelectionTree() {
        // Creates the tree and links it with the scroll pane and this panel; the field is set
        // before the cross-call to getJScrollPaneSelectionTree for the same reason as in that
        // getter.
        if (this.selectionTree==null)
        {
            try {
                this.selectionTree = new ComputationSelectionTree();
                this.selectionTree.setName("SelectionTree");
                this.getJScrollPaneSelectionTree().setColumnHeaderView(this.selectionTree.getTableHeader());
                // Registering the panel as listener is what routes double clicks to
                // onSelectionEvent.
                this.selectionTree.addSelectionListener(this);
            }
            catch (Throwable ivjExc)
            {
                this.handleException(ivjExc);
            };
        }
        return this.selectionTree;
    }

    
    private JPanel getJPanelOperation() {
        if (this.jPanelOperation==null)
        {
            try {
                // Grid layout: row 0 holds the equation label and the field across columns 1 to 4,
                // row 1 the status label under the field, and row 2 the name label, the name
                // field, Apply in column 2 and Apply & Save in column 4.
                this.jPanelOperation = new JPanel(new GridBagLayout());
                this.jPanelOperation.setName("JPanelOperation");

                GridBagConstraints gbcLabelEquation=null;
                GridBagConstraints gbcTextFieldEquation=null;
                GridBagConstraints gbcLabelStatus=null;
                GridBagConstraints gbcLabelName=null;
                GridBagConstraints gbcTextFieldName=null;
                GridBagConstraints gbcButtonApply=null;
                GridBagConstraints gbcButtonSave=null;
                
                gbcLabelEquation = new GridBagConstraints();
                gbcLabelEquation.gridx = 0;
                gbcLabelEquation.gridy = 0;
                gbcLabelEquation.anchor = GridBagConstraints.EAST;
                gbcLabelEquation.insets = new java.awt.Insets(4, 4, 0, 0);
                this.jPanelOperation.add(this.getJLabelEquation(), gbcLabelEquation);

                // Only the text fields and the status label get horizontal weight, so they take up
                // the extra width while the labels and buttons keep their preferred size.
                gbcTextFieldEquation = new GridBagConstraints();
                gbcTextFieldEquation.gridx = 1;
                gbcTextFieldEquation.gridy = 0;
                gbcTextFieldEquation.gridwidth = 4;
                gbcTextFieldEquation.fill = GridBagConstraints.HORIZONTAL;
                gbcTextFieldEquation.weightx = 1;
                gbcTextFieldEquation.insets = new java.awt.Insets(4, 0, 0, 4);
                this.jPanelOperation.add(this.getJTextFieldEquation(), gbcTextFieldEquation);
                
                // The status label spans the same four columns as the equation field, so error
                // text lines up under the equation.
                gbcLabelStatus = new GridBagConstraints();
                gbcLabelStatus.gridx = 1;
                gbcLabelStatus.gridy = 1;
                gbcLabelStatus.gridwidth = 4;
                gbcLabelStatus.fill = GridBagConstraints.HORIZONTAL;
                gbcLabelStatus.weightx = 1;
                gbcLabelStatus.insets = new java.awt.Insets(0, 0, 2, 4);
                this.jPanelOperation.add(this.getJLabelStatus(), gbcLabelStatus);
                
                gbcLabelName = new GridBagConstraints();
                gbcLabelName.gridx = 0;
                gbcLabelName.gridy = 2;
                gbcLabelName.anchor = GridBagConstraints.EAST;
                gbcLabelName.insets = new java.awt.Insets(0, 4, 4, 0);
                this.jPanelOperation.add(this.getJLabelName(), gbcLabelName);

                gbcTextFieldName = new GridBagConstraints();
                gbcTextFieldName.gridx = 1;
                gbcTextFieldName.gridy = 2;
                gbcTextFieldName.fill = GridBagConstraints.HORIZONTAL;
                gbcTextFieldName.weightx = 1;
                gbcTextFieldName.insets = new java.awt.Insets(0, 0, 4, 4);
                this.jPanelOperation.add(this.getJTextFieldName(), gbcTextFieldName);

                // These constraints put the Apply & Save button in column 4.
                gbcButtonApply = new GridBagConstraints();
                gbcButtonApply.gridx = 4;
                gbcButtonApply.gridy = 2;
                gbcButtonApply.insets = new java.awt.Insets(0, 0, 4, 2);
                this.jPanelOperation.add(this.getJButtonSave(), gbcButtonApply);
                
                // These constraints put the Apply button in column 2; column 3 of row 2 is left
                // empty.
                gbcButtonSave = new GridBagConstraints();
                gbcButtonSave.gridx = 2;
                gbcButtonSave.gridy = 2;
                gbcButtonSave.insets = new java.awt.Insets(0, 2, 4, 4);
                this.jPanelOperation.add(this.getJButtonApply(), gbcButtonSave);
                
            }
            catch (Throwable ivjExc)
            {
                this.handleException(ivjExc);
            };
        }
        
        return this.jPanelOperation;
    }
    
    
    private JLabel getJLabelEquation() {
        if (this.jLabelEquation==null)
        {
            try {
                this.jLabelEquation = new JLabel("Equation : ");
                this.jLabelEquation.setName("JLabelEquation");
            }
            catch (Throwable ivjExc)
            {
                this.handleException(ivjExc);
            };
        }
        
        return this.jLabelEquation;
    }
    
    
    /**
     * Installs the EquationDocument, then hands it the field's highlighter and painter, then
     * subscribes the shared handler; the document must be set before getHighlighter is paired with
     * it and before the listener is added.
     */
    private JTextField getJTextFieldEquation() {
        if (this.jTextFieldEquation==null)
        {
            try {
                this.jTextFieldEquation = new JTextField();
                this.jTextFieldEquation.setName("JTextFieldEquation");
                final EquationDocument doc = new EquationDocument();
                this.jTextFieldEquation.setDocument(doc);
                doc.setHighlighter(this.jTextFieldEquation.getHighlighter(), this.highlightPainter);
                // This subscription is the only thing that triggers updateStatus, so removing it
                // leaves the status label stuck on the help text.
                doc.addPropertyChangeListener(this.ivjEventHandler);
            }
            catch (Throwable ivjExc)
            {
                this.handleException(ivjExc);
            };
        }
        
        return this.jTextFieldEquation;
    }

    
    private JLabel getJLabelStatus() {
        if (this.jLabelStatus==null)
        {
            try {
                // Starts in the help state, matching what updateStatus shows for an empty
                // equation.
                this.jLabelStatus = new JLabel(STATUS_HELP_MESSAGE);
                this.jLabelStatus.setName("JLabelStatus");
                this.jLabelStatus.setForeground(STATUS_COLOR_HELP);
            }
            catch (Throwable ivjExc)
            {
                this.handleException(ivjExc);
            };
        }
        
        return this.jLabelStatus;
    }
    
    
    private JLabel getJLabelName() {
        if (this.jLabelName==null)
        {
            try {
                this.jLabelName = new JLabel("Name : ");
                this.jLabelName.setName("JLabelName");
            }
            catch (Throwable ivjExc)
            {
                this.handleException(ivjExc);
            };
        }
        
        return this.jLabelName;
    }
    
    
    private JTextField getJTextFieldName() {
        if (this.jTextFieldName==null)
        {
            try {
                this.jTextFieldName = new JTextField();
                this.jTextFieldName.setName("JTextFieldName");
                // The default text passes perform's blank-name check, so the user can apply
                // without typing a name.
                this.jTextFieldName.setText("Result name");
            }
            catch (Throwable ivjExc)
            {
                this.handleException(ivjExc);
            };
        }
        
        return this.jTextFieldName;
    }
    
    private JButton getJButtonApply() {
        if (this.jButtonApply==null)
        {
            try {
                this.jButtonApply = new JButton("Apply");
                this.jButtonApply.setName("JButtonApply");
                // Disabled until setSelectionComponent receives a non-null component.
                this.jButtonApply.setEnabled(false);
                this.jButtonApply.addActionListener(this.ivjEventHandler);
            }
            catch (Throwable ivjExc)
            {
                this.handleException(ivjExc);
            };
        }
        
        return this.jButtonApply;
    }
    
    private JButton getJButtonSave() {
        if (this.jButtonSave==null)
        {
            try {
                // Its clicks run onSave, which stores the equation and closes the owner dialog on
                // success.
                this.jButtonSave = new JButton("Apply & Save");
                this.jButtonSave.setName("JButtonSave");
                this.jButtonSave.addActionListener(this.ivjEventHandler);
            }
            catch (Throwable ivjExc)
            {
                this.handleException(ivjExc);
            };
        }
        
        return this.jButtonSave;
    }
    
}
