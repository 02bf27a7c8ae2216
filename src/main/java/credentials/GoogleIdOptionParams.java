/*
 * Immutable pair of Google ID option flags; equals and hashCode both go through the list asList
 * builds, so they agree by construction.
 */
package credentials;

import java.util.List;

public final class GoogleIdOptionParams {
  public final boolean filterToAuthorized, autoSelectEnabled;

  public GoogleIdOptionParams(boolean filterToAuthorized, boolean autoSelectEnabled) {
    this.filterToAuthorized = filterToAuthorized;
    this.autoSelectEnabled = autoSelectEnabled;
  }

  public final List asList() {
    // Autoboxes the two flags into a fixed-order list with filterToAuthorized first, so (true,
    // false) and (false, true) compare unequal.
    return kotlin.collections.CollectionsKt.listOf(new Boolean[] {filterToAuthorized, autoSelectEnabled});
  }

  @Override
  public boolean equals(Object other) {
    if (other instanceof GoogleIdOptionParams) {
      // Identity short-circuits; otherwise the two lists compare element by element.
      return (this == other) || this.asList().equals(((GoogleIdOptionParams) other).asList());
    }
    return false;
  }

  @Override
  public int hashCode() {
    return asList().hashCode();
  }

  @Override
  public String toString() {
    return "GetCredentialRequestGoogleIdOptionParams(filterToAuthorized="
        + filterToAuthorized
        + ", autoSelectEnabled="
        + autoSelectEnabled
        + ")";
  }
}
