package org.brametro.janis.view;

import java.io.Serializable;

/**
 * Describes the kind of rendering a producer needs (plot, table, map...). Producers give it a
 * title, shown in the viewer legends and titles.
 */
public abstract class RenderType implements Serializable {

    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Never null: the constructor and setTitle put an empty string instead, so equals and hashCode
     * need no null check.
     */
    private String title;

    protected RenderType() {
        title = "";
    }

    public String getTitle() {
        return title;
    }

    /**
     * A null title is kept as an empty one.
     */
    public void setTitle(String title) {
        this.title = (title == null) ? "" : title;
    }

    @Override
    public boolean equals(Object o) {
        // Any two RenderTypes with the same title are equal here, whatever their subclass;
        // RenderType2D adds its own fields.
        if (!(o instanceof RenderType)) return false;
        return title.equals(((RenderType) o).title);
    }

    @Override
    public int hashCode() {
        return title.hashCode();
    }

    @Override
    public String toString() {
        return "title : " + title + "\n";
    }
}
