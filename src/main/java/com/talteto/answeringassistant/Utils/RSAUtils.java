/*
 * Decrypts a downloaded question bank file into text. decryptRSA picks the stored version for the
 * named bank and reads version.txt from the app's files directory. It Base64 decodes that file
 * chunk by chunk into version_base64.txt, then RSA decrypts the result in 128-byte blocks with the
 * built-in private key and joins the plain text. It shows a toast and returns an empty string when
 * the source file is missing, and returns "error" on any exception.
 */
package com.talteto.answeringassistant.Utils;

import android.content.Context;

import com.talteto.answeringassistant.Constant.SpConstant;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

public final class RSAUtils {
    /**
     * Read once when the class loads, so ContextUtils must already hold the application context
     * when RSAUtils is first used.
     */
    private static Context mContext = ContextUtils.getApplicationContext();
    private static String TAG = "RSAUtils";
    /**
     * RSA with PKCS#1 v1.5 padding; each doFinal call below decrypts one ciphertext block.
     */
    private static String RSA = "RSA/ECB/PKCS1Padding";
    /**
     * Base64 text of a PKCS#8 private key, parsed by getPrivateKey.
     */
    private static String PRIVATE_KEY = "MIICdQIBADANBgkqhkiG9w0BAQEFAASCAl8wggJbAgWVTlQWVCB8D40Dh9eCXYZthxvhMkSCQhae7qaFo9CaBDji4LXLfLN0Lroy/P4PfqKCBok/IGcbrXbMsf1lwMZ1m1PM8iDJt9Qw5TzYp0GHxkw+TpEKgR61WIkbVCcpmGxnijBSG/sIZu9wmIllIrnqhwRRN5wVrz7Qy2M935DVnL2rkPI9OqFWDOOScJDPQI4J4imtQ1cQfdpHg8/r0nHDsbLNlCN+p25e71k2B02yFBzeCjqZ/IU079dZeNrG/rJ8RyCjpn+RucJaYJqGCuuo3+t1o4ou9+7f16akPiav6PQIcTHNwSRMsQ2SUhNMXyREiEyApTMVfLeQf4cFdq/fdi4chP3MX9E1zSQIFCOIXY0Fzuyg9sWfoDxFW4FypPKEQMBKPnHmSdkPKVfNfuAj1Rfih+7kjPIebMH8gJEpFU5khhcWXa6xtRMAvn0/4BDQALXgDKYd/lsgPhivRG/S2nY/TlyfOFJ/BJ8ANpCO5jYgsMBhNLzLJqT3KMlVjQLFvIOLnUO02xtEPDctDvcrIkDvNaUL1KlQVo41AuOhzkQ/ANO3WW+qP8snNhs3d/mmHBpwr/xK8r7bK7FwgQcNFWDfgoFQAgSpzWLKX2sihF20b3bcAjJD4N8MTUGbcrYh/ecmz4m+s3ltAZPJ/UrIInr83PIZP0Y1jQMvzdsY2sG0ycpY9AgUHNE0qXcv5FvCWOJ9VOgRUyQkvOiR5MpeKLTv1q5dmU6Ob6MbXBncgUGS6w5R4iaxPHp4qPd/kSnfddlFWeEF4EHtumEU+bu7eqZ2cBCQddZY";

    /**
     * RSA解密
     */
    public static String decryptRSA(String bankName) {
        String version = "";
        FileInputStream bis = null;
        FileOutputStream fos = null;
        FileInputStream fis = null;
        try {
            Cipher cipher = Cipher.getInstance(RSA);
            cipher.init(Cipher.DECRYPT_MODE, getPrivateKey(PRIVATE_KEY));

            // The bank name chooses which version entry in the network preferences is read; that
            // version becomes the base name of both files.
            if (bankName.equals(SpConstant.BAIKE_CUSTOM_NAME)) {
                version = SPUtils.getInstance(SpConstant.NETWORK_SP).getString(SpConstant.NET_QUESTION_VERSION);
            } else if (bankName.equals(SpConstant.HISTORY_CUSTOM_NAME)) {
                version = SPUtils.getInstance(SpConstant.NETWORK_SP).getString(SpConstant.TEST_HISTORY_VERSION);
            } else if (bankName.equals(SpConstant.JIANFEN_CUSTOM_NAME)) {
                version = SPUtils.getInstance(SpConstant.NETWORK_SP).getString(SpConstant.TEST_JIAFEN_VERSION);
            } else if (bankName.equals(SpConstant.ELEC_CUSTOM_NAME)) {
                version = SPUtils.getInstance(SpConstant.NETWORK_SP).getString(SpConstant.TEST_ELEC_VERSION);
            }

            String oldFileName = version + ".txt";
            // Intermediate file for the decoded bytes; each call overwrites it, and it stays in
            // the files directory afterwards.
            String newFileName = version + "_base64.txt";

            File mfile = new File(mContext.getFilesDir().getPath() + "/" + oldFileName);
            if (!mfile.exists()) {
                ToastUtils.showLongToast("没有找到题库文件");
                return "";
            }
            bis = new FileInputStream(mfile);
            File outputFile = new File(mContext.getFilesDir().getPath() + "/" + newFileName);
            fos = new FileOutputStream(outputFile);

            // Base64 解码后写入中间文件
            byte[] buffer = new byte[128];
            int len = 0;
            while ((len = bis.read(buffer)) != -1) {
                byte[] res = new byte[len];
                // A full read passes the buffer itself; a short final read is copied so only the
                // len bytes actually read are decoded.
                if (buffer.length == len) {
                    res = buffer;
                } else {
                    for (int i = 0; i < len; i++)
                        res[i] = buffer[i];
                }
                fos.write(Base64.decode(new String(res)));
            }
            fos.close();
            bis.close();

            fis = new FileInputStream(outputFile);

            // 按 128 字节分块进行 RSA 解密
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Each 128-byte read goes to doFinal as one ciphertext block, so the decoded file's
            // length must split into whole blocks of that size. doFinal resets the cipher, which
            // lets it decrypt the next block.
            while ((len = fis.read(buffer)) != -1) {
                byte[] res = new byte[len];
                if (buffer.length == len) {
                    res = buffer;
                } else {
                    for (int i = 0; i < len; i++)
                        res[i] = buffer[i];
                }
                bos.write(cipher.doFinal(res));
            }
            fis.close();
            // new String uses the platform default charset, which is UTF-8 on Android.
            return new String(bos.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 出错时也关闭文件流
            for (Closeable stream : new Closeable[]{bis, fos, fis}) {
                try {
                    if (stream != null) stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after an exception was caught, since every other path returns inside the
        // try.
        return "error";
    }

    /**
     * Base64 decodes the key text into PKCS#8 bytes and has the RSA KeyFactory build the private
     * key; malformed key text throws.
     */
    public static PrivateKey getPrivateKey(String key) throws Exception {
        byte[] keyBytes = Base64.decode(key);
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePrivate(keySpec);
    }
}
