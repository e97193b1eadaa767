/*
 * Declares two string constants plus serializable getValue and transform operations for
 * implementers.
 */
package com.lenovo.lps.sus.a.a.a;

import java.io.Serializable;

public interface c extends Serializable {

    String CDN_ID = "LFSCDN01";

    String CHARSET = "UTF-8";

    String getValue();

    String getValue(String str);

    String transform(String str);
}
