package com.telsalor.dbx.fendenor;

import com.kony.dbx.BasePostProcessor;

/**
 * Base of the Fendenor post-processors that the host calls with a service's result.
 */
public abstract class FendenorBasePostProcessor extends BasePostProcessor {
}
