/*
 * Diffie-Hellman arithmetic on BigInteger. The public key is generator^privateKey mod prime, and
 * the shared secret is peerKey^privateKey mod prime. setPeerPublicKey must be called before
 * getSharedSecret, otherwise the null peer key causes a NullPointerException.
 */
package fr.velnerel.pps.lib;

import java.math.BigInteger;

class DHHelper {
    BigInteger generator, prime, privateKey;
    private BigInteger peerPublicKey;

    public DHHelper(BigInteger generator, BigInteger prime, BigInteger privateKey)  {
        setParameters(generator, prime, privateKey);
    }

    private void setParameters(BigInteger generator, BigInteger prime, BigInteger privateKey) {
        this.generator = generator;
        this.prime = prime;
        this.privateKey = privateKey;
    }

    /**
     * Parsed from a fixed hexadecimal constant on every call, so each call returns a new
     * BigInteger.
     */
    public static BigInteger getDefaultPrime() {
        return fromHex ("FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74" +
                "020BBEA63B139B22514A08798E3404DDEF9519B3CD3A431B302B0A6DF25F1437" +
                "4FE1356D6D51C245E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7ED" +
                "EE386BFB5A899FA5AE9F24117C4B1FE649286651ECE45B3DC2007CB8A163BF05" +
                "98DA48361C55D39A69163FA8FD24CF5F83655D23DCA3AD961C62F356208552BB" +
                "9ED529077096966D670C354E4ABC9804F1746C08CA18217C32905E462E36CE3B" +
                "E39E772C180E86039B2783A2EC07A28FB5C55DF06F4C52C9DE2BCBF695581718" +
                "3995497CEA956AE515D2261898FA051015728E5A8AACAA68FFFFFFFFFFFFFFFF");
    }

    private BigInteger modPow(BigInteger base, BigInteger exponent, BigInteger modulus) {
        return base.modPow(exponent, modulus);
    }

    /**
     * For example, with generator 5, prime 23 and private key 6: 5^6 = 15625, and 15625 mod 23
     * gives 8.
     */
    public BigInteger getPublicKey() {
        return modPow(generator, privateKey, prime);
    }

    public void setPeerPublicKey(BigInteger peerPublicKey) {
        this.peerPublicKey = peerPublicKey;
    }

    /**
     * Continuing that example, a peer key of 19 gives 19^6 mod 23 = 2. The peer gets the same
     * value from 8^15 mod 23 with its private key 15.
     */
    public BigInteger getSharedSecret() {
        return modPow(peerPublicKey, privateKey, prime);
    }

    /**
     * Throws NumberFormatException for non-hex text; a leading "-" gives a negative value.
     */
    public static BigInteger fromHex(String hex) {
        return new BigInteger(hex, 16);
    }
}
