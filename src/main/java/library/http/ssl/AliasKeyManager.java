/*
 * Serves one fixed alias from a KeyStore to the TLS layer. Every alias query, client or server,
 * answers with that alias whatever key type or issuers are asked for. The certificate chain and
 * private key are then looked up in the store by the alias passed in.
 */
package library.http.ssl;

import java.net.Socket;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509KeyManager;

/**
 * Offers the one key of its alias from a key store, for client and server sides alike.
 */
public class AliasKeyManager implements X509KeyManager {

    private final KeyStore keyStore;
    private final String alias;
    /**
     * Password for the private key entry, used in every getPrivateKey lookup.
     */
    private final char[] password;

    public AliasKeyManager(KeyStore keyStore, String alias, char[] password) {
        this.keyStore = keyStore;
        this.alias = alias;
        this.password = password;
    }

    @Override
    public String[] getClientAliases(String keyType, Principal[] issuers) {
        return new String[]{alias};
    }

    @Override
    public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
        return alias;
    }

    @Override
    public String[] getServerAliases(String keyType, Principal[] issuers) {
        return new String[]{alias};
    }

    @Override
    public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
        return alias;
    }

    @Override
    public X509Certificate[] getCertificateChain(String alias) {
        // The alias parameter here hides the field, so the lookup uses whatever alias the caller
        // asks for. An unknown alias or a store error yields null. A certificate that is not X.509
        // throws ClassCastException, which is also caught and returned as null.
        try {
            Certificate[] chain = keyStore.getCertificateChain(alias);
            if (chain == null) {
                return null;
            }
            X509Certificate[] certificates = new X509Certificate[chain.length];
            for (int i = 0; i < chain.length; i++) {
                certificates[i] = (X509Certificate) chain[i];
            }
            return certificates;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public PrivateKey getPrivateKey(String alias) {
        try {
            return (PrivateKey) keyStore.getKey(alias, password);
        } catch (Exception e) {
            return null;
        }
    }

}
