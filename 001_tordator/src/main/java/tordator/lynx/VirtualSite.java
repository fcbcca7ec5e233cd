package tordator.lynx;

import java.io.File;
import java.io.IOException;

import tordator.util.TypedProperties;

/**
 * A site whose documents, templates and managers come from the default site.
 */
public class VirtualSite extends Site {



    /**
     * Create a new virtual site from properties
     */
    public VirtualSite(Lynx lynx, String name, TypedProperties props) throws LynxServiceException, AuthException, IOException, SiteNotFoundException {
        super(lynx, name, props);
        isVirtual = true;
    }


    /**
     * Create a new virtual site by name
     */
    public VirtualSite(Lynx lynx, String name) throws LynxServiceException, AuthException, IOException, SiteNotFoundException {
        super(lynx, name);
        isVirtual = true;
    }

    /**
     * Get menu manager
     */
    public MenuManager getMenuManager() {
        return defaultSite.getMenuManager();
    }


    /*********************************************************************
     * SITE SERVICE FINDERS                                              *
     *********************************************************************/

    /** Find ACL */
    public ACList getACL(String name) {
        return defaultSite.getACL(name);
    }

    /** Find a file in a site's htdoc directory */
    public File findHtDoc(String path) {
        return defaultSite.findHtDoc(path);
    }

    /** Return site-specific good join page */
    public File getGoodJoinDoc() {
        return defaultSite.getGoodJoinDoc();
    }

    /** Return site-specific bad join page */
    public File getBadJoinDoc() {
        return defaultSite.getBadJoinDoc();
    }

    /** Return site-specific error join page */
    public File getErrorJoinDoc() {
        return defaultSite.getErrorJoinDoc();
    }

    /** Return site-specific good sign in page */
    public File getGoodSignInDoc() {
        return defaultSite.getGoodSignInDoc();
    }

    /** Return site-specific bad sign in page */
    public File getBadSignInDoc() {
        return defaultSite.getBadSignInDoc();
    }

    /** Return site-specific error sign in page */
    public File getErrorSignInDoc() {
        return defaultSite.getErrorSignInDoc();
    }

    /** Return site-specific good sign out page */
    public File getGoodSignOutDoc() {
        return defaultSite.getGoodSignOutDoc();
    }

    /** Return site-specific error sign out page */
    public File getErrorSignOutDoc() {
        return defaultSite.getErrorSignOutDoc();
    }

    /** Return the "lynx not enabled" page */
    public File getNotEnabledDoc() {
        return defaultSite.getNotEnabledDoc();
    }

    /** Return the "you are not authenticated" page for a plugin named path. */
    public File getNotAuthDoc(String path) {
        return defaultSite.getNotAuthDoc(path);
    }

    /** Return the "plugin path" page for a plugin named path. */
    public File getDefaultDoc(String path) {
        return defaultSite.getDefaultDoc(path);
    }



    /**
     * Find a named template
     */
    public File findTemplate(LynxPlugin serv, String path) {
        return defaultSite.findTemplate(serv, path);
    }


    /**
     * Fetches the set of theme properties for the given theme name.
     */
    public TypedProperties findThemeProperties(String name) throws IOException {
        return defaultSite.findThemeProperties(name);
    }



    // ****************************************************************
    // PROPERTY ACCESSORS
    // ****************************************************************

    /** Save the virtual site properties */
    public void saveProperties() throws IOException {
        lynx.saveVirtualSiteProperties(this);
    }
}
