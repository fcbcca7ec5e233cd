/*
 * Runs a step-by-step installation wizard served through the lynx request interface, plus an
 * unattended version of the same walk. initInstall builds the working configuration newConfig from
 * guessed values, packaged defaults, override files and per-module defaults, and creates one
 * install member per real config module. buildFormMap then links every non-optional section into
 * an ordered chain of "module.section" forms. service dispatches commands and buttons: forms are
 * rendered from conf items, submitted values are parsed and checked by the owning member, and
 * navigation follows the chain. testit lets each member finish its setup, writes the config files
 * and can create the server context, while the state field only moves forward; initInstall must
 * run before any form method, and buildFormMap before navigation.
 */
package tordator.main;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import tordator.html.HTMLException;
import tordator.html.macro.PHContext;
import tordator.html.macro.PHListItemRenderer;
import tordator.html.macro.PHMacroBody;
import tordator.html.macro.PHMacroRef;
import tordator.html.macro.PHPart;
import tordator.html.macro.PHRendable;
import tordator.html.macro.PHShellListRenderer;
import tordator.io.BufferedOutputStream2;
import tordator.io.LogContext;
import tordator.lynx.GenericLynx;
import tordator.lynx.Lynx;
import tordator.lynx.LynxParams;
import tordator.lynx.LynxRequest;
import tordator.lynx.LynxResponse;
import tordator.lynx.Site;
import tordator.main.config.ConfData;
import tordator.main.config.ConfItem;
import tordator.main.config.ConfModule;
import tordator.main.config.ConfSection;
import tordator.util.EncodedFiles;
import tordator.util.TypedProperties;

/**
 * Fields such as lynx, name, serviceRootDir and templateDir are not declared here and are
 * inherited from GenericLynx; all wizard progress lives in instance fields, so one instance holds
 * exactly one install session.
 */
public class InstallLynx extends GenericLynx {
    public static final String copyright =
    "Copyright (C) 2001 Sample Works Ltd..  All rights reserved.";
    public static final String rcsid =
        "$Id: InstallLynx.java,v 1.1.1.1 2002/05/26 09:34:28 builder Exp $";
    /*
     * Install wizard. One install member is created per real conf module;
     * forms are named "<module>.<section>" and walked in conf order.
     * Each submitted form is parsed and checked by its module's member
     * before moving on.
     */
    TypedProperties newConfig = null;
    /**
     * Install members in real-module order, filled by initInstall; testit completes them in this
     * order.
     */
    public Vector installModules;
    /**
     * Maps a member identifier to its member; the part of a form name before the first dot is
     * looked up here, so it must equal a member identifier.
     */
    public Hashtable installModuleNameMap;
    LogContext lc = null;
    /**
     * Set in initInstall from lynx.context; ps is the same object cast to ParaServer, and confData
     * is read from it.
     */
    REContext context = null;
    ParaServer ps = null;
    ConfData confData = null;
    
    Site site = null;
    
    /**
     * Ordered wizard stages; every assignment in service only raises state, guarded by a <
     * comparison, so a stage once reached is never undone by a later command.
     */
    static final int STATE_0=0, STATE_DEFAULT_CONFIG=1, STATE_VERIFIED=2, 
        STATE_STARTED=3, STATE_DONE=4;
    int state = STATE_0;
    /**
     * Forward links of the form chain; buildFormMap replaces this table, prevFormMap and
     * initedForms together.
     */
    Hashtable nextFormMap;
    Hashtable prevFormMap;
    /**
     * Records each form whose initForm has already run, so revisiting a form keeps the user's
     * edited values instead of resetting them.
     */
    Hashtable initedForms;
    public void clearCache(){ }
    /**
     * Only records the service name and lynx and derives the directories, e.g. name "install"
     * gives <root>/services/install and <root>/services/install/templates; newConfig stays null
     * until the first request or autoInstall calls initInstall.
     */
    public synchronized void init(Lynx lynx, String name, LynxParams initParams) {
        this.name=name;
        this.lynx=lynx;
        lc = (LogContext) lynx;
        lynx.log("initializing Install service");
        
        this.serviceRootDir=new File(new File(lynx.getRootDir(),"services"),name);
        this.templateDir=new File(serviceRootDir,"templates");
    }

    /**
     * Fills three host-dependent values before any default file is loaded; the admin e-mail joins
     * the user.name system property and the local host name, e.g. user "admin" on host "srv" gives
     * "admin@srv".
     */
    private void guessDefaults() {
        newConfig.put("pchatd.home",lynx.getRootDir().getAbsolutePath());
        newConfig.put("mboard.server.nn.nntp.host",ParaServer.localHostName);
        newConfig.put("pchatd.serveradmin.email", (((String)(System.getProperties().get("user.name"))) + "@" + ParaServer.localHostName));
    }

	/**
	 * Writes the properties grouped by the text before the first dot, one save block per group
	 * with the header "<prefix> parameters", and returns null on success or the exception text on
	 * failure. The directory is created if missing, and a null dir means f is used as given.
	 */
	public static String savePropsGrouped(Properties p,String dir,String f) {
	    FileOutputStream fos = null;
	    try {
	        File file = null;
	        if (dir != null) {
		        File dd = null;
	            dd = new File(dir);
	            if (!dd.exists()) dd.mkdirs();
	            file = new File(dd,f);
	        } else {
	            file = new File(f);
	        }
	        fos = new FileOutputStream(file);
	    } catch (Exception e) {
	        // Failure to open the file is reported as a string instead of thrown, so callers test
	        // the return for null.
	        return e.toString();
	    }
	    // Group by prefix
	    Hashtable tt = new Hashtable(10);
	    Enumeration e = p.keys();
	    while (e.hasMoreElements()) {
	        String s = (String) e.nextElement();
	        // A key with no dot, e.g. "modules", lands in the "generic" group;
	        // "mboard.server.nn.nntp.host" lands in "mboard".
	        int dotpos = s.indexOf(".");
	        String prefix = "generic";
	        if (dotpos != -1) {
	            prefix = s.substring(0,dotpos);
	        }
	        // Keys whose prefix is "tmp" are left out of the saved file entirely.
	        if (prefix.equals("tmp")) continue;
	        TypedProperties t = (TypedProperties)tt.get(prefix);
	        if (t == null) {
	            t = new TypedProperties();
	            tt.put(prefix,t);
	        }
	        t.put(s,p.get(s));
	    }
	    // Hashtable enumeration order is not defined, so the groups may appear in the file in any
	    // order.
	    Enumeration e1 = tt.keys();
	    while (e1.hasMoreElements()) {
	        String key = (String) e1.nextElement();
	        TypedProperties tab = (TypedProperties) tt.get(key);
	        try {
	            tab.save(fos,key+" parameters");
                // A lone "#" line separates one group's block from the next.
                fos.write('#');    
                fos.write('\n');    //newline
	        } catch (Exception ee) {
	            // On a write failure the stream is closed before the error text is returned, so
	            // the partly written file is left as is.
	            try { fos.close(); } catch (IOException ce) { }
	            return ee.toString();
	        }
	    }
	    try {
	        fos.close();
	    } catch (Exception ee) {
	        return ee.toString();
	    }
	    return null;
	}
	
	/**
	 * Saves all properties as one block with a fixed header; like savePropsGrouped, it returns
	 * null on success and the exception text otherwise.
	 */
	public static String saveProps(Properties p,String dir,String f) {
	    try {
	        File file = null;
	        if (dir != null) {
		        File dd = null;
	            dd = new File(dir);
	            if (!dd.exists()) dd.mkdirs();
	            file = new File(dd,f);
	        } else {
	            file = new File(f);
	        }
	        FileOutputStream fos = new FileOutputStream(file);
	        p.save(fos,"ParaServer Configuration Properties");
	        fos.close();
	        return null;
	    } catch (Exception e) {
	        return e.toString();
	    }
	}
    
    
    /**
     * Lets the owning member fill in default values for one section; the form "module.section" is
     * split into the member lookup key and the section name passed to initInstallForm.
     */
    public void initForm(String form) {
        if (lynx.getTrace()) lynx.log("   init form "+form);
        String module = formModule(form);
        REMember m = (REMember) installModuleNameMap.get(module);
        if (m==null) {
            lynx.error("no such module: "+module);
            return;
        }
        m.initInstallForm(formName(form),newConfig);
    }
    
    /**
     * With no response (the unattended run) each message is logged as an error and nothing is
     * rendered; otherwise each is logged as a warning and the list is rendered with the
     * "messageListFormat" part.
     */
    public void emitFormMessages(LynxRequest req,LynxResponse res,
        String form, Vector messages) throws IOException {
        Enumeration e = messages.elements();
        while (e.hasMoreElements()) {
            String s = (String) e.nextElement();
            if (res==null) lynx.error(s);
            else lynx.warning(s);
        }
        if (res==null) return;
        Hashtable map[] = new Hashtable[2];
        Hashtable msgMap = new Hashtable();
        // Both tables are made visible to the template, so it can use the current form name under
        // "install.form" as well as any config value.
        map[0] = msgMap; map[1] = newConfig;
        msgMap.put("install.form",form);
        req.putLocal(map);
        try {
            req.write(messages,"messageListFormat");
        } catch (HTMLException he) {
            lynx.error("could not write config form",he);
        }
    }
    /**
     * A form with no predecessor, such as the first form, yields null, and emitForm then writes
     * the "done" page.
     */
    public void emitPrevForm(LynxRequest req,LynxResponse res,String form) throws IOException {
        if (lynx.getTrace()) lynx.log("   emit prev form "+form);
        emitForm(req,res,prevForm(form));
    }
    public void emitNextForm(LynxRequest req,LynxResponse res,String form) throws IOException {
        if (lynx.getTrace()) lynx.log("   emit next form "+form);
        emitForm(req,res,nextForm(form));
    }
    /**
     * Renders one conf item of a section: exposes its name and title and evaluates its description
     * and input-form macro documents, then writes the shared item format.
     */
    class ItemLER implements PHListItemRenderer {
        PHPart itemFormat = null;
        LynxRequest req = null;
        Lynx lynx = null;
        ItemLER(PHPart p,LynxRequest r) {
            req = r;
            itemFormat = p;
            lynx = req.getLynx();
        }
        
        /**
         * Each call overwrites the same install.item.* locals, so the item format only sees the
         * item currently being written; the return value is whatever the format's write returns.
         */
        public int writeListItem(Object o,int i,PHContext pc,Writer w) throws IOException, HTMLException {
            ConfItem itm = (ConfItem) o;
            pc.putLocal("install.item.name",itm.getName());
            pc.putLocal("install.item.title",itm.getTitle());
            pc.putLocal("install.item.description",
                PHMacroRef.eval(req,lynx.loadMacroDoc(req,itm.getDescription())));
            pc.putLocal("install.item.formel",
                PHMacroRef.eval(req,lynx.loadMacroDoc(req,itm.getIForm())));

            return itemFormat.write(pc,w);
        }
    }
    /**
     * Renders one form: a null request returns at once, a null form writes the "done" part, and
     * otherwise the section's items are laid out through the "section" and "item" parts.
     */
    public void emitForm(LynxRequest req,LynxResponse res,String form) throws IOException {
        if (req==null) return;
        Hashtable map[] = new Hashtable[2];
        Hashtable msgMap = new Hashtable();
        map[0] = msgMap; map[1] = newConfig;
        if (lynx.getTrace()) lynx.log("   emit form "+form);
        res.getOutputStream();
        req.getString("template","default");
        // nextForm returns null after the last form in the chain, so reaching the end of the walk
        // lands here.
        if (form==null) { // Form is called after all have been done
            PHPart done = (PHPart)req.get("done");
            Writer w = res.getWriter();
            try {
                done.write(req,w);
            } catch (HTMLException he) {
                lynx.error("could not write config form",he);
            }
            return;
        }
        // The first display of a form runs initForm once; later displays keep the values already
        // in newConfig.
        if (initedForms.get(form)==null) { // Init the form if not inited
            System.out.print("EmitForm, call initForm");
            initForm(form);
            initedForms.put(form,form);
        }
        String modName = formModule(form);
        String secName = formName(form);
        ConfModule cm = confData.getModule(modName);
        ConfSection cs = null;
        Vector items = null;
        if (cm==null) {
            lynx.error("no form data -- could not find config module "+modName);
        } else {
            cs = cm.getSection(secName);
            if (cs==null) 
                lynx.error("no form data -- could not find config section "+form);
            else
                items = cs.getItems();
        }
        // A missing module or section has already been logged, and the response is left without
        // form output.
        if (cs==null) return;
        if (items==null) {
             items = new Vector();
        }
        PHPart item = (PHPart) req.get("item");
        // The list renderer writes the "section" part and renders the items, exposed as
        // "install.items", one by one through ItemLER.
        PHShellListRenderer plr = new PHShellListRenderer(
            new ItemLER(item,req),items.elements(),(PHPart)req.get("section"),
            "install.items",null);
        msgMap.put("install.form",form);
        req.putLocal(map);
        Writer w = res.getWriter();
        req.putLocal("install.module.title",cm.getTitle());
        req.putLocal("install.section.title",cs.getTitle());
        try {
            plr.write(req,w);
        } catch (HTMLException he) {
            lynx.error("could not write config form",he);
        }
    }

    /**
     * Parses the submitted values into newConfig and then checks them; the check runs even when
     * parsing reported problems, so both sets of messages may be shown, and either set makes the
     * result false. A null request counts as success without parsing.
     */
    public boolean setAndCheck(LynxRequest req,LynxResponse res,String form) throws IOException {
        if (req==null) return true;
        if (lynx.getTrace()) lynx.log("   parse form "+form);
        String module = formModule(form);
        REMember m = (REMember) installModuleNameMap.get(module);
        
        Vector messages = m.parseInstallForm(formName(form),req,newConfig);
        boolean good = true;
        if (messages != null && messages.size() > 0) {
            if (lynx.getTrace()) lynx.log("   problems during parse");
            emitFormMessages(req,res,form,messages);
            good = false; // Can't continue
        }
        // Checking reads newConfig, so it sees the values the parse step just stored.
        messages = m.checkInstallForm(formName(form),newConfig);
        if (messages != null && messages.size() > 0) {
            if (lynx.getTrace()) lynx.log("   problems during check");
            emitFormMessages(req,res,form,messages);
            good = false;
        }
        if (lynx.getTrace())lynx.log("   newconfig now: "+newConfig);
        return good;
    }
    
    /**
     * Ends of the form chain; firstForm is only assigned while still null, so a later buildFormMap
     * keeps the first value found.
     */
    String firstForm = null;
    String lastForm = null;
    /**
     * Links the sections of the root modules in conf order into a doubly linked chain, skipping
     * optional sections. For modules A with sections s1, s2 and B with t1 the chain is A.s1 <->
     * A.s2 <-> B.t1, with firstForm A.s1 and lastForm B.t1.
     */
    public void buildFormMap() {
        nextFormMap = new Hashtable();
        prevFormMap = new Hashtable();
        initedForms = new Hashtable();
        String prevForm=null,nextForm=null;
        if (lynx.getTrace())lynx.log("   build form map");
        Enumeration e = null;
        try {
            e = context.getInstallConfData().getModules("root").elements();
        } catch (Exception re) {
            lynx.error("could not build form map",re);
        }
        while (e.hasMoreElements()) {
            ConfModule cm = (ConfModule) e.nextElement();
            Enumeration sections = cm.getSections().elements();
            if (lynx.getTrace())lynx.log("      module "+cm.getName());
            while (sections.hasMoreElements()) {
                ConfSection cs = (ConfSection) sections.nextElement();
                if (cs.isOptional()) continue;
                String form = newFormName(cm.getName(), cs.getName());
                if (firstForm==null) firstForm=form;
                // Each form except the first gets a back link and its predecessor a forward link,
                // so the first form has no previous entry and the last has no next entry.
                if (prevForm!=null) prevFormMap.put(form,prevForm);
                if (lynx.getTrace())lynx.log("        form "+form);
                if (prevForm!=null) nextFormMap.put(prevForm,form);
                prevForm=form;
            }
        }
        lastForm=prevForm;
    }
    /**
     * A null form stands for "past the end", so its predecessor is the last form.
     */
    public String prevForm(String form) {
        if (form==null) return lastForm;
        return (String)prevFormMap.get(form);
    }
    /**
     * A null form stands for "before the start", so its successor is the first form;
     * checkAndFinish relies on this when called with no form.
     */
    public String nextForm(String form) {
        if (form==null) return firstForm;
        return (String)nextFormMap.get(form);
    }
    /**
     * Splits at the first dot: "a.b.c" gives module "a"; a name without a dot gives null.
     */
    public String formModule(String form) {
        if (form==null) return null;
        int dotPos=form.indexOf(".");
        if (dotPos==-1) return null;
        return form.substring(0,dotPos);
    }
    /**
     * Returns everything after the first dot, so "a.b.c" gives section "b.c".
     */
    public String formName(String form) {
        if (form==null) return null;
        int dotPos=form.indexOf(".");
        if (dotPos==-1) return null;
        return form.substring(dotPos+1);
    }
    public String newFormName(String module, String formName) {
    	return module + "." + formName;
    }
    /**
     * Runs only the member's check step on newConfig, without parsing a request, so it validates
     * forms the user never submitted.
     */
    public boolean checkForm(LynxRequest req,LynxResponse res,String form) throws IOException {
        if (lynx.getTrace()) lynx.log("   check form "+form);
        REMember m = (REMember) installModuleNameMap.get(formModule(form));
        Vector messages = m.checkInstallForm(formName(form),newConfig);
        if (messages != null && messages.size() > 0) {
            emitFormMessages(req,res,form,messages);
            return false;
        }
        return true;
    }
    /**
     * Stays on the current form when it fails, since the messages have already been written.
     */
    public void checkAndNextForm(LynxRequest req,LynxResponse res,String form) throws IOException {
        if (lynx.getTrace())lynx.log("   check and next "+form);
        if (!setAndCheck(req,res,form)) return;
        emitForm(req,res,nextForm(form));
    }
    
    /**
     * After the current form passes, every later form of the same module is initialised if needed
     * and checked without being shown; the first failure stops with its messages, otherwise the
     * first form of the next module, or the done page, is shown.
     */
    public void checkAndNextModule(LynxRequest req,LynxResponse res,String form) throws IOException{
        if (lynx.getTrace()) lynx.log("   check and next module "+form);
        if (!setAndCheck(req,res,form)) return;
        String newForm = nextForm(form);
        String oldModule = formModule(form);
        REMember m = (REMember) installModuleNameMap.get(oldModule);
        while (newForm != null) {
            String newModule = formModule(newForm);
            // The walk stops at the first form whose module differs from the submitted one, or at
            // a form name without a dot.
            if (newModule == null || !newModule.equals(oldModule)) 
                break;
            if(initedForms.get(newForm)==null){
                initForm(newForm);
                initedForms.put(newForm,newForm);
            }
            if (!checkForm(req,res,newForm)) return;
            newForm = nextForm(newForm);
        }
        emitForm(req,res,newForm);
    }
    /**
     * Like checkAndNextModule but it runs to the end of the whole chain, returning at the first
     * form that fails its check; a null form skips the parse step and starts from the first form.
     */
    public void checkAndFinish(LynxRequest req,LynxResponse res,String form) throws IOException{
        if (lynx.getTrace()) lynx.log("   check and finish "+form);
        if (form!=null && !setAndCheck(req,res,form)) return;
        String newForm = nextForm(form);
        String oldModule = formModule(form);
        while (newForm != null) {
            String newModule = formModule(newForm);
            if (newModule == null) break;
            if(initedForms.get(newForm)==null){
                initForm(newForm);
                initedForms.put(newForm,newForm);
            }
            if (!checkForm(req,res,newForm)){ 
            	System.out.println("error occurred in Installation. return");
            	return;
            }    
            newForm = nextForm(newForm);
        }
        emitForm(req,res,newForm);
    }
    /**
     * Unattended version of checkAndFinish: a failing form is reported and the walk continues, so
     * every form is initialised and checked; with a null request, messages are only logged and
     * emitForm writes nothing.
     */
    private void autoCheckAndFinish(LynxRequest req,LynxResponse res,
        String form) throws IOException{
        if (lynx.getTrace()) lynx.log("   check and finish "+form);
        if (form!=null && !setAndCheck(req,res,form)) return;
        String newForm = nextForm(form);
        String oldModule = formModule(form);
        while (newForm != null) {
            String newModule = formModule(newForm);
            if (newModule == null) break;
            if(initedForms.get(newForm)==null){
                initForm(newForm);
                initedForms.put(newForm,newForm);
            }
            if (!checkForm(req,res,newForm)) System.out.println("one error occurred. continue...");
            newForm = nextForm(newForm);
        }
        emitForm(req,res,newForm);
    }    

    
    
    /**
     * Builds newConfig in layers: guessed values, then the packaged install/default.conf, then
     * each override file, then the lynx properties whose keys start with "override.", then each
     * module's packaged default files. It also creates the install members and records their class
     * names and the "modules" list.
     */
    public void initInstall() {
        newConfig = new TypedProperties();
        //guess some of the defaults:
        guessDefaults();
        // Load our defaults:
        try {
            byte[] b=EncodedFiles.getBytes("install/default.conf");
            ByteArrayInputStream bis = new ByteArrayInputStream(b);
            newConfig.load(bis);
            lynx.log("defaults: "+newConfig.toString());
           	// Apply override config files
            Enumeration e = ParaServer.getOverrideFiles().elements();
            // An override file that cannot be read is logged and skipped; the remaining files are
            // still applied.
            while (e.hasMoreElements()) {
            	String filename = (String) e.nextElement();
            	TypedProperties tmpProps = null;
	            try {
	            	tmpProps = new TypedProperties();
	            	File f = new File(filename);
	            	tmpProps.load(f);
	                lynx.log("Copying properties from override file "+filename);
	                newConfig.copy(tmpProps);
	            } catch (Exception ex) {
	                lynx.error("Could not load properties from override file "+filename,ex);
	            }
            }
            TypedProperties overrides = new TypedProperties();
            overrides.copySelectedByPrefix("override.",lynx.getProperties());
            newConfig.copy(overrides);
            lynx.log("overrides: "+overrides.toString());
        } catch (Exception e) {
            // Any failure in the default or override steps is logged, and setup carries on with
            // whatever newConfig holds by then.
            lynx.error("CANNOT FIND DEFAULT SERVER CONFIG SETTINGS",e);
        }
        lynx.log("default config: "+newConfig.toString());
        // use these as our context properties:
        lynx.context.setNewProperties(newConfig);
        // The new properties are installed on the shared context before confData and the members
        // are taken from it, so members see this configuration.
        this.context = lynx.context;
        confData = context.getInstallConfData();
        ps = (ParaServer) lynx.context;
        Vector realModules = null;
        try {
            realModules = confData.getRealModules("root");
        } catch (Exception rme) {
            lynx.error("could not obtain real module list for install",rme);
        }
        this.installModules = new Vector();
        Enumeration realMods = realModules.elements();
        while (realMods.hasMoreElements()) {
            ConfModule m = (ConfModule) realMods.nextElement();
            String mn = m.getName();
            lynx.log("creating install module "+mn);
            try {
                // A member that cannot be created is logged and left out, so later lookups of that
                // module find no member.
                REMember moo = ps.createInstallMember(mn);
                installModules.addElement(moo);
            } catch (Exception ee) {
                lynx.error("could not create install module "+mn,ee);
            }
        }
        installModuleNameMap = new Hashtable();
        String modList = "";
        Enumeration e = installModules.elements();
        while (e.hasMoreElements()) {
            REMember m = (REMember) e.nextElement();
            Class mclass = m.getClass();
            String clName = mclass.getName();
            // Records "<identifier>.class" for each member, so the saved config names the class
            // that implemented it.
            newConfig.put(m.getIdentifier()+".class",clName);
            lynx.log("module "+m.getIdentifier()+" is implemented by "+clName);
            this.installModuleNameMap.put(m.getIdentifier(),m);
            // A comma goes before every identifier but the first, e.g. "chat" and "mboard" give
            // "chat,mboard".
            if (!modList.equals("")) modList+=",";
            modList+=m.getIdentifier();
        }
        // apply default values module by module, in reverse order.
        try {
            Vector confModules = confData.getModules("root");
            // Module default files are loaded last-module-first, so the first module's files are
            // loaded last; they are also loaded after the override step.
            for (int mx=confModules.size()-1;mx>=0;--mx) {
                ConfModule cm = (ConfModule) confModules.elementAt(mx);
                Vector modProps = cm.getModProps();
                if (modProps != null) {
                    Enumeration e1 = modProps.elements();
                    while (e1.hasMoreElements()) { // apply one props file
                        String pnm = (String) e1.nextElement();
                        try {
                            byte[] b=EncodedFiles.getBytes("install/"+pnm+".conf");
                            ByteArrayInputStream bis = new ByteArrayInputStream(b);
                            lynx.log("applying default props from "+pnm+".conf");
                            newConfig.load(bis);
                        } catch (Exception eee) {
                            lynx.error("could not apply default props from "+pnm+".conf",eee);
                        }
                    }
                }
            }
        } catch (Exception rme) {
            lynx.error("could not apply default config",rme);
        }
        // Written after all file loading, so no loaded file can replace the module list.
        newConfig.put("modules",modList);
        lynx.log("modules are: "+modList);
    }
    

	 /**
	  * Auto-install server, logging to the given LogContext.
	  */
	public void autoInstall(LogContext lc) throws IOException {
		// Unattended install: sets up the config, builds the chain, checks every form without
		// stopping, then completes, saves and reports through the log without starting the server.
		this.lc = lc;
		initInstall();
		// The process exits when newConfig holds fewer than 13 entries; the same guard appears in
		// service.
		if (newConfig.size() < 13) {
			lc.error("OOPS: not enough config vars here:"+newConfig);
			System.exit(1);
		}
		if (state < STATE_DEFAULT_CONFIG) {
			state = STATE_DEFAULT_CONFIG;
		}
		buildFormMap();
		System.out.println("  * auto-configuring production server");
		autoCheckAndFinish(null,null,null);
		System.out.println("  * checking configuration");
		testit(null,null,false);
		state = STATE_STARTED;
		System.out.println("  * done");
    	System.out.println("");
	    System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
	    System.out.println("!! The installation is now complete.");
	    System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
	}
    
    /**
     * Dispatches on the "command" parameter, default "show"; the first request triggers
     * initInstall, and each branch that handles a command ends by returning.
     */
    public void service(LynxRequest req,LynxResponse res) throws IOException {
        res.getOutputStream();
        String command = req.getString("command","show");
        req.getPath();
        site = req.getSite();
        req.getUser();
        lynx.log("InstallLynx::service command="+command);

        if (newConfig==null) {
            initInstall();
            lynx.log("installation service initialized");
        }

        if (newConfig.size() < 13) {
            lc.error("OOPS: not enough config vars here:"+newConfig);
            System.exit(1);
        }
        if (command.equals("logos")) {
        	sayPage(req,res,"logo");
        	return;
        }
        if (command.equals("configure") || command.equals("show")) {
        	lynx.log("configuring...");
			// The form chain is built only on the first configure or show, when the stage is
			// raised.
			if (state < STATE_DEFAULT_CONFIG) {
				state = STATE_DEFAULT_CONFIG;
				buildFormMap();
			    System.out.println("  * configuring production server");
			}
            String button = req.getString("button","show").trim();
            String form = req.getString("form",null);
            if (lynx.getTrace())lynx.log("install configure: button="+button+" form="+form);
            // Button labels are compared after trimming; an unknown or missing label simply
            // redisplays the named form.
            if (button.equals("Ignore")) {
                emitNextForm(req,res,form);
            } else if (button.equals("Apply Defaults")) {
                // Re-runs the member's defaults for this form even if it was already initialised,
                // discarding edited values.
                initForm(form);
                emitForm(req,res,form);
            } else if (button.equals("Start Over")) {
                emitForm(req,res,firstForm);
            } else if (button.equals("First")) {
                emitForm(req,res,firstForm);
            } else if (button.equals("Next")) {
                checkAndNextForm(req,res,form);
            } else if (button.equals("Next Module")) {
                checkAndNextModule(req,res,form);
            } else if (button.equals("Finish")) {
                checkAndFinish(req,res,form);
            } else if (button.equals("Previous")) {
                emitPrevForm(req,res,form);
            } else {
                emitForm(req,res,form);
            }
            res.setRespCode(LynxResponse.RC_OK);
            return;
        }
        if (command.equals("verify")) {
			if (state < STATE_VERIFIED) {
				System.out.println("  * module configuration summary");
				state = STATE_VERIFIED;
			}
			sayPage(req,res,"verify");
            res.setRespCode(LynxResponse.RC_OK);
            return;
        }
        if (command.equals("start")) {
		    if (state<STATE_STARTED) {
		        System.out.println("  * starting production server");
		        // Only a start run with no problem reported advances to the started stage; once
		        // started, "start" just shows the test page.
		        testit(req,res,true);
		        if (!haveProblem) state=STATE_STARTED;
		    } else if (state >= STATE_STARTED) {
		    	System.out.println(" * testing existing server");
		    	runTestOnly(req,res,false);
		    }
            res.setRespCode(LynxResponse.RC_OK);
            return;
        }

        if (command.equals("done")) {
		    // The console banner is printed only the first time; the done page is written on every
		    // call.
		    if (state < STATE_DONE) {
	            state = STATE_DONE;
	            // do final stuff here
	            System.out.println("  * post-install tasks");
		        System.out.println("  * done");
		    	System.out.println("");
		        System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		        System.out.println("!! The installation is now complete.");
		        System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		    }
		    sayPage(req,res,"done");
            res.setRespCode(LynxResponse.RC_OK);
            return;
        }
    }
    
/**
 * Set by the first showProblem call after testit resets it; service reads it after testit to
 * decide whether the start succeeded.
 */
private boolean haveProblem;

	/**
	 * The header line is written only for the first problem of a testit run; each problem is an
	 * HTML list item when there is an output stream and a log error otherwise.
	 */
	private void showProblem(BufferedOutputStream2 out, String msg) throws IOException {
		if (!haveProblem) {
		    haveProblem = true;
		    if (out == null) {
		        lynx.error("The following setup problems were detected:");
		    } else {
		        out.write("The following setup problems were detected:<ol>");
		    }
		}
		if (out == null) {
		    lynx.error(" * "+msg);
		} else {
		    out.write("<li>"+msg+"\n");
		}
	}

	private void showProblem(BufferedOutputStream2 out, String msg, Throwable t) throws IOException {
		if (!haveProblem) {
		    haveProblem = true;
		    if (out == null) {
		        lynx.error("The following setup problems were detected:");
		    } else {
		        out.write("The following setup problems were detected:<ol>");
		    }
		}
		if (out == null) {
		    if (t != null) {
		        lynx.error(msg,t);
		    } else {
		        lynx.error(msg);
		    }
		} else {
		    String tmsg = null;
		    if (t != null) tmsg = t.getMessage();
		    // The exception message is appended only when it is present and not the text "null".
		    if ((tmsg != null) && (!tmsg.toString().equals("null"))) {
		        out.write("<li>"+msg+":"+t.getMessage()+"\n");
		    } else {
		        out.write("<li>"+msg+"\n");
		    }
		}
	}
    
    
    /**
     * Completes the install for all modules, saves the config files and,
     * if startFlag is set, starts the server; writes problems found.
     */
    void testit(LynxRequest req,LynxResponse res,boolean startFlag) throws IOException {
        // Without a response (unattended run) out is null and every problem goes to the log.
        BufferedOutputStream2 out = (res==null?null:res.getOutputStream());
        haveProblem=false;
        System.out.println("  * completing install setup for all modules");
        Enumeration e = installModules.elements();
        while (e.hasMoreElements()) {
            REMember m = (REMember) e.nextElement();
            try {
                lc.log("completing installation for module "+m.getIdentifier());
                // A member returning messages counts as one problem, with its messages joined by
                // newlines; an exception is reported for that module and the loop goes on with the
                // next one.
                Vector messages=m.completeInstall(context,lc,newConfig);
                if (messages==null || messages.isEmpty()) continue;
				String msg = "";
				Enumeration f = messages.elements();
				while (f.hasMoreElements()) 
				    msg+=(String)f.nextElement()+"\n";
                showProblem(out, msg);
            } catch (Exception e1) {
                showProblem(out, "Could not complete install for module "+m.getIdentifier(),
                        e1);
            }
        }
        String err=null;
        // The same configuration is saved to config/pchatd.conf and config/install.conf; the first
        // failed save is reported and ends testit.
        if ((err=InstallLynx.savePropsGrouped(newConfig,"config","pchatd.conf")) != null) {
			showProblem(out, err);
		    return;
        }
        if ((err=InstallLynx.savePropsGrouped(newConfig,"config","install.conf")) != null) {
			showProblem(out, err);
		    return;
        }
        System.out.println(" *config files are saved.");
        if (startFlag) {
            try {
            	// A member built from the license file and initialised with newConfig is passed to
            	// ParaServer.createContext; a startup exception becomes a problem instead of
            	// stopping testit.
            	REMember dummy = new GenericREMember(ps.getLicenseFile());
            	dummy.init("dummy",-1,null,newConfig);
                ParaServer.createContext(null,dummy);
            } catch (Exception e1) {
			    showProblem(out, "server startup error: "+e1.getMessage());
            }
        }
        if (out==null) return; // don't bother writing html stuff...
		// Closes the problem list and skips the success text and test page.
		if (haveProblem) {
		    out.write("</ol>Please return to the configuration menu to resolve these problems before proceeding.");
		    return; // don't continue on
		}

		if (startFlag) {
		    out.write("The server has been started.");
		    if (req!=null){
	            // The pending output is flushed so the success text precedes the test page.
	            out.flush();
				sayPage(req,res,"test");
	        }
		} else {
		    out.write("The new configuration data has been saved.");
		    
			if (req!=null){
	            out.flush();
	            sayPage(req,res,"test");
	        }
		}
    }
    
    /*
     *  Shows the test page without restarting the server.
     */
    private void runTestOnly(LynxRequest req, LynxResponse res, boolean startFlag) throws IOException{
    	// Shows the test page without completing modules, saving config or starting anything; with
    	// a null request it only prints.
    	System.out.println("InstallLynx.java, runTestOnly.");
    	if (req!=null)sayPage(req,res,"test");
    }
    
    /**
     * render a macrobody once for a particular module
     */
    class ConfBody implements PHRendable {
    	/**
    	 * Pairs one module with its macro body so the list format can render it under
    	 * "<name>.name" and "<name>.content".
    	 */
    	ConfModule mod = null;
    	PHPart body = null;
    	ConfBody(ConfModule mod, PHPart body) {
    		this.mod = mod; this.body = body;
    	}
    	
        /**
         * The locals are keyed by the list name passed in, so the same class serves every page
         * kind.
         */
        public int write(PHContext pc, Writer w, String name, PHPart format) 
    	throws FileNotFoundException, HTMLException, IOException {
    		pc.putLocal(name+".name",mod.getName());
    		pc.putLocal(name+".content",body);
    		return format.write(pc,w);
    	}
    }
    /**
     * Iterate through modules (in reverse order) containing the body with
     * the given name and write them to the response.
     */
    void sayPage(LynxRequest req,LynxResponse res,String name) throws IOException {
    	// Only newConfig is exposed as a local table, so page bodies can use config values.
    	Hashtable map[] = new Hashtable[1];
        map[0] = newConfig;
        req.putLocal(map);
        Vector bodies = new Vector();
        try {
			Vector confModules = confData.getModules("root");
			// Modules are visited last to first, so the last module's body is written first;
			// modules without a body of this name are skipped.
			for (int mx=confModules.size()-1;mx>=0;--mx) {
			    ConfModule cm = (ConfModule) confModules.elementAt(mx);
			    PHMacroBody mbody = cm.getBody(name, req.getLynx().getHTMLParser());
			    if (mbody != null) {
			        lc.log("found "+name+" body for module "+cm.getName());
					bodies.addElement(new ConfBody(cm,mbody));
			    } 
			}
			// The list format is named after the page, e.g. "verify" uses "verifyListFormat"; any
			// failure is logged and the response may be left partly written.
			req.write(bodies,name+"ListFormat");
	    } catch (Exception ve) {
		    lc.error("could not write done module bodies",ve);
    	}
    }
}
