/*
 * Holds every parsed module in insertion order and resolves modules, named bodies and class-backed
 * modules reachable from a root. Lookups by name go through getModule. Reachability goes through
 * visitModules, which hands ConfModule.visit two fresh tables and this object as walker. The visit
 * callback appends to the shared bmv list, so results list each required module before the module
 * that needs it.
 */
package tordator.main.config;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import tordator.html.macro.PHMacroBody;
import tordator.html.macro.PHParser;

public class ConfData implements ConfModuleWalker {

   Vector modules=null;

   public ConfData() {
      modules=new Vector();
   }

   public void addModule(ConfModule mod) {
      modules.addElement(mod);
   }

   /**
    * Linear scan by name; the first module added under a name wins, and null means absent.
    */
   public ConfModule getModule(String name) {
      Enumeration e=modules.elements();
      while(e.hasMoreElements()) {
         ConfModule mod=(ConfModule)e.nextElement();
         if(mod.getName().equals(name)) return mod; 
      } 
      return null;
   }

   public Vector getModules() {
      return modules;    
   }

   /**
    * Bodies are collected in dependency order; modules lacking the name are skipped, and an
    * already collected body is not added twice.
    */
   public Vector getBodies(String startModule, String name, PHParser parser) throws ConfException {
      Vector v=getModules(startModule);    
      Vector bodies=new Vector();
      Enumeration e=v.elements();
      while(e.hasMoreElements()) {
         ConfModule m=(ConfModule)e.nextElement();
         PHMacroBody mbody=m.getBody(name,parser);
         if(mbody==null) continue;
         if(bodies.contains(mbody)) continue;
         bodies.addElement(mbody);
      }
      return bodies;
   }

   /**
    * Keeps only modules whose class resolved; ConfParser leaves the class null when loading it
    * fails.
    */
   public Vector getRealModules(String startModule) throws ConfException {
      Vector v=getModules(startModule);    
      Vector realModules=new Vector();
      Enumeration e=v.elements();
      while(e.hasMoreElements()) {
         ConfModule m=(ConfModule)e.nextElement();
         if(m.getModuleClass()!=null) realModules.addElement(m);
      }
      return realModules;
   }

   public Vector getModules(String startModule) throws ConfException {
      ConfModule root=getModule(startModule);
      if(root==null) 
         throw new ConfDeclException("root module '"+startModule+"' not found in configuration schema");
      return getModules(root);
   }

   public void visitModules(ConfModule startModule, ConfModuleWalker walker)
         throws ConfDependencyException {
      Hashtable known=new Hashtable(); 
      Hashtable unknown=new Hashtable(); 
      startModule.visit(this,walker,known,unknown);
   }

   Vector bmv=null;

   public void visit(ConfModule rmod) {
      bmv.addElement(rmod);
   }

   /**
    * Each call replaces bmv before walking. Example: A requires B and C, and B requires C, which
    * gives [C, B, A].
    */
   public Vector getModules(ConfModule startModule) throws ConfDependencyException {
      bmv=new Vector();
      visitModules(startModule,this);
      return bmv;
   }

}
