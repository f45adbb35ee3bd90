package org.brametro.tools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * A window to try a component by hand: the component, buttons that call its methods (by
 * reflection), and a text area where results, events and errors are written.
 */
public class JComponentTestBench {

	private final Component component;
	private final JPanel buttonsPanel;
	private final JTextArea messages;

	public JComponentTestBench(Component component) {
		this(component, 1);
	}

	/**
	 * @param nbColumns number of columns of buttons
	 */
	public JComponentTestBench(Component component, int nbColumns) {
		this.component = component;
		// Rows 0 means as many as needed. Columns below 1 become 1, since a GridLayout with 0 rows
		// and 0 columns throws.
		this.buttonsPanel = new JPanel(new GridLayout(0, Math.max(1, nbColumns)));
		this.messages = new JTextArea(8, 40);
		messages.setEditable(false);
	}

	/** A button calling the method without argument. */
	public void addButton(String label, String methodName) {
		// Empty arrays make getMethod pick the method without parameters.
		addButton(label, methodName, new Class[0], new Object[0]);
	}

	/** A button calling the method with one argument. */
	public void addButton(String label, String methodName, Class<?> parameterType, Object argument) {
		addButton(label, methodName, new Class[]{parameterType}, new Object[]{argument});
	}

	/** A button calling the method with the arguments. */
	public void addButton(String label, final String methodName, final Class<?>[] parameterTypes,
			final Object[] arguments) {
		add(label, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Object result = invoke(methodName, parameterTypes, arguments);
				// A void method or a failed call writes "-> null".
				appendMessage(methodName + Arrays.toString(arguments) + " -> " + result);
			}
		});
	}

	/** A button calling a getter and writing what it returns. */
	public void addButton(String label, final Class<?> returnType, final String methodName) {
		add(label, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Object result = invoke(methodName, new Class[0], new Object[0]);
				// returnType is only written in the text; it is not checked against the method.
				appendMessage(methodName + "() -> " + result + " (" + returnType.getSimpleName() + ")");
			}
		});
	}

	/** A button calling the method with one argument, then writing the argument (as changed by the call). */
	public void addButtonDumpArgs(String label, final String methodName, final Class<?> parameterType,
			final Object argument) {
		add(label, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				invoke(methodName, new Class[]{parameterType}, new Object[]{argument});
				// The argument is written after the call, so changes the method made to it show.
				appendMessage(methodName + " : argument is now " + argument);
			}
		});
	}

	/** Writes a line in the message area. */
	public void appendMessage(final String message) {
		// The text area is only touched on the event thread, so this may be called from any
		// thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				messages.append(message + "\n");
			}
		});
	}

	/** Shows the window. */
	public void go() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame(component.getClass().getSimpleName());
				// Closing the window ends the JVM.
				frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
				JPanel top = new JPanel(new BorderLayout());
				top.add(component, BorderLayout.CENTER);
				top.add(buttonsPanel, BorderLayout.EAST);
				JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, top, new JScrollPane(messages));
				// The top part takes 80% of any extra height.
				split.setResizeWeight(0.8);
				frame.setContentPane(split);
				// The window size comes from the buttons added before this runs.
				frame.pack();
				frame.setVisible(true);
			}
		});
	}

	private void add(String label, ActionListener listener) {
		JButton button = new JButton(label);
		button.addActionListener(listener);
		buttonsPanel.add(button);
	}

	private Object invoke(String methodName, Class<?>[] parameterTypes, Object[] arguments) {
		try {
			// getMethod finds public methods only, inherited ones too. Parameter types must match
			// exactly: int.class is not Integer.class.
			Method m = component.getClass().getMethod(methodName, parameterTypes);
			return m.invoke(component, arguments);
		} catch (InvocationTargetException e) {
			appendMessage(methodName + " threw " + e.getCause());
			e.getCause().printStackTrace(System.out);
		} catch (Exception e) {
			appendMessage(methodName + " : " + e);
		}
		return null;
	}
}
