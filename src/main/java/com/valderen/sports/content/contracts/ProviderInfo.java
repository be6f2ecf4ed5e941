package com.valderen.sports.content.contracts;

import android.net.Uri;

/**
 * A content contract interface for determining content details used in creating a generic 
 * content provider.
 * 
 */
public interface ProviderInfo {

    /**
     * Returns the Multi-Item-Search MIME hint for this content.
     * 
     * @see CONTENT:TYPE
     * @return the MIME hint for a directory search on this content.
     */
    public String getDirMimetype();

    /**
     * Returns the Single-Item-Search MIME hint for this content.
     * 
     * @see CONTENT:ITEM_TYPE
     * @return the MIME hint for an item search on this content.
     */
    public String getMimetype();

    /**
     * Returns the Content URI for this content.
     * 
     * @see CONTENT:URI
     * @return the Content Uri for accessing this content.
     */
    public Uri getUri();

    /**
     * Returns the authority or the associated content provider.
     * 
     * @return the authority string for this content's provider.
     */
    public String getAuthority();

    /**
     * A Helper method to define the key under which this content is handled
     * by the generic sports content provider.
     * 
     * @return the key associated with this content.
     */
    public String getAssociatedKey();

}
