package com.raltalor.purple.storytellingengine.android.widget;

/** A named value a widget publishes for scripts and other widgets, e.g. how far a text is scrolled. */
public class OutputModel {

    protected String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && (id != null ? id.equals(((OutputModel) o).id) : ((OutputModel) o).id == null);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
