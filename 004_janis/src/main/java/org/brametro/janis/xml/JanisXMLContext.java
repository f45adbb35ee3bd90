package org.brametro.janis.xml;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Messages gathered while a document is read (things skipped or guessed), shown to the user at
 * the end.
 */
public class JanisXMLContext
{
    private static final Logger logger = Logger.getLogger(JanisXMLContext.class);

    private final List<String> errorMessages = new ArrayList<String>();
    private final List<String> warningMessages = new ArrayList<String>();

    public JanisXMLContext()
    {
    }

    public void addErrorMessage(String message)
    {
        logger.error(message);
        errorMessages.add(message);
    }

    public void addWarningMessage(String message)
    {
        logger.warn(message);
        warningMessages.add(message);
    }

    public List<String> getErrorMessages()
    {
        return new ArrayList<String>(errorMessages);
    }

    public List<String> getWarningMessages()
    {
        return new ArrayList<String>(warningMessages);
    }
}
