package viewmodel;

import androidx.lifecycle.e0_2;
import androidx.lifecycle.v_2;

// Pairs an owner with its view model store.
public abstract class ViewModelHelper {

  /**
   * The owner must also be an e0_2; otherwise this cast throws ClassCastException.
   */
  public static ViewModelStoreHolder create(v_2 owner) {
    return new ViewModelStoreHolder(owner, ((e0_2) owner).getViewModelStore());
  }
}
