// Stand-in for the DBX base classes: common helpers (a property of a classpath properties file, the error message of a result).
package com.kony.dbx.util;

import com.konylabs.middleware.dataobject.Result;

import java.io.InputStream;
import java.util.Properties;

public class CommonUtils {

    /** The property {@code prefix.group.key} of the classpath properties file, or null when it is not there. */
    public static String getProperty(String fileName, String prefix, String group, String key) {
        try (InputStream in = CommonUtils.class.getClassLoader().getResourceAsStream(fileName)) {
            if (in == null) {
                return null;
            }
            Properties properties = new Properties();
            properties.load(in);
            return properties.getProperty(prefix + "." + group + "." + key);
        } catch (Exception e) {
            return null;
        }
    }

    public static void setErrMsg(Result result, String errMsg) {
        result.addStringParam("errmsg", errMsg);
    }
}
