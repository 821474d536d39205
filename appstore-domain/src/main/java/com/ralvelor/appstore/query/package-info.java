/**
 * Treats every parameter in this package as non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package com.ralvelor.appstore.query;

import javax.annotation.ParametersAreNonnullByDefault;
