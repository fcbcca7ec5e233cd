/*
 * Holds one section's name, title, description, optional flag and ordered items; ConfParser builds
 * it when a section tag closes.
 */
package tordator.main.config;

import java.util.Enumeration;
import java.util.Vector;

import tordator.html.HTMLSegment;

public class ConfSection {

   String name=null;
   Class clss=null;
   String title=null;
   HTMLSegment descr=null;
   boolean optional=false;
   Vector items=null;

   public ConfSection(String name, String title, HTMLSegment descr, boolean optional) {
      this.name=name;
      this.title=title;
      this.descr=descr;
      this.optional=optional;
      items=new Vector();
   }

   public boolean isOptional() {
      return optional;
   }
   
   /**
    * Null items are dropped; the order of addition is kept.
    */
   public void addItem(ConfItem item) {
      if(item==null) return;
      items.addElement(item);
   }

   public Vector getItems() {
      return items;
   }

   /**
    * Linear scan; the first item with the name wins, and null means absent.
    */
   public ConfItem getItem(String name) {
      Enumeration e=items.elements();
      while(e.hasMoreElements()) {
         ConfItem item=(ConfItem)e.nextElement();
         if(item.getName().equals(name)) return item; 
      } 
      return null;
   }

   public int hashCode() {
      return name.hashCode();
   }

   public boolean equals(ConfSection other) {
      return name.equals(other.name);
   }

   /**
    * Overrides Object.equals by delegating to the name comparison. This matches hashCode, so
    * sections count as equal by name in hash tables and Vector searches.
    */
   public boolean equals(Object other) {
      return (other instanceof ConfSection) && equals((ConfSection)other);
   }

   public String getName() {
      return name;
   }

   public String getTitle() {
      return title;
   }

   public HTMLSegment getDescription() {
      return descr;
   }

}
