/*
 * Callback that adapters use to report a tapped grid item.
 */
package com.welbedex.adapters;

import com.welbedex.customComponents.CustomGridInfo;

public interface AdapterInterface {
    void onItemClick(CustomGridInfo item);
}
