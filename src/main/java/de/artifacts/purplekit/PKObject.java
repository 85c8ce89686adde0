package de.artifacts.purplekit;

/**
 * Base of the PurpleKit bundle objects: every bean built from a bundle descriptor carries its bean id.
 */
public class PKObject {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }
}
