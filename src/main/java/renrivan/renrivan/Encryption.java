/*
 * Keeps an AES key in a password-protected KeyStore file in the app's private files directory, and
 * streams files through a Cipher to encrypt or decrypt them. The constructor seeds that file from
 * a raw resource the first time only. encryptPrepare makes a new key, stores it under the alias in
 * the KeyStore and writes the KeyStore back to disk. decryptPrepare reloads the KeyStore from disk
 * and reads the key back out. The ks field is shared state: loadSecretKey and saveKeyStore only
 * work after loadKeyStore or saveSecretKey has set it.
 */
package renrivan.renrivan;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.output.ByteArrayOutputStream;

public class Encryption {
	
	
	private final int IV_LENGTH = 16; // 128 bit IV for AES
	private final int DEFAULT_READ_WRITE_BLOCK_BUFFER_SIZE = 1024;
	private final String ALGO_RANDOM_NUM_GENERATOR = "SHA1PRNG";
	private final String ALGO_SECRET_KEY_GENERATOR = "AES";
	private final String ALGO_VIDEO_ENCRYPTOR = "AES";
	/**
	 * One password protects both the KeyStore file as a whole and the alias entry inside it, so
	 * store, load and getEntry must all use this same array.
	 */
	private final char[] password = "KEYSTORE_PASSWORD".toCharArray();
    /**
     * Stays null until loadKeyStore or saveSecretKey runs; each of those replaces it with a new
     * instance.
     */
    private KeyStore ks = null;
    private Context context;
    private String keyStorePath = null;
    private String secretKeyAlias = null;

    public Encryption(Context context, String secretKeyAlias) {
        this.context = context;
    	this.secretKeyAlias = secretKeyAlias;
        // The copy happens only when the file is absent, so a KeyStore that later had keys written
        // into it is never overwritten by constructing another instance.
        keyStorePath = context.getFilesDir().getPath() + "/ks";
        if (!new File(keyStorePath).exists()) {
            Log.d("encryption", "doesn't exist " + keyStorePath);
            Log.d("encryption", "copying");
            copyKS();
        } else {
            Log.d("encryption", "exists " + keyStorePath);
        }
    }

    /**
     * Reads the whole raw resource into memory, then writes it to keyStorePath. On IOException the
     * stack trace is printed and the constructor still returns normally, so later loads may find
     * no file.
     */
    private void copyKS() {
        try {
            InputStream ins = context.getResources().openRawResource(
                    R.raw.ks);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            int size = 0;
            // Read the data then write it to the output stream
            byte[] buffer = new byte[DEFAULT_READ_WRITE_BLOCK_BUFFER_SIZE];
            // read returns -1 only at end of stream, so the loop copies every chunk of up to 1024
            // bytes until then.
            while ((size = ins.read(buffer, 0,
                    DEFAULT_READ_WRITE_BLOCK_BUFFER_SIZE)) >= 0) {
                outputStream.write(buffer, 0, size);
            }
            ins.close();
            buffer = outputStream.toByteArray();

            FileOutputStream fos = new FileOutputStream(keyStorePath);
            fos.write(buffer);
            fos.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null on any failure. If the alias is absent, getEntry returns null and the
     * getSecretKey call throws, which is caught here. The same happens when the entry is not a
     * secret-key entry or when ks was never loaded.
     */
    private SecretKey loadSecretKey() {
        SecretKey sk = null;
        try {
            KeyStore.ProtectionParameter protParam =
                new KeyStore.PasswordProtection(password);

            KeyStore.SecretKeyEntry skEntry =
                (KeyStore.SecretKeyEntry)ks.getEntry(secretKeyAlias, protParam);

            sk = skEntry.getSecretKey();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sk;
    }

    /**
     * Rebuilds ks from the file, or as an empty KeyStore if no file exists, and then sets the
     * alias entry, replacing any earlier entry with that alias. The change lives only in memory
     * until saveKeyStore runs.
     */
    public void saveSecretKey(SecretKey sk) {
        try {

            ks = KeyStore.getInstance(KeyStore.getDefaultType());
            FileInputStream fis = null;
            if (new File(keyStorePath).exists()) {
            	fis = new FileInputStream(keyStorePath);
                ks.load(fis, password);
                fis.close();
                Log.d("encryption", "ks exists");
            } else {
                // Loading with null input initialises an empty KeyStore; setEntry would throw on
                // an uninitialised one.
                ks.load(null, null);
            }

            KeyStore.ProtectionParameter protParam =
                new KeyStore.PasswordProtection(password);

            KeyStore.SecretKeyEntry skEntry = new KeyStore.SecretKeyEntry(sk);
            ks.setEntry(secretKeyAlias, skEntry, protParam);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
   }


    /**
     * Writes ks to keyStorePath, replacing the file. If ks is still null, the exception is caught
     * and printed after the stream has already truncated the file.
     */
    public void saveKeyStore() {
    	FileOutputStream fos = null;
		try {
			try {
				fos = new FileOutputStream(keyStorePath);
				ks.store(fos, password);
			} finally {
				if (fos != null) {
					fos.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    
    }

	/**
	 * Always reads from the file. If the file is missing, the exception is printed and ks stays an
	 * unloaded instance, so a later getEntry throws and loadSecretKey returns null.
	 */
	public void loadKeyStore() {

        try {
            ks = KeyStore.getInstance(KeyStore.getDefaultType());
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(keyStorePath);
				ks.load(fis, password);
			} finally {
				if (fis != null) {
					fis.close();
				}
			}
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * The generator is not initialised with a size, so the provider's default AES key length is
	 * used; the method returns null if no generator is available.
	 */
	public SecretKey generateNewSecretKey() {
		SecretKey key = null;
		try {
			KeyGenerator kg = KeyGenerator.getInstance(ALGO_SECRET_KEY_GENERATOR);
		
			key = kg.generateKey();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return key;
	}
	
	/**
	 * Hashes the string's bytes (platform default charset) with SHA-256 and encodes the result as
	 * URL-safe Base64. The 32-byte digest becomes 44 characters ending in one '='. Because NO_WRAP
	 * is not set, a newline follows. Callers that take substring(0,8) see only the first 8
	 * characters.
	 */
	public String generateHashFileName(String filename) {
		String hash = null;
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			hash = Base64.encodeToString(md.digest(filename.getBytes()), Base64.URL_SAFE);
			Log.d("encryption", "code lol: " + hash);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		return hash;
	}
	
	private AlgorithmParameterSpec getParamSpec() {
		
		AlgorithmParameterSpec paramSpec = null;
		try {
			byte[] iv = new byte[IV_LENGTH];
			SecureRandom rng = SecureRandom.getInstance(ALGO_RANDOM_NUM_GENERATOR);
			rng.nextBytes(iv);
			paramSpec = new IvParameterSpec(iv);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return paramSpec;
	}
	
	/**
	 * Copies the key's encoded bytes into a new SecretKeySpec tagged AES, so the key passed in
	 * must return non-null encoded bytes.
	 */
	private SecretKey getSecretKey2(SecretKey key) {
		SecretKey key2 = null;
		byte[] keyData = key.getEncoded();
		key2 = new SecretKeySpec(keyData, 0, keyData.length, ALGO_VIDEO_ENCRYPTOR);

		return key2;
	}
	
	public void run(String filename) {
		Log.d("encryption", "encryption single...");
		run(filename, null);
	}
	
	public void run(String filename, String hash) {
		Log.d("encryption", "entering encryption...");
		Log.d("encryption", "filename " + filename);
		Log.d("encryption", "key alias: " + secretKeyAlias);
		
		String path = context.getExternalCacheDir().getPath();
		
		if (hash == null) {
			// The default name comes from hashing the key alias, not the file, so every call
			// without a hash for the same alias writes to the same output file.
			hash = generateHashFileName(secretKeyAlias).substring(0,8);
		}
		
		String inFilePath = filename;
		String dir = context.getCacheDir().getPath();
		String outFilePath = dir + "/" + hash;
		// The decrypted output lands in the internal cache directory as the hash plus "_", for
		// example <cacheDir>/abcd1234_ for hash abcd1234.
		String outFileDecPath = dir + "/" + hash + "_";
		
		File inFile = new File(inFilePath);
		File outFile = new File(outFilePath);
		File outFileDec = new File(outFileDecPath);
		
		try {
			
			// If the key could not be loaded it is null, logSomeKeyData then throws on
			// key.getAlgorithm, and the catch below stops the run before anything is decrypted.
			SecretKey key = decryptPrepare();
			
			logSomeKeyData(key, outFileDecPath);
			
		    decrypt(key, inFile, outFileDec);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each call creates a fresh key and overwrites the alias entry on disk, so files encrypted
	 * under the previous key can no longer be decrypted through decryptPrepare.
	 */
	public SecretKey encryptPrepare() {
		SecretKey key = generateNewSecretKey();

	    saveSecretKey(key);

	    saveKeyStore();
	    
	    return key;
	}
	
	public SecretKey decryptPrepare() {
		
		loadKeyStore();
	    SecretKey key = loadSecretKey();
	    
	    return key;
	}
	
	/**
	 * Uses the key exactly as given. The stream overload closes the output stream itself, and only
	 * the input is closed here. Checked exceptions are printed rather than passed to the caller.
	 */
	public void encrypt(SecretKey key, File inFile, File outFile) {
		
		Log.d("encryption", "encrypt start");
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			fis = new FileInputStream(inFile);
			fos = new FileOutputStream(outFile);
			encrypt(key, fis, fos);
			fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.d("encryption", "encrypt done");
		
	}

	/**
	 * Rewraps the key through getSecretKey2 before decrypting; the stream overload closes the
	 * output stream.
	 */
	public void decrypt(SecretKey key, File inFile, File outFileDec) {
		
		Log.d("encryption", "decrypt start");
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			SecretKey key2 = getSecretKey2(key);
			fis = new FileInputStream(inFile);
			fos = new FileOutputStream(outFileDec);
			decrypt(key2, fis, fos);
			fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.d("encryption", "decrypt done");
	}
	
	public void logSomeKeyData(SecretKey key, String outFilePath) {
		

		Log.d("encryption", key.getAlgorithm());
		Log.d("encryption", key.getFormat());
		Log.d("encryption", key.toString());
		Log.d("encryption", generateHashFileName(secretKeyAlias).substring(0,8));
        Log.d("encryption", "encrypt entering...");
        Log.d("encryption", "outfile " + outFilePath);
	        
	}

	/**
	 * A bare "AES" transformation leaves the mode and padding to the provider's defaults. Closing
	 * the CipherOutputStream in finally flushes the final padded block and closes the underlying
	 * stream. Without the close the last block would never be written.
	 */
	public void encrypt(SecretKey key, InputStream is, OutputStream os) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IOException {
		

		Log.d("encryption", "encrypt ongoing...");
		try {
			Cipher cipher = Cipher.getInstance(ALGO_VIDEO_ENCRYPTOR);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			
			// After this assignment, closing os closes the cipher wrapper. If an earlier step
			// failed, finally closes the raw stream instead.
			os = new CipherOutputStream(os, cipher);
			
			byte[] buffer = new byte[1024];
			int data;
			
			while ((data = is.read(buffer)) >= 0) {
				os.write(buffer, 0, data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally  {
			os.close();
		}
		
	}

	/**
	 * Mirrors the stream encrypt, but in DECRYPT_MODE. Only runtime exceptions from close are
	 * caught here; an IOException from close reaches the caller.
	 */
	public void decrypt(SecretKey key, InputStream is, OutputStream os) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IOException {
		try {
			Cipher cipher = Cipher.getInstance(ALGO_VIDEO_ENCRYPTOR);
			cipher.init(Cipher.DECRYPT_MODE, key);
			
			os = new CipherOutputStream(os, cipher);

			byte[] buffer = new byte[1024];
			int data;
			
			while ((data = is.read(buffer)) >= 0) {
				os.write(buffer, 0, data);
			}
			
		} catch (Exception e) {
			Log.d("encryption", String.valueOf(e.getMessage()));
			e.printStackTrace();
		} finally {
			Log.d("encryption", "closing...");
			try {
				os.close();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}
	
}
