@ParametersAreNonnullByDefault
package com.ralvelor.appstore.entity;

import javax.annotation.ParametersAreNonnullByDefault;
