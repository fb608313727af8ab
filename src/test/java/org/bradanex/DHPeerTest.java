/*
 * Checks that Diffie-Hellman peers built on the same prime and generator derive equal secrets,
 * whichever constructor made them, and that a public key from a different group is refused with a
 * GeneralSecurityException. The groups come from key pairs generated at the requested size.
 */
package org.bradanex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

import org.junit.Test;

public class DHPeerTest {

    /**
     * The JDK's "DH" generator is used only to get a valid group: the public key of the generated
     * pair carries the p and g the peers are built from.
     */
    private static DHParameterSpec parameters(int bits) throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("DH");
        generator.initialize(bits);
        return ((DHPublicKey) generator.generateKeyPair().getPublic()).getParams();
    }

    @Test
    public void peersOnTheSameParametersAgreeOnTheSameSecret() throws Exception {
        DHParameterSpec spec = parameters(2048);
        KeyPair given = DHPeer.createKeyPair(spec.getP(), spec.getG());
        DHPeer alice = new DHPeer(spec.getP(), spec.getG());
        DHPeer bob = new DHPeer(spec.getP(), spec.getG(), given);
        DHPeer carol = new DHPeer(spec.getP(), spec.getG(), null, "SunJCE");
        // A pair passed to the constructor is kept as it is, not replaced by a new one.
        assertSame(given.getPublic(), bob.getPublicKey());

        byte[] secret = alice.computeSharedSecret(bob.getPublicKey());
        assertArrayEquals(secret, bob.computeSharedSecret(alice.getPublicKey()));
        // The bob peer computes a second secret here, with carol, after the one with alice, so
        // this also shows that a peer can agree more than once.
        assertArrayEquals(carol.computeSharedSecret(bob.getPublicKey()), bob.computeSharedSecret(carol.getPublicKey()));
    }

    @Test
    public void aPeerOnOtherParametersCannotAgree() throws Exception {
        DHParameterSpec spec = parameters(2048);
        // A 3072-bit group has a different prime from the 2048-bit one, so mallory's public key
        // does not fit alice's parameters.
        DHParameterSpec other = parameters(3072);
        DHPeer alice = new DHPeer(spec.getP(), spec.getG());
        DHPeer mallory = new DHPeer(other.getP(), other.getG());
        try {
            alice.computeSharedSecret(mallory.getPublicKey());
            fail("agreed across parameters");
        } catch (GeneralSecurityException expected) {
            // the engine refuses a key of other parameters
        }
    }
}
