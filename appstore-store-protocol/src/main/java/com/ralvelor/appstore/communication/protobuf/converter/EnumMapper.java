/*
 * Maps an enum constant to the same-named constant of a different enum class, failing when none
 * exists.
 */
package com.ralvelor.appstore.communication.protobuf.converter;

class EnumMapper {

    private EnumMapper() {

    }

    static <T extends Enum<T>> T mapEnum(Enum<?> sourceEnumValue, Class<T> targetEnumClass) {
        assert sourceEnumValue.getDeclaringClass() != targetEnumClass;
        return Enum.valueOf(targetEnumClass, sourceEnumValue.name());
    }

}
