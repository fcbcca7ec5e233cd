/*
 * Holds one configuration item's name, title, description and input form segment; ConfParser
 * builds it when an item tag closes, and ConfSection keeps it.
 */
package tordator.main.config;

import java.util.Vector;

import tordator.html.HTMLSegment;

public class ConfItem {

   String name=null;
   Class clss=null;
   String title=null;
   HTMLSegment descr=null;
   HTMLSegment iform=null;
   Vector items=null;

   public ConfItem(String name, String title, HTMLSegment descr, HTMLSegment iform) {
      this.name=name;
      this.title=title;
      this.descr=descr;
      this.iform=iform;
   }

   /**
    * Hashing and the equality overload both use only the name, so the name must not be null.
    */
   public int hashCode() {
      return name.hashCode();
   }

   public boolean equals(ConfItem other) {
      return name.equals(other.name);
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

   public HTMLSegment getIForm() {
      return iform;
   }

}
