/*
 * Array-backed list whose clone copies it element by element, deep-cloning DeepCloneable items and
 * sharing all others by reference.
 */
package MiraRio;

import java.util.ArrayList;
import java.util.Iterator;

public class ObjectList<T> extends ArrayList<T> implements DeepCloneable {
   public ObjectList() {
   }

   public ObjectList(int capacity) {
      super(capacity);
   }

   @Override
   public Object clone() {
      // Capacity is preset to the current size, so filling the copy never regrows its array.
      ObjectList copy = new ObjectList(this.size());
      Iterator items = this.iterator();

      while(items.hasNext()) {
         Object item = items.next();
         if (item instanceof DeepCloneable) {
            copy.add(((DeepCloneable)item).clone());
         } else {
            copy.add(item);
         }
      }

      return copy;
   }

   /**
    * Passing an int selects ArrayList's remove-by-position overload.
    */
   public void removeAt(int index) {
      this.remove(index);
   }
}
