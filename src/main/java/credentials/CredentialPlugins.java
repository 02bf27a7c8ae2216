/*
 * Exposes the CredentialHelper singleton as an implicitly static constant, so every implementer
 * shares one instance.
 */
package credentials;

public interface CredentialPlugins {
  CredentialHelper instance = CredentialHelper.INSTANCE;
}
