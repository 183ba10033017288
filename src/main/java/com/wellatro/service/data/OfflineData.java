/*
 * Serializable base class whose only state is a needs-refresh flag, false until
 * setNeedRefresh(true) is called.
 */
package com.wellatro.service.data;

import java.io.Serializable;

public abstract class OfflineData implements Serializable {

    public boolean needsRefresh() {
        return needRefresh;
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    private boolean needRefresh;


}
