/**
 * Treats method parameters in this package as non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package com.ralvelor.appstore.market.commons;

import javax.annotation.ParametersAreNonnullByDefault;
