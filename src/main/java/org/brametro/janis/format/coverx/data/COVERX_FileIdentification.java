/*
 * Immutable holder for the 0V block: file name, user identification and version; there are no
 * getters, so the values are read only by toString.
 */
package org.brametro.janis.format.coverx.data;

import java.io.Serializable;

/**
 * Content of the 0V block of a COVERX file.
 */
public class COVERX_FileIdentification implements Serializable {

    public static final long serialVersionUID = 5350643909130537284L;

    private final String filename;
    private final String userIdentification;
    private final int fileVersion;

    public COVERX_FileIdentification(String filename, String userIdentification, int fileVersion) {
        this.filename = filename;
        this.userIdentification = userIdentification;
        this.fileVersion = fileVersion;
    }

    @Override
    public String toString() {
        // The user identification is trimmed but the file name is not; for example cov, " X " and
        // 7 give "cov * X * version 7".
        return filename + " * " + userIdentification.trim() + " * version " + fileVersion;
    }
}
