package org.bradanex;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.PublicKey;

import javax.crypto.KeyAgreement;

/**
 * Represents a key agreement protocol peer: it holds the agreement engine and this peer's key
 * pair, and computes the secret shared with another peer from that peer's public key.
 *
 */
public abstract class KeyAgreementPeer {

    private final KeyAgreement keyAgreement;
    private KeyPair keyPair;

    /**
     * Keeps the engine and the key pair; the pair is made, when none is given, and the engine set
     * up only by initialize(), once a subclass holds what createKeyPair() reads.
     *
     * @param keyAgreement
     * @param keyPair      the key pair to use, or null for a new one
     */
    protected KeyAgreementPeer(KeyAgreement keyAgreement, KeyPair keyPair) {
        this.keyAgreement = keyAgreement;
        this.keyPair = keyPair;
    }

    /**
     * Must run before getPublicKey or computeSharedSecret. Until then a peer built without a pair
     * has none, and the engine is not initialized, so doPhase refuses.
     */
    protected void initialize() throws GeneralSecurityException {
        if (keyPair == null) {
            keyPair = createKeyPair();
        }
        keyAgreement.init(keyPair.getPrivate());
    }

    protected abstract KeyPair createKeyPair() throws GeneralSecurityException;

    public KeyAgreement getKeyAgreement() {
        return keyAgreement;
    }

    /**
     * Gets this peer's public key, for the other peer.
     *
     * @return
     */
    public PublicKey getPublicKey() {
        return keyPair.getPublic();
    }

    /**
     * Computes the secret shared with the peer whose public key is given.
     *
     * @param otherPublicKey
     * @return
     * @throws GeneralSecurityException when the key does not fit this peer's parameters
     */
    public byte[] computeSharedSecret(PublicKey otherPublicKey) throws GeneralSecurityException {
        // There is a single phase, so agreement is between two parties only. generateSecret resets
        // the engine to its initialized state, so the same peer can agree again with another key.
        keyAgreement.doPhase(otherPublicKey, true);
        return keyAgreement.generateSecret();
    }
}
