/*
 * Describes one configuration module: its class, title, description, sections, named raw bodies
 * and the names of required modules. ConfParser fills it once a module tag closes. ConfData then
 * walks the required names through visit, which resolves each name back through
 * ConfData.getModule. ConfData also asks getBody for parsed macro bodies, which are cached per
 * name after the first request.
 */
package tordator.main.config;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import tordator.html.HTMLSegment;
import tordator.html.macro.PHMacroBody;
import tordator.html.macro.PHParser;

public class ConfModule {

   String name=null;
   Class clss=null;
   String title=null;
   HTMLSegment descr=null;
   Vector sections=null;
   Vector reqModules=null;
   Vector modProps=null;
   Hashtable bodies=null;
   Hashtable parsedBodies=null;

   public ConfModule(String name, Class clss, String title, HTMLSegment descr) {
      this.name=name;
      this.clss=clss;
      this.title=title;
      this.descr=descr;
      reqModules=new Vector();
      modProps=new Vector();
      sections=new Vector();
      bodies=new Hashtable();
      parsedBodies=new Hashtable();
   }

   public Class getModuleClass() {
      return clss;
   }
   
   public void addBody(String name, HTMLSegment body) {
      if(body==null) return;
      bodies.put(name,body);
   }

   public void addSection(ConfSection sect) {
      if(sect==null) return;
      sections.addElement(sect);
   }

   /**
    * Nulls and repeated names are dropped; declaration order is kept and sets the order in which
    * visit descends.
    */
   public void addReqModule(String reqModName) {
      if(reqModName==null) return;
      if(reqModules.contains(reqModName)) return;
      reqModules.addElement(reqModName);
   }

   public void addModProps(String modPropName) {
      if(modPropName==null) return;
      if(modProps.contains(modPropName)) return;
      modProps.addElement(modPropName);
   }

   public Vector getReqModules() {
      return reqModules;
   }
   
   public Vector getModProps() {
      return modProps;
   }
   
   public Vector getSections() {
      return sections;
   }

   public ConfSection getSection(String name) {
      Enumeration e=sections.elements();
      while(e.hasMoreElements()) {
         ConfSection sect=(ConfSection)e.nextElement();
         if(sect.getName().equals(name)) return sect; 
      } 
      return null;
   }

   public int hashCode() {
      return name.hashCode();
   }

   public boolean equals(ConfModule other) {
      return name.equals(other.name);
   }

   public String getName() {
      return name;
   }
    
   /**
    * Falls back to the name when no title tag was given.
    */
   public String getTitle() {
      if(title!=null) return title;
      return name;
   }

   public HTMLSegment getDescription() {
      return descr;
   }

   // depth-first walk over required modules; "unknown" holds modules still being visited
   public void visit(ConfData cd, ConfModuleWalker walker, Hashtable known, Hashtable unknown)
         throws ConfDependencyException {
      // Known is tested before unknown on purpose: unknown entries are never removed, so a module
      // already finished through another path would otherwise be reported as circular.
      if(known.get(name)!=null) return;
      if(unknown.get(name)!=null) throw new ConfDependencyException("circular dependency detected for module '"+name+"'");
      unknown.put(name,this);
      Enumeration re=getReqModules().elements(); 
      while(re.hasMoreElements()) {
         String rmn=(String)re.nextElement();
         ConfModule rm=cd.getModule(rmn);
         if(rm==null) throw new ConfDependencyException("module '"+rmn+"' not found");
         rm.visit(cd,walker,known,unknown);
      }
      // The walker sees a module only after all its requirements. Known is filled afterwards, so
      // the module stays marked as in progress during its own descent.
      walker.visit(this);
      known.put(name,this);
   }

   /**
    * Parses lazily; the first call's parser is used, and later calls return the cached object
    * whatever parser they pass.
    */
   public PHMacroBody getBody(String name, PHParser parser) {
      PHMacroBody mbody=(PHMacroBody)parsedBodies.get(name);
      if(mbody!=null) return mbody;
      HTMLSegment body=(HTMLSegment)bodies.get(name); 
      if(body==null) return null;
      mbody=new PHMacroBody(name,parser,body);
      parsedBodies.put(name,mbody);
      return mbody;
   }

}
