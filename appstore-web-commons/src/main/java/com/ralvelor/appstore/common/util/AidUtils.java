package com.ralvelor.appstore.common.util;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Formats application IDs (AIDs, three bytes) as hex strings.
 */
public final class AidUtils {

    private AidUtils() {
    }

    /**
     * 0x303030 gives "303030".
     */
    public static String asHexString(int aid) {
        return String.format("%06X", aid);
    }

    /**
     * [0x303030, 0x313131] gives "[303030, 313131]".
     */
    public static String asHexString(List<Integer> aids) {
        return aids.stream().map(AidUtils::asHexString).collect(Collectors.joining(", ", "[", "]"));
    }
}
