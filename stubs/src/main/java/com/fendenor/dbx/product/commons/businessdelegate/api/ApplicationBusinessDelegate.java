// Stand-in for the banking product: the application business delegate (the part only looks it up).
package com.fendenor.dbx.product.commons.businessdelegate.api;

import com.dbp.core.api.BusinessDelegate;

public interface ApplicationBusinessDelegate extends BusinessDelegate {
}
