package com.pelviza.iomux.api.utils;

public class VersionUtils {
    /**
     * Escaped since split takes a regex; a bare dot matches every character.
     */
    private static final String VERSION_SEPARATOR = "\\.";

    /**
     * Compares two dot-separated numeric versions. Missing parts count as 0.
     *
     * @return -1 if version1 is newer than version2, 1 if it is older, and 0 if
     *         both are equal or either one contains a non-numeric part.
     */
    public static int compare(String version1, String version2){
        String [] version1Values = version1.split(VERSION_SEPARATOR);
        String [] version2Values = version2.split(VERSION_SEPARATOR);

        // The shorter version is padded with zeros, so "1.2" equals "1.2.0".
        int versionNumbers = Math.max(version1Values.length, version2Values.length);

        int [] version1IntValues = new int[versionNumbers];
        int [] version2IntValues = new int[versionNumbers];
        for(int i = 0; i < versionNumbers; i++) {
            version1IntValues[i] = 0;
            version2IntValues[i] = 0;
        }

        try {
            for (int i = 0; i < version1Values.length; i++) {
                version1IntValues[i] = Integer.parseInt(version1Values[i]);
            }
            for (int i = 0; i < version2Values.length; i++) {
                version2IntValues[i] = Integer.parseInt(version2Values[i]);
            }
        } catch (NumberFormatException e) {
            // Any non-numeric or empty part, as in "1.2-rc" or "1..2", makes the versions compare
            // as equal.
            return 0;
        }

        for(int i = 0; i < versionNumbers; i++) {
            // Compared as numbers, not text: "1.10" against "1.9" returns -1, since 10 > 9.
            if (version1IntValues[i] > version2IntValues[i])
                return -1;
            else if (version1IntValues[i] < version2IntValues[i])
                return 1;
        }

        return 0;
    }
}
