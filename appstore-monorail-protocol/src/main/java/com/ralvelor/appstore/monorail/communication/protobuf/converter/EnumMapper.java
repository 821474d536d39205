/*
 * Maps a value between two enum types by identical constant name; names missing from the target
 * type throw IllegalArgumentException.
 */
package com.ralvelor.appstore.monorail.communication.protobuf.converter;

public class EnumMapper {

	// private constructor to prevent instantiation
	private EnumMapper() {
	}

	public static <T extends Enum<T>> T mapEnum(Enum<?> sourceEnumValue, Class<T> targetEnumClass) {
		assert (sourceEnumValue.getDeclaringClass() != targetEnumClass);
		return Enum.valueOf(targetEnumClass, sourceEnumValue.name());
	}
}
