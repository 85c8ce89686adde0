/*
 * Holds one typed navigation and its node list, either set through setters or mapped from XML by
 * Simple XML. BundleUtils.getNavigation picks the one whose type equals "toc", and a null type
 * never matches because equals is called on the constant. strict = false lets Simple XML skip
 * elements and attributes it has no field for. The Parcel constructor reads id, type and nodes in
 * writeToParcel's order.
 */
package com.raltalor.purple.android.commons.bundle;

import android.os.Parcel;
import android.os.Parcelable;

import de.artifacts.purplekit.PKObject;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * A typed list of navigation nodes ("toc" for the table of contents, "app_menu" for the app
 * menu). Built by the bean reader from a bundle, or read as XML:
 * {@code <navigation type=".."><node .../>..</navigation>}.
 */
@Root(name = "navigation", strict = false)
public class Navigation extends PKObject implements Parcelable {

    @Attribute(required = false)
    private String type;

    /**
     * inline means the node elements sit directly inside navigation with no wrapping list element,
     * and each is read as a NavigationNode.
     */
    @ElementList(inline = true, entry = "node", required = false)
    private List<NavigationNode> navigationNodes = new ArrayList<>();

    public Navigation() {
    }

    protected Navigation(final Parcel in) {
        setId(in.readString());
        type = in.readString();
        navigationNodes = in.createTypedArrayList(NavigationNode.CREATOR);
    }

    public String getType() {
        return type;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public List<NavigationNode> getNavigationNodes() {
        return navigationNodes;
    }

    public void setNavigationNodes(final List<NavigationNode> navigationNodes) {
        // Null becomes an empty list so callers can iterate the nodes without a check.
        this.navigationNodes = navigationNodes != null ? navigationNodes : new ArrayList<NavigationNode>();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(getId());
        dest.writeString(type);
        // A typed list without class names, which the Parcel constructor rebuilds with
        // NavigationNode.CREATOR.
        dest.writeTypedList(navigationNodes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Navigation> CREATOR = new Creator<Navigation>() {
        @Override
        public Navigation createFromParcel(final Parcel in) {
            return new Navigation(in);
        }

        @Override
        public Navigation[] newArray(final int size) {
            return new Navigation[size];
        }
    };
}
