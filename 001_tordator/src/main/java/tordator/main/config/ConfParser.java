/*
 * Reads configuration markup into ConfData modules by walking a scanned HTML segment as a state
 * machine. load resets the state and feeds the segment to beginTag and endTag. These fill scratch
 * fields for the current module, section and item, and turn them into ConfItem, ConfSection and
 * ConfModule objects when the matching tag closes. The state st moves from OUTSIDE to IN_MODULE to
 * IN_SECTION to IN_ITEM and back. loadMissing then pulls in files for required modules not yet
 * declared, using a ConfDataSource, until every requirement resolves.
 */
package tordator.main.config;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import tordator.html.HTMLConstruct;
import tordator.html.HTMLDefaultScanner;
import tordator.html.HTMLException;
import tordator.html.HTMLScanner;
import tordator.html.HTMLSegment;
import tordator.html.HTMLTag;
import tordator.html.HTMLWalker;
import tordator.io.DebugLogContext;
import tordator.io.LogContext;

public class ConfParser implements HTMLWalker {

   /**
    * Scratch values for the module being read; they are reset when a module tag opens and consumed
    * when it closes.
    */
   String modName=null;
   Class modClass=null;
   String modTitle=null;
   HTMLSegment modDescr=null;

   /**
    * Scratch values for the open section, turned into a ConfSection at its end tag.
    */
   String secName=null;
   String secTitle=null;
   HTMLSegment secDescr=null; 
   boolean secOptional=false;

   /**
    * Scratch values for the open item, turned into a ConfItem at its end tag.
    */
   String itmName=null;
   String itmTitle=null;
   HTMLSegment itmDescr=null;
   HTMLSegment itmForm=null;
   Vector itmDefaults=null;

   /**
    * Items gather into the current section; sections, bodies and required names gather into the
    * current module.
    */
   Vector items=null;
   Vector sections=null;
   Hashtable bodies=null;
   Vector modRequires=null;

   /**
    * Every loaded file adds to this one ConfData, so modules from several files can refer to each
    * other.
    */
   ConfData confData=null;
   HTMLScanner scanner=null;

   LogContext lc=null;
   
   public ConfParser(LogContext lc) {
      this.lc=lc;
      confData=new ConfData();
      scanner=new HTMLDefaultScanner();
   }

   public ConfData getConfData() {
      return confData;
   }

   /**
    * Repeats whole passes until one pass loads no file. Example: A requires B, which is not
    * declared. The first pass loads B's file and reports not done; the second pass finds A and B
    * present and stops.
    */
   public void loadMissing(ConfDataSource cds) throws IOException, ConfDeclException, FileNotFoundException {
      boolean done=false;
      while(!done) {
         done=true;
         Enumeration e=confData.getModules().elements();
         while(e.hasMoreElements()) {
            ConfModule mod=(ConfModule)e.nextElement();
            if(!loadMissing(mod,cds)) done=false;
         }
      }
   }

   public boolean loadMissing(ConfModule mod, ConfDataSource cds) throws IOException, ConfDeclException, FileNotFoundException {
      return loadMissing(mod,cds,new Hashtable());
   }

   /**
    * Depth-first over required names; visited stops a second visit to the same module object
    * within one pass, which also ends cycles. Returns false when any file was loaded below mod.
    */
   private boolean loadMissing(ConfModule mod, ConfDataSource cds, Hashtable visited) throws IOException, ConfDeclException, FileNotFoundException {
      if(visited.put(mod,mod)!=null) return true;
      lc.log("loading missing modules under module "+mod.getName());
      boolean done=true;
      Enumeration re=mod.getReqModules().elements(); 
      while(re.hasMoreElements()) {
         String rmn=(String)re.nextElement();
         ConfModule rm=confData.getModule(rmn);
         if(rm==null) {
            // The stream is closed even if parsing fails.
            InputStream is=cds.findConfData(rmn);
            if(is==null)
               throw new FileNotFoundException("could not find module config for "+rmn);
            try {
               load(is);
            }
            finally {
               is.close();
            }
            done=false;
         }
         // Looked up again because the loaded file must declare the module under that exact name;
         // a file that does not is a declaration error.
         rm=confData.getModule(rmn);
         if(rm==null)
            throw new ConfDeclException("could not find module config for "+rmn+" in the cml for that module");
         if(!loadMissing(rm,cds,visited)) done=false;
      }
      return done;
   }

   /**
    * Resetting the scanner and st keeps a file that ended inside an open tag from leaking state
    * into the next load. Scan errors surface as a ConfDeclException carrying only the message.
    */
   public void load(InputStream is) throws IOException, ConfDeclException {
      scanner.reset();
      st=OUTSIDE;
      BufferedInputStream bis=new BufferedInputStream(is);
      try {
         HTMLSegment seg=scanner.scan(bis,null);
         seg.visit(this);
      }
      catch(HTMLException he) {
         throw new ConfDeclException(he.getMessage());
      }
   }

   public void load(File f) throws IOException, ConfDeclException, FileNotFoundException {
      InputStream is=new FileInputStream(f);
      try {
         load(is);
      }
      finally {
         is.close();
      }
   }

   /**
    * Command-line dump: loads each named file, reports failures and goes on, then prints every
    * module with its requirements, sections and items.
    */
   public static void main(String[] args) {
      DebugLogContext lc=new DebugLogContext();
      ConfParser cp=new ConfParser(lc);
      for(int i=0;i<args.length;i++) {
         File f=new File(args[i]);
         System.out.println("loading: "+f.getName());
         try {
            cp.load(f);
         }
         catch(Exception e) {
            System.err.println("oops: "+e.getMessage());
            e.printStackTrace();
         }
      }
      ConfData cd=cp.getConfData();
      Enumeration e=cd.getModules().elements();
      while(e.hasMoreElements()) {
         ConfModule mod=(ConfModule)e.nextElement();
         System.out.println("module "+mod.getName()+" ("+mod.getModuleClass()+")");

         Enumeration re=mod.getReqModules().elements(); 
         while(re.hasMoreElements()) {
            String rmn=(String)re.nextElement();
            System.out.println("  requires "+rmn);
         }

         Enumeration se=mod.getSections().elements(); 
         while(se.hasMoreElements()) {
            ConfSection cs=(ConfSection)se.nextElement(); 
            System.out.println("  section "+cs.getName());
            Enumeration ie=cs.getItems().elements();
            while(ie.hasMoreElements()) {
               ConfItem ci=(ConfItem)ie.nextElement(); 
               System.out.println("    item "+ci.getName());
            }
         }
      }
   }

   // walker

   int st=0;

   /**
    * Parse states; st holds the current one, and apart from load only the module, section and item
    * tags change it.
    */
   public final static int OUTSIDE=0; 
   public final static int IN_MODULE=1; 
   public final static int IN_SECTION=2; 
   public final static int IN_ITEM=3; 

   /**
    * Returns IN_MODULE for body, title, loadconfig and itemdefault tags and for misplaced module,
    * body, section and item tags; every other case returns 0.
    */
   public int beginTag(HTMLConstruct hc){
      HTMLTag tag=hc.getTag();
      String tagName=tag.getLCName();
      if(tagName.equals("module")) {
         if(st!=OUTSIDE) {
            lc.warning("nested module -- ignored: "+tag.toString());
            return IN_MODULE;
         }
         modName=tag.getParamValue("name"); 
         modClass=null; 
         modTitle=null; 
         // A missing or unloadable class leaves modClass null rather than failing the parse;
         // ConfData.getRealModules later skips such modules.
         String modClassName=tag.getParamValue("class");
         try {
            modClass=Class.forName(modClassName); 
         }
         catch(Exception e) {
         }
         modDescr=null;
         sections=new Vector(); 
         bodies=new Hashtable(); 
         modRequires=new Vector(); 
         st=IN_MODULE;
         if(lc.getTrace()) lc.log("entered module "+modName);
         return 0;
      }
      // loadconfig and itemdefault are only logged; they record nothing.
      if(tagName.equals("loadconfig")) {
         String cn=tag.getParamValue("file");
         if(lc.getTrace()) lc.log("load config "+cn);
         return IN_MODULE;
      }
      if(tagName.equals("itemdefault")) {
         String idn=tag.getParamValue("name");
         if(lc.getTrace()) lc.log("item default for "+idn);
         return IN_MODULE;
      }
      if(tagName.equals("requires")) {
         String rmn=tag.getParamValue("name"); 
         if(lc.getTrace()) lc.log("requires module "+rmn);
         // There is no state check here, and repeats are kept; ConfModule.addReqModule drops
         // duplicates when the module is built.
         modRequires.addElement(rmn); 
         return 0;
      }
      if(tagName.equals("body")) {
         if(st!=IN_MODULE) { 
            lc.warning("body outside module -- ignored: "+tag.toString());
            return IN_MODULE;
         }
         String bodyName=tag.getParamValue("name"); 
         // The whole contents of a body tag are stored unparsed by name; a later body with the
         // same name replaces the earlier one.
         bodies.put(bodyName,hc.getContents()); 
         if(lc.getTrace()) lc.log("found hseg body "+bodyName+" for module "+modName);
         return IN_MODULE;
      }
      if(tagName.equals("section")) {
         if(st!=IN_MODULE) {
            lc.warning("section outside module -- ignored: "+tag.toString());
            return IN_MODULE;
         }
         secName=tag.getParamValue("name");
         // Any presence of the optional parameter marks the section optional, whatever its value.
         secOptional=tag.getParam("optional")!=null; 
         secTitle=null;
         secDescr=null;
         items=new Vector();
         st=IN_SECTION;
         if(lc.getTrace()) lc.log("entered section "+secName);
         return 0;
      }
      if(tagName.equals("item")) {
         if(st!=IN_SECTION) {
            lc.warning("item outside section -- ignored: "+tag.toString());
            return IN_MODULE;
         }
         itmName=tag.getParamValue("name");
         itmDescr=null;
         itmForm=null;
         itmTitle=null;
         st=IN_ITEM;
         if(lc.getTrace()) lc.log("entered item "+itmName);
         return 0;
      }
      if(tagName.equals("title")) {
         HTMLSegment contents=hc.getContents(); 
         // A title tag with no contents yields an empty title rather than null.
         String title="";
         if(contents!=null) title=contents.toString();
         switch(st) {
            case IN_MODULE:
               modTitle=title;
               break;
            case IN_SECTION:
               secTitle=title;
               break;
            case IN_ITEM:
               itmTitle=title;
               break;
            default:
               lc.warning("ignored: "+tag.toString());
         }
         return IN_MODULE;
      }
      // descr keeps the raw segment for whichever of module, section or item is open.
      if(tagName.equals("descr")) {
         switch(st) {
            case IN_MODULE:
               modDescr=hc.getContents();
               break;
            case IN_SECTION:
               secDescr=hc.getContents();
               break;
            case IN_ITEM:
               itmDescr=hc.getContents();
               break;
            default:
               lc.warning("ignored: "+tag.toString());
         }
         return 0;
      }
      // iform is accepted only inside an item.
      if(tagName.equals("iform")) {
         switch(st) {
            case IN_ITEM:
               itmForm=hc.getContents(); 
               break;
            default:
               lc.warning("ignored: "+tag.toString());
         }
         return 0;
      }
      return 0;
   }

   public int contents(String s){
      return 0; 
   }

   public int endTag(HTMLConstruct hc){
      HTMLTag tag=hc.getTag();
      String tagName=tag.getLCName();
      if(tagName.equals("module")) {
         if(lc.getTrace()) lc.log("leaving module "+modName);
         // A module end tag while a section or item is still open builds nothing and leaves the
         // state unchanged.
         if(st!=IN_MODULE) return 0;
         // The module is built from the scratch lists and added to ConfData only here, so a module
         // without its end tag never appears.
         ConfModule mod=new ConfModule(modName,modClass,modTitle,modDescr);
         Enumeration e=sections.elements();
         while(e.hasMoreElements()) {
            ConfSection sec=(ConfSection)e.nextElement();
            mod.addSection(sec);
         }
         e=bodies.keys();
         while(e.hasMoreElements()) {
            String name=(String)e.nextElement();
            mod.addBody(name,(HTMLSegment)bodies.get(name));
            if(lc.getTrace()) lc.log("module "+modName+" has body "+name);
         }
         e=modRequires.elements();
         while(e.hasMoreElements()) {
            String rmn=(String)e.nextElement();
            mod.addReqModule(rmn);
            if(lc.getTrace()) lc.log("module "+modName+" requires module "+rmn);
         }
         if(lc.getTrace()) lc.log("added module "+modName);
         confData.addModule(mod);
         st=OUTSIDE;
         return 0;
      }
      if(tagName.equals("section")) {
         if(lc.getTrace()) lc.log("leaving section "+secName);
         // A section end tag outside an open section is warned about and ignored.
         if(st!=IN_SECTION) {
            lc.warning("section outside module -- ignored: "+tag.toString());
            return IN_MODULE;
         }
         ConfSection sec=new ConfSection(secName,secTitle,secDescr,secOptional);
         Enumeration e=items.elements();
         while(e.hasMoreElements()) {
            ConfItem itm=(ConfItem)e.nextElement();
            sec.addItem(itm);
         }
         sections.addElement(sec);
         st=IN_MODULE;
         return 0;
      }
      if(tagName.equals("item")) {
         if(lc.getTrace()) lc.log("leaving item "+itmName);
         if(st!=IN_ITEM) {
            lc.warning("item outside section -- ignored: "+tag.toString());
            return IN_MODULE;
         }
         // The finished item joins the section's list, and parsing returns to section state.
         ConfItem itm=new ConfItem(itmName,itmTitle,itmDescr,itmForm); 
         items.addElement(itm);
         st=IN_SECTION;
         return 0;
      }
      return 0;
   }

}
