/*
 * Keeps the file name in a JFileChooser in step with its file filter. It remembers the previously
 * selected file and, when the filter changes to a JanisFileFilter, selects that file again with
 * the filter's extension. install creates one listener per chooser and registers it; the
 * constructor is private.
 */
package org.brametro.janis.app.gui.filters;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JFileChooser;

import org.brametro.janis.app.gui.tools.JanisFileFilter;
import org.brametro.tools.FileToolbox;

public class JFileChooserExtensionChanger
        implements PropertyChangeListener
{
    private final JFileChooser fileChooser;

    /**
     * Holds the old value of the most recent selected-file change, so it stays null until one such
     * event carries a File.
     */
    private File oldFile;

    public static void install(JFileChooser fileChooser)
    {
        JFileChooserExtensionChanger actionListener =
                new JFileChooserExtensionChanger(
                        fileChooser);
        fileChooser.addPropertyChangeListener(actionListener);
    }

    private JFileChooserExtensionChanger(JFileChooser fileChooser)
    {
        this.fileChooser = fileChooser;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        // Collect last selected file
        if ("SelectedFileChangedProperty".equals(evt.getPropertyName()))
        {
            Object oldValue = evt.getOldValue();
            // A null or non-File old value leaves the remembered file unchanged.
            if (oldValue instanceof File)
            {
                oldFile = (File) oldValue;
            }
        }
        // if file filter is changed => change extension of the last
        // selected file
        else if ("fileFilterChanged".equals(evt.getPropertyName()))
        {
            Object newValue = evt.getNewValue();
            if (newValue instanceof JanisFileFilter)
            {
                JanisFileFilter filter = (JanisFileFilter) newValue;
                String ext = filter.getFileExtension();
                if (oldFile != null)
                {
                    File newFile =
                            FileToolbox.changeExtension(oldFile, ext);
                    // This call fires a selected-file change itself, so propertyChange runs again
                    // and records the selection it replaces as oldFile.
                    fileChooser.setSelectedFile(newFile);
                }
            }
        }
    }
}
