/*
 * The answer of submitCert and getUserCert: certno, realname, and a map from each sent file's name
 * to a Long.
 */
package com.sl.sellmachine.model;

import java.util.Map;

public class UserCert {
    private String certno;
    private String realname;
    private Map<String, Long> files;

    public String getCertno() {
        return certno;
    }

    public String getRealname() {
        return realname;
    }

    public Map<String, Long> getFiles() {
        return files;
    }
}
