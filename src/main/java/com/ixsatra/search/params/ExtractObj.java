package com.ixsatra.search.params;

import java.io.Serializable;

/**
 * The request's extract option; Gson sends it as {"type": n}.
 */
public class ExtractObj implements Serializable {
    int type;

    public ExtractObj(int type) {
        this.type = type;
    }
}
