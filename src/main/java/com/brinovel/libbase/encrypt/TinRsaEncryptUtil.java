/*
 * Encrypts and decrypts text using an RSA public key supplied as Base64 X.509 bytes, with PKCS#1
 * padding from the "BC" provider. Each doFinal call handles only one RSA block. Both methods
 * therefore cut the input into blocks and join the outputs. Encryption returns Base64 text, and
 * decryption returns UTF-8 text.
 */
package com.brinovel.libbase.encrypt;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class TinRsaEncryptUtil {
    public static final String KEY_ALGORITHM = "RSA";
    public static final String PROVIDER = "BC";

    public static final String PADDING = "RSA/NONE/PKCS1Padding";

    /**
     * RSA最大加密明文大小
     */
    private static final int MAX_ENCRYPT_BLOCK = 117;

    /**
     * RSA最大解密密文大小
     */
    private static final int MAX_DECRYPT_BLOCK = 128;

    /**
     * 使用公钥加密
     * @param data 需要加密的内容
     * @param publicKey 公钥
     */
    public static String encryptByPublicKey(String data, String publicKey) throws Exception  {

        Cipher cipher = Cipher.getInstance(PADDING, PROVIDER);
        cipher.init(Cipher.ENCRYPT_MODE, getPublicKey(publicKey));

        // Blocks are cut by byte count, so a multibyte character may be split across two blocks.
        byte[] dataBytes = data.getBytes("UTF-8");
        //加密前的字节数组长度
        int inputLen = dataBytes.length;
        //ByteArrayOutputStream baos 实现了一个输出流，其中的数据被写入一个 byte 数组
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offSet = 0;

        byte[] cache;
        int i = 0;
        // 对数据分段加密，大于 MAX_ENCRYPT_BLOCK 数据加密失败
        while (inputLen - offSet > 0) {
            // The sizes 117 and 128 match a 1024-bit key, where PKCS#1 padding takes 11 of the 128
            // bytes. Example: 300 input bytes give blocks of 117, 117 and 66 at offsets 0, 117 and
            // 234. That produces 3 × 128 = 384 bytes of ciphertext.
            if (inputLen - offSet > MAX_ENCRYPT_BLOCK) {
                cache = cipher.doFinal(dataBytes, offSet, MAX_ENCRYPT_BLOCK);
            } else {
                cache = cipher.doFinal(dataBytes, offSet, inputLen - offSet);
            }
            out.write(cache, 0, cache.length);
            i++;
            // The offset is recomputed from the number of blocks done, so it always lands on a
            // multiple of the block size.
            offSet = i * MAX_ENCRYPT_BLOCK;

        }
        byte[] encryptedBytes = out.toByteArray();
        out.close();
        return TinBase64Util.encode(encryptedBytes);
    }

    /**
     * Decrypting with the public key recovers data that was encrypted with the matching private
     * key.
     */
    public static String decryptByPublicKey(String data, String publicKey) throws Exception{
        Cipher cipher = Cipher.getInstance(PADDING, PROVIDER);
        cipher.init(Cipher.DECRYPT_MODE, getPublicKey(publicKey));

        byte[] dataBytes = TinBase64Util.decode(data);
        int inputLen = dataBytes.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offSet = 0;
        byte[] cache;
        int i = 0;
        // 对数据分段解密
        while (inputLen - offSet > 0) {
            // Ciphertext is read in 128-byte blocks, and each block decrypts to at most 117 bytes.
            // The 384 bytes from the example above decrypt as three blocks.
            if (inputLen - offSet > MAX_DECRYPT_BLOCK) {
                cache = cipher.doFinal(dataBytes, offSet, MAX_DECRYPT_BLOCK);
            } else {
                cache = cipher.doFinal(dataBytes, offSet, inputLen - offSet);
            }
            out.write(cache, 0, cache.length);
            i++;
            offSet = i * MAX_DECRYPT_BLOCK;
        }
        // All decrypted bytes are joined before UTF-8 decoding, so a character split across blocks
        // comes back whole.
        byte[] decryptedData = out.toByteArray();
        out.close();
        return new String(decryptedData,"UTF-8");
    }

    private static Key getPublicKey(String publicKeyString) throws Exception {
        byte[] keyBytes = TinBase64Util.decode(publicKeyString);

        // The decoded bytes must be a DER-encoded SubjectPublicKeyInfo, which X509EncodedKeySpec
        // parses.
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
        return keyFactory.generatePublic(x509KeySpec);
    }
}
