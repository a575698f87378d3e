/*
 * Stateless static helpers: three-component vector math on doubles, seven-decimal rounding,
 * reading a raw resource into text, MD5 hex digests, external storage state, the telephony device
 * id and a speed-label lookup. No method shares state with another; projectToPlane and
 * angleBetweenDegrees build on dotProduct and vectorLength.
 */
package eu.peltelor.android.egeocompasspro.settings;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public final class GeoMath {

    /**
     * Rounds by formatting with US symbols and at most seven fraction digits, then parsing the
     * text back: 1.23456789 becomes "1.2345679" and then 1.2345679.
     */
    public static double roundValue(double value) {
        NumberFormat nfm = NumberFormat.getInstance(Locale.US);
        // The always-shown separator turns 2.0 into "2.", which Double.valueOf still parses.
        if (nfm instanceof DecimalFormat) {
            ((DecimalFormat) nfm).setDecimalSeparatorAlwaysShown(true);
            ((DecimalFormat) nfm).applyLocalizedPattern("#.#######");
        }
        return Double.valueOf(nfm.format(value)).doubleValue();
    }
    
    public static double vectorLength(double x, double y, double z) {
        return Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2) + Math.pow(z, 2));
    }
    
    public static double dotProduct(double x1, double y1, double z1, double x2, double y2, double z2) {
        return x1 * x2 + y1 * y2 + z1 * z2;
    }
    
    public static String getDeviceId2(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }
    
    public static String readRawResource(Resources res, int id) {
        String result;
        InputStream inputStream = res.openRawResource(id);
        result = readStream(inputStream);
        try {
            inputStream.close();
        } catch (IOException e) {
        }
        return result;
    }

    /**
     * Each line gets "\n" appended, so "\r\n" endings become "\n" and a last line without a
     * newline gains one; a read error returns the text read so far. Bytes are decoded with the
     * platform's default charset.
     */
    private static String readStream(InputStream is) {
        String line;
        StringBuilder contents = new StringBuilder();
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
        try {
            while ((line = bufferedReader.readLine()) != null) {
                contents.append(line + "\n");
            }
        } catch (IOException e) {
            
        }
        return contents.toString();
    }
    
    public static String md5Hex(String message) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
            byte[] hash = md.digest(message.getBytes());
            BigInteger bi = new BigInteger(1, hash);
            return bi.toString(16);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        // A read-only mount reports a different state, so it returns false.
        return state.equals(Environment.MEDIA_MOUNTED);
    }
    
    public static double[] crossProduct(double x1, double y1, double z1, double x2, double y2, double z2) {
        return new double[] {y1*z2 - z1*y2,
                             x1*z2 - z1*x2,
                             x1*y2 - y1*x2 };
    }
    
    /**
     * Removes the part of the vector along the normal: (1, 2, 3) with normal (0, 0, 2) gives d =
     * 6, a squared length of 4 and the result (1, 2, 0). A zero normal divides by zero and yields
     * NaN components.
     */
    public static double[] projectToPlane(double x, double y, double z, double nx, double ny, double nz) {
        double d = dotProduct(x, y, z, nx, ny, nz);
        double l = vectorLength(nx, ny, nz);
        double[] result = {x - d * nx / Math.pow(l, 2),
                           y - d * ny / Math.pow(l, 2),
                           z - d * nz / Math.pow(l, 2) };
        return new double[] {result[0], result[1], result[2]};
    }
    
    /**
     * Both vectors are normalized before the dot product, so (1, 0, 0) and (0, 5, 0) give 90; a
     * zero-length vector gives NaN.
     */
    public static double angleBetweenDegrees(double x1, double y1, double z1, double x2, double y2, double z2) {
        double l1 = vectorLength(x1, y1, z1);
        double l2 = vectorLength(x2, y2, z2);
        // Rounding can put the cosine of parallel vectors just past ±1, where acos has no value.
        return Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, dotProduct(x1 / l1, y1 / l1, z1 / l1, x2 / l2, y2 / l2, z2 / l2)))));
    }
    
    /**
     * Compares trimmed labels exactly, so " Fast " gives "1"; an unknown label gives "-1", and a
     * null one throws NullPointerException.
     */
    public static String speedToCode(String speed) {
        String[][] results = { { "3", "Slowest" }, { "2", "Normal" }, { "1", "Fast" }, { "0", "Insane" } };
        String retVal = "-1";

        for (int i = 0; i < results.length; i++) {
            if (results[i][1].trim().equals(speed.trim())) {
                retVal = results[i][0];
            }
        }

        return retVal; // this should return the value representing the speed
    }
}
