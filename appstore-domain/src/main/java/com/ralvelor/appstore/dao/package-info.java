/**
 * Treats every method parameter in this package as non-null by default.
 */
@ParametersAreNonnullByDefault
package com.ralvelor.appstore.dao;

import javax.annotation.ParametersAreNonnullByDefault;
