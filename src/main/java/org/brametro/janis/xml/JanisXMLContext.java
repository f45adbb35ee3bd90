package org.brametro.janis.xml;

import org.apache.log4j.Logger;

/**
 * Context of a document being read: the things skipped or guessed while reading it are logged
 * through it.
 */
public class JanisXMLContext
{
    /**
     * Messages are only logged, never kept; the context holds no state of its own.
     */
    private static final Logger logger = Logger.getLogger(JanisXMLContext.class);

    public void addErrorMessage(String message)
    {
        logger.error(message);
    }

    public void addWarningMessage(String message)
    {
        logger.warn(message);
    }
}
