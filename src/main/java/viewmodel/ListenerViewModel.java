/*
 * Owns a ValueArray of ListenerEntry objects and, in b, tears each one down against its
 * ListenerState before releasing the array's slots.
 */
package viewmodel;

import observer.EntryObserver;

import androidx.fragment.app.k0_2;
import androidx.lifecycle.Y_2;

import loader.ListenerState;

import collection.ValueArray;

public class ListenerViewModel extends Y_2 {
  public static final k0_2 FACTORY = new k0_2(1);

  public final ValueArray listeners = new ValueArray();
  public boolean cleared = false;

  @Override
  public final void b() {
    // Unregisters every entry and resets its state, then empties the array.
    ValueArray listeners = this.listeners;
    for (int i = 0, count = listeners.size; i < count; i++) {
      ListenerEntry listener = (ListenerEntry)listeners.values[i];
      ListenerState state = listener.state;
      state.reset();
      // busy stays true for the whole teardown of this entry and is cleared at the end together
      // with queued.
      state.busy = true;
      EntryObserver attached = listener.pending;
      if (attached != null) {
        listener.detach(attached);
      }
      ListenerEntry entry = state.entry;
      // The state must still point back at this entry; a null or different entry throws, leaving
      // later entries untouched and the array not emptied.
      if (entry == null) {
        throw new IllegalStateException("No listener register");
      }
      if (entry != listener) {
        throw new IllegalArgumentException("Attempting to unregister the wrong listener");
      }
      state.entry = null;
      if (attached != null) {
        boolean delivered = attached.delivered;
      }

      state.removed = true;
      state.attached = false;

      state.busy = false;
      state.queued = false;
    }
    // Nulls each used slot so the entries can be collected, then resets size to zero.
    Object[] l = listeners.values;
    for (int i = 0, count = listeners.size; i < count; i++) {
      l[i] = null;
    }
    listeners.size = 0;
  }
}
